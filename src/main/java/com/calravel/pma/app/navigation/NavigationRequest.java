package com.calravel.pma.app.navigation;

/** Base of the requests a view model hands to the router. */
public abstract class NavigationRequest {
}
