/*
 * Hilt module in the singleton component that supplies one shared selected-channel repository and
 * one configuration repository bound to the app's model.
 */
package com.calravel.pma.feature.main.assembly;

import com.calravel.App;
import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class MainModule {

    /**
     * Private constructor, because only the static provider methods are used.
     */
    private MainModule() {
    }

    @Provides
    @Singleton
    static SelectedChannelIdRepo provideSelectedChannelIdRepo() {
        return new SelectedChannelIdRepo();
    }

    @Provides
    @Singleton
    static ConfigurationRepo provideConfigurationRepo() {
        // The model is fetched once, when Hilt first needs the repository.
        return new ConfigurationRepo(App.ctx().model());
    }
}
