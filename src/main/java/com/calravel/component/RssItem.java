/*
 * Builds one RSS tile view whose size and overlay layout follow a StationLayout's display style
 * and text overlay position. The factory or constructor inflates the item_rss_box binding into
 * this vertical LinearLayout and caches its child views and their RelativeLayout params. It then
 * runs title styling, overlay visibility and sizing in turn. Sizing takes one of two paths: fixed
 * styles read a height from dimension resources, while fit-width styles split the display width
 * across count tiles and derive height from a screen-size and style-size ratio. The static sizing
 * helpers are public so callers can compute tile sizes without creating a view.
 */
package com.calravel.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.ItemRssBoxBinding;
import com.calravel.model.ScreenSize;
import com.calravel.rbm.data.SlDisplayStyle;
import com.calravel.rbm.data.StationLayout;

public class RssItem extends LinearLayout {
    private static final String TAG = "RssItem";

    private final ItemRssBoxBinding vb;
    private final TextView titleTextView;
    private final TextView categoryTextView;
    private final ImageView thumbnailView;
    private final ImageView playIconImageView;
    private final ImageView streamIconImageView;
    private final ImageView overlayImageView;
    private final RelativeLayout.LayoutParams titleLayoutParams;
    private final RelativeLayout.LayoutParams playIconLayoutParams;
    private final RelativeLayout.LayoutParams streamIconLayoutParams;

    private final StationLayout stationLayout;
    /**
     * Number of tiles sharing the display width in fit-width styles; it is a divisor there, so it
     * must be positive.
     */
    private final int count;

    public static RssItem create(Context context, StationLayout stationLayout, int count) {
        return new RssItem(context, stationLayout, count);
    }

    /**
     * stationLayout and count are assigned before the setup calls because setupOverlayImage and
     * setupLayout read them.
     */
    protected RssItem(Context context, StationLayout stationLayout, int count) {
        super(context);
        this.stationLayout = stationLayout;
        this.count = count;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // Inflating with this as parent attaches the layout's children directly to this view.
        vb = ItemRssBoxBinding.inflate(LayoutInflater.from(context), this);
        categoryTextView = vb.categoryTextView;
        titleTextView = vb.title;
        playIconImageView = vb.playIconImageView;
        streamIconImageView = vb.streamIconImageView;
        thumbnailView = vb.thumbImageView;
        overlayImageView = vb.overlayImageView;

        // These casts assume the three views sit in a RelativeLayout; setupLayout mutates these
        // same objects in place.
        titleLayoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        playIconLayoutParams = (RelativeLayout.LayoutParams) playIconImageView.getLayoutParams();
        streamIconLayoutParams = (RelativeLayout.LayoutParams) streamIconImageView.getLayoutParams();

        setupTitle();
        setupOverlayImage();
        setupLayout();

    }

    private void setupTitle() {

        Resources resources = getContext().getResources();

        // One TypedValue is reused; each getValue call overwrites it, so each float is read out
        // before the next lookup.
        TypedValue typedValue = new TypedValue();

        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowRadius, typedValue, true);
        float radius = typedValue.getFloat();

        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowX, typedValue, true);
        float textShadowX = typedValue.getFloat();

        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowY, typedValue, true);
        float textShadowY = typedValue.getFloat();

        int textShadowColor = resources.getColor(R.color.station_layout_title_text_shadow);

        titleTextView.setShadowLayer(radius, textShadowX, textShadowY, textShadowColor);

        if (resources.getBoolean(R.bool.stationLayoutSegmentTextCenter)) {
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            titleTextView.setGravity(Gravity.LEFT);
        }
    }

    private void setupOverlayImage() {
        // The overlay shows only when the resource flag is on and the position is not "none",
        // matching the case where setupLayout hides the title.
        if (getContext().getResources().getBoolean(R.bool.showTransparentOverlay)
                && !stationLayout.getTextOverlayPosition().equalsIgnoreCase("none")) {
            overlayImageView.setVisibility(View.VISIBLE);
        } else {
            overlayImageView.setVisibility(View.GONE);
        }
    }

    private void setupLayout() {
        SlDisplayStyle displayStyle = stationLayout.getDisplayStyle();

        // Height below is resolved from the full display width, not from fixWidth.
        int displayWidth = Ui.getDisplayWidthPixels(getContext());
        int dim = Ui.dp2px(getContext(), 10);
        int fixWidth = (int) (displayStyle.isFitWidth() ? resolveWidthForFitWidthStyle(displayWidth, count, dim) : resolveWidth(displayStyle));
        int height = resolveHeight(stationLayout, displayWidth);

        vb.thumbnailContainer.getLayoutParams().width = fixWidth;
        vb.thumbnailContainer.getLayoutParams().height = height;

        // The smallRect style limits the title to half the tile width.
        if ("smallRect".equals(displayStyle.getValue())) {
            titleLayoutParams.width = fixWidth / 2;
        }

        // For "top" the title pins to the parent top with the play icon below it and the stream
        // icon bottom-right; "bottom" mirrors this. Any position other than top, bottom or none
        // adds no rules.
        if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("top")) {
            playIconLayoutParams.addRule(RelativeLayout.BELOW, R.id.title);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("bottom")) {
            playIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.title);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (stationLayout.getTextOverlayPosition().equalsIgnoreCase("none")) {
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleTextView.setVisibility(GONE);
        }
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reassigning the params makes the title pick up the changed width and rules.
        titleTextView.setLayoutParams(titleLayoutParams);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getCategoryTextView() {
        return categoryTextView;
    }

    public ImageView getPlayIconImageView() {
        return playIconImageView;
    }

    public ImageView getThumbnailImageView() {
        return thumbnailView;
    }

    public ImageView getStreamIconImageView() {
        return streamIconImageView;
    }

    public ImageView getOverlayImageView() {
        return overlayImageView;
    }

    /**
     * For fit-width styles an empty screen-size string falls back to the device's own screen size
     * class; other styles use a fixed dimension.
     */
    public static int resolveHeight(StationLayout layout, int actualWidth) {

        SlDisplayStyle style = layout.getDisplayStyle();

        float height;
        if (style.isFitWidth()) {
            String sizeStr = layout.getScreenSize();
            ScreenSize size = LangUtils.isEmpty(sizeStr) ? ScreenSize.getSystemValue(App.ctx()) : ScreenSize.parse(sizeStr);
            height = resolveHeightForFitWidthStyle(style, size, actualWidth);
        } else {
            height = resolveHeightForFixedSize(style);
        }

        return (int) height;
    }

    /**
     * Width comes from the style's fixed height passed through its aspect ratio, so an unknown
     * style starts from a height of 0.
     */
    public static float resolveWidth(SlDisplayStyle style) {
        float height = resolveHeightForFixedSize(style);
        return style.getDisplayStyle().aspectRatio.applyToHeightSafe(height);
    }

    private static float resolveHeightForFixedSize(SlDisplayStyle style) {
        Resources r = Ctx.res();

        // Fit-width values reuse the box sizes here; unknown values return 0, which yields a
        // zero-height tile.
        switch (style.getValue()) {
            case "largeBox":
                return r.getDimension(R.dimen.big_box_size);
            case "largeRect":
                return r.getDimension(R.dimen.big_rect_height);
            case "medRect":
                return r.getDimension(R.dimen.medium_rect_height);
            case "medBox":
                return r.getDimension(R.dimen.medium_box_size);
            case "smallBox":
                return r.getDimension(R.dimen.small_box_size);
            case "large16x9":
                return r.getDimension(R.dimen.big_16x9_height);
            case "large4x3":
                return r.getDimension(R.dimen.big_4x3_height);
            case "med16x9":
                return r.getDimension(R.dimen.medium_16x9_height);
            case "med4x3":
                return r.getDimension(R.dimen.medium_4x3_height);
            case "small16x9":
                return r.getDimension(R.dimen.small_16x9_height);
            case "small4x3":
                return r.getDimension(R.dimen.small_4x3_height);
            case "smallRect":
                return r.getDimension(R.dimen.small_rect_height);
            case "largeFitWidth":
                return r.getDimension(R.dimen.big_box_size);
            case "medFitWidth":
                return r.getDimension(R.dimen.medium_box_size);
            case "smallFitWidth":
                return r.getDimension(R.dimen.small_box_size);

            default:
                return 0;
        }
    }

    private static float resolveHeightForFitWidthStyle(SlDisplayStyle style, ScreenSize size, int imageViewWidth) {
        // Only fit-width styles may reach this method, since relativeHeight reads their relative
        // size.
        LangUtils.require(style.isFitWidth(), "Display style should be any of FitWidth");

        // The width is reduced by 20dp before dividing; at density 3 a 1080px width becomes
        // 1020px. With MEDIUM screen (1024) and a LARGE style (200) the ratio is 5.12, so the
        // height is about 199.2px.
        imageViewWidth -= Ui.dp2px(App.ctx(), 20);
        float adjRatio = getFitWidthAspectRatio(style, size);
        return (float) imageViewWidth / adjRatio;
    }

    private static float getFitWidthAspectRatio(SlDisplayStyle style, ScreenSize size) {

        // The ratio is screen-class width over style-size height, so larger styles give taller
        // tiles and larger screens give flatter ones for the same pixel width.
        float relativeX = relativeWidth(size);
        float relativeY = relativeHeight(style);

        return relativeX / relativeY;
    }

    private static float relativeWidth(ScreenSize size) {
        switch (size) {
            case SMALL:
                return 640;

            case MEDIUM:
                return 1024;

            case LARGE:
                return 1536;

            case XLARGE:
                return 2048;

            default:
                // Unknown screen sizes are logged and treated as SMALL.
                Log.w(TAG, "Unknown screen-size: " + size);
                return 640;
        }
    }

    private static float relativeHeight(SlDisplayStyle style) {
        StationLayout.DisplayStyle.RelativeSize size = style.getDisplayStyle().size;
        switch (size) {
            case SMALL:
                return 100;

            case MEDIUM:
                return 150;

            case LARGE:
                return 200;

            default:
                // Unknown sizes are logged and treated as SMALL.
                Log.w(TAG, "Unknown display-style.size: " + size);
                return 100;
        }
    }

    /**
     * The dim gap appears count + 1 times, one before each tile and one after the last. For
     * example, 1080px across 2 tiles with a 30px gap leaves 1080 − 90 = 990, so each tile is
     * 495px.
     */
    private static float resolveWidthForFitWidthStyle(int totalwidth, int count, int dim) {
        int adjWidth = totalwidth - (dim * (count + 1));

        return (float) adjWidth / (float) count;
    }
}
