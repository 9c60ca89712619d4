/*
 * Hosts the main screen: it inflates the layout binding, shows the live section on a fresh start,
 * and turns the view model's LiveData signals into UI. showSection swaps the fragment named by a
 * class name into the content container and sets the title. The observers show or hide the player
 * bar together with its strut. They also raise three dialogs: a topics-changed notice, the
 * membership expiry date, and a prompt that opens the app's notification settings.
 */
package com.calravel.pma.feature.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.ActivityMainBinding;
import com.calravel.fragments.LiveFragment;
import com.calravel.pma.feature.main.presenter.MainActivityViewModel;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The start screen: section menu, the chosen section and the player bar.
 */
@AndroidEntryPoint(BaseActivity.class)
public class MainActivity extends Hilt_MainActivity {

    private ActivityMainBinding vb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the shown fragment itself, and replacing it here would discard that state.
        if (savedInstanceState == null) {
            showSection(LiveFragment.class.getName(), getString(R.string.screens_menu_live));
        }

        // The view model is scoped to this activity, so it and its LiveData survive configuration
        // changes, and observers bound to this lifecycle stop when it is destroyed.
        MainActivityViewModel vm = new ViewModelProvider(this).get(MainActivityViewModel.class);
        vm.getShowPlayerControl().observe(this, this::showPlayerControl);
        vm.getShowFcmTopicChangedDialog().observe(this, unit -> showTopicsChangedDialog());
        vm.getShowPbsExpirationPrompt().observe(this, this::showPbsExpirationPrompt);
        vm.getShowNotificationSettingsPrompt().observe(this, unit -> showNotificationSettingsPrompt());
    }

    /** Shows the section whose fragment class is named by key. */
    public void showSection(String key, String title) {
        // key must name a Fragment class that this class loader can load, and the factory creates
        // it the same way the fragment manager does on restore.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), key);
        getSupportFragmentManager().beginTransaction()
                .replace(vb.content.getId(), fragment)
                .commit();
        setTitle(title);
    }

    private void showPlayerControl(boolean show) {
        // The bar and its strut always change visibility together.
        Ui.setDisplaying(vb.playerControl, show);
        Ui.setDisplaying(vb.playerControlStrut, show);
    }

    private void showTopicsChangedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.screens_topics_changed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showPbsExpirationPrompt(ZonedDateTime expires) {
        String date = expires.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.screens_pbs_expires, date))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showNotificationSettingsPrompt() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.screens_notifications_off)
                .setPositiveButton(R.string.screens_open_settings, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
