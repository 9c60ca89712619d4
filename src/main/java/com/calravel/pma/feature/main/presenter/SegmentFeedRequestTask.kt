/*
 * A request task whose network step loads a SegmentFeed for its URL through the application
 * model's loadSegments.
 */
package com.calravel.pma.feature.main.presenter

import com.calravel.App
import com.calravel.commons.android.app.RequestTask
import com.calravel.pma.feature.main.enitity.SegmentFeed

class SegmentFeedRequestTask(private val url: String) : RequestTask<SegmentFeed>() {
    override fun loadDataFromNetwork(): SegmentFeed {
        return App.ctx()!!.model().loadSegments(url)
    }
}
