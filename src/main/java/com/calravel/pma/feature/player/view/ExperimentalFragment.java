/*
 * Empty fragment whose Hilt base class Hilt_ExperimentalFragment is generated.
 */
package com.calravel.pma.feature.player.view;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class ExperimentalFragment extends Hilt_ExperimentalFragment {
}
