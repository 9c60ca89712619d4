package com.calravel.pma.app.navigation;

import android.app.Activity;

import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest;
import com.calravel.pma.feature.share.view.ShareDialogHelper;

/**
 * Carries out navigation requests on one activity.
 */
public class AppNavigator {

    private final Activity activity;

    /**
     * @param containerId the activity's fragment container; no request served here uses it
     */
    public AppNavigator(Activity activity, int containerId) {
        // containerId is accepted but not stored.
        this.activity = activity;
    }

    public void navigate(NavigationRequest request) {
        // Only share-segment requests are handled. Any other request is ignored without error.
        if (request instanceof ShareSegmentNavigationRequest) {
            new ShareDialogHelper(activity, ((ShareSegmentNavigationRequest) request).getSegment()).showShareDialog();
        }
    }
}
