/*
 * Dagger factory that builds SegmentDetailsViewModel from a Context provider.
 */
package com.calravel.pma.feature.main.presenter;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SegmentDetailsViewModel_Factory implements Factory<SegmentDetailsViewModel> {
  private final Provider<Context> contextProvider;

  public SegmentDetailsViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SegmentDetailsViewModel get() {
    // The Context is fetched from the provider on each call, and each call creates a new view
    // model.
    return newInstance(contextProvider.get());
  }

  public static SegmentDetailsViewModel_Factory create(Provider<Context> contextProvider) {
    return new SegmentDetailsViewModel_Factory(contextProvider);
  }

  /**
   * Builds the view model directly from a Context already in hand, bypassing the provider.
   */
  public static SegmentDetailsViewModel newInstance(Context context) {
    return new SegmentDetailsViewModel(context);
  }
}
