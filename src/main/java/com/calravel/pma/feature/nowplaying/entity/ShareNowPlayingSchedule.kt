package com.calravel.pma.feature.nowplaying.entity

import android.util.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The name and URL of the live station's program on air, for sharing.
 */
object ShareNowPlayingSchedule {

    /** Looks the program up off the main thread and calls back on it; (null, null) when none. */
    @JvmStatic
    fun get(callback: (Pair<String?, String?>) -> Unit) {
        // The station is read at call time, on the calling thread.
        val station = NowPlayingService.identifyLiveStation()
        Single.fromCallable {
            val program = NowPlayingService.loadCurrentProgram(station)
            // A program without a title or URL puts null in that part of the pair.
            Pair<String?, String?>(program?.title, program?.url)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it) }, {
                // A failure, such as an IOException from the server, gives the same (null, null)
                // as no program.
                Log.w("ShareNowPlayingSchedule", "No program on air", it)
                callback(Pair(null, null))
            })
    }
}
