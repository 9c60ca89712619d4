package com.calravel.pma.feature.player.interactor;

import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Stream;

/**
 * Holds only static helpers; the private constructor stops instances from being made.
 */
public final class CanSeekCurrentLiveContentUseCase {

    private CanSeekCurrentLiveContentUseCase() {
    }

    /** True while live mode plays a stream of type "hls". */
    public static boolean isPlayingHls(Player player) {
        Stream stream = player.getStream();
        // A null stream gives false, and the type match ignores case, so "HLS" also counts.
        return player.isLiveMode() && stream != null && "hls".equalsIgnoreCase(stream.getType());
    }
}
