/*
 * Checks that ensureIframeSizeIsCorrect rewrites numeric iframe sizes to a box 280 wide with the
 * same aspect ratio, whatever the case or quoting of the attributes, and leaves non-numeric sizes
 * and other tags alone.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsHtmlTest {

    @Test
    public void iframesTakeTheViewWidthAndKeepTheirRatio() {
        // 560x315 becomes 280x157, since 315*280/560 = 157.5 ends up as 157; 400x300 gives
        // 280x210, and WIDTH keeps its upper case.
        assertEquals("<p><iframe width='280' height='157' src=\"v\"></iframe></p>",
                SegmentDetailsHtml.ensureIframeSizeIsCorrect("<p><iframe width=\"560\" height=\"315\" src=\"v\"></iframe></p>"));
        assertEquals("<IFRAME src=v WIDTH='280' height='210' />",
                SegmentDetailsHtml.ensureIframeSizeIsCorrect("<IFRAME src=v WIDTH=400 height='300' />"));
        // A percent width, an iframe without sizes and the img tag are left as they are.
        assertEquals("<iframe width=\"100%\" height=\"315\"></iframe>",
                SegmentDetailsHtml.ensureIframeSizeIsCorrect("<iframe width=\"100%\" height=\"315\"></iframe>"));
        assertEquals("<iframe src=v></iframe><img width=560 height=315>",
                SegmentDetailsHtml.ensureIframeSizeIsCorrect("<iframe src=v></iframe><img width=560 height=315>"));
    }
}
