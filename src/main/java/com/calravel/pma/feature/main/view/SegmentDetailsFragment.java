/*
 * Shows one segment inside a WebView, either by loading the segment's own URL or by filling a
 * bundled Mustache HTML template with its title, authors, air date and article body. The
 * launcher's useHtmlTemplate flag picks the path in onViewCreated. In template mode, a custom
 * WebViewClient intercepts every link: the segment's video URL opens the video player, YouTube
 * links go to Youtube.startYoutubeVideo when a developer key is set, and other links go to a
 * browser or an in-app web screen. While started, the fragment listens to the audio service; when
 * the playing segment changes, it updates the page, the toolbar title and analytics. The hosting
 * activity owns the progress bar and launcher and passes them in through the constructor.
 */
package com.calravel.pma.feature.main.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.google.common.base.Strings;
import com.samskivert.mustache.Mustache;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.visual.Colors;
import com.calravel.component.CustomWebViewClient;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.databinding.MainFragmentSegmentDetailsBinding;
import com.calravel.player.SbtPlayer;
import com.calravel.player.util.Youtube;
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel;
import com.calravel.pra.common.android.Assets;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class SegmentDetailsFragment extends Hilt_SegmentDetailsFragment implements OnSegmentChangedListener {
    private static final String TAG = "SegmentDetailsFragment";

    /**
     * Upper bound in URL mode before the progress bar is hidden, whatever the state of the page
     * load.
     */
    private static final long BROWSER_PROGRESS_MAX_INTERVAL_MILLIS = TimeUtils.seconds(25);

    private SegmentDetailsViewModel viewModel;
    /**
     * Replaced by onSegmentChanged, so later link handling reads the newest segment.
     */
    private Segment segment;
    private MainFragmentSegmentDetailsBinding viewBinding;
    private final ProgressBar progressBar;
    private WebView webView;
    private final SegmentDetailsActivity.Launcher launcher;

    public SegmentDetailsFragment(Segment segment, ProgressBar progressBar, SegmentDetailsActivity.Launcher launcher) {
        super(R.layout.main_fragment_segment_details);
        this.segment = segment;
        this.progressBar = progressBar;
        this.launcher = launcher;
    }

    /** The form a recreated activity restores; the activity then shows its page anew in its place. */
    public SegmentDetailsFragment() {
        // All three values are null, which makes onViewCreated return before any setup.
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null launcher marks the restored no-argument instance; returning here leaves the view
        // model, binding and web view unset.
        if (launcher == null) {
            return;
        }

        viewModel = new ViewModelProvider(this).get(SegmentDetailsViewModel.class);
        // View-model navigation events go to the app router; the observer is tied to the view
        // lifecycle, so it stops when the view is destroyed.
        viewModel.getNavigation().observe(getViewLifecycleOwner(), App.ctx().getNavigation().getRouter()::navigate);
        viewModel.init(segment);

        viewBinding = MainFragmentSegmentDetailsBinding.bind(view);

        final Toolbar toolbar = viewBinding.toolbar;

        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        Menu menu = toolbar.getMenu();

        // MULTIPLY tints each menu icon with the action-bar color; items without an icon are
        // skipped.
        int color = getResources().getColor(R.color.actionbar_icons);
        for (int i = 0, size = menu.size(); i < size; ++i) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }

        // Visibility and enabled state both follow the view model, which was initialised with the
        // segment just above.
        MenuItem item = menu.findItem(R.id.menu_share);
        boolean shareMenuAvailable = viewModel.isShareMenuAvailable();
        item.setVisible(shareMenuAvailable);
        item.setEnabled(shareMenuAvailable);

        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        // The launcher title wins over the segment title; both are parsed as HTML, so entities and
        // tags render as formatted text.
        if (LangUtils.isNotEmpty(launcher.title())) {
            toolbar.setTitle(Html.fromHtml(launcher.title()));
        } else if (segment != null) {
            toolbar.setTitle(Html.fromHtml(segment.getTitle()));
        }

        final WebView webView = viewBinding.contentWebView;

        this.webView = webView;
        webView.setWebChromeClient(new WebChromeClient());

        final WebSettings webSettings = webView.getSettings();
        // These settings apply to both paths below; wide viewport and overview mode are added only
        // when the segment URL is loaded directly.
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Both branches read the segment, so it must be set here. Template mode renders locally
        // and hides the shared bar at once. URL mode leaves the bar to CustomWebViewClient and
        // also schedules a forced hide in case the page never finishes.
        if (launcher.useHtmlTemplate()) {
            webView.setWebViewClient(new UrlLoaderOverrider());
            loadContentFromRssFeed(webView);
            progressBar.setVisibility(View.GONE);
        } else {
            LogUtils.i(TAG, "segment url: " + segment.getUrl());
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webView.setWebViewClient(new CustomWebViewClient(progressBar));
            webView.loadUrl(segment.getUrl());

            closeForciblyProgressBar(progressBar);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so segment changes while the fragment is
        // stopped are not applied; clearing it on stop drops the service's reference to this
        // fragment.
        App.getAudioService().setOnSegmentChangeListener(this);
    }

    @Override
    public void onStop() {
        App.getAudioService().setOnSegmentChangeListener(null);
        super.onStop();
    }

    @Override
    public void onSegmentChanged(Segment segment) {
        // Same segment: nothing is reloaded and no open event is recorded; Objects.equals treats
        // two nulls as equal.
        if (Objects.equals(segment, this.segment)) {
            return;
        }
        this.segment = segment;
        viewBinding.toolbar.setTitle(Html.fromHtml(segment.getTitle()));
        // Only the toolbar title and URL change, so a template-mode screen switches to loading the
        // new segment's URL directly.
        webView.loadUrl(segment.getUrl());
        App.ctx().metrics().openSegment(segment, launcher.parentName());
    }

    public void stopWebViewAudio() {
        // Called from the activity's back handling; an instance that never created its web view is
        // skipped.
        if (webView == null) return;

        // Stopping the load, swapping in an empty document and reloading drops the current page,
        // which ends any audio or video it was playing.
        webView.stopLoading();
        webView.loadData("", "text/html", "utf-8");
        webView.reload();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share: {
                viewModel.onShare();
                return true;
            }

            default:
                return false;
        }
    }

    class UrlLoaderOverrider extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String youtubeSpecialUrlForBackRestoring = "about:blank";
            // Returning true keeps the WebView from loading about:blank, so the current article
            // stays in place.
            if (youtubeSpecialUrlForBackRestoring.equals(url)) {
                return true;
            }

            FragmentActivity activity = requireActivity();

            // Checks run in order: the segment's own video URL, compared without case, then a
            // YouTube id with a non-empty developer key, then any other link. Every branch returns
            // true, so the WebView never navigates away from the template page itself.
            if (url.equalsIgnoreCase(segment.getVideoUrl())) {
                segmentVideoLauncher(segment).start(activity);
                return true;
            }

            String youTubeId = Youtube.findYoutubeId(url);
            String youTubeKey = SbtPlayer.GLOBAL_CONFIG.getYoutubeDevKey();
            if ((youTubeId != null) && LangUtils.isNotEmpty(youTubeKey)) {
                Youtube.startYoutubeVideo(activity, youTubeKey, youTubeId);
                return true;
            }

            // A resource flag chooses between WebFragment.startInBrowser and the in-app
            // WebActivity; WebActivity gets the parsed URL under urlKey and the fixed title
            // Browser.
            if (Res.bool(R.bool.newsWebLinkOpenBrowser)) {
                WebFragment.startInBrowser(activity, url);
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
                intent.putExtra("urlKey", Uri.parse(url)).putExtra("title", "Browser");
                startActivity(intent);
            }

            return true;
        }
    }

    /**
     * The base URL is built from the segment URL's protocol and host only, so relative links in
     * the article resolve against that site; the path, query and port are dropped. A malformed URL
     * keeps the asset folder as the base.
     */
    private void loadContentFromRssFeed(WebView webView) {
        Date airDate = segment.getAirDate();
        // A missing air date leaves the date field empty; otherwise the date is formatted in the
        // default style of the device locale.
        String dateText = airDate != null ? DateFormat.getDateInstance().format(airDate) : "";

        // Keys must match the placeholder names in the newsHtml.html asset for the values to
        // appear.
        Map<String, String> data = new HashMap<>(7);
        data.put("title", segment.getTitle());
        data.put("author", Strings.nullToEmpty(segment.formatAuthors()));
        data.put("date", dateText);
        // The description with its thumbnail or video block, followed by the visit-page link when
        // the segment has a URL.
        data.put("article", createHtmlWithThumbnail(segment) + linkBlock(segment.getUrl()).orElse(""));
        data.put("header-style", getString(R.string.newsDetailTitleStyle));
        data.put("date style", getString(R.string.newsDetailDateStyle));
        data.put("article style", getString(R.string.newsDetailArticleStyle));
        data.put("custom-css", getString(R.string.newsDetailCustomCss));
        data.put("body-bg-color", Colors.toCssRgbaExpression(getResources().getColor(R.color.segment_details_background)));

        String template = Assets.readQuietly(requireContext(), "pra/newsHtml.html");
        String htmlBody = Mustache.compiler().compile(template).execute(data);
        String defaultUrl = "file:///android_asset/";

        try {
            URL segmentUrl = new URL(segment.getUrl());
            defaultUrl = segmentUrl.getProtocol() + "://" + segmentUrl.getHost();
        } catch (MalformedURLException e) { // ok; fallback
        }

        webView.loadDataWithBaseURL(defaultUrl, htmlBody, "text/html", "UTF-8", null);
    }

    /**
     * With no <img in the description, a video block is put in front when a video URL exists,
     * otherwise an image block when an image URL exists. When an <img is present and a video URL
     * exists, that tag is swapped for the video block unless the description already holds the
     * play-overlay image. The result then has its iframe sizes corrected.
     */
    private static String createHtmlWithThumbnail(Segment segment) {
        String description = segment.getSegmentDescription();
        String videoUrl = segment.getVideoUrl();
        String imageUrl = segment.getImageUrl();
        boolean hasVideo = LangUtils.isNotEmpty(videoUrl);
        boolean hasImage = LangUtils.isNotEmpty(imageUrl);

        int imgTagIdx = description.indexOf("<img");

        String html;
        if (imgTagIdx == -1) {
            if (hasVideo) {
                html = createVideoBlock(videoUrl, imageUrl) + description;
            } else if (hasImage) {
                html = createImageBlock(imageUrl) + description;
            } else {
                html = description;
            }
        } else {
            if (description.contains("https://station.example/OnDemandIcons/Video_Play_Overlay.png") || !hasVideo) {
                html = description;
            } else {
                // Spans from the first <img up to and including the next '>'; replace then swaps
                // every identical copy of that tag. For example, with <p>x</p><img src='a'> the
                // index is 8 and the whole img tag is replaced.
                String substring = description.substring(imgTagIdx, description.indexOf(">", imgTagIdx) + 1);
                html = description.replace(substring, createVideoBlock(videoUrl, imageUrl));
            }
        }

        return SegmentDetailsHtml.ensureIframeSizeIsCorrect(html);
    }

    public static String createVideoBlock(String videoUrl, String imageUrl) {
        // The play icon is 60px wide and centred by placing its corner at 50% and pulling it back
        // 30px on each axis; %% yields a literal percent sign in String.format.
        return String.format("" +
                        "<p><a href=\"%s\">" +
                        "<div style=\"position: relative; left: 0; top: 0;\">" +
                        "<img src=\"%s\" style=\"position: relative; top: 0; left: 0;\"/>" +
                        "<img src=\"%s\" style=\"position: absolute; top: 50%%; left: 50%%; width: 60px; margin-left: -30px; margin-top: -30px;\"/>" +
                        "</div>" +
                        "</a></p>",
                escapeAttribute(videoUrl), escapeAttribute(imageUrl), "https"+ "://station.example/OnDemandIcons/Video_Play_Overlay.png");
    }

    public static String createImageBlock(String imageUrl) {
        // Width 100% with max-width keeps the image inside the page; the URL is escaped for the
        // single-quoted attribute.
        return "<img style='max-width:100%;' width='100%' src='" + escapeAttribute(imageUrl) + "'/>";
    }

    /**
     * Escapes the five characters that can close or break an HTML attribute, so the result fits
     * inside single or double quotes; for example, a&b"c becomes a&amp;b&quot;c. A null value
     * passes through as null.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    public static Optional<String> linkBlock(String url) {
        // An empty result when LangUtils.isEmpty reports the URL as empty, so callers append
        // nothing through orElse.
        if (LangUtils.isEmpty(url)) {
            return Optional.empty();
        }
        return Optional.of(String.format("<p><a href=\"%s\"><font color=\"%s\">%s</font></a></p>",
                escapeAttribute(url),
                Colors.toHex(Res.color(R.color.visit_web_page_link_color)),
                Res.str(R.string.news_web_link_text)));
    }

    private static void closeForciblyProgressBar(final ProgressBar progressBar) {
        // Posted to the main looper so the bar is changed on the UI thread; the bar stays
        // referenced until the task runs, even if the fragment is gone by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, BROWSER_PROGRESS_MAX_INTERVAL_MILLIS);
    }

    public static VideoPlayerActivity.Launcher segmentVideoLauncher(Segment segment) {
        // The title is reduced to plain text, while the description keeps its HTML formatting with
        // the link block appended.
        return new VideoPlayerActivity.Launcher()
                .segment(segment)
                .imageUrl(segment.getImageUrl())
                .videoPath(segment.getVideoUrl())
                .videoTitle(Html.fromHtml(segment.getTitle()).toString())
                .description(Html.fromHtml(segment.getSegmentDescription() + linkBlock(segment.getUrl()).orElse("")))
                .videoSubtitle(segment.formatAuthors())
                .shareUrl(segment.getUrl())
                .accept(videoCollectionInfoBuilder(segment));
    }

    private static Consumer<VideoPlayerActivity.Launcher> videoCollectionInfoBuilder(Segment segment) {
        // A null segment, program or program title leaves the video collection unset.
        return launcher -> Optional.ofNullable(segment)
                .map(Segment::getProgram)
                .map(Program::getTitle)
                .ifPresent(launcher::videoCollection);
    }

}
