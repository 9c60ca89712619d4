/*
 * A one-argument callback; BaseIntentBuilder.accept passes the builder to it.
 */
package com.calravel.commons.func;

public interface Consumer<T> {

    void accept(T value);
}
