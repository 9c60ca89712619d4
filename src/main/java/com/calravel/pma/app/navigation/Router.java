package com.calravel.pma.app.navigation;

/**
 * Hands navigation requests to the navigator of the activity in front, if any.
 */
public class Router {

    /**
     * Package-private so Navigation can swap it. While it is null, requests are dropped.
     */
    AppNavigator navigator;

    public void navigate(NavigationRequest request) {
        if (navigator != null) {
            navigator.navigate(request);
        }
    }
}
