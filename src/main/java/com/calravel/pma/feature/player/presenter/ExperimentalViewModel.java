/*
 * Empty Hilt view model with no state or dependencies.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.lifecycle.HiltViewModel;

import javax.inject.Inject;

@HiltViewModel
public class ExperimentalViewModel extends ViewModel {

    @Inject
    public ExperimentalViewModel() {
    }
}
