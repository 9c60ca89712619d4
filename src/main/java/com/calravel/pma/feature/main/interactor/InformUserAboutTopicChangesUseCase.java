package com.calravel.pma.feature.main.interactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calravel.App;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Compares the server's message topics with the set stored last time and stores the new set:
 * emits true when it changed, false on the first run or when unchanged.
 */
public class InformUserAboutTopicChangesUseCase {
    private static final String TAG = "InformUserAboutTopics";
    private static final String KEY_TOPICS = "topics";

    private final SharedPreferences prefs;

    @Inject
    public InformUserAboutTopicChangesUseCase(@ApplicationContext Context context) {
        prefs = context.getSharedPreferences("topics", Context.MODE_PRIVATE);
    }

    /**
     * Cold: each subscription fetches and stores again, on the io scheduler.
     */
    public Observable<Boolean> execute() {
        return Observable.fromCallable(() -> {
                    // A HashSet, so the comparison ignores order and duplicates.
                    Set<String> topics = new HashSet<>(App.getStationsService().getTopics());
                    // The null default tells a first run apart from a stored empty set.
                    Set<String> stored = prefs.getStringSet(KEY_TOPICS, null);
                    // Stored on every successful run, so the next run compares against this set.
                    prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
                    // For example, stored {a, b} and fetched {b, a} gives false; fetched {a} gives
                    // true.
                    return stored != null && !stored.equals(topics);
                })
                .subscribeOn(Schedulers.io())
                // The caller subscribes without an error handler: a failed fetch just emits nothing.
                .doOnError(e -> Log.w(TAG, "Cannot fetch topics", e))
                .onErrorComplete();
    }
}
