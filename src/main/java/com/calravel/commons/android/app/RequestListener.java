/*
 * Receives a RequestTask's outcome; RequestTask calls it on the main thread.
 */
package com.calravel.commons.android.app;

public interface RequestListener<T> {

    void onRequestSuccess(T result);

    void onRequestFailure(RequestException e);
}
