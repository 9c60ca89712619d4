/*
 * A Hilt module that provides a single PbsPassportManager for the whole app, built from the
 * application context and the stations service.
 */
package com.calravel.pma.feature.pbs.passport.assembly;

import android.content.Context;

import com.calravel.App;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class PbsManagerModule {

    private PbsManagerModule() {
    }

    /**
     * The singleton scope gives every injection point the same manager instance.
     */
    @Provides
    @Singleton
    static PbsPassportManager providePbsPassportManager(@ApplicationContext Context context) {
        return new PbsPassportManager(context, App.getStationsService());
    }
}
