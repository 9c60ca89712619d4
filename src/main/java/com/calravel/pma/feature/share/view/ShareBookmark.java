/*
 * Shares a server bookmark through the generic channel. Each public method runs a callable on the
 * io scheduler that looks up the station, creates the bookmark and prepares the caption. The
 * callable returns a Runnable, which the main thread runs to start the share. An exception
 * anywhere in the callable is logged and shown as a toast, and nothing is shared.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.service.StationsService;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Creates a bookmark on the station's server off the main thread and shares its URL through the
 * GENERIC method, with a caption from the GENERIC templates.
 */
public class ShareBookmark {
    private static final String TAG = "ShareBookmark";

    /** Bookmarks the live program, timeToLive ms behind live. */
    public static void shareThroughBookmark(Context context, int stationId, int timeToLive, StationsService service) {
        // The model lookups and server calls run inside the callable, so they happen off the main
        // thread. Only the returned Runnable touches the UI.
        share(context, () -> {
            Station station = App.ctx().model().getStation(stationId);
            Program program = NowPlayingService.loadCurrentProgram(station);
            Bookmark bookmark = service.createLiveBookmark(stationId, timeToLive);
            // If there is no current program, the title is null instead of failing.
            String programTitle = program == null ? null : program.getTitle();
            return () -> ShareMethods.GENERIC.shareLiveAudio(context, station, null, programTitle, bookmark.getUrl());
        });
    }

    public static void shareThroughBookmark(Context context, int stationId, Segment segment, StationsService service) {
        share(context, () -> {
            Station station = App.ctx().model().getStation(stationId);
            // A null segment throws here, inside the callable, so it ends in the failure toast and
            // not a crash.
            Bookmark bookmark = service.createSegmentBookmark(stationId, segment.getId());
            // Video segments use the video caption template; all other segments use the audio one.
            String template = context.getString(segment.hasVideo()
                    ? ShareMethods.GENERIC_TEMPLATES.getOnDemandVideoCaption()
                    : ShareMethods.GENERIC_TEMPLATES.getOnDemandAudioCaption());
            // The program title falls back to "" when the segment has no program or its title is
            // null. The segment title has its HTML markup removed before substitution.
            String caption = ShareUtils.substituteVariables(template,
                    segment.getProgram() == null ? "" : Strings.nullToEmpty(segment.getProgram().getTitle()),
                    Html.fromHtml(segment.getTitle()).toString(),
                    station.getAccount(), station.getUrl(), null);
            // The bookmark URL, not the station URL, is the link handed to the chooser.
            return () -> ShareMethods.GENERIC_HANDLER.share(context, caption, bookmark.getUrl());
        });
    }

    /** Runs the request off the main thread and the share it returns on the main thread. */
    private static void share(Context context, Callable<Runnable> request) {
        // The Disposable is not kept, so the request runs to its end even if the caller has gone
        // away, and the share then starts with the given context.
        Single.fromCallable(request)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(Runnable::run, e -> {
                  // Exceptions from the model, the server and caption building all arrive here.
                  Log.w(TAG, "Bookmark failed", e);
                  App.toast(context.getString(R.string.bookmark_failed));
              });
    }
}
