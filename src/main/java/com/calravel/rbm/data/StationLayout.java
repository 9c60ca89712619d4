/*
 * Holds one section of a station page as parsed from JSON, with its news river flag, display style
 * and feed. DisplayStyle pairs each tile shape's width-to-height ratio with a relative size, and
 * AspectRatio turns a tile height into its width. LayoutPredicate and IS_NEWS_RIVER let annimon
 * streams keep the news river, or drop it through negate.
 */
package com.calravel.rbm.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A section of a station's live page: a row of tiles, or the news river. */
public class StationLayout implements Serializable {

    /** An annimon predicate that can be negated in place. */
    public interface LayoutPredicate extends com.annimon.stream.function.Predicate<StationLayout> {
        /**
         * Returns a LayoutPredicate rather than a plain annimon Predicate, so
         * IS_NEWS_RIVER.negate() keeps the non-river layouts and can itself be negated again.
         */
        default LayoutPredicate negate() {
            return layout -> !test(layout);
        }
    }

    public static final LayoutPredicate IS_NEWS_RIVER = StationLayout::isNewsRiver;

    private int id;
    private String headerTitle;
    private boolean newsRiver;
    private SlDisplayStyle displayStyle;
    private String textOverlayPosition;
    private String screenSize;
    private String feedUrl;
    private final List<ElementOverlay> elementOverlays = new ArrayList<>();

    public static StationLayout fromJson(JSONObject o) {
        StationLayout l = new StationLayout();
        l.id = o.optInt("id");
        l.headerTitle = o.optString("headerTitle", null);
        l.newsRiver = o.optBoolean("newsRiver");
        // A missing key gives "", which matches no style, so displayStyle is null just as for an
        // unknown name.
        l.displayStyle = SlDisplayStyle.fromValue(o.optString("displayStyle"));
        // optString without a fallback, so a missing position or screen size becomes "" and never
        // null.
        l.textOverlayPosition = o.optString("textOverlayPosition");
        l.screenSize = o.optString("screenSize");
        l.feedUrl = o.optString("feedUrl", null);
        JSONArray overlays = o.optJSONArray("elementOverlays");
        for (int i = 0; overlays != null && i < overlays.length(); i++) {
            // Each overlay comes from ElementOverlay.fromJson in array order; a missing array
            // leaves the list empty.
            l.elementOverlays.add(ElementOverlay.fromJson(overlays.optJSONObject(i)));
        }
        return l;
    }

    public int getId() {
        return id;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public boolean isNewsRiver() {
        return newsRiver;
    }

    /** Null when the layout names no known style. */
    public SlDisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    /** "top", "bottom" or "none". */
    public String getTextOverlayPosition() {
        return textOverlayPosition;
    }

    /** A ScreenSize name, or empty for the device's own. */
    public String getScreenSize() {
        return screenSize;
    }

    /** The RSS of the layout's tiles or of the news river. */
    public String getFeedUrl() {
        return feedUrl;
    }

    public List<ElementOverlay> getElementOverlays() {
        return elementOverlays;
    }

    @Override
    public String toString() {
        return "StationLayout{" + id + ", " + headerTitle + '}';
    }

    /** Width : height of a tile. */
    public static final class AspectRatio {
        private final float width;
        private final float height;

        AspectRatio(float width, float height) {
            this.width = width;
            this.height = height;
        }

        /** The width for the given height; 0 for height 0. */
        public float applyToHeightSafe(float targetHeight) {
            // Scales by width/height: MEDIUM_16X9 at height 90 gives 90*16/9 = 160, and a RECT
            // style at height 50 gives 100. A zero target returns 0 at once. Every constant below
            // has a non-zero height, so the divisor is never zero.
            return targetHeight == 0 ? 0 : targetHeight * width / height;
        }
    }

    /** Shape and relative size of a tile. */
    public enum DisplayStyle {
        SMALL_BOX(1, 1, RelativeSize.SMALL),
        MEDIUM_BOX(1, 1, RelativeSize.MEDIUM),
        LARGE_BOX(1, 1, RelativeSize.LARGE),
        SMALL_RECT(2, 1, RelativeSize.SMALL),
        MEDIUM_RECT(2, 1, RelativeSize.MEDIUM),
        LARGE_RECT(2, 1, RelativeSize.LARGE),
        SMALL_16X9(16, 9, RelativeSize.SMALL),
        MEDIUM_16X9(16, 9, RelativeSize.MEDIUM),
        LARGE_16X9(16, 9, RelativeSize.LARGE),
        SMALL_4X3(4, 3, RelativeSize.SMALL),
        MEDIUM_4X3(4, 3, RelativeSize.MEDIUM),
        LARGE_4X3(4, 3, RelativeSize.LARGE),
        /**
         * The fit-width styles carry a 1:1 ratio like the boxes; SlDisplayStyle.isFitWidth is what
         * tells them apart.
         */
        SMALL_FIT_WIDTH(1, 1, RelativeSize.SMALL),
        MEDIUM_FIT_WIDTH(1, 1, RelativeSize.MEDIUM),
        LARGE_FIT_WIDTH(1, 1, RelativeSize.LARGE);

        public enum RelativeSize { SMALL, MEDIUM, LARGE }

        public final AspectRatio aspectRatio;
        public final RelativeSize size;

        DisplayStyle(float width, float height, RelativeSize size) {
            this.aspectRatio = new AspectRatio(width, height);
            this.size = size;
        }
    }
}
