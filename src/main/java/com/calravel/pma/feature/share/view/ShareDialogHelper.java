/*
 * Builds the share dialog for a segment, or for what is playing when the segment is null. The list
 * of channels is loaded once, at construction, and each row shows its details text. The type of
 * the picked row decides between a server bookmark and a direct share through one of the
 * ShareMethods channels. The station comes from the player, or from the model's primary station
 * when the player has none.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calravel.App;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import java.util.List;
import java.util.Locale;

/** The share dialog of a segment: one row per entry of R.array.shareArray (ShareUtils.loadItems). */
public class ShareDialogHelper {

    public enum ShareType {
        BOOKMARK_TYPE, GENERIC_TYPE, FACEBOOK_TYPE, TWITTER_TYPE, SMS_TYPE, EMAIL_TYPE;

        /** By enum name, case-insensitive (rows of the share array start with e.g. "FACEBOOK_TYPE"). */
        public static ShareType parse(String name) {
            // The name is trimmed before parsing, so " facebook_type" parses too. An unknown name
            // throws IllegalArgumentException.
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        }
    }

    public static class ShareItem {
        public final ShareType shareType;
        public final String details;

        public ShareItem(ShareType shareType, String details) {
            this.shareType = shareType;
            this.details = details;
        }

        @Override
        public String toString() {
            // Debug text only; the dialog rows show just details.
            return shareType + " (" + details + ")";
        }
    }

    private final Context context;
    @Nullable
    private final Segment segment;
    private final List<ShareItem> items;

    public ShareDialogHelper(Context context, @Nullable Segment segment) {
        this.context = context;
        this.segment = segment;
        // Loaded once, so this instance keeps the list it got at construction.
        items = ShareUtils.loadItems(context, segment);
    }

    /**
     * Check this before showShareDialog, which would otherwise open a dialog with no rows.
     */
    public boolean hasShareMethods() {
        return !items.isEmpty();
    }

    public void showShareDialog() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).details;
        }
        // which is the clicked row's index. It matches items because labels were filled in the
        // same order.
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> share(items.get(which).shareType))
                .show();
    }

    private void share(ShareType type) {
        Station station = App.getAudioService().getStation();
        if (station == null) {
            station = App.ctx().model().getPrimaryStation();
        }
        // Bookmark rows go to the server flow and never reach method.
        if (type == ShareType.BOOKMARK_TYPE) {
            if (segment != null) {
                ShareBookmark.shareThroughBookmark(context, station.getId(), segment, App.getStationsService());
            } else {
                // Without a segment, the bookmark is for live content, the player's time-to-live
                // behind the edge, narrowed from long to int.
                ShareBookmark.shareThroughBookmark(context, station.getId(),
                        (int) App.getAudioService().getTimeToLive(), App.getStationsService());
            }
            return;
        }
        ShareMethod method = method(type);
        if (segment != null) {
            method.shareOnDemand(context, station, segment);
        } else {
            // Without a segment the dialog shares what the player plays.
            method.shareFromPlayer(context, station, null);
        }
    }

    /**
     * BOOKMARK_TYPE never arrives here. GENERIC_TYPE falls to the default and gets the chooser
     * channel.
     */
    private static ShareMethod method(ShareType type) {
        switch (type) {
            case FACEBOOK_TYPE:
                return ShareMethods.FACEBOOK;
            case TWITTER_TYPE:
                return ShareMethods.TWITTER;
            case SMS_TYPE:
                return ShareMethods.SMS;
            case EMAIL_TYPE:
                return ShareMethods.EMAIL;
            default:
                return ShareMethods.GENERIC;
        }
    }
}
