/*
 * A horizontally scrolling row of text tabs, one per station of a StreamPickerAdapter.
 * notifyDataSetChanged rebuilds every tab from the adapter and reapplies the adapter's stored
 * selection. setCurrentItem writes the index to the adapter, then marks and bolds the matching
 * tab. A click selects its tab first and then tells the listener, if one is set.
 */
package com.calravel.pma.feature.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.commons.android.util.Ui;

/**
 * A row of station tabs; the tab of the adapter's selected station is highlighted.
 */
public class NewsTabIndicator extends HorizontalScrollView {

    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }

    private final LinearLayout tabs;
    private StreamPickerAdapter adapter;
    private OnTabSelectListener listener;

    public NewsTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    /** pageIndicator is accepted for the callers' sake; the tabs themselves show the selection. */
    public void setDataAdapter(StreamPickerAdapter adapter, View pageIndicator) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * setDataAdapter must have run first. The adapter holds the selection, so a later rebuild
     * keeps it, and an index outside 0 to count minus one leaves every tab unselected.
     */
    public void setCurrentItem(int index) {
        adapter.setSelectedIndex(index);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // The padding is 12dp on each side, converted to pixels for the screen density.
        int padding = Ui.dp2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied to a final local so that each click listener captures its own
            // tab's index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> {
                setCurrentItem(index);
                if (listener != null) {
                    listener.onTabSelect(index);
                }
            });
            tabs.addView(tab);
        }
        setCurrentItem(adapter.getSelectedIndex());
    }
}
