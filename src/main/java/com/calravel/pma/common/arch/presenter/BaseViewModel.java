package com.calravel.pma.common.arch.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.app.navigation.NavigationRequest;

/**
 * A view model that asks its screen to navigate; the screen hands each request to the router.
 */
public abstract class BaseViewModel extends ViewModel {

    private final MutableLiveData<NavigationRequest> navigation = new MutableLiveData<>();

    protected void navigate(NavigationRequest request) {
        // LiveData.setValue must run on the main thread. Only the last request is held, so an
        // observer that starts later receives it too.
        navigation.setValue(request);
    }

    public LiveData<NavigationRequest> getNavigation() {
        return navigation;
    }
}
