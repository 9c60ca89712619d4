/*
 * Loads the segment for the details screen on an IO thread, either the one handed over by the
 * launcher or a program's newest on-demand segment. Back on the main thread, it picks the page
 * type, an optional underwriting banner and the audio behaviour. Results reach the activity
 * through the showPage, ad and error LiveData. mSegment is set before the init steps because
 * playSegment reads it, and the pending load is disposed in onCleared.
 */
package com.calravel.pma.feature.main.presenter

import android.os.Handler
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.lang.LangUtils
import com.calravel.fragments.MenuFragment
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Underwriting
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.joda.time.DateTime

@HiltViewModel
class SegmentDetailsActivityViewModel @Inject constructor(
) : ViewModel(), DefaultLifecycleObserver {

    val showPage = MutableLiveData<Page>()
    val ad = MutableLiveData<Underwriting>()
    val error = MutableLiveData<Throwable>()

    var mSegment: Segment? = null
    private var loading: Disposable? = null

    fun load(mLauncher: SegmentDetailsActivity.Launcher) {

        // The order matters: a launcher segment wins, and a programId of 0 means there is no
        // program, so nothing is fetched.
        val maybeSegment: Maybe<Segment> = Maybe.fromCallable {

            // segment passed with the launcher
            val segment = mLauncher.segment()
            if (segment != null) return@fromCallable segment

            // otherwise take the latest on-demand segment of the program
            val programId = mLauncher.programId()
            if (programId != 0) return@fromCallable requestLastSegmentForProgram(programId)

            // A null result completes the Maybe empty; the completion handler below logs and skips setup.
            return@fromCallable null
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Kept so that onCleared can dispose it when the screen goes.
        loading = maybeSegment.subscribe(
            { segment ->
                mSegment = segment
                initPage(segment)
                initAd(segment)
                initAudio(segment)
                // Reports the open to metrics with mSegment, which was assigned above, and the
                // launcher's parent name.
                App.ctx()!!.metrics().openSegment(mSegment, mLauncher.parentName())
            },
            { throwable -> error.value = throwable },
            {
                // An empty completion also resets any segment left from an earlier load.
                mSegment = null
                Log.w(SegmentDetailsActivity.TAG, "Segment is null - skip initialization")
            }
        )
    }

    override fun onCleared() {
        loading?.dispose()
    }

    enum class Page {
        RSS_FEED_VIEW,
        WEB_VIEW
    }

    override fun onPause(owner: LifecycleOwner) {
        // clear the enqueued segment
        PlayerControlHelper.Enqueuer.enqueuedSegment = null
    }

    /**
     * Asks the station cache for the program's on-demand segments in the window from one month
     * before now until now, and returns the first in the list. A null response or an empty list
     * gives null, which completes the load empty.
     */
    private fun requestLastSegmentForProgram(programId: Int): Segment? {

        val programSegments = App.ctx()!!.stationCacheService().getOnDemandProgramSegments(
            programId,
            DateTime.now().minusMonths(1).toDate(),
            DateTime.now().toDate(),
        )

        return programSegments?.let {
            if (LangUtils.isNotEmpty(programSegments.segments)) {
                programSegments.segments[0]
            } else {
                null
            }
        }
    }


    private fun initPage(segment: Segment) {
        // IN_NEWS_RIVER_LINK segments use the RSS feed view; every other display method, including
        // null, uses the web view.
        if (segment.displayMethod == Segment.DisplayMethod.IN_NEWS_RIVER_LINK) {
            showPage.value = Page.RSS_FEED_VIEW
        } else {
            showPage.value = Page.WEB_VIEW
        }
    }

    private fun initAd(segment: Segment) {
        val show = Res.bool(R.bool.showNewsUnderwritingAd)
        val segmentAd = App.ctx()!!.underwritingManager.segmentBannerUnderwriting
        // All three conditions are needed; otherwise ad is not set here.
        if (segment.isNewsFeed && show && segmentAd != null) {
            ad.value = segmentAd
        }
    }

    private fun initAudio(segment: Segment) {
        val hasAudio = segment.hasAudio()
        // make the player bar visible if there is audio to play
        PlayerControlHelper.forceOnDemandVisibility(hasAudio || App.getAudioService().stream != null)
        // should only play audio if we have audio
        val autoPlayAudio = if (segment.isNewsFeed)
            Res.bool(R.bool.startNewsAudioAutomatically) else
            Res.bool(R.bool.startOnDemandAudioAutomatically)
        // Without audio nothing is played or enqueued, though the bar may still show for an
        // existing stream.
        if (hasAudio) {
            if (autoPlayAudio) {
                playSegment(segment)
            } else {
                // enqueue the segment instead of playing it right away
                PlayerControlHelper.Enqueuer.enqueuedSegment = segment
            }
        }
    }

    private fun playSegment(segment: Segment) {
        // Plays mSegment, not the parameter; the two match here because load assigns mSegment
        // before initAudio runs.
        App.getAudioService().playOnDemand(mSegment, null, true)
        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // here. The menu's now-playing entry is updated one second after playback is requested.
        Handler().postDelayed({ MenuFragment.updateNowPlayingOnDemand(segment) }, 1000)
    }

}
