/*
 * Dagger factory that creates MainActivityViewModel from four use cases: topic change
 * notification, player control on live, the daily passport check and the notification status
 * check. The providers are stored at construction and resolved only inside get, so building the
 * factory does not build any use case.
 */
package com.calravel.pma.feature.main.presenter;

import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase;
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase;
import com.calravel.pma.feature.main.interactor.ShowPlayerControlOnLiveUseCase;
import com.calravel.pma.feature.pbs.passport.interactor.CheckPassportEveryDayUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  /**
   * Each provider field matches one constructor parameter of MainActivityViewModel, in the same
   * order.
   */
  private final Provider<InformUserAboutTopicChangesUseCase> informAboutTopicChangesUseCaseProvider;

  private final Provider<ShowPlayerControlOnLiveUseCase> showPlayerControlOnLiveUseCaseProvider;

  private final Provider<CheckPassportEveryDayUseCase> checkPassportEveryDayUseCaseProvider;

  private final Provider<CheckNotificationStatusUseCase> checkNotificationStatusUseCaseProvider;

  public MainActivityViewModel_Factory(
      Provider<InformUserAboutTopicChangesUseCase> informAboutTopicChangesUseCaseProvider,
      Provider<ShowPlayerControlOnLiveUseCase> showPlayerControlOnLiveUseCaseProvider,
      Provider<CheckPassportEveryDayUseCase> checkPassportEveryDayUseCaseProvider,
      Provider<CheckNotificationStatusUseCase> checkNotificationStatusUseCaseProvider) {
    this.informAboutTopicChangesUseCaseProvider = informAboutTopicChangesUseCaseProvider;
    this.showPlayerControlOnLiveUseCaseProvider = showPlayerControlOnLiveUseCaseProvider;
    this.checkPassportEveryDayUseCaseProvider = checkPassportEveryDayUseCaseProvider;
    this.checkNotificationStatusUseCaseProvider = checkNotificationStatusUseCaseProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Every call resolves all four providers in parameter order and returns a new view model. An
    // exception from any provider stops construction before the view model exists.
    return newInstance(informAboutTopicChangesUseCaseProvider.get(), showPlayerControlOnLiveUseCaseProvider.get(), checkPassportEveryDayUseCaseProvider.get(), checkNotificationStatusUseCaseProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the providers in the same order.
   */
  public static MainActivityViewModel_Factory create(
      Provider<InformUserAboutTopicChangesUseCase> informAboutTopicChangesUseCaseProvider,
      Provider<ShowPlayerControlOnLiveUseCase> showPlayerControlOnLiveUseCaseProvider,
      Provider<CheckPassportEveryDayUseCase> checkPassportEveryDayUseCaseProvider,
      Provider<CheckNotificationStatusUseCase> checkNotificationStatusUseCaseProvider) {
    return new MainActivityViewModel_Factory(informAboutTopicChangesUseCaseProvider, showPlayerControlOnLiveUseCaseProvider, checkPassportEveryDayUseCaseProvider, checkNotificationStatusUseCaseProvider);
  }

  /**
   * Passes the four resolved use cases straight to the MainActivityViewModel constructor, without
   * going through any provider.
   */
  public static MainActivityViewModel newInstance(
      InformUserAboutTopicChangesUseCase informAboutTopicChangesUseCase,
      ShowPlayerControlOnLiveUseCase showPlayerControlOnLiveUseCase,
      CheckPassportEveryDayUseCase checkPassportEveryDayUseCase,
      CheckNotificationStatusUseCase checkNotificationStatusUseCase) {
    return new MainActivityViewModel(informAboutTopicChangesUseCase, showPlayerControlOnLiveUseCase, checkPassportEveryDayUseCase, checkNotificationStatusUseCase);
  }
}
