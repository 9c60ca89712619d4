/*
 * An empty fragment that Hilt injects, with no view or behaviour of its own.
 */
package com.calravel.pma.feature.messaging.view;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class TopicListFragment extends Hilt_TopicListFragment {
}
