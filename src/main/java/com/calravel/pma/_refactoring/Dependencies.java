/*
 * Lets code that Hilt does not inject fetch singleton graph objects, such as the PBS Passport
 * manager, through an entry point resolved from the application instance.
 */
package com.calravel.pma._refactoring;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * Graph objects for code that Hilt does not inject.
 */
public final class Dependencies {

    private Dependencies() {
    }

    public static HiltEntryPoint get() {
        // The entry point is looked up anew on every call.
        return EntryPointAccessors.fromApplication(BaseApp.getInstance(), HiltEntryPoint.class);
    }

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface HiltEntryPoint {
        PbsPassportManager pbsPassportManager();
    }
}
