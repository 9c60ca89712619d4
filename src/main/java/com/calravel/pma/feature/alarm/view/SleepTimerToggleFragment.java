/*
 * Hilt-enabled fragment declaring nothing beyond its generated injection base.
 */
package com.calravel.pma.feature.alarm.view;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class SleepTimerToggleFragment extends Hilt_SleepTimerToggleFragment {
}
