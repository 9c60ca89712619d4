/*
 * Holds the currently selected channel id for a channel selector screen. From construction until
 * onCleared it mirrors the repo's update stream into LiveData, and it forwards selections to the
 * set use case.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.feature.main.interactor.LiveSelectedChannelObserveUseCase;
import com.calravel.pma.feature.main.interactor.LiveSelectedChannelSetUseCase;

import io.reactivex.rxjava3.disposables.Disposable;

public class ChannelSelectorViewModel extends ViewModel {

    private final LiveSelectedChannelSetUseCase selectChannelUseCase;
    private final LiveSelectedChannelObserveUseCase observeChannelUseCase;
    private MutableLiveData<Integer> selectedStationId;
    private final Disposable listeningToUpdates;

    public ChannelSelectorViewModel(
            LiveSelectedChannelSetUseCase selectChannelUseCase,
            LiveSelectedChannelObserveUseCase observeChannelUseCase) {
        this.selectChannelUseCase = selectChannelUseCase;
        this.observeChannelUseCase = observeChannelUseCase;
        selectedStationId = new MutableLiveData<>();
        // Subscribing in the constructor makes updates flow as soon as the view model exists; the
        // handle is kept so that onCleared can stop them.
        listeningToUpdates = observeChannelUseCase.execute().subscribe(this::onChannelSelected);
    }

    public LiveData<Integer> getChannelIdSelectionUpdates() {
        return selectedStationId;
    }

    /**
     * The LiveData does not change here; it changes only when the observed stream emits.
     */
    public void doSelectChannel(int stationId) {
        selectChannelUseCase.execute(stationId);
    }

    @Override
    protected void onCleared() {
        listeningToUpdates.dispose();
    }

    private void onChannelSelected(int id) {
        // postValue lets the stream emit on any thread; values posted before the main thread
        // dispatches them collapse to the latest one.
        selectedStationId.postValue(id);
    }

}
