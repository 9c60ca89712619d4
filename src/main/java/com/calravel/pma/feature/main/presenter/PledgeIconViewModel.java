/*
 * An empty view model that Hilt can inject, with no state or behaviour.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.lifecycle.HiltViewModel;

import javax.inject.Inject;

@HiltViewModel
public class PledgeIconViewModel extends ViewModel {

    @Inject
    public PledgeIconViewModel() {
    }
}
