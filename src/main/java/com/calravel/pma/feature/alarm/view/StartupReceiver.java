/*
 * Hilt-enabled broadcast receiver; onReceive only calls the generated base.
 */
package com.calravel.pma.feature.alarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(BroadcastReceiver.class)
public class StartupReceiver extends Hilt_StartupReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This call is required because the Hilt base injects fields here.
        super.onReceive(context, intent);
    }
}
