/*
 * Verifies that choosing a live player type through the use case is stored by the gateway and
 * restarts a live stream that is already playing. The player must be playing live before the
 * change, so the test can see it drop to started-but-not-playing and then resume in live mode.
 */
package com.calravel.pma.feature.player.interactor;

import static org.junit.Assert.*;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pra.player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeLivePlayerUseCaseTest {

    @Test
    public void storedTypeIsReadBackAndThePlayingLiveStreamRestartsOnIt() {
        Looping.server();
        Player p = App.getAudioService();
        p.setLiveData(App.ctx().model().getPrimaryStation(), true);
        Looping.until(p::isPlaying);
        ChangeLivePlayerUseCase useCase = new ChangeLivePlayerUseCase(new LivePlayerFactoryTypeGateway(App.ctx()));
        // A fresh app has nothing stored, so the Optional is empty.
        assertFalse(useCase.getCurrentLivePlayer().isPresent());
        useCase.execute(LivePlayerFactoryType.EXO_PLAYER_LOW_LATENCY);
        assertEquals(LivePlayerFactoryType.EXO_PLAYER_LOW_LATENCY, useCase.getCurrentLivePlayer().get());
        // A separate gateway instance reads the same value back, so the choice is persisted and
        // not only held by the use case.
        assertEquals(LivePlayerFactoryType.EXO_PLAYER_LOW_LATENCY,
                new LivePlayerFactoryTypeGateway(App.ctx()).getCurrentlyUsed().get());
        // Right after execute the player is still started but not yet playing, which shows the
        // stream is being restarted.
        assertTrue(p.isStarted() && !p.isPlaying());
        Looping.until(p::isPlaying);
        assertTrue(p.isLiveMode());
    }
}
