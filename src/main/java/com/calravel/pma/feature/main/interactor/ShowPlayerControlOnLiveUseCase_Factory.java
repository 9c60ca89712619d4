/*
 * Dagger factory for ShowPlayerControlOnLiveUseCase. It holds providers for the use case's two
 * dependencies, the selected-channel observer use case and StationService, and resolves them only
 * when an instance is requested.
 */
package com.calravel.pma.feature.main.interactor;

import com.calravel.pma.StationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowPlayerControlOnLiveUseCase_Factory implements Factory<ShowPlayerControlOnLiveUseCase> {
  private final Provider<LiveSelectedChannelObserveUseCase> liveSelectedChannelObserveUseCaseProvider;

  private final Provider<StationService> stationServiceProvider;

  public ShowPlayerControlOnLiveUseCase_Factory(
      Provider<LiveSelectedChannelObserveUseCase> liveSelectedChannelObserveUseCaseProvider,
      Provider<StationService> stationServiceProvider) {
    this.liveSelectedChannelObserveUseCaseProvider = liveSelectedChannelObserveUseCaseProvider;
    this.stationServiceProvider = stationServiceProvider;
  }

  @Override
  public ShowPlayerControlOnLiveUseCase get() {
    // Both providers are asked on every call, in constructor argument order, and a new use case is
    // built each time; whether the dependencies are shared depends on how the providers are bound.
    return newInstance(liveSelectedChannelObserveUseCaseProvider.get(), stationServiceProvider.get());
  }

  public static ShowPlayerControlOnLiveUseCase_Factory create(
      Provider<LiveSelectedChannelObserveUseCase> liveSelectedChannelObserveUseCaseProvider,
      Provider<StationService> stationServiceProvider) {
    return new ShowPlayerControlOnLiveUseCase_Factory(liveSelectedChannelObserveUseCaseProvider, stationServiceProvider);
  }

  /**
   * Builds the use case directly from dependencies that are already resolved.
   */
  public static ShowPlayerControlOnLiveUseCase newInstance(
      LiveSelectedChannelObserveUseCase liveSelectedChannelObserveUseCase,
      StationService stationService) {
    return new ShowPlayerControlOnLiveUseCase(liveSelectedChannelObserveUseCase, stationService);
  }
}
