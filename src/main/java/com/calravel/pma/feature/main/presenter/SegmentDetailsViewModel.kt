/*
 * Holds the segment for the details screen, answers whether sharing is offered, and sends a share
 * navigation request when asked.
 */
package com.calravel.pma.feature.main.presenter

import android.content.Context
import com.calravel.pma.common.arch.presenter.BaseViewModel
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.pma.feature.share.view.ShareDialogHelper
import com.calravel.rbm.data.Segment
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SegmentDetailsViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : BaseViewModel() {

    private var segment: Segment? = null
    private var shareDialogHelper: ShareDialogHelper? = null

    /**
     * Call this before the other methods, otherwise they see a null segment and a null helper.
     */
    fun init(segment: Segment?) {
        this.segment = segment
        shareDialogHelper = ShareDialogHelper(context, segment)
    }

    fun onShare() {
        navigate(ShareSegmentNavigationRequest(segment))
    }

    /**
     * Because != false accepts null, a null helper or a null segment counts as available; only a
     * news river link or a helper without share methods hides the menu.
     */
    fun isShareMenuAvailable() =
        (segment?.displayMethod != Segment.DisplayMethod.IN_NEWS_RIVER_LINK) && shareDialogHelper?.hasShareMethods() != false

}
