/*
 * Checks how RssItem.create sizes a tile's thumbnail box and places or hides its title, for three
 * layout styles. Each tile is built from a StationLayout parsed from JSON with unquoted keys. The
 * result is read back through layout params.
 */
package com.calravel.component;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.rbm.data.StationLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssItemTest {

    private static RssItem tile(String style, String text) throws Exception {
        // Style and overlay are spliced in unquoted, which org.json accepts, so the values cannot
        // contain commas, braces or spaces.
        return RssItem.create(App.ctx(), StationLayout.fromJson(new JSONObject(
                "{displayStyle:" + style + ",textOverlayPosition:" + text + ",screenSize:medium}")), 3);
    }

    private static int[] size(RssItem tile) {
        // Sizes come from layout params and not from measured views, so no layout pass is needed.
        View box = tile.findViewById(R.id.thumbnailContainer);
        return new int[]{box.getLayoutParams().width, box.getLayoutParams().height};
    }

    private static int rule(RssItem tile, int verb) {
        // getRule gives RelativeLayout.TRUE for a rule set with no anchor, and 0 when the rule is
        // absent.
        return ((RelativeLayout.LayoutParams) tile.getTitleTextView().getLayoutParams()).getRule(verb);
    }

    @Test
    public void tileSizeAndTitleFollowTheLayoutStyle() throws Exception {
        Context c = App.ctx();
        int w = Ui.getDisplayWidthPixels(c);
        int box = c.getResources().getDimensionPixelSize(R.dimen.medium_box_size);
        RssItem medBox = tile("medBox", "bottom");
        assertArrayEquals(new int[]{box, box}, size(medBox));
        assertEquals(RelativeLayout.TRUE, rule(medBox, RelativeLayout.ALIGN_PARENT_BOTTOM));

        int rect = c.getResources().getDimensionPixelSize(R.dimen.small_rect_height);
        RssItem smallRect = tile("smallRect", "top");
        // smallRect is twice as wide as it is tall; with a 100 px rect height the box is 200×100
        // and the title is 100 px wide.
        assertArrayEquals(new int[]{2 * rect, rect}, size(smallRect));
        assertEquals(rect, smallRect.getTitleTextView().getLayoutParams().width);
        assertEquals(RelativeLayout.TRUE, rule(smallRect, RelativeLayout.ALIGN_PARENT_TOP));

        RssItem fit = tile("largeFitWidth", "none");
        // The width is the screen minus four 10 dp gaps, split over three tiles; the height keeps
        // a 1024:200 ratio over the screen minus 20 dp. With w=1080 and 10 dp=30 px, that is
        // (1080-120)/3=320 and (1080-60)/5.12≈199.
        assertArrayEquals(new int[]{(w - 4 * Ui.dp2px(c, 10)) / 3, (int) ((w - Ui.dp2px(c, 20)) / (1024f / 200))}, size(fit));
        // The "none" overlay hides the title entirely.
        assertEquals(View.GONE, fit.getTitleTextView().getVisibility());
    }
}
