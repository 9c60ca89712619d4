/*
 * This main-screen ViewModel subscribes, on construction, to use cases for topic changes, live
 * player control and the daily passport check, and relays their results into LiveData that the
 * activity observes. Each subscription is held in one CompositeDisposable that is released in
 * onCleared. The notification check runs once, synchronously, during init.
 */
package com.calravel.pma.feature.main.presenter

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase
import com.calravel.pma.feature.main.interactor.ShowPlayerControlOnLiveUseCase
import com.calravel.pma.feature.pbs.passport.interactor.CheckPassportEveryDayUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.time.ZonedDateTime
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

private const val TAG = "MainActivityViewModel"

@HiltViewModel
class MainActivityViewModel @Inject constructor(
    informAboutTopicChangesUseCase: InformUserAboutTopicChangesUseCase,
    showPlayerControlOnLiveUseCase: ShowPlayerControlOnLiveUseCase,
    checkPassportEveryDayUseCase: CheckPassportEveryDayUseCase,
    checkNotificationStatusUseCase: CheckNotificationStatusUseCase,
) : ViewModel() {

    private val _showFcmTopicChangedDialog = MutableLiveData<Unit>()
    val showFcmTopicChangedDialog: LiveData<Unit> = _showFcmTopicChangedDialog

    private val _showPlayerControl = MutableLiveData<Boolean>()
    val showPlayerControl: LiveData<Boolean> = _showPlayerControl

    private val _showPbsExpirationPrompt = MutableLiveData<ZonedDateTime>()
    val showPbsExpirationPrompt: LiveData<ZonedDateTime> = _showPbsExpirationPrompt

    private val _showNotificationSettingsPrompt = MutableLiveData<Unit>()
    val showNotificationSettingsPrompt: LiveData<Unit> = _showNotificationSettingsPrompt

    private val disposables = CompositeDisposable()

    init {
        // Only true emissions reach the dialog and false is dropped; postValue lets emissions
        // arrive off the main thread.
        disposables.add(
            informAboutTopicChangesUseCase.execute()
                .filter { it }
                .subscribe {
                    _showFcmTopicChangedDialog.postValue(Unit)
                }
        )
        disposables.add(
            showPlayerControlOnLiveUseCase
                .invoke()
                .subscribe(_showPlayerControl::postValue)
        )
        // Each emitted expiration time is posted for the prompt; an error goes to onPbsCheckError
        // and ends only this subscription.
        disposables.add(
            checkPassportEveryDayUseCase
                .execute()
                .subscribe(_showPbsExpirationPrompt::postValue, ::onPbsCheckError)
        )
        // Checked once per ViewModel instance, so the prompt is posted at most once unless the
        // ViewModel is recreated.
        if (checkNotificationStatusUseCase.invoke()) {
            _showNotificationSettingsPrompt.postValue(Unit)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops all three streams from posting into LiveData after the ViewModel is
        // gone.
        disposables.dispose()
    }

    private fun onPbsCheckError(throwable: Throwable) {
        Log.w(TAG, "onPbsCheckError ", throwable)
    }

}
