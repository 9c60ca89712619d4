/*
 * An engine error carrying a message and an optional, untyped details object for the receiver to
 * inspect.
 */
package com.calravel.player;

public class SbtPlayerException extends Exception {

    /**
     * May be null; its type is left to whoever throws the exception.
     */
    private final Object details;

    public SbtPlayerException(String message, Object details) {
        super(message);
        this.details = details;
    }

    public Object getDetails() {
        return details;
    }
}
