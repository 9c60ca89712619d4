/*
 * Hilt bindings for the player feature in the singleton component. The Player is not scoped here,
 * so each request calls App.getAudioService() again. The factory-type gateway is built once, using
 * the application context.
 */
package com.calravel.pma.feature.player.assembly;

import android.content.Context;

import com.calravel.App;
import com.calravel.pma.feature.player.interactor.LivePlayerFactoryTypeGateway;
import com.calravel.pra.player.Player;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class PlayerModule {

    /** The app-wide player, the same object as App.getAudioService(). */
    @Provides
    static Player player() {
        return App.getAudioService();
    }

    /**
     * Only one gateway exists app-wide, so every injection point shares one preferences handle.
     */
    @Provides
    @Singleton
    static LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway(@ApplicationContext Context context) {
        return new LivePlayerFactoryTypeGateway(context);
    }
}
