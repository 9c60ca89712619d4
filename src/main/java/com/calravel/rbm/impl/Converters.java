/*
 * Holds converters between stored text and data types; DisplayMethodConverter maps a text name to
 * a Segment.DisplayMethod.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Segment;

public final class Converters {

    private Converters() {
    }

    public static class DisplayMethodConverter {

        /** By name, ignoring case; null or unknown gives UNSPECIFIED. */
        public Segment.DisplayMethod deserialize(String value) {
            for (Segment.DisplayMethod m : Segment.DisplayMethod.values()) {
                // equalsIgnoreCase is false for null, so a null value falls through to
                // UNSPECIFIED, while "In_App_Description" gives IN_APP_DESCRIPTION.
                if (m.name().equalsIgnoreCase(value)) {
                    return m;
                }
            }
            return Segment.DisplayMethod.UNSPECIFIED;
        }
    }
}
