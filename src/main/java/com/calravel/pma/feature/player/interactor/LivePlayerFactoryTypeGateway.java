/*
 * Saves the chosen live engine type under one key in the private "player" preferences file and
 * passes each new choice straight to the app-wide player. Reading it back gives an empty Optional
 * until set has been called at least once.
 */
package com.calravel.pma.feature.player.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.App;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;

import java.util.Optional;

/**
 * Stores the live player factory type in SharedPreferences and hands a new choice to the player.
 */
public class LivePlayerFactoryTypeGateway {

    private static final String KEY = "livePlayerFactoryType";

    private final SharedPreferences prefs;

    public LivePlayerFactoryTypeGateway(Context context) {
        prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    public void set(LivePlayerFactoryType type) {
        // apply writes to disk in the background, but the in-memory value is visible to
        // getCurrentlyUsed at once.
        prefs.edit().putString(KEY, type.name()).apply();
        App.getAudioService().setLivePlayerFactoryType(type);
    }

    public Optional<LivePlayerFactoryType> getCurrentlyUsed() {
        // The enum name is stored, so renaming a constant makes valueOf throw
        // IllegalArgumentException for values saved under the old name.
        return Optional.ofNullable(prefs.getString(KEY, null)).map(LivePlayerFactoryType::valueOf);
    }
}
