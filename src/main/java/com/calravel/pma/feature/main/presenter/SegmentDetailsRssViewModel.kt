/*
 * Loads an RSS segment feed for a URL through SegmentFeedRequestTask and exposes the parsed feed
 * and a progress flag as LiveData.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.commons.android.app.RequestException
import com.calravel.commons.android.app.RequestListener
import com.calravel.pma.feature.main.enitity.SegmentFeed
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SegmentDetailsRssViewModel @Inject constructor(
) : ViewModel() {

    private val _progressBar = MutableLiveData(false)
    val progressBar: LiveData<Boolean> = _progressBar

    private val _feed = MutableLiveData<SegmentFeed>()
    val feed: LiveData<SegmentFeed> = _feed

    /**
     * Each call starts a new request; overlapping calls each write their own result when they
     * finish.
     */
    fun load(url: String) {
        SegmentFeedRequestTask(url).execute(object : RequestListener<SegmentFeed> {
            override fun onRequestSuccess(segmentFeed: SegmentFeed) {
                _progressBar.value = false
                _feed.value = segmentFeed
            }

            // Both outcomes clear the progress flag, but only success replaces feed, so a failure
            // keeps whatever feed was shown before.
            override fun onRequestFailure(requestException: RequestException) {
                _progressBar.value = false
            }
        })
    }
}
