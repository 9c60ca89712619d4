/*
 * Immutable holder for the six string resource IDs of one share channel. It has live captions and
 * live share URLs, each with a separate music variant, plus on-demand captions split into audio
 * and video. The getters only return IDs. Resolving them with Context.getString and filling the
 * placeholders is left to callers.
 */
package com.calravel.pma.feature.share.view;

import androidx.annotation.StringRes;

/**
 * The string templates of one share method: captions use the %%Song, %%Artist, %%Show, %%Program,
 * %%Episode, %%Segment, %%Account and %%StationURL placeholders, URL templates %%ShareURL and
 * %%CurrentDatetimeISOBasic (see ShareUtils).
 */
public class MessageTemplates {
    /**
     * Every field is a resource ID, not text.
     */
    private final int liveAudioCaption;
    private final int liveAudioMusicCaption;
    private final int liveAudioShareUrl;
    /**
     * Live links have a music variant, but there is no URL template for on-demand content.
     */
    private final int liveAudioMusicShareUrl;
    private final int onDemandAudioCaption;
    private final int onDemandVideoCaption;

    /**
     * All six parameters are ints, so swapping two still compiles and silently shows the wrong
     * template. Follow the order used in ShareMethods.
     */
    public MessageTemplates(@StringRes int liveAudioCaption, @StringRes int liveAudioMusicCaption,
                            @StringRes int liveAudioShareUrl, @StringRes int liveAudioMusicShareUrl,
                            @StringRes int onDemandAudioCaption, @StringRes int onDemandVideoCaption) {
        this.liveAudioCaption = liveAudioCaption;
        this.liveAudioMusicCaption = liveAudioMusicCaption;
        this.liveAudioShareUrl = liveAudioShareUrl;
        this.liveAudioMusicShareUrl = liveAudioMusicShareUrl;
        this.onDemandAudioCaption = onDemandAudioCaption;
        this.onDemandVideoCaption = onDemandVideoCaption;
    }

    @StringRes
    public int getLiveAudioCaption() {
        return liveAudioCaption;
    }

    @StringRes
    public int getLiveAudioMusicCaption() {
        return liveAudioMusicCaption;
    }

    @StringRes
    public int getLiveAudioShareUrl() {
        return liveAudioShareUrl;
    }

    @StringRes
    public int getLiveAudioMusicShareUrl() {
        return liveAudioMusicShareUrl;
    }

    @StringRes
    public int getOnDemandAudioCaption() {
        return onDemandAudioCaption;
    }

    @StringRes
    public int getOnDemandVideoCaption() {
        return onDemandVideoCaption;
    }
}
