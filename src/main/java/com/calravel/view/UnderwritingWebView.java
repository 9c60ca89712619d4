/*
 * A WebView that renders an Underwriting banner from an HTML string it builds itself.
 */
package com.calravel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.google.common.base.Strings;
import com.calravel.rbm.data.Underwriting;

/** Shows a sponsor banner: its image and title, linking to its click URL (opened outside, as no WebViewClient is set). */
public class UnderwritingWebView extends WebView {

    public UnderwritingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * underwriting must not be null, since its getters are called directly; placement only tags
     * the wrapping div.
     */
    public void setUnderwriting(Underwriting underwriting, String placement) {
        // Each inserted value is first made null-safe, then HTML-encoded, which escapes quotes as
        // well, so each value stays inside the single-quoted attribute or text it fills.
        String html = "<html><body style='margin:0'>"
                + "<div data-placement='" + TextUtils.htmlEncode(Strings.nullToEmpty(placement)) + "'>"
                + "<a href='" + TextUtils.htmlEncode(Strings.nullToEmpty(underwriting.getClickUrl())) + "'>"
                + "<img src='" + TextUtils.htmlEncode(Strings.nullToEmpty(underwriting.getImageUrl()))
                + "' style='max-height:48px;vertical-align:middle' alt=''/> "
                + TextUtils.htmlEncode(Strings.nullToEmpty(underwriting.getTitle()))
                + "</a></div></body></html>";
        // With a null base URL, relative image or link URLs have nothing to resolve against, so
        // the banner's URLs need to be absolute.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
