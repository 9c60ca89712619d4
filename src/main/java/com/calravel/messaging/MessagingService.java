package com.calravel.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dagger.hilt.android.AndroidEntryPoint;

/** Push messaging is not served here, so this service receives nothing. */
@AndroidEntryPoint(Service.class)
public class MessagingService extends Hilt_MessagingService {

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind to this service.
        return null;
    }
}
