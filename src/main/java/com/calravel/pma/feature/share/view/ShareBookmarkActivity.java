/*
 * Creates a bookmark at the live edge off the main thread, then asks the server again every five
 * seconds until it reports the bookmark ready. The first ready bookmark is shared by e-mail and
 * the screen closes. The station and program title are saved as a side effect of the first request
 * and read later by share. The whole chain is one subscription, kept in work and disposed in
 * onDestroy.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.databinding.ActivityShareBookmarkBinding;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.service.StationsService;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Bookmarks the program on air and, once the server reports the bookmark ready, shares it by
 * e-mail; shows a waiting text meanwhile. Polling stops when the screen closes.
 */
public class ShareBookmarkActivity extends AppCompatActivity {
    private static final String TAG = "ShareBookmarkActivity";
    private static final String EXTRA_STATION_ID = App.keys.extra("STATION_ID");
    /**
     * With MAX_POLLS this caps the wait at 120 × 5 s = 600 s after creation.
     */
    private static final long POLL_SECONDS = 5;
    private static final int MAX_POLLS = 120;

    private ActivityShareBookmarkBinding vb;
    private Disposable work;
    // Written by the request before the bookmark is emitted, read on the main thread after it.
    private Station station;
    private String programTitle;

    public static void start(Context context, int stationId) {
        new Launcher().stationId(stationId).start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityShareBookmarkBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        vb.status.setText(R.string.bookmark_waiting);

        // The value is -1 when the extra is missing, and it is passed unchecked to the model and
        // the server.
        int stationId = getIntent().getIntExtra(EXTRA_STATION_ID, -1);
        StationsService service = App.getStationsService();
        // The created bookmark is emitted first, then one fresh server copy per tick. filter keeps
        // only ready bookmarks, and firstOrError takes the first one and cancels the interval. If
        // the bookmark is ready at creation, it is shared without polling; if it becomes ready at
        // the third poll, it is shared about 15 s later. If it never becomes ready within 120
        // polls, onFailed runs.
        work = Single.fromCallable(() -> {
                    station = App.ctx().model().getStation(stationId);
                    Program program = NowPlayingService.loadCurrentProgram(station);
                    programTitle = program == null ? null : program.getTitle();
                    // An offset of 0 ms behind live means the bookmark starts at the live edge.
                    return service.createLiveBookmark(stationId, 0);
                })
                .flatMapObservable(created -> Observable.interval(POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                        .take(MAX_POLLS)
                        .map(tick -> service.getBookmark(created.getId()))
                        .startWithItem(created))
                .filter(Bookmark::isReady)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::share, this::onFailed);
    }

    private void share(Bookmark bookmark) {
        ShareMethods.EMAIL.shareLiveAudio(this, station, null, programTitle, bookmark.getUrl());
        // The screen closes only on success.
        finish();
    }

    private void onFailed(Throwable e) {
        // NoSuchElementException: the bookmark did not get ready in time.
        Log.w(TAG, "Bookmark not shared", e);
        // On failure the screen stays open with the error text until the user leaves it.
        vb.status.setText(R.string.bookmark_failed);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a running request or a pending poll, so share and onFailed cannot run
        // after the views are gone.
        work.dispose();
        super.onDestroy();
    }

    static class Launcher extends BaseIntentBuilder<Launcher> {
        Launcher() {
            super(ShareBookmarkActivity.class);
        }

        Launcher stationId(int stationId) {
            // Uses the key that onCreate reads back.
            extras().putInt(EXTRA_STATION_ID, stationId);
            return this;
        }
    }
}
