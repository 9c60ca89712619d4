/*
 * Hilt-injected Android service that offers no binding and returns null to every bind request.
 */
package com.calravel.pma;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Service.class)
public class ForegroundService extends Hilt_ForegroundService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
