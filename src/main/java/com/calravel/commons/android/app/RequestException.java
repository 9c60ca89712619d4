package com.calravel.commons.android.app;

/**
 * Wraps whatever a {@link RequestTask} threw while loading.
 */
public class RequestException extends Exception {

    /**
     * The cause is the exception that loadDataFromNetwork threw.
     */
    public RequestException(Throwable cause) {
        super(cause);
    }
}
