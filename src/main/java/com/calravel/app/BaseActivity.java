package com.calravel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.pma.app.navigation.AppNavigator;
import com.calravel.pma.app.navigation.Navigation;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Base of the app's activities: portrait unless a subclass allows rotation, app-local receivers,
 * the child-security switch and the navigator that serves navigation requests while this
 * activity is in front.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class BaseActivity extends Hilt_BaseActivity {

    private boolean childSecurityCheckEnabled;
    private AppNavigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested after super.onCreate; subclasses opt out by overriding
        // isAllowedToRotate().
        if (!isAllowedToRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The front activity serves navigation again after another one had taken over.
        if (navigator != null) {
            App.ctx().getNavigation().setNavigator(navigator);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared navigator only if it is still this activity's own, so a newer
        // activity's navigator survives this one being destroyed.
        Navigation navigation = App.ctx().getNavigation();
        if (navigator != null && navigation.getNavigator() == navigator) {
            navigation.setNavigator(null);
        }
        super.onDestroy();
    }

    protected boolean isAllowedToRotate() {
        return false;
    }

    public void setChildSecurityCheckEnabled(boolean enabled) {
        childSecurityCheckEnabled = enabled;
    }

    /** Called when a child-security violation is detected; subclasses react to it. */
    public void onViolateChildSecurity() {
    }

    /**
     * Kept so onResume can reinstall it, and installed right away as well.
     */
    public void setNavigator(AppNavigator navigator) {
        this.navigator = navigator;
        App.ctx().getNavigation().setNavigator(navigator);
    }

    /** Registers a receiver for broadcasts sent from inside this app only. */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver to
        // it. Earlier versions use the plain registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /** Unregisters the receiver if it is registered. */
    public void unregisterReceiverSafe(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it makes repeated calls harmless.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already unregistered
        }
    }
}
