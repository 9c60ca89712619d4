/*
 * Full-screen video screen whose parameters travel as intent extras written by the nested Launcher
 * and read back with Launcher.from(getIntent()) wherever they are needed. onCreate may first hand
 * a YouTube URL to an external viewer and finish; otherwise it fills the text views, wires sharing
 * and either starts playback at once or waits for the play icon. The app-wide player is attached
 * with its error callback in onStart and detached in onStop. A screen-off receiver pauses playback
 * while the screen is off, and leaving with back stops local playback.
 * Launcher.startWithPassportCheck resolves access off the main thread before opening the screen.
 */
package com.calravel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.ActivityVideoPlayerBinding;
import com.calravel.messaging.GoogleServices;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.local.YtError;
import com.calravel.player.util.Youtube;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.main.view.WebActivity;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.PbsPassportUtils;
import com.calravel.pma.feature.share.view.ShareDialogHelper;
import com.calravel.pra.metrics.google.OpenOnDemandItemParams;
import com.calravel.pra.metrics.google.OpenSectionItemParams;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.pra.player.view.VideoPlayerView;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import dagger.hilt.android.AndroidEntryPoint;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@AndroidEntryPoint(BaseActivity.class)
public class VideoPlayerActivity extends Hilt_VideoPlayerActivity {

    private static final String DEMO_VMAP_URL = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpremidpost&cmsid=496&vid=short_onecue&correlator=";

    static final String TAG = "VideoPlayerActivity";
    /**
     * The player is the shared app audio service, not owned by this screen, so it is only paused
     * or stopped under the conditions below.
     */
    final Player player = App.getAudioService();

    /**
     * A NOT_PLAYABLE error turns the cover into a link that opens the video elsewhere; any other
     * error closes the screen. The callback only receives errors between onStart and onStop.
     */
    private final Player.Callback playerCallback = new Player.Callback() {
        @Override
        public void onError(SbtPlayerException e) {
            Log.w(TAG, "Error loading video.", e);
            if (e.getDetails() == YtError.NOT_PLAYABLE) {
                setupRedirectToYoutubeExternal();
            } else {
                finish();
            }
        }
    };

    private ActivityVideoPlayerBinding vb;

    /**
     * Registered in onCreate and released in onDestroy, so screen events are watched for the whole
     * life of the activity.
     */
    private final ScrOnOffManager scrOnOffManager = new ScrOnOffManager();

    @Inject
    PbsPassportManager pbsPassportManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity; in that case no views or
        // receivers are set up.
        if (isFinishing()) {
            return;
        }

        final Launcher l = Launcher.from(getIntent());

        // A YouTube URL that cannot play in-app is opened in another app and this screen closes
        // without inflating anything.
        if (checkAndResolveYoutubePlayer(l.videoPath())) {
            finish();
            return;
        }

        // The child security extra defaults to true when the launcher never set it.
        setChildSecurityCheckEnabled(l.childSecurity());

        Window window = getWindow();
        // These flags let the video fill the screen and show over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        vb = ActivityVideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        Ui.setDisplaying(vb.covePassportIcon, l.displayPassportIcon());

        vb.videoTitle.setText(l.videoTitle());
        vb.videoDescription.setText(l.description());
        // emptyToNull makes an empty string hide these views, the same as a missing extra.
        Ui.setTextOrGone(vb.videoCollection, Strings.emptyToNull(l.videoCollection()));
        Ui.setTextOrGone(vb.videoSubtitle, Strings.emptyToNull(l.videoSubtitle()));

        final VideoPlayerView pv = vb.videoPlayerView;
        setupShare(pv, l);
        pv.setDisplayCast(CastHelper.isEnabled(this));
        pv.setCoverImage(l.imageUrl());

        // Playback starts immediately only when the resource flag is true and no remote session is
        // active. For example, while casting, the cover stays visible and a tap on the play icon
        // calls play.
        if (Res.bool(R.bool.startVideosAutomatically) && !player.isRemoteSessionEnabled()) {
            pv.hideCoverPanel();
            play(l);
        } else {
            pv.hideVideoPanel();
            pv.setOnPlayIconClickListener(() -> play(l));
        }

        // Applies the starting orientation's layout, since onConfigurationChanged only fires on
        // later changes.
        updateLayoutParams(getResources().getConfiguration());

        // Stop playback when the application is closed
        registerLocalReceiver(new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                unregisterLocalReceiver(this);
                if (player.isPlaying()) {
                    player.stop();
                }
            }
        }, new IntentFilter("close-application-event"));

        scrOnOffManager.registerScrOff();

        final Station station = App.getAudioService().getStation();
        // Only the exact parent type "LiveFragment" is reported as a section item; any other
        // value, including null, is reported as an on-demand item.
        if ("LiveFragment".equals(l.parentType())) {
            App.ctx().metrics().analytics().openSectionItem(
                new OpenSectionItemParams(
                    String.valueOf(station.getId()),
                    station.getName(),
                    l.parentName(),
                    l.videoTitle(),
                    null,
                    "video"
                )
            );
        } else {
            App.ctx().metrics().analytics().openOnDemandItem(
                new OpenOnDemandItemParams(
                    String.valueOf(station.getId()),
                    station.getName(),
                    l.parentName(),
                    l.videoTitle(),
                    null,
                    "video"
                )
            );
        }
    }

    /**
     * Builds a stand-alone Program and Segment from the launcher extras so the share dialog gets
     * the same model type that other screens share. The share URL, title and image come straight
     * from the intent.
     */
    private static void setupShare(
        final VideoPlayerView videoView,
        final Launcher l
    ) {
        final Program p = new Program();
        p.setTitle(l.parentName());

        final Segment s = new Segment();
        s.setImageUrl(l.imageUrl());
        s.setNewsFeed(false);
        s.setProgram(p);
        s.setTitle(l.videoTitle());
        s.setVideoUrl(l.videoPath());
        s.setUrl(l.shareUrl());

        Context ctx = videoView.getContext();

        final ShareDialogHelper shareHelper = new ShareDialogHelper(ctx, s);
        videoView.setShareIconAction(() -> shareHelper.showShareDialog());
    }

    /**
     * A Segment extra takes priority and is played on demand. Without one, a media item is built
     * from the raw path, with chapters used as ad group markers and extra metadata attached. An
     * empty or null path only shows a toast.
     */
    private void play(Launcher l) {

        if (LangUtils.isNotEmpty(l.videoPath())) {
            final Segment seg = l.segment();

            if (seg != null) {
                player.playOnDemand(seg, null, true);
            } else {
                player.playVideo(
                    SbtMediaItem.builder()
                        .setUri(Uri.parse(l.videoPath()))
                        .setContentType(SbtMediaSource.ContentType.ITEM_VIDEO)
                        .setMediaInfo(new SbtMediaInfo()
                            .description(l.description())
                            .imageUrl(l.imageUrl())
                            .subtitle(Strings.nullToEmpty(l.videoSubtitle()))
                            .title(l.videoTitle())
                            .setAdGroupMarkers(l.chapters()))
                        .setAdTagUri(l.adTagUrl())
                        .addMetadata(l.metadata())
                        .build()
                );
            }
        } else {
            App.toast(getString(R.string.video_player_activity_no_video_to_play));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view and callback are attached on every start, which pairs with the detach in onStop
        // so a stopped screen gets no player events.
        vb.videoPlayerView.registerPlayer(player);
        player.addCallback(playerCallback);
        player.setUseController(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        vb.videoPlayerView.unregisterPlayer();
        player.removeCallback(playerCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases whichever screen receiver is registered at this moment.
        scrOnOffManager.unregisterAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutParams(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Local playback is stopped after leaving; a remote session is left running. The player is
        // then handed its current station again through setLiveData.
        if (player.isStarted()
            && !player.isRemoteSessionEnabled()) {
            player.stop();
            player.setLiveData(player.getStation(), true);
        }
    }

    @Override
    public void onViolateChildSecurity() {
        super.onViolateChildSecurity();
        // A child security violation pauses the video but does not close the screen.
        player.pause();
    }

    /**
     * In landscape the details are hidden and both the holder and the player fill the screen. In
     * portrait the details show, the holder wraps its content, and the player's width and height
     * params are set to 0.
     */
    private void updateLayoutParams(Configuration newConfig) {

        final boolean portrait =
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        Ui.setDisplaying(vb.videoDetails, portrait);

        vb.videoViewHolder.getLayoutParams().height = portrait ?
            ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        vb.videoPlayerView.getLayoutParams().height = portrait ?
            0 : ViewGroup.LayoutParams.MATCH_PARENT;
        vb.videoPlayerView.getLayoutParams().width = portrait ?
            0 : ViewGroup.LayoutParams.MATCH_PARENT;

        // The params were changed in place, so a layout pass must be requested for them to take
        // effect.
        vb.videoViewHolder.requestLayout();
    }

    /**
     * Returns true only for a YouTube URL when the dev key is empty or Google Play services are
     * unavailable, after starting an ACTION_VIEW intent for it. For example, a YouTube URL with a
     * dev key and the services available returns false and plays in-app.
     */
    private boolean checkAndResolveYoutubePlayer(String videoPath) {
        /*
         * Open YouTube URLs externally if "dev key" is absent or GooglePlayServices are unavailable.
         * */

        if (!Youtube.isYoutubeUrl(videoPath)) {
            return false;
        }

        // In-app playback needs both a dev key and Google Play services; if either is missing, the
        // URL is opened externally.
        if (!(LangUtils.isEmpty(SbtPlayer.GLOBAL_CONFIG.getYoutubeDevKey())
            || !GoogleServices.isApiAvailable(this))) {
            return false;
        }

        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(videoPath));
        startActivity(i);

        return true;
    }

    /**
     * Reached from the NOT_PLAYABLE error. It re-reads the launcher from the intent, shows the
     * cover and makes the play icon open the video in WebActivity.
     */
    private void setupRedirectToYoutubeExternal() {

        final VideoPlayerView pv = vb.videoPlayerView;
        final Launcher l = Launcher.from(getIntent());
        pv.setCoverImage(l.imageUrl());
        pv.setOnPlayIconClickListener(this::redirectToYoutubeExternal);
        pv.showCoverPanel();
    }

    private void redirectToYoutubeExternal() {
        final Launcher l = Launcher.from(getIntent());
        WebActivity.startActivity(this, Uri.parse(l.videoPath()), l.videoTitle());
        // The cover is shown again so that returning from the web screen does not leave an empty
        // video panel.
        vb.videoPlayerView.showCoverPanel();
        vb.videoPlayerView.hideVideoPanel();
    }

    /**
     * Static and context-based so Launcher.startWithPassportCheck can show it before this activity
     * exists. Learn more and login each start their own screen.
     */
    static void showLoginAlertDialog(Context ctx) {
        new AlertDialog.Builder(ctx)
            .setMessage(R.string.pbs_passport_required)
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(R.string.pbs__passport_learn_more, (d, w) ->
                PbsPassportUtils.startLearnMore(ctx))
            .setPositiveButton(R.string.login, (d, w) -> LoginActivity.start(ctx))
            .show();
    }

    static void showMVaultAlertDialog(Context ctx) {
        new AlertDialog.Builder(ctx)
            .setMessage(R.string.pbs_mvault_check_failed)
            .setNegativeButton(android.R.string.ok, null)
            .show();
    }

    @Override
    protected boolean isAllowedToRotate() {
        // Rotation is allowed because updateLayoutParams switches between the portrait and
        // landscape layouts.
        return true;
    }

    // Pauses playback when the screen turns off
    class ScrOnOffManager {

        final BroadcastReceiver scrOff = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                // Playback on a remote session keeps running when the screen turns off.
                if (!App.getAudioService().isRemoteSessionEnabled()) {
                    player.pause();
                }
                unregisterReceiver(this);
                registerReceiver(scrOn, new IntentFilter(Intent.ACTION_SCREEN_ON));
            }
        };

        final BroadcastReceiver scrOn = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                unregisterReceiver(this);
                registerReceiver(scrOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            }
        };

        void registerScrOff() {
            registerReceiver(scrOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        /**
         * Both receivers are passed because either one may be registered, depending on the last
         * screen event.
         */
        void unregisterAll() {
            unregisterReceiverSafe(scrOn);
            unregisterReceiverSafe(scrOff);
        }
    }

    /**
     * Builder that stores each parameter in the intent's extras. Setters return this for chaining,
     * and the getters read the same bundle, so Launcher.from(intent) recovers every value inside
     * the activity.
     */
    public static class Launcher extends BaseIntentBuilder<Launcher> {

        private static final String EXTRA_VIDEO_TITLE = App.keys.extra("VIDEO_TITLE");
        private static final String EXTRA_VIDEO_PATH = App.keys.extra("VIDEO_PATH");

        private static final String EXTRA_VIDEO_COLLECTION = App.keys.extra("VIDEO_COLLECTION");
        private static final String EXTRA_VIDEO_SUBTITLE = App.keys.extra("VIDEO_SUBTITLE");

        private static final String EXTRA_CHILD_SECURITY = App.keys.extra("CHILD_SECURITY");
        private static final String EXTRA_DESCRIPTION = App.keys.extra("DESCRIPTION");
        private static final String EXTRA_DISPLAY_PASSPORT_ICON = App.keys.extra("DISPLAY_PASSPORT_ICON");
        private static final String EXTRA_IMAGE_URL = App.keys.extra("IMAGE_URL");
        private static final String EXTRA_PARENT_NAME = App.keys.extra("PARENT_NAME");
        private static final String EXTRA_PARENT_TYPE = App.keys.extra("PARENT_TYPE");
        private static final String EXTRA_SEGMENT = App.keys.extra("SEGMENT");
        private static final String EXTRA_CHAPTERS = App.keys.extra("CHAPTERS");
        private static final String EXTRA_DURATION = App.keys.extra("DURATION");
        private static final String EXTRA_SHARE_URL = App.keys.extra("SHARE_URL");

        private static final String EXTRA_AD_TAG_URL = App.keys.extra("AD_TAG_URL");

        private static final String EXTRA_METADATA = App.keys.extra("METADATA");

        public Launcher() {
            super(VideoPlayerActivity.class);
        }

        /**
         * Resolves passport access on the IO scheduler and handles the result on the main thread.
         * LOGIN_REQUIRED shows the login dialog, ACCESS_GRANTED records the icon flag and starts
         * the screen, and ACCESS_DENIED shows the check-failed dialog. A thrown error shows a
         * toast instead.
         */
        public void startWithPassportCheck(Context ctx, boolean displayPassportIcon) {

            Consumer<PbsPassportManager.AccessState> onSuccess = accessState -> {
                switch (accessState) {
                    case LOGIN_REQUIRED:
                        VideoPlayerActivity.showLoginAlertDialog(ctx);
                        break;
                    case ACCESS_GRANTED:
                        // The icon flag is written before start so it is included in the launched
                        // intent.
                        displayPassportIcon(displayPassportIcon);
                        start(ctx);
                        break;
                    case ACCESS_DENIED:
                        VideoPlayerActivity.showMVaultAlertDialog(ctx);
                }
            };

            Consumer<Throwable> onError = e -> App.toast(ctx.getString(R.string.video_player_activity_cannot_verify_access));

            PbsPassportManager pbsPassportManager = Dependencies.get().pbsPassportManager();

            Single.fromCallable(() -> pbsPassportManager.resolvePassportAccess(displayPassportIcon))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(onSuccess, onError);
        }

        public Launcher videoTitle(String videoTitle) {
            extras().putString(EXTRA_VIDEO_TITLE, videoTitle);
            return this;
        }

        public Launcher videoPath(String playUrl) {
            extras().putString(EXTRA_VIDEO_PATH, playUrl);
            return this;
        }

        public Launcher childSecurity(boolean childSecurity) {
            extras().putBoolean(EXTRA_CHILD_SECURITY, childSecurity);
            return this;
        }

        public Launcher description(CharSequence description) {
            extras().putCharSequence(EXTRA_DESCRIPTION, description);
            return this;
        }

        public Launcher displayPassportIcon(boolean display) {
            extras().putBoolean(EXTRA_DISPLAY_PASSPORT_ICON, display);
            return this;
        }

        public Launcher imageUrl(String imageUrl) {
            extras().putString(EXTRA_IMAGE_URL, imageUrl);
            return this;
        }

        public Launcher parentName(String parentName) {
            extras().putString(EXTRA_PARENT_NAME, parentName);
            return this;
        }

        public Launcher parentType(String parentType) {
            extras().putString(EXTRA_PARENT_TYPE, parentType);
            return this;
        }

        public Launcher videoCollection(String videoCollection) {
            extras().putString(EXTRA_VIDEO_COLLECTION, videoCollection);
            return this;
        }

        public Launcher videoSubtitle(String videoSubtitle) {
            extras().putString(EXTRA_VIDEO_SUBTITLE, videoSubtitle);
            return this;
        }

        public Launcher chapters(long[] chapters) {
            extras().putLongArray(EXTRA_CHAPTERS, chapters);
            return this;
        }

        public Launcher shareUrl(String shareUrl) {
            extras().putString(EXTRA_SHARE_URL, shareUrl);
            return this;
        }

        public CharSequence description() {
            return extras().getCharSequence(EXTRA_DESCRIPTION);
        }

        public boolean displayPassportIcon() {
            // Bundle.getBoolean returns false when the extra is absent, so the icon stays hidden
            // unless it was set.
            return extras().getBoolean(EXTRA_DISPLAY_PASSPORT_ICON);
        }

        public String videoPath() {
            return extras().getString(EXTRA_VIDEO_PATH);
        }

        public String videoTitle() {
            return extras().getString(EXTRA_VIDEO_TITLE);
        }

        public String videoCollection() {
            return extras().getString(EXTRA_VIDEO_COLLECTION);
        }

        public String videoSubtitle() {
            return extras().getString(EXTRA_VIDEO_SUBTITLE);
        }

        public boolean childSecurity() {
            // Child security is on unless the caller explicitly passed false.
            return extras().getBoolean(EXTRA_CHILD_SECURITY, true);
        }

        public String imageUrl() {
            return extras().getString(EXTRA_IMAGE_URL);
        }

        public String parentName() {
            return extras().getString(EXTRA_PARENT_NAME);
        }

        public String parentType() {
            return extras().getString(EXTRA_PARENT_TYPE);
        }

        public Segment segment() {
            // Returns null when no segment was set, which makes play build a media item from the
            // path instead.
            return (Segment)extras().getSerializable(EXTRA_SEGMENT);
        }

        public Launcher segment(Segment segment) {
            extras().putSerializable(EXTRA_SEGMENT, segment);
            return this;
        }

        public long[] chapters() {
            // Returns null when no chapters were set; play passes the array through as ad group
            // markers.
            return extras().getLongArray(EXTRA_CHAPTERS);
        }

        public String shareUrl() {
            return extras().getString(EXTRA_SHARE_URL);
        }

        public Launcher adTagUrl(Uri adTagUrl) {
            extras().putParcelable(EXTRA_AD_TAG_URL, adTagUrl);
            return this;
        }

        public Uri adTagUrl() {
            return extras().getParcelable(EXTRA_AD_TAG_URL);
        }

        public Map<String, String> metadata() {
            // Without a metadata bundle the map is empty.
            return bundleToMap(extras().getBundle(EXTRA_METADATA));
        }

        public Launcher metadata(Map<String, String> metadata) {
            // The map is stored as a nested Bundle of string entries, which metadata() converts
            // back into a HashMap.
            extras().putBundle(EXTRA_METADATA, mapToBundle(metadata));
            return this;
        }

        public static Launcher from(Intent start) {
            // Copies the given intent's extras into a fresh launcher so the getters can read them.
            return new Launcher().copyFrom(start);
        }

        /**
         * Each key is read with getString, so a non-string value in the bundle maps to null.
         */
        private static Map<String, String> bundleToMap(Bundle bundle) {
            if (bundle == null) {
                return new HashMap<>();
            }
            final Map<String, String> out = new HashMap<>(bundle.size());

            for (String k : bundle.keySet()) {
                out.put(k, bundle.getString(k));
            }

            return out;
        }

        private static Bundle mapToBundle(Map<String, String> map) {
            final Bundle bundle = new Bundle();

            for (Map.Entry<String, String> e : map.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }

            return bundle;
        }
    }
}
