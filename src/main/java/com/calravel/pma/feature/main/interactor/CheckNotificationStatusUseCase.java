package com.calravel.pma.feature.main.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;

/** Whether to prompt for the notification settings: notifications are off and the prompt was never shown. */
public class CheckNotificationStatusUseCase {
    private static final String KEY_PROMPT_SHOWN = "notificationPromptShown";

    private final Context context;
    private final SharedPreferences prefs;

    @Inject
    public CheckNotificationStatusUseCase(@ApplicationContext Context context) {
        this.context = context;
        // The prompt flag lives in its own preference file.
        this.prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    /** True at most once: the answer counts as the prompt being shown. */
    public boolean invoke() {
        // Notifications are checked first, so the flag stays unset while they are on; disabling
        // them later still allows one prompt.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()
                || prefs.getBoolean(KEY_PROMPT_SHOWN, false)) {
            return false;
        }
        // apply() updates the in-memory value at once, so an immediate second call already returns
        // false.
        prefs.edit().putBoolean(KEY_PROMPT_SHOWN, true).apply();
        return true;
    }
}
