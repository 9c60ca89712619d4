package com.calravel.pma.feature.pbs.passport.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * At most once a day, asks when the PBS membership ends and emits that date when it is less than
 * seven days away; otherwise completes empty. A failed check is retried on the next call.
 */
public class CheckPassportEveryDayUseCase {
    private static final String KEY_LAST_CHECK = "lastCheckDate";
    private static final int WARN_DAYS = 7;

    private final PbsPassportManager manager;
    private final SharedPreferences prefs;

    @Inject
    public CheckPassportEveryDayUseCase(PbsPassportManager manager, @ApplicationContext Context context) {
        this.manager = manager;
        // Shares the "pbs" file with PbsPassportManager under a different key.
        this.prefs = context.getSharedPreferences("pbs", Context.MODE_PRIVATE);
    }

    public Maybe<ZonedDateTime> execute() {
        // A null result completes the Maybe empty.
        return Maybe.fromCallable(() -> {
            // The day in the device's time zone as ISO text, so a new day allows a new check right
            // after midnight.
            String today = LocalDate.now().toString();
            if (today.equals(prefs.getString(KEY_LAST_CHECK, null))) {
                return null;
            }
            ZonedDateTime expiry = manager.membershipExpiry();
            // Stored only after membershipExpiry returns, so a thrown error leaves the day
            // unchecked and the next call retries.
            prefs.edit().putString(KEY_LAST_CHECK, today).apply();
            // An expiry six days away warns and one eight days away does not; an expiry already
            // past warns too.
            boolean soon = expiry != null && expiry.isBefore(ZonedDateTime.now().plusDays(WARN_DAYS));
            return soon ? expiry : null;
        }).subscribeOn(Schedulers.io());
    }
}
