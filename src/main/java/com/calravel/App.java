/*
 * Creates the application-wide objects once in onCreate and hands them out, through static
 * accessors that read the stored instance and instance getters reached via App.ctx(). The Dagger
 * singleton component comes from componentManager, and onCreate injects this app from it before
 * the base class runs and before any service is built. StationsService is built first because
 * Model and StationCacheService are given it, and UnderwritingManager is given the Model. Every
 * getter reads a field that stays null until onCreate has run, so none is usable before then.
 */
package com.calravel;

import android.widget.Toast;

import com.calravel.app.AppKeys;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.model.Model;
import com.calravel.model.Settings;
import com.calravel.pma.app.navigation.Navigation;
import com.calravel.pma.feature.nowplaying.entity.NowPlaying;
import com.calravel.pra.metrics.Metrics;
import com.calravel.pra.player.Player;
import com.calravel.service.StationCacheService;
import com.calravel.service.StationsService;
import com.calravel.service.UnderwritingManager;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * The application: builds the Dagger component (App_HiltComponents) the way a generated Hilt
 * application does, and holds the app-wide services.
 */
public class App extends BaseApp implements GeneratedComponentManagerHolder {

    public static final AppKeys keys = new AppKeys();

    private static App instance;

    /**
     * The lambda is what the manager uses to build the singleton component, with this application
     * as the ApplicationContextModule's context; generatedComponent() returns the component the
     * manager holds.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
            () -> DaggerApp_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new ApplicationContextModule(this))
                    .build());

    private StationsService stationsService;
    private Model model;
    private StationCacheService stationCacheService;
    private Settings settings;
    private Player player;
    private Metrics metrics;
    private NowPlaying nowPlaying;
    private UnderwritingManager underwritingManager;
    private Navigation navigation;

    @Override
    public void onCreate() {
        // Stored first so App.ctx() already returns this app during injection and while the
        // services below are built; BaseApp.getInstance(), used by Ctx and Res, is set only later
        // by super.onCreate.
        instance = this;
        ((App_GeneratedInjector) generatedComponent()).injectApp(this);
        super.onCreate();

        // The stations server address comes from a string resource, and the objects built below
        // share this one service.
        stationsService = new StationsService(getString(R.string.stations_server_url));
        model = new Model(stationsService);
        stationCacheService = new StationCacheService(stationsService);
        settings = new Settings(this);
        player = new Player(this);
        metrics = new Metrics();
        nowPlaying = new NowPlaying();
        underwritingManager = new UnderwritingManager(model);
        navigation = new Navigation();

        // The shared ImageLoader must be initialised here because LiveFragment's tiles call
        // ImageLoader.getInstance().displayImage.
        FacebookSdk.sdkInitialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    public static App ctx() {
        return instance;
    }

    /**
     * Like the other static getters this dereferences instance, so calling it before onCreate
     * throws NullPointerException.
     */
    public static Player getAudioService() {
        return instance.player;
    }

    public static StationsService getStationsService() {
        return instance.stationsService;
    }

    public static Settings getSettings() {
        return instance.settings;
    }

    /**
     * Uses the application as the toast's context, so no activity is needed, but it must not run
     * before onCreate.
     */
    public static void toast(CharSequence text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    public Metrics metrics() {
        return metrics;
    }

    public Model model() {
        return model;
    }

    public NowPlaying nowPlaying() {
        return nowPlaying;
    }

    public StationCacheService stationCacheService() {
        return stationCacheService;
    }

    public UnderwritingManager getUnderwritingManager() {
        return underwritingManager;
    }

    public Navigation getNavigation() {
        return navigation;
    }
}
