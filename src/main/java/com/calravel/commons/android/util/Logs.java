package com.calravel.commons.android.util;

public final class Logs {

    private Logs() {
    }

    /**
     * A unique tag appends the owner's identity hash, so instances can be told apart in the log.
     */
    public static String tag(String base, Object owner, boolean unique) {
        // e.g. tag("Player", p, true) gives "Player@1b6d3586". Identity hashes can repeat across
        // objects.
        return unique ? base + "@" + Integer.toHexString(System.identityHashCode(owner)) : base;
    }
}
