package com.calravel;

/**
 * Members injection of {@link App} by SingletonC, in the shape Hilt generates for an application.
 */
public interface App_GeneratedInjector {
    /**
     * Called once from App.onCreate, before super.onCreate().
     */
    void injectApp(App app);
}
