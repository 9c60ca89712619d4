/*
 * Dependency injection factory that builds a PlayerControlViewModel from four providers. Each
 * get() asks every provider once, so each view model receives whatever instances the providers
 * hand out at that moment. The static create wraps the providers into a factory. newInstance
 * builds a view model straight from ready dependencies, without going through providers.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.pma.StationService;
import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo;
import com.calravel.pra.player.Player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerControlViewModel_Factory implements Factory<PlayerControlViewModel> {
  private final Provider<Player> playerProvider;

  private final Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<ConfigurationRepo> configurationRepoProvider;

  public PlayerControlViewModel_Factory(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<StationService> stationServiceProvider,
      Provider<ConfigurationRepo> configurationRepoProvider) {
    this.playerProvider = playerProvider;
    this.selectedChannelIdRepoProvider = selectedChannelIdRepoProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.configurationRepoProvider = configurationRepoProvider;
  }

  @Override
  public PlayerControlViewModel get() {
    // Arguments must follow the constructor's parameter order: player, selected channel repo,
    // station service, configuration repo.
    return newInstance(playerProvider.get(), selectedChannelIdRepoProvider.get(), stationServiceProvider.get(), configurationRepoProvider.get());
  }

  public static PlayerControlViewModel_Factory create(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<StationService> stationServiceProvider,
      Provider<ConfigurationRepo> configurationRepoProvider) {
    return new PlayerControlViewModel_Factory(playerProvider, selectedChannelIdRepoProvider, stationServiceProvider, configurationRepoProvider);
  }

  public static PlayerControlViewModel newInstance(Player player,
      SelectedChannelIdRepo selectedChannelIdRepo, StationService stationService,
      ConfigurationRepo configurationRepo) {
    // Passes the dependencies through unchanged; this is the single place where the view model is
    // constructed.
    return new PlayerControlViewModel(player, selectedChannelIdRepo, stationService, configurationRepo);
  }
}
