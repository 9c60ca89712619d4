package com.calravel.rbm.data;

import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import org.json.JSONObject;

import java.io.Serializable;

/** A layout-level setting that fills in, or overrides, what a feed or segment says. */
public class ElementOverlay implements Serializable {

    public enum Type { MAIN_DISPLAY_FEATURE, MAIN_FILTER_CRITERIA, DISPLAY_FEATURE, FILTER_CRITERIA, SELECT_DISPLAY_METHOD }

    public Type type;
    public String value;
    public boolean forceOverride;

    public static ElementOverlay fromJson(JSONObject o) {
        ElementOverlay overlay = new ElementOverlay();
        // A missing or unknown type makes valueOf throw IllegalArgumentException.
        overlay.type = Type.valueOf(o.optString("type"));
        overlay.value = o.optString("value", null);
        overlay.forceOverride = o.optBoolean("forceOverride");
        return overlay;
    }

    public boolean isTypeSelectDisplayMethod() {
        return type == Type.SELECT_DISPLAY_METHOD;
    }

    /** The overlay's value (through fromValue) when forced or when remote is unset; else remote. */
    public <T> T resolve(T remote, Predicate<T> isUnset, Function<String, T> fromValue) {
        // fromValue may get a null value. Example: remote null, isUnset testing for null and
        // forceOverride false gives fromValue(value).
        return forceOverride || isUnset.test(remote) ? fromValue.apply(value) : remote;
    }
}
