package com.calravel.pma.feature.registration.view;

/** Receives the account data a sign-in helper found; any value may be null. */
public interface SignInHelperCallback {
    /**
     * Each value may be null on its own, so implementations check every one.
     */
    void onUserFound(String email, String firstName, String lastName);
}
