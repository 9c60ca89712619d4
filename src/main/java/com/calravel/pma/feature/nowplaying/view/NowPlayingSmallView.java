package com.calravel.pma.feature.nowplaying.view;

import com.google.common.base.Strings;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.service.ProgramDataProvider;

import java.util.Date;

/** The on-air line of the player's prompt. */
public final class NowPlayingSmallView {

    private NowPlayingSmallView() {
    }

    /**
     * The live station's program on air from the cached schedule, else the station's name, else "".
     * Reads no network, so it is safe on the main thread.
     */
    public static CharSequence getOnAirTitle() {
        Station station = NowPlayingService.identifyLiveStation();
        if (station == null) {
            return "";
        }
        // Reads only the cache; on a miss it falls back to the station name instead of asking the
        // server.
        Program program = NowPlayingService.findOnAir(ProgramDataProvider.cachedSchedule(station.getId()), new Date());
        if (program != null && LangUtils.isNotEmpty(program.getTitle())) {
            return program.getTitle();
        }
        // A station without a name gives "" rather than null.
        return Strings.nullToEmpty(station.getName());
    }
}
