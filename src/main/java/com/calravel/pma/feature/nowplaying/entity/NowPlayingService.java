package com.calravel.pma.feature.nowplaying.entity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calravel.App;
import com.calravel.R;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.service.ProgramDataProvider;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class NowPlayingService {

    /** The station the player is set to (null when none). */
    @Nullable
    public static Station identifyLiveStation() {
        return App.getAudioService().getStation();
    }

    public static boolean isProgramPanelEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.now_playing_program_panel_enabled);
    }

    /**
     * The station's program on air now: from the cached schedule, else from today's schedule on
     * the server (blocking). Null when none; the result is kept as
     * {@link NowPlaying#currentLiveProgram}.
     */
    @Nullable
    public static Program loadCurrentProgram(@Nullable Station station) throws IOException {
        if (station == null) {
            return null;
        }
        Date now = new Date();
        // The cached schedule goes first, so no request is made while it covers now.
        Program program = findOnAir(ProgramDataProvider.cachedSchedule(station.getId()), now);
        if (program == null) {
            // A server failure throws IOException here, and the stored program is left unchanged.
            program = findOnAir(App.getStationsService().getSchedule(station.getId(), now), now);
        }
        // Null is stored too, which clears a program that has ended.
        App.ctx().nowPlaying().currentLiveProgram = program;
        return program;
    }

    /** The schedule entry whose [start, end) holds {@code at}, or null. */
    @Nullable
    public static Program findOnAir(@Nullable List<Program> schedule, Date at) {
        if (schedule == null) {
            return null;
        }
        for (Program program : schedule) {
            // Entries without a start or end are skipped, and the first match wins; an entry from
            // 10:00 to 11:00 holds 10:00 but not 11:00.
            if (program.getStart() != null && program.getEnd() != null
                    && !at.before(program.getStart()) && at.before(program.getEnd())) {
                return program;
            }
        }
        return null;
    }
}
