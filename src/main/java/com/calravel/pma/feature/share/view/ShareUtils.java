/*
 * Builds the text, links and list of options used when sharing. Message templates have their
 * %%-placeholders replaced by show, episode, station and song values. URL templates get the share
 * link and the current UTC time, and both kinds of template are trimmed, with inner whitespace
 * runs collapsed to one space. loadItems reads the share options from a resource array and drops
 * the bookmark option for news-feed segments.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.rbm.data.Segment;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Formats an instant in UTC as digits with no separators, a 'T' between date and time, and the
     * offset letter X, which prints Z for UTC.
     */
    private static final DateTimeFormatter BASIC_ISO_DATE_TIME_UTC =
        DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX")
                         .withZone(ZoneOffset.UTC);

    public static Intent createShareIntent(String subject, String msg, String url) {
        // skipNulls drops a null msg or url, so the text is just the other value, and it is empty
        // when both are null.
        String text = Joiner.on("\n")
                            .skipNulls()
                            .join(msg, url);
        return new Intent().setAction(Intent.ACTION_SEND)
                           .putExtra(Intent.EXTRA_SUBJECT, subject)
                           .putExtra(Intent.EXTRA_TEXT, text)
                           .setType("text/plain");
    }

    /**
     * Uses the first non-empty value among artist name, ensembles, conductor and composer name,
     * and an empty string when all are empty.
     */
    static String getArtistName(SongInfo songInfo) {
        if (LangUtils.isNotEmpty(songInfo.artistName)) {
            return songInfo.artistName;
        } else if (LangUtils.isNotEmpty(songInfo.ensembles)) {
            return songInfo.ensembles;
        } else if (LangUtils.isNotEmpty(songInfo.conductor)) {
            return songInfo.conductor;
        } else if (LangUtils.isNotEmpty(songInfo.composerName)) {
            return songInfo.composerName;
        } else {
            return "";
        }
    }



    static String substituteVariables(String template,
                                      String showTitle, String episodeTitle,
                                      String stationAcc, String stationUrl,
                                      SongInfo songInfo) {
        // A null songInfo passes null track and artist, which leaves %%Song and %%Artist in the
        // message as written.
        return substituteVariables(template, showTitle, episodeTitle, stationAcc, stationUrl,
                songInfo == null ? null : songInfo.trackName,
                songInfo != null ? getArtistName(songInfo) : null
        );
    }



    private static String substituteVariables(String template,
                                              String showTitle, String episodeTitle,
                                              String stationAcc, String stationUrl,
                                              String trackTitle, String artistName) {
        String message = template;
        // A placeholder is replaced only when its value is non-null; otherwise the token stays in
        // the text. For example, "%%Song by %%Artist" with track "Blue" and artist "" becomes
        // "Blue by ", then "Blue by" after trimming.
        if (trackTitle != null) {
            message = message.replace("%%Song", trackTitle);
        }
        if (artistName != null) {
            message = message.replace("%%Artist", artistName);
        }
        if (showTitle != null) {
            // %%Program is an alias for %%Show, and %%Segment is an alias for %%Episode.
            message = message.replace("%%Show", showTitle).replace("%%Program", showTitle);
        }
        if (episodeTitle != null) {
            message = message.replace("%%Episode", episodeTitle).replace("%%Segment", episodeTitle);
        }
        if (stationAcc != null) {
            message = message.replace("%%Account", stationAcc);
        }
        if (stationUrl != null) {
            message = message.replace("%%StationURL", stationUrl);
        }
        message = CharMatcher.whitespace().trimAndCollapseFrom(message, ' ');
        return message;
    }



    /**
     * A null url becomes empty, so a template made of just "%%ShareURL" yields an empty string
     * after trimming.
     */
    static String processUrlTemplate(String urlTemplate, String url) {
        String processedUrl = urlTemplate
            .replace("%%ShareURL", Strings.nullToEmpty(url))
            .replace("%%CurrentDatetimeISOBasic", getCurrentDateTimeIsoBasic());
        return CharMatcher.whitespace().trimAndCollapseFrom(processedUrl, ' ');
    }



    private static String getCurrentDateTimeIsoBasic() {
        return BASIC_ISO_DATE_TIME_UTC.format(Instant.now());
    }

    public static ArrayList<ShareDialogHelper.ShareItem> loadItems(final Context context, Segment segment) {
        // Each entry of the typed array refers to a string array whose first element names the
        // share type and whose second holds its details.
        String[][] shareArray = getShareArray(context, R.array.shareArray);
        final ArrayList<ShareDialogHelper.ShareItem> shareItems = new ArrayList<>();
        for (String[] pair : shareArray) {
            final ShareDialogHelper.ShareType shareType = ShareDialogHelper.ShareType.parse(pair[0]);
            final String details = pair[1];

            // The bookmark entry is dropped only for a news-feed segment; with a null segment it
            // is always kept.
            if (shareType == ShareDialogHelper.ShareType.BOOKMARK_TYPE && segment != null) {
                if (!segment.isNewsFeed()) {
                    shareItems.add(new ShareDialogHelper.ShareItem(ShareDialogHelper.ShareType.BOOKMARK_TYPE, details));
                }
            } else {
                shareItems.add(new ShareDialogHelper.ShareItem(shareType, details));
            }
        }
        return shareItems;
    }

    private static String[][] getShareArray(Context context, int res) {
        TypedArray a = context.getResources().obtainTypedArray(res);
        String[][] result = new String[a.length()][];
        for (int i = 0; i < result.length; i++) {
            // getResourceId returns the default 0 when the entry is not a resource reference, and
            // that row of the result is left null.
            int id = a.getResourceId(i, 0);
            if (id != 0) {
                result[i] = context.getResources().getStringArray(id);
            }
        }
        // The TypedArray is recycled once every id has been read and must not be used afterwards.
        a.recycle();
        return result;
    }
}
