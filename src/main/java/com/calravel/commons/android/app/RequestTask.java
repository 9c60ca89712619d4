/*
 * Subclasses implement loadDataFromNetwork; execute runs it on a shared background pool and posts
 * the result, or any Exception wrapped in RequestException, to the listener through a main-looper
 * Handler.
 */
package com.calravel.commons.android.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A request loaded off the main thread whose outcome is delivered on the main thread.
 */
public abstract class RequestTask<T> {

    /**
     * A cached pool creates threads as needed and reuses idle ones; they are daemon threads so
     * they never keep the process alive.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RequestTask");
        t.setDaemon(true);
        return t;
    });

    public abstract T loadDataFromNetwork() throws Exception;

    public void execute(RequestListener<T> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T result = loadDataFromNetwork();
                main.post(() -> listener.onRequestSuccess(result));
            } catch (Exception e) {
                // The listener is called after the load has finished, so an exception thrown by
                // the listener itself does not come back here.
                main.post(() -> listener.onRequestFailure(new RequestException(e)));
            }
        });
    }
}
