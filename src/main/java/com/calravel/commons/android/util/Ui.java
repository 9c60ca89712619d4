/*
 * Static view helpers: visibility toggles, text that hides its view when null, display size and dp
 * conversion, tinting chosen by view kind, and drawables that can be changed without affecting
 * others.
 */
package com.calravel.commons.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

public final class Ui {

    private Ui() {
    }

    /** VISIBLE or GONE. */
    public static void setDisplaying(View view, boolean displaying) {
        view.setVisibility(displaying ? View.VISIBLE : View.GONE);
    }

    /** VISIBLE or INVISIBLE (keeps its space). */
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Sets the text and hides the view when the text is null. */
    public static void setTextOrGone(TextView view, CharSequence text) {
        // An empty string still counts as text and keeps the view shown; only null hides it.
        view.setText(text);
        setDisplaying(view, text != null);
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Scales by screen density and rounds, e.g. 12 dp at density 2.75 gives 33 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tints an image's drawable, a text's colour, or any other view's background.
     */
    public static void setTint(View view, @ColorRes int colorId) {
        ColorStateList tint = ContextCompat.getColorStateList(view.getContext(), colorId);
        // ImageView is tested first, then TextView; a Button is a TextView, so its text colour is
        // tinted rather than its background.
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, tint);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(tint);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    public static Drawable getMutableDrawable(Resources resources, @DrawableRes int id) {
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        return ResourcesCompat.getDrawable(resources, id, null).mutate();
    }
}
