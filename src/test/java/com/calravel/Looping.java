package com.calravel;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.calravel.stubs.StationServerStub;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Lets the main looper run while background threads talk to the station's server stand-in. */
public final class Looping {
    private Looping() {
    }

    /** Starts the station's server stand-in where the app's setting points. */
    public static StationServerStub server() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.stations_server_url);
        return StationServerStub.start(Uri.parse(url).getPort());
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because the stub server answers on
        // real threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // The condition is checked about every 50 ms of real time.
            idleFor(50);
        }
    }

    /** Runs the main looper for about the given real time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Advancing the paused looper 10 ms and then sleeping 10 ms keeps looper time and real
            // time roughly in step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns early; until() still enforces its own
                // deadline.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
