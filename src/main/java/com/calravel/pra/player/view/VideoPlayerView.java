/*
 * Shows a cover panel or a video panel for the Player's video ExoPlayer. registerPlayer attaches
 * that ExoPlayer to the video panel and adds a callback that applies the controller flag again on
 * each state change; unregisterPlayer detaches both. Tapping the play icon hides the cover before
 * running the supplied action.
 */
package com.calravel.pra.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.ViewVideoPlayerBinding;
import com.calravel.player.SbtPlayer;
import com.calravel.pra.player.Player;

/**
 * Video screen's player: a cover panel (image, play, share and cast icons) over the video panel
 * that renders the Player's video ExoPlayer.
 */
public class VideoPlayerView extends FrameLayout {

    private final ViewVideoPlayerBinding vb;
    private Player player;
    private Runnable onPlayIconClick;

    /** Applies the Player's controller flag once playback changes. */
    private final Player.Callback playerCallback = new Player.Callback() {
        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            // player is non-null here because unregisterPlayer removes this callback before
            // clearing it.
            vb.videoPanel.setUseController(player.isUseController());
        }
    };

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vb = ViewVideoPlayerBinding.inflate(LayoutInflater.from(context), this);
        // The cover goes away before the action runs; the action may bring it back.
        vb.playIcon.setOnClickListener(v -> {
            hideCoverPanel();
            if (onPlayIconClick != null) {
                onPlayIconClick.run();
            }
        });
    }

    public void registerPlayer(Player player) {
        this.player = player;
        // getVideoExoPlayer creates the video engine if needed, so the panel can attach before
        // playback starts.
        vb.videoPanel.setPlayer(player.getVideoExoPlayer());
        vb.videoPanel.setUseController(player.isUseController());
        player.addCallback(playerCallback);
    }

    public void unregisterPlayer() {
        if (player == null) {
            return;
        }
        player.removeCallback(playerCallback);
        // Detaching the ExoPlayer stops the panel from rendering it.
        vb.videoPanel.setPlayer(null);
        player = null;
    }

    public void setDisplayCast(boolean display) {
        Ui.setDisplaying(vb.castButton, display);
        if (display) {
            // The media route button is set up only when it is shown.
            CastButtonFactory.setUpMediaRouteButton(getContext(), vb.castButton);
        }
    }

    public void setCoverImage(String url) {
        ImageLoader.getInstance().displayImage(url, vb.cover);
    }

    /** Hides the cover and shows the video. */
    public void hideCoverPanel() {
        Ui.setDisplaying(vb.coverPanel, false);
        Ui.setDisplaying(vb.videoPanel, true);
    }

    public void showCoverPanel() {
        // The video panel's visibility is left as it is; hideVideoPanel is a separate call.
        Ui.setDisplaying(vb.coverPanel, true);
    }

    public void hideVideoPanel() {
        Ui.setDisplaying(vb.videoPanel, false);
    }

    public void setOnPlayIconClickListener(Runnable listener) {
        onPlayIconClick = listener;
    }

    public void setShareIconAction(Runnable action) {
        vb.shareIcon.setOnClickListener(v -> action.run());
    }
}
