/*
 * An empty view model that Hilt can inject, with a no-argument constructor and no state.
 */
package com.calravel.pma.feature.messaging.presenter;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.lifecycle.HiltViewModel;

import javax.inject.Inject;

@HiltViewModel
public class TopicListViewModel extends ViewModel {

    @Inject
    public TopicListViewModel() {
    }
}
