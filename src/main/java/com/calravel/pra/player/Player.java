/*
 * Keeps one engine per kind of playback (live audio, on-demand audio queue, video) and sends every
 * control and query to whichever engine the engine field holds. playLive, playOnDemand and
 * playVideo set the mode and the station or segment state, then go through start, which stops the
 * previous engine, starts MediaService and gives the items to the new engine. Each engine reports
 * through its own EngineListener, which drops events from an engine that is no longer current.
 * State changes go to the callbacks and drive a timeline poll on the main-looper handler every 500
 * ms while playback is started. Segment changes reach callbacks and the segment listener only
 * through setSegment.
 */
package com.calravel.pra.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.gms.cast.framework.CastContext;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.local.SbtPlayerExo;
import com.calravel.player.local.SbtPlayerExoAudioOnDemand;
import com.calravel.player.local.SbtPlayerExoLive;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pma.feature.player.interactor.LivePlayerFactoryTypeGateway;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.pra.player.service.MediaService;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player: live streams of the current station, on-demand segments (audio queue or
 * video) and videos, each through its own engine. Main thread only.
 */
public class Player {

    /**
     * Delay between timeline reports while playback is started.
     */
    private static final long TIMELINE_PERIOD_MS = 500L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in onTimelineTick can cancel the pending post
     * before a new one is queued.
     */
    private final Runnable timelineTick = this::onTimelineTick;
    /**
     * Copy-on-write lists let a callback add or remove listeners while they are being iterated;
     * addIfAbsent keeps duplicates out.
     */
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnTimelineChangeListener> timelineListeners = new CopyOnWriteArrayList<>();
    /**
     * Station ids marked through setStationAudioStarted and read back by wasStationAudioStarted;
     * nothing in this class clears it.
     */
    private final Set<Integer> stationsAudioStarted = new HashSet<>();

    /**
     * Decides whether a newly built live engine uses low latency.
     */
    private LivePlayerFactoryType livePlayerFactoryType;
    /**
     * Engines are created on first use and then reused; only the live engine is ever released, in
     * setLivePlayerFactoryType.
     */
    private SbtPlayerExoLive liveEngine;
    private SbtPlayerExoAudioOnDemand onDemandEngine;
    private SbtPlayerExo videoEngine;
    /** The engine of the current item, null before anything was played. */
    private SbtPlayerBase engine;

    /**
     * Starts true, so play() before anything else tries the live station.
     */
    private boolean liveMode = true;
    private Station station;
    /**
     * The station whose stream was last started, cleared on switching to on demand, so setLiveData
     * can tell whether the selection differs from what plays.
     */
    private Station playingStation;
    private Stream stream;
    /**
     * Private copy of the queue from setSegments; null means no queue.
     */
    private List<Segment> segments;
    private String programLogo;
    /** The segments of the engine's items, by index. */
    private List<Segment> playingSegments = Collections.emptyList();
    /**
     * The segment last passed to setSegment; null while live or during a plain video.
     */
    private Segment segment;
    private OnSegmentChangedListener onSegmentChangeListener;
    private boolean useController;

    /**
     * Last values sent to timeline listeners, compared on each tick to set the changed flags.
     */
    private long lastPosition;
    private long lastDuration;
    private long lastBuffered;

    public Player(Context context) {
        this.context = context;
        // Without a stored choice the live engine uses the standard EXO_PLAYER type.
        livePlayerFactoryType = new LivePlayerFactoryTypeGateway(context).getCurrentlyUsed()
                .orElse(LivePlayerFactoryType.EXO_PLAYER);
    }

    public void addCallback(Callback callback) {
        // Registering the same callback twice is harmless; it still gets each event once.
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void registerOnTimelineChangeListener(OnTimelineChangeListener listener) {
        // Only a listener that was not already registered resets the last values.
        if (timelineListeners.addIfAbsent(listener)) {
            // The next tick reports every value as changed, so the new listener gets them all.
            lastPosition = lastDuration = lastBuffered = Long.MIN_VALUE;
        }
    }

    public void unregisterOnTimelineChangeListener(OnTimelineChangeListener listener) {
        timelineListeners.remove(listener);
    }

    // ---- live

    /** Sets the live station; plays it when autoplay, or when another station's live audio is playing. */
    public void setLiveData(Station station, boolean autoplay) {
        // Computed before station is replaced: true only when live audio is READY with
        // playWhenReady and the new station differs by reference from the one playing. Example:
        // playing A, setLiveData(B, false) restarts with B; paused on A, it only stores B.
        boolean switchPlaying = liveMode && isPlaying() && station != playingStation;
        this.station = station;
        if (autoplay || switchPlaying) {
            playLive();
        }
    }

    /** Plays the live station's first stream. */
    public void playLive() {
        // No station or no streams leaves the mode and playback untouched.
        if (station == null || station.getStreams() == null || station.getStreams().isEmpty()) {
            return;
        }
        liveMode = true;
        stream = station.getStreams().get(0);
        playingStation = station;
        // setSegment(null) clears the segment without notifying anyone, because it returns early
        // on null.
        setSegment(null);
        for (Callback c : callbacks) {
            c.onSwitchToLive(station);
        }
        if (liveEngine == null) {
            // Low latency is fixed when the engine is built, which is why setLivePlayerFactoryType
            // discards the engine instead of reconfiguring it.
            liveEngine = new SbtPlayerExoLive(context, new Config.Builder()
                    .setLowLatency(livePlayerFactoryType == LivePlayerFactoryType.EXO_PLAYER_LOW_LATENCY)
                    .build());
            liveEngine.setListener(new EngineListener(liveEngine));
        }
        // Always plays at once, whatever autoplay was given to setLiveData.
        start(liveEngine, Collections.singletonList(SbtMediaItem.builder()
                .setUri(Uri.parse(stream.getUrl()))
                .setContentType(SbtMediaSource.ContentType.LIVE_AUDIO)
                .setMediaInfo(new SbtMediaInfo().title(station.getName()))
                .build()), true);
    }

    /** Takes effect now if live is playing, else at the next live start. */
    public void setLivePlayerFactoryType(LivePlayerFactoryType type) {
        livePlayerFactoryType = type;
        if (liveEngine == null) {
            return;
        }
        // Captured before teardown; isStarted covers preparing, playing and paused, so a paused
        // live stream is restarted too, and then plays.
        boolean restart = engine == liveEngine && isStarted();
        if (engine == liveEngine) {
            // Clearing engine first keeps start from stopping the released engine again and makes
            // isStarted false until playLive sets a new one.
            engine = null;
        }
        liveEngine.stop();
        liveEngine.release();
        liveEngine = null;
        // If live was not current, the new type takes effect when playLive next builds the engine.
        if (restart) {
            playLive();
        }
    }

    // ---- on demand

    /** The queue that playOnDemand continues with after its segment; null for none. */
    public void setSegments(List<Segment> segments, String programLogo) {
        // The copy keeps later changes to the caller's list out of the queue; null clears the
        // queue.
        this.segments = segments == null ? null : new ArrayList<>(segments);
        this.programLogo = programLogo;
    }

    /**
     * Plays a segment: its video if it has one, else its audio followed by the queue's later
     * segments with audio. programLogo (nullable) replaces the one given to setSegments.
     */
    public void playOnDemand(Segment segment, String programLogo, boolean autoplay) {
        // A segment with neither audio nor video is ignored, with no state change.
        if (segment == null || (!segment.hasAudio() && !segment.hasVideo())) {
            return;
        }
        if (programLogo != null) {
            this.programLogo = programLogo;
        }
        // The segment and the callbacks are not updated here; that happens when the engine reports
        // its first item through onItemChanged.
        switchToOnDemand();
        if (segment.hasVideo()) {
            // A video segment plays alone; the queue is not continued.
            playingSegments = Collections.singletonList(segment);
            start(videoEngine(), Collections.singletonList(
                    item(segment.getVideoUrl(), SbtMediaSource.ContentType.ITEM_VIDEO, segment)), autoplay);
            return;
        }
        List<Segment> queue = new ArrayList<>();
        queue.add(segment);
        // indexOf uses equals, so the segment must be in the queue from setSegments, else it plays
        // alone. Example: queue [A audio, B video only, C audio], playing A gives items A and C,
        // and item index 1 maps to C.
        int index = segments == null ? -1 : segments.indexOf(segment);
        if (index >= 0) {
            for (Segment next : segments.subList(index + 1, segments.size())) {
                if (next.hasAudio()) {
                    queue.add(next);
                }
            }
        }
        List<SbtMediaItem> items = new ArrayList<>();
        for (Segment s : queue) {
            items.add(item(s.getAudioUrl(), SbtMediaSource.ContentType.ITEM_AUDIO, s));
        }
        // Set before start so that onItemChanged indexes resolve against this queue.
        playingSegments = queue;
        if (onDemandEngine == null) {
            onDemandEngine = new SbtPlayerExoAudioOnDemand(context);
            onDemandEngine.setListener(new EngineListener(onDemandEngine));
        }
        start(onDemandEngine, items, autoplay);
    }

    public void playVideo(SbtMediaItem item) {
        switchToOnDemand();
        // An empty list makes onItemChanged ignore this item's index, so the segment stays null.
        playingSegments = Collections.emptyList();
        setSegment(null);
        // Unlike playOnDemand, callbacks are told directly, with a null segment.
        for (Callback c : callbacks) {
            c.onSwitchToOnDemand(null);
        }
        start(videoEngine(), Collections.singletonList(item), true);
    }

    /** The ExoPlayer that renders video, for VideoPlayerView. */
    public ExoPlayer getVideoExoPlayer() {
        // Creates the video engine if needed, so a view can attach before any video plays.
        return videoEngine().getExoPlayer();
    }

    // ---- controls

    /** Plays the current mode again: live restarts the station's stream, on demand the current item. */
    public void play() {
        // Live mode reloads the stream rather than resuming it; on demand resumes the current
        // engine after starting MediaService again.
        if (liveMode) {
            playLive();
        } else if (engine != null) {
            startMediaService();
            engine.play();
        }
    }

    public void pause() {
        // This and the other controls below do nothing before the first start.
        if (engine != null) {
            engine.pause();
        }
    }

    public void resume() {
        if (engine != null) {
            engine.play();
        }
    }

    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    public void seekTo(long positionMs) {
        if (engine != null) {
            engine.seekTo(positionMs);
        }
    }

    public void seekRelative(long deltaMs) {
        if (engine != null) {
            // The target is not clamped here: position 5000 with delta -10000 sends -5000 to the
            // engine.
            engine.seekTo(engine.getPosition() + deltaMs);
        }
    }

    // ---- state

    public boolean isLiveMode() {
        return liveMode;
    }

    public boolean isOnDemandMode() {
        return !liveMode;
    }

    /** Preparing, playing or paused. */
    public boolean isStarted() {
        // Any other state counts as not started.
        return engine != null && (engine.getState() == SbtPlayer.PlaybackState.PREPARING
                || engine.getState() == SbtPlayer.PlaybackState.READY);
    }

    public boolean isPlaying() {
        return engine != null && engine.getState() == SbtPlayer.PlaybackState.READY && engine.getPlayWhenReady();
    }

    public boolean isPaused() {
        return engine != null && engine.getState() == SbtPlayer.PlaybackState.READY && !engine.getPlayWhenReady();
    }

    /** A cast session is active. */
    public boolean isRemoteSessionEnabled() {
        // Play services are checked first so CastContext is not requested where cast cannot work.
        CastContext castContext = CastHelper.isEnabled(context) ? CastContext.getSharedInstance() : null;
        return castContext != null && castContext.getSessionManager().getCurrentCastSession() != null;
    }

    /** Duration in ms, -1 when unknown. */
    public long getDuration() {
        return engine == null ? -1L : engine.getDuration();
    }

    public int getBufferedPercentage() {
        return engine == null ? 0 : engine.getLoadingPercentage();
    }

    /** Live: how far playback is behind the live edge in ms; on demand: C.TIME_UNSET. */
    public long getTimeToLive() {
        // With an engine its value is returned in either mode; the fallbacks apply only before
        // anything was played.
        if (engine != null) {
            return engine.getTimeToLive();
        }
        return liveMode ? 0L : C.TIME_UNSET;
    }

    /** The live station, kept while on demand plays. */
    public Station getStation() {
        return station;
    }

    /** The station whose live stream is playing, null otherwise. */
    public Station getCurrentlyPlayingStation() {
        // Non-null only while live mode has an engine preparing or ready.
        return liveMode && isStarted() ? playingStation : null;
    }

    /** The live stream in use, null when none. */
    public Stream getStream() {
        return stream;
    }

    /** The current on-demand segment, null when none. */
    public Segment getSegment() {
        return segment;
    }

    public List<Segment> getSegments() {
        // Returns the stored copy itself, the same list playOnDemand reads.
        return segments == null ? Collections.emptyList() : segments;
    }

    public void setOnSegmentChangeListener(OnSegmentChangedListener listener) {
        onSegmentChangeListener = listener;
    }

    public boolean wasStationAudioStarted(int stationId) {
        return stationsAudioStarted.contains(stationId);
    }

    public void setStationAudioStarted(int stationId) {
        stationsAudioStarted.add(stationId);
    }

    /** Whether VideoPlayerView shows its playback controls. */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean isUseController() {
        return useController;
    }

    // ---- internals

    private void switchToOnDemand() {
        liveMode = false;
        stream = null;
        playingStation = null;
    }

    /**
     * Created on first use; getVideoExoPlayer, playOnDemand and playVideo share this instance.
     */
    private SbtPlayerExo videoEngine() {
        if (videoEngine == null) {
            videoEngine = new SbtPlayerExo(context);
            videoEngine.setListener(new EngineListener(videoEngine));
        }
        return videoEngine;
    }

    /**
     * Uses programLogo as it stands when the item is built, which is why playOnDemand updates it
     * first.
     */
    private SbtMediaItem item(String url, SbtMediaSource.ContentType type, Segment s) {
        return SbtMediaItem.builder()
                .setUri(Uri.parse(url))
                .setContentType(type)
                .setMediaInfo(new SbtMediaInfo().title(s.getTitle()).imageUrl(programLogo))
                .build();
    }

    /** Makes next the current engine (stopping the previous one) and plays the items on it. */
    private void start(SbtPlayerBase next, List<SbtMediaItem> items, boolean playWhenReady) {
        SbtPlayerBase previous = engine;
        engine = next;
        // An engine reused for the next play is not stopped; setItems replaces its items.
        if (previous != null && previous != next) {
            previous.stop();
        }
        startMediaService();
        next.setItems(items, playWhenReady);
    }

    /** The notification follows playback. */
    private void startMediaService() {
        // Called on every start and play; with the service already running this only delivers
        // another onStartCommand without an action.
        context.startService(new Intent(context, MediaService.class));
    }

    private void setSegment(Segment segment) {
        // Equal segments are ignored, so a repeated onItemChanged for the same item does not
        // notify twice; null is stored without notifying.
        if (Objects.equals(this.segment, segment)) {
            return;
        }
        this.segment = segment;
        if (segment == null) {
            return;
        }
        if (onSegmentChangeListener != null) {
            onSegmentChangeListener.onSegmentChanged(segment);
        }
        for (Callback c : callbacks) {
            c.onSwitchToOnDemand(segment);
        }
    }

    private void onTimelineTick() {
        // Removing the pending post first keeps calls from onStateChanged and from the handler
        // from running two loops.
        handler.removeCallbacks(timelineTick);
        // Returning here ends the loop; the next state change restarts it.
        if (!isStarted()) {
            return;
        }
        long position = engine.getPosition();
        long duration = engine.getDuration();
        long buffered = engine.getBufferDuration();
        // After a new listener registers, the last values are Long.MIN_VALUE, so all three flags
        // are true on the next tick.
        boolean positionChanged = position != lastPosition;
        boolean durationChanged = duration != lastDuration;
        boolean bufferedChanged = buffered != lastBuffered;
        lastPosition = position;
        lastDuration = duration;
        lastBuffered = buffered;
        for (OnTimelineChangeListener l : timelineListeners) {
            l.onTimelineChange(position, positionChanged, duration, durationChanged, buffered, bufferedChanged);
        }
        handler.postDelayed(timelineTick, TIMELINE_PERIOD_MS);
    }

    /** Forwards the events of one engine while it is the current one. */
    private class EngineListener implements SbtPlayerBase.Listener {
        private final SbtPlayerBase source;

        EngineListener(SbtPlayerBase source) {
            this.source = source;
        }

        @Override
        public void onItemChanged(int index) {
            // Live items map to no segment; the size check skips indexes past playingSegments,
            // such as any index during a plain video.
            if (source == engine && source != liveEngine && index < playingSegments.size()) {
                setSegment(playingSegments.get(index));
            }
        }

        @Override
        public void onStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            // Events that a replaced engine sends after start switched away are dropped.
            if (source != engine) {
                return;
            }
            for (Callback c : callbacks) {
                c.onPlayerStateChanged(state, playWhenReady);
            }
            // Each state change sends an immediate timeline report and restarts polling while
            // started.
            onTimelineTick();
        }

        @Override
        public void onError(SbtPlayerException error) {
            if (source != engine) {
                return;
            }
            for (Callback c : callbacks) {
                c.onError(error);
            }
        }
    }

    // ---- nested types

    public interface Callback {
        /**
         * Default bodies let an implementation override only the events it needs.
         */
        default void onSwitchToLive(Station station) {
        }

        default void onSwitchToOnDemand(Segment segment) {
        }

        default void onPrerollStarted() {
        }

        default void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        }

        default void onError(SbtPlayerException error) {
        }
    }

    public interface OnTimelineChangeListener {
        /**
         * Each flag is true when its value differs from the previous report; the values come from
         * the engine's position, duration and buffer duration.
         */
        void onTimelineChange(long position, boolean positionChanged, long duration, boolean durationChanged,
                              long buffered, boolean bufferedChanged);
    }

    /** What a player control view does on user actions and on its lifecycle. */
    public interface Presenter {
        void doTogglePlayPause();

        void doStop();

        void doSwitchToLive();

        void doForward();

        void doBackward();

        void onViewLifecycleStart();

        void onViewLifecycleStop();
    }

    /** The parts of a player control view. */
    public interface View {
        interface StandardControls {
            void goStart();

            void goPlay();

            void goPause();

            void goStop();

            void showDisabledPause();
        }

        interface PlayerBufferView {
            void showLoadingIndicator(boolean indeterminate);
        }

        interface FfRwControls {
            void setSeekBkwdButtonEnabled(boolean enabled);

            void setSeekFrwdButtonEnabled(boolean enabled);
        }

        interface LiveOnDemandSwitch {
            void goLive(Station station);

            void goOnDemand();
        }
    }
}
