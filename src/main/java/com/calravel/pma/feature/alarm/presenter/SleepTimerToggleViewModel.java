/*
 * Hilt-injectable view model holding no state, dependencies or behaviour beyond the base
 * ViewModel.
 */
package com.calravel.pma.feature.alarm.presenter;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.lifecycle.HiltViewModel;

import javax.inject.Inject;

@HiltViewModel
public class SleepTimerToggleViewModel extends ViewModel {

    @Inject
    public SleepTimerToggleViewModel() {
    }
}
