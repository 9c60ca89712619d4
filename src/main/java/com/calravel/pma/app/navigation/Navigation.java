package com.calravel.pma.app.navigation;

/**
 * App-wide navigation: the router plus the navigator currently serving it.
 */
public class Navigation {

    private final Router router = new Router();

    public Router getRouter() {
        return router;
    }

    public AppNavigator getNavigator() {
        return router.navigator;
    }

    public void setNavigator(AppNavigator navigator) {
        // Null detaches the navigator, and the router drops requests until one is set again.
        router.navigator = navigator;
    }
}
