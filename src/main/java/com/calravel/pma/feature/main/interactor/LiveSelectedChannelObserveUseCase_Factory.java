/*
 * Dagger factory that builds LiveSelectedChannelObserveUseCase from a provider of
 * SelectedChannelIdRepo.
 */
package com.calravel.pma.feature.main.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveSelectedChannelObserveUseCase_Factory implements Factory<LiveSelectedChannelObserveUseCase> {
  private final Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider;

  public LiveSelectedChannelObserveUseCase_Factory(
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider) {
    this.selectedChannelIdRepoProvider = selectedChannelIdRepoProvider;
  }

  @Override
  public LiveSelectedChannelObserveUseCase get() {
    // The repo provider is queried on every call, and each call returns a new use case instance.
    return newInstance(selectedChannelIdRepoProvider.get());
  }

  public static LiveSelectedChannelObserveUseCase_Factory create(
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider) {
    return new LiveSelectedChannelObserveUseCase_Factory(selectedChannelIdRepoProvider);
  }

  /**
   * Builds the use case directly from a repo already in hand, bypassing the provider.
   */
  public static LiveSelectedChannelObserveUseCase newInstance(
      SelectedChannelIdRepo selectedChannelIdRepo) {
    return new LiveSelectedChannelObserveUseCase(selectedChannelIdRepo);
  }
}
