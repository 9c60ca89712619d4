/*
 * Dagger factory for SegmentDetailsActivityViewModel, which takes no dependencies.
 */
package com.calravel.pma.feature.main.presenter;

import dagger.internal.Factory;

public final class SegmentDetailsActivityViewModel_Factory implements Factory<SegmentDetailsActivityViewModel> {
  @Override
  public SegmentDetailsActivityViewModel get() {
    return newInstance();
  }

  public static SegmentDetailsActivityViewModel_Factory create() {
    // The holder class delays creating the single shared factory until its first use; each get on
    // that factory still builds a new view model.
    return InstanceHolder.INSTANCE;
  }

  public static SegmentDetailsActivityViewModel newInstance() {
    return new SegmentDetailsActivityViewModel();
  }

  private static final class InstanceHolder {
    private static final SegmentDetailsActivityViewModel_Factory INSTANCE = new SegmentDetailsActivityViewModel_Factory();
  }
}
