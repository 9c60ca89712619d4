/*
 * Defines the share channels as shared constants. Each one pairs a set of templates, the station's
 * account getter and a handler that turns a caption and a link into an activity start. Twitter
 * opens a web intent URL, e-mail and SMS use ACTION_SENDTO, and the generic channel opens the
 * system chooser. Every handler defined in this class goes through start. The generic templates
 * and handler are package-visible, so bookmark sharing can reuse them.
 */
package com.calravel.pma.feature.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.R;
import com.calravel.rbm.data.Station;

/**
 * The share channels of the share panel and dialog, each with its own templates
 * (res/values/accounts.xml) and the station's account for %%Account.
 */
public final class ShareMethods {

    /**
     * Facebook has its own handler class. All five channels take %%Account from
     * Station.getAccount.
     */
    public static final ShareMethod FACEBOOK = new ShareMethod(
            new MessageTemplates(
                    R.string.tpl_facebook_live_caption, R.string.tpl_facebook_live_music_caption,
                    R.string.tpl_facebook_live_url, R.string.tpl_facebook_live_music_url,
                    R.string.tpl_facebook_on_demand_audio_caption, R.string.tpl_facebook_on_demand_video_caption),
            Station::getAccount,
            new ShareHandlerFacebook());

    /**
     * The text and the URL are each percent-encoded into the query. A null URL becomes an empty
     * url parameter, and a null text becomes the word "null".
     */
    public static final ShareMethod TWITTER = new ShareMethod(
            new MessageTemplates(
                    R.string.tpl_twitter_live_caption, R.string.tpl_twitter_live_music_caption,
                    R.string.tpl_twitter_live_url, R.string.tpl_twitter_live_music_url,
                    R.string.tpl_twitter_on_demand_audio_caption, R.string.tpl_twitter_on_demand_video_caption),
            Station::getAccount,
            (context, text, url) -> start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://twitter.com/intent/tweet?text=" + Uri.encode(String.valueOf(text))
                            + "&url=" + Uri.encode(Strings.nullToEmpty(url))))));

    /**
     * The caption is passed twice to createShareIntent, and then the intent's action and data are
     * replaced.
     */
    public static final ShareMethod EMAIL = new ShareMethod(
            new MessageTemplates(
                    R.string.tpl_email_live_caption, R.string.tpl_email_live_music_caption,
                    R.string.tpl_email_live_url, R.string.tpl_email_live_music_url,
                    R.string.tpl_email_on_demand_audio_caption, R.string.tpl_email_on_demand_video_caption),
            Station::getAccount,
            // setData clears the text/plain type, so only mail apps answer ACTION_SENDTO mailto:.
            (context, text, url) -> start(context,
                    ShareUtils.createShareIntent(String.valueOf(text), String.valueOf(text), url)
                              .setAction(Intent.ACTION_SENDTO)
                              .setData(Uri.parse("mailto:"))));

    /**
     * The caption and the URL are joined by a newline, and a null one is skipped: "Listen" and u
     * give "Listen\nu", while a null URL leaves just "Listen".
     */
    public static final ShareMethod SMS = new ShareMethod(
            new MessageTemplates(
                    R.string.tpl_sms_live_caption, R.string.tpl_sms_live_music_caption,
                    R.string.tpl_sms_live_url, R.string.tpl_sms_live_music_url,
                    R.string.tpl_sms_on_demand_audio_caption, R.string.tpl_sms_on_demand_video_caption),
            Station::getAccount,
            (context, text, url) -> start(context,
                    new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                            .putExtra("sms_body", Joiner.on("\n").skipNulls().join(text, url))));

    /** Templates and handler of GENERIC, also used by ShareBookmark. */
    static final MessageTemplates GENERIC_TEMPLATES = new MessageTemplates(
            R.string.tpl_generic_live_caption, R.string.tpl_generic_live_music_caption,
            R.string.tpl_generic_live_url, R.string.tpl_generic_live_music_url,
            R.string.tpl_generic_on_demand_audio_caption, R.string.tpl_generic_on_demand_video_caption);

    /**
     * A null title leaves the chooser with its default heading.
     */
    static final ShareHandler GENERIC_HANDLER = (context, text, url) -> start(context,
            Intent.createChooser(ShareUtils.createShareIntent(String.valueOf(text), String.valueOf(text), url), null));

    /**
     * This must stay below GENERIC_TEMPLATES and GENERIC_HANDLER. Static fields are initialised in
     * order, so above them it would receive nulls.
     */
    public static final ShareMethod GENERIC = new ShareMethod(GENERIC_TEMPLATES, Station::getAccount, GENERIC_HANDLER);

    private ShareMethods() {
    }

    /** A context that is not an activity (e.g. the application) needs a new task to start one. */
    static void start(Context context, Intent intent) {
        // The flag is added to the caller's own Intent object, so an intent that is reused keeps
        // it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app can handle the intent, startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }
}
