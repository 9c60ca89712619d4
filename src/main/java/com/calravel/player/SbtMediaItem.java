/*
 * Describes one playable item, assembled through Builder. The setters can be called in any order,
 * and build moves their values into the item's final fields. getResolvedUris turns the single URI
 * into a one-element list, or empty when no URI was set.
 */
package com.calravel.player;

import android.net.Uri;

import com.annimon.stream.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One item an engine plays: a media URI with its content type and descriptive data.
 */
public final class SbtMediaItem {

    private final Uri uri;
    private final SbtMediaSource.ContentType contentType;
    private final SbtMediaInfo mediaInfo;
    private final Uri adTagUri;
    /**
     * Starts empty and is filled only through the builder's addMetadata.
     */
    private final Map<String, String> metadata;

    private SbtMediaItem(Builder b) {
        uri = b.uri;
        contentType = b.contentType;
        mediaInfo = b.mediaInfo;
        adTagUri = b.adTagUri;
        metadata = b.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The URIs to play for this item; empty when the item has no URI. */
    public Optional<List<Uri>> getResolvedUris() {
        // With a URI set, e.g. one stream URL, the result is a list of exactly that one URI.
        return Optional.ofNullable(uri).map(Collections::singletonList);
    }

    public static final class Builder {
        private Uri uri;
        private SbtMediaSource.ContentType contentType;
        private SbtMediaInfo mediaInfo;
        private Uri adTagUri;
        /**
         * Repeated addMetadata calls merge; for the same key, a later value replaces an earlier
         * one.
         */
        private final Map<String, String> metadata = new HashMap<>();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setContentType(SbtMediaSource.ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMediaInfo(SbtMediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAdTagUri(Uri adTagUri) {
            this.adTagUri = adTagUri;
            return this;
        }

        public Builder addMetadata(Map<String, String> metadata) {
            // putAll on a null map throws NullPointerException.
            this.metadata.putAll(metadata);
            return this;
        }

        public SbtMediaItem build() {
            return new SbtMediaItem(this);
        }
    }
}
