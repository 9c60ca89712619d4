/*
 * Reads a whole asset file into a string and turns any read failure into an empty result.
 */
package com.calravel.pra.common.android;

import android.content.Context;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class Assets {

    private Assets() {
    }

    /** The whole asset as UTF-8 text, or "" when it can't be read. */
    public static String readQuietly(Context context, String path) {
        // try-with-resources closes the reader on both success and failure. A missing asset throws
        // IOException from open, so it also ends in the catch.
        try (Reader in = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            return CharStreams.toString(in);
        } catch (IOException e) {
            return "";
        }
    }
}
