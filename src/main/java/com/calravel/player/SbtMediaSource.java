/*
 * Defines the content kinds a media item can declare: item audio, item video or live audio.
 */
package com.calravel.player;

public interface SbtMediaSource {

    enum ContentType { ITEM_AUDIO, ITEM_VIDEO, LIVE_AUDIO }
}
