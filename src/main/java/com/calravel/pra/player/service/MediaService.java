/*
 * Player starts this service on each start and play; onCreate creates the notification channel and
 * a presenter that drives NotificationView, and onStartCommand maps the five action strings coming
 * from notification buttons to presenter calls. NotificationView keeps the playing, mode, station
 * and seek flags and rebuilds the single notification after each change. onDestroy stops the
 * presenter and removes the notification.
 */
package com.calravel.pra.player.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.pma.feature.player.presenter.PlayerControlPresenterForNotification;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Shows the playback notification with play/pause, stop, back, forward and live actions. The
 * notification is the view of a PlayerControlPresenterForNotification; its actions come back here
 * as intents and go to the presenter.
 */
@AndroidEntryPoint(Service.class)
public class MediaService extends Hilt_MediaService {

    /**
     * Set on the notification buttons' PendingIntents and matched in onStartCommand.
     */
    public static final String ACTION_TOGGLE = "com.calravel.player.action.TOGGLE";
    public static final String ACTION_STOP = "com.calravel.player.action.STOP";
    public static final String ACTION_FORWARD = "com.calravel.player.action.FORWARD";
    public static final String ACTION_BACKWARD = "com.calravel.player.action.BACKWARD";
    public static final String ACTION_LIVE = "com.calravel.player.action.LIVE";

    private static final String CHANNEL_ID = "playback";
    /**
     * One fixed id, so each update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private final NotificationView view = new NotificationView();
    private NotificationManager notificationManager;
    private PlayerControlPresenterForNotification presenter;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
        // Low importance lets the channel post without sound.
        notificationManager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW));
        // NotificationView fills three of the presenter's view parts; the part given null has no
        // view.
        presenter = new PlayerControlPresenterForNotification(view, null, view, view);
        // Started once here and stopped in onDestroy, so the presenter lives as long as the
        // service.
        presenter.onViewLifecycleStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without a matching action such as Player's plain start, does
        // nothing beyond keeping the service running.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOGGLE.equals(action)) {
            presenter.doTogglePlayPause();
        } else if (ACTION_STOP.equals(action)) {
            presenter.doStop();
        } else if (ACTION_FORWARD.equals(action)) {
            presenter.doForward();
        } else if (ACTION_BACKWARD.equals(action)) {
            presenter.doBackward();
        } else if (ACTION_LIVE.equals(action)) {
            presenter.doSwitchToLive();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        presenter.onViewLifecycleStop();
        notificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PendingIntent action(String action) {
        // The action string's hash is the request code, so each button gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT reuses an existing one and FLAG_IMMUTABLE keeps its intent from
        // being altered.
        return PendingIntent.getService(this, action.hashCode(), new Intent(this, MediaService.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Notification state, set by the presenter through the Player.View parts. */
    private final class NotificationView implements Player.View.StandardControls, Player.View.FfRwControls,
            Player.View.LiveOnDemandSwitch {
        private boolean playing;
        /**
         * Starts in live mode, like Player.
         */
        private boolean live = true;
        private Station station;
        private boolean backwardEnabled;
        private boolean forwardEnabled;

        @Override
        public void goStart() {
            // goStart and showDisabledPause also count as playing, so the notification shows pause
            // and stays ongoing.
            playing = true;
            update();
        }

        @Override
        public void goPlay() {
            playing = true;
            update();
        }

        @Override
        public void goPause() {
            playing = false;
            update();
        }

        @Override
        public void goStop() {
            playing = false;
            update();
        }

        @Override
        public void showDisabledPause() {
            playing = true;
            update();
        }

        @Override
        public void setSeekBkwdButtonEnabled(boolean enabled) {
            // Rebuilds only when the value actually changes; the forward setter works the same
            // way.
            if (backwardEnabled != enabled) {
                backwardEnabled = enabled;
                update();
            }
        }

        @Override
        public void setSeekFrwdButtonEnabled(boolean enabled) {
            if (forwardEnabled != enabled) {
                forwardEnabled = enabled;
                update();
            }
        }

        @Override
        public void goLive(Station station) {
            live = true;
            this.station = station;
            update();
        }

        @Override
        public void goOnDemand() {
            live = false;
            update();
        }

        private void update() {
            // The segment is read from App.getAudioService() at each rebuild rather than passed in
            // by the presenter.
            Segment segment = App.getAudioService().getSegment();
            // Station name when live with a station, segment title when on demand with a segment,
            // otherwise the app's label.
            CharSequence title = live && station != null ? station.getName()
                    : !live && segment != null ? segment.getTitle()
                    : getApplicationInfo().loadLabel(getPackageManager());
            // May be null, in which case the notification gets no tap action.
            Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // setOngoing(playing) lets the user swipe the notification away only when not playing.
            NotificationCompat.Builder b = new NotificationCompat.Builder(MediaService.this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle(title)
                    .setOngoing(playing)
                    .setOnlyAlertOnce(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            if (open != null) {
                b.setContentIntent(PendingIntent.getActivity(MediaService.this, 0, open, PendingIntent.FLAG_IMMUTABLE));
            }
            // Buttons appear in this order: backward (on demand and enabled), toggle, forward (on
            // demand and enabled), stop, and live (on demand only).
            if (!live && backwardEnabled) {
                b.addAction(android.R.drawable.ic_media_rew, getString(R.string.player_notification_backward),
                        action(ACTION_BACKWARD));
            }
            b.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    getString(playing ? R.string.player_control_pause : R.string.player_control_play),
                    action(ACTION_TOGGLE));
            if (!live && forwardEnabled) {
                b.addAction(android.R.drawable.ic_media_ff, getString(R.string.player_notification_forward),
                        action(ACTION_FORWARD));
            }
            b.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.player_notification_stop),
                    action(ACTION_STOP));
            if (!live) {
                b.addAction(android.R.drawable.ic_media_next, getString(R.string.player_control_live),
                        action(ACTION_LIVE));
            }
            notificationManager.notify(NOTIFICATION_ID, b.build());
        }
    }
}
