package com.calravel.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * YouTube links: no player SDK is used, videos open in whatever app handles the watch URL.
 */
public final class Youtube {

    private Youtube() {
    }

    public static boolean isYoutubeUrl(String url) {
        // A null URL, or one that parses without a host, is not a YouTube URL.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null
                && (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com"));
    }

    /** The video id of a watch URL (v= parameter) or a youtu.be URL (path), null otherwise. */
    public static String findYoutubeId(String url) {
        if (!isYoutubeUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // youtu.be carries the id as its last path segment; other hosts need the v parameter. An
        // empty id becomes null.
        String id = "youtu.be".equals(uri.getHost()) ? uri.getLastPathSegment() : uri.getQueryParameter("v");
        return id == null || id.isEmpty() ? null : id;
    }

    /** Opens the video; devKey is unused since no YouTube SDK is involved. */
    public static void startYoutubeVideo(Context context, String devKey, String videoId) {
        // Context.startActivity throws ActivityNotFoundException when no app handles the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }
}
