/*
 * Builds the menu's section list as plain TextViews and marks the section whose audio is playing.
 * The static onDemandSource and shown fields are shared by all instances: updateNowPlayingOnDemand
 * records the source and re-renders whichever instance is started. A player callback, registered
 * between onStart and onStop, also re-renders on each playback-state change. render rebuilds every
 * row from scratch and reads currentSource once, so all rows agree on the playing section.
 */
package com.calravel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.ExpandedMenuAdapterKt;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.FragmentMenuBinding;
import com.calravel.news.NewsFragment;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import java.util.Arrays;
import java.util.List;

/**
 * The app's sections (Live, On demand, News); the section whose content plays carries a marker.
 */
public class MenuFragment extends Fragment {

    /**
     * The section that is the source of the audio now playing; currentSource returns one of these,
     * or null when no section should be marked.
     */
    public enum PlayingSource { LIVE, ON_DEMAND, NEWS }

    // Set when on-demand or news audio starts; live mode is read from the player.
    private static PlayingSource onDemandSource;
    /**
     * The instance between its onStart and onStop, so static updates can re-render it; null when
     * none is started.
     */
    private static MenuFragment shown;

    private FragmentMenuBinding vb;
    private List<MenuItem> items;

    /**
     * Re-renders on each player state change, so the Live marker follows live playback starting
     * and stopping.
     */
    private final Player.Callback playerCallback = new Player.Callback() {
        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            render();
        }
    };

    public static void updateNowPlayingOnDemand(Segment segment) {
        // A news-feed segment marks News and any other segment marks On demand. The value stays
        // until the next call and is not read while the player is in live mode.
        onDemandSource = segment.isNewsFeed() ? PlayingSource.NEWS : PlayingSource.ON_DEMAND;
        if (shown != null) {
            shown.render();
        }
    }

    /**
     * In live mode, Live is marked only once the player has started; otherwise null marks no
     * section. Outside live mode the last recorded on-demand source is returned, which is null if
     * none has been recorded yet.
     */
    static PlayingSource currentSource() {
        Player player = App.getAudioService();
        if (player.isLiveMode()) {
            return player.isStarted() ? PlayingSource.LIVE : null;
        }
        return onDemandSource;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentMenuBinding.inflate(inflater, container, false);
        items = Arrays.asList(
                new MenuItem(LiveFragment.class.getName(), getString(R.string.screens_menu_live)),
                new MenuItem(OnDemandFragment.class.getName(), getString(R.string.screens_menu_on_demand)),
                new MenuItem(NewsFragment.class.getName(), getString(R.string.screens_menu_news)));
        return vb.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before render so that a static update arriving from now on reaches this instance.
        shown = this;
        App.getAudioService().addCallback(playerCallback);
        render();
    }

    @Override
    public void onStop() {
        App.getAudioService().removeCallback(playerCallback);
        // The static reference is cleared only if another instance has not already replaced it in
        // its own onStart.
        if (shown == this) {
            shown = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // render checks this to skip updates that arrive after the view is gone.
        vb = null;
    }

    private void render() {
        if (vb == null) {
            return;
        }
        PlayingSource source = currentSource();
        // Rows are rebuilt, not updated, so the previous rows must be removed first or they would
        // double.
        vb.menuItems.removeAllViews();
        // 12 dp converted to pixels for the screen density, e.g. 24 px at density 2.0.
        int padding = Ui.dp2px(requireContext(), 12);
        for (MenuItem item : items) {
            TextView view = new TextView(requireContext());
            boolean nowPlaying = ExpandedMenuAdapterKt.canDisplayNowPlaying(item, source);
            view.setText(nowPlaying ? getString(R.string.screens_menu_now_playing, item.getTitle()) : item.getTitle());
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(v -> {
                // Clicks navigate only when the host is MainActivity; under any other host they do
                // nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSection(item.getKey(), item.getTitle());
                }
            });
            vb.menuItems.addView(view);
        }
    }
}
