/*
 * Shows one segment's details on a screen whose body the view model chooses. The static start
 * methods and the nested Launcher pack the segment, title, analytics parent name, program id and
 * display-mode flag into intent extras. onCreate reads them back through Launcher.from and hands
 * that launcher to the view model's load. The view model then drives the screen through three
 * observed streams: a page kind that installs a web or RSS fragment into the content root, an
 * optional underwriting ad in a bottom container, and an error that shows a toast and finishes the
 * activity. The activity's progress bar and launcher are passed into the fragments it creates, so
 * that state is shared with them.
 */
package com.calravel.pma.feature.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.MainActivitySegmentDetailsBinding;
import com.calravel.model.StationLayouts;
import com.calravel.pma.app.navigation.AppNavigator;
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.ElementOverlay;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.impl.Converters;
import com.calravel.view.UnderwritingWebView;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(BaseActivity.class)
public class SegmentDetailsActivity extends Hilt_SegmentDetailsActivity {
    public static final String TAG = SegmentDetailsActivity.class.getSimpleName();
    /**
     * Rebuilt from this activity's own intent in onCreate; the web fragment receives this same
     * instance and reads the title, parent name and HTML-template flag from it.
     */
    Launcher mLauncher;
    /**
     * Bound in onCreate; fragments are placed into this container by its id, and the progress bar
     * below is handed to whichever fragment is shown.
     */
    FrameLayout mContentRoot;
    ProgressBar mProgressBar;
    private SegmentDetailsActivityViewModel vm;

    @SuppressWarnings("WeakerAccess")
    public static void start(Context context, Segment segment) {
        launcher(segment).start(context);
    }

    /**
     * Sets only the segment extra, so title and parent name stay absent and useHtmlTemplate reads
     * false unless later chained calls set them.
     */
    public static SegmentDetailsActivity.Launcher launcher(Segment segment) {
        return new Launcher().segment(segment);
    }

    @SuppressWarnings("unused")
    public static void start(Context context, Segment segment, StationLayout tile) {
        // For a news-feed segment, the first overlay of the select-display-method type resolves a
        // display method and the result is compared with IN_APP_DESCRIPTION. With no such overlay,
        // the segment's own method decides unless it is UNSPECIFIED, and then this resource flag
        // decides. A segment that is not a news feed always yields false. For example, no overlay
        // and a segment method of IN_APP_DESCRIPTION gives true; no overlay and UNSPECIFIED falls
        // back to this flag.
        boolean webDetailViewOn = context.getResources().getBoolean(R.bool.useNewsWebDetailScreen);
        // the element overlay may override the segment's own display method
        final boolean isHtmlTemplate = segment.isNewsFeed() && Stream.of(tile.getElementOverlays()).filter(ElementOverlay::isTypeSelectDisplayMethod)
                .findFirst()
                .map(overlay -> overlay.resolve(
                        segment.getDisplayMethod(),
                        Segment.DisplayMethod.UNSPECIFIED::equals,
                        new Converters.DisplayMethodConverter()::deserialize
                )).mapToBoolean(Segment.DisplayMethod.IN_APP_DESCRIPTION::equals)
                .or(() -> Optional.of(segment.getDisplayMethod())
                        .filterNot(Segment.DisplayMethod.UNSPECIFIED::equals)
                        .mapToBoolean(Segment.DisplayMethod.IN_APP_DESCRIPTION::equals))
                .orElse(webDetailViewOn);

        String title = tile.getHeaderTitle();
        // A non-empty tile header title wins; an empty one falls back to the segment's title.
        title = LangUtils.isEmpty(title) ? segment.getTitle() : title;

        launcher(segment)
                .title(title)
                .parentName(StationLayouts.getNameForAnalytic(tile))
                .useHtmlTemplate(isHtmlTemplate)
                .start(context);
    }

    @SuppressWarnings("unused")
    public static void start(Context context, int programId, StationLayout tile) {
        // Carries only a program id, the tile's header title and the parent name, with no segment
        // extra, and passes FLAG_ACTIVITY_CLEAR_TOP to the launch.
        new Launcher().lastEpisodeFromProgramId(programId)
                .title(tile.getHeaderTitle())
                .parentName(StationLayouts.getNameForAnalytic(tile))
                .start(context, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before any view is inflated.
        Utils.setupNoActionBarTheme(this);

        super.onCreate(savedInstanceState);

        // Returning here skips binding and loading when the activity is already finishing after
        // super.onCreate.
        if (isFinishing()) {
            return;
        }

        MainActivitySegmentDetailsBinding viewBinding = MainActivitySegmentDetailsBinding.inflate(getLayoutInflater());

        setContentView(viewBinding.getRoot());

        mContentRoot = viewBinding.contentRoot;
        mProgressBar = viewBinding.progressBar;

        // Must run before vm.load, which receives this launcher with the intent's extras.
        mLauncher = Launcher.from(this);
        setNavigator(new AppNavigator(this, 0));

        vm = new ViewModelProvider(this).get(SegmentDetailsActivityViewModel.class);

        // Registered as a lifecycle observer so the view model can react to this activity's
        // lifecycle; the LiveData observers below are bound to the activity as their owner.
        getLifecycle().addObserver(vm);

        vm.getShowPage().observe(this, this::switchContentPage);
        vm.getAd().observe(this, this::onAd);
        vm.getError().observe(this, this::onError);
        vm.load(mLauncher);
    }

    @Override
    public void onBackPressed() {
        // Only the web fragment holds a WebView whose audio must be stopped; an RSS fragment or an
        // empty container goes straight to the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(mContentRoot.getId());
        if (fragment instanceof SegmentDetailsFragment) {
            ((SegmentDetailsFragment) fragment).stopWebViewAudio();
        }
        super.onBackPressed();
    }

    private void onAd(@Nullable Underwriting underwriting) {
        // A null underwriting hides the ad container; a non-null one shows it and hands the ad to
        // the web view with the placement label Fixed_Bottom.
        boolean visible = underwriting != null;

        Ui.setDisplaying(findViewById(R.id.adContainerView), visible);

        if (visible) {
            UnderwritingWebView adView = findViewById(R.id.underwritingAdView);
            adView.setUnderwriting(underwriting, "Fixed_Bottom");
        }
    }

    private void switchContentPage(SegmentDetailsActivityViewModel.Page page) {
        // Each emitted page replaces whatever fragment is in the content root; any other page
        // value leaves the container unchanged.
        switch (page) {
            case WEB_VIEW:
                initPageAsWebView();
                break;
            case RSS_FEED_VIEW:
                initPageAsRssFeedView();
                break;
        }
    }

    private void onError(Throwable e) {
        // Every load error gets the same short toast, and the screen closes; the throwable itself
        // is neither shown nor logged.
        Toast.makeText(this, getString(R.string.segment_details_activity_cannot_load_data), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initPageAsRssFeedView() {
        hideShareMenu();
        getSupportFragmentManager().beginTransaction()
                .replace(mContentRoot.getId(), new SegmentDetailsRssFragment(vm.getMSegment(), mProgressBar))
                .commit();
    }

    private void hideShareMenu() {
        Log.d(TAG, "hide menu");
    }

    private void initPageAsWebView() {
        // Shown before the fragment is added; the web fragment hides it at once in template mode,
        // or through its web client and a forced hide after 25 seconds in URL mode.
        mProgressBar.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(mContentRoot.getId(), new SegmentDetailsFragment(vm.getMSegment(), mProgressBar, mLauncher))
                .commit();
    }


    /**
     * Typed view over the intent extras: setters return this for chaining while a launch is built,
     * and getters read the same keys back after from copies an incoming intent. Unset strings and
     * the segment read as null, and useHtmlTemplate reads false.
     */
    public static class Launcher extends BaseIntentBuilder<Launcher> {

        private static final String EXTRA_TITLE = App.keys.extra("TITLE");

        private static final String EXTRA_SEGMENT = App.keys.extra("SELECTED_SEGMENT");

        private static final String EXTRA_PROGRAM_ID = App.keys.extra("PROGRAM_ID");
        private static final String EXTRA_PARENT_NAME = App.keys.extra("PARENT_NAME");
        private static final String EXTRA_USE_HTML_TEMPLATE = App.keys.extra("VIEW_MODE");

        public Launcher() {
            super(SegmentDetailsActivity.class);
        }

        public Launcher segment(Segment segment) {
            // Stored as a Serializable extra; segment() casts the stored object back to Segment.
            extras().putSerializable(EXTRA_SEGMENT, segment);
            return this;
        }

        public Launcher title(String headerTitle) {
            extras().putString(EXTRA_TITLE, headerTitle);
            return this;
        }

        public Launcher lastEpisodeFromProgramId(int programId) {
            extras().putInt(EXTRA_PROGRAM_ID, programId);
            return this;
        }

        public Launcher parentName(String parentName) {
            extras().putString(EXTRA_PARENT_NAME, parentName);
            return this;
        }

        public static Launcher from(Activity activity) {
            return new Launcher().copyFrom(activity.getIntent());
        }

        public String title() {
            return extras().getString(EXTRA_TITLE);
        }

        public Segment segment() {
            return (Segment) extras().getSerializable(EXTRA_SEGMENT);
        }

        public int programId() {
            return extras().getInt(EXTRA_PROGRAM_ID);
        }

        public String parentName() {
            return extras().getString(EXTRA_PARENT_NAME);
        }

        public Launcher useHtmlTemplate(boolean useHtmlTemplate) {
            extras().putBoolean(EXTRA_USE_HTML_TEMPLATE, useHtmlTemplate);
            return this;
        }

        public boolean useHtmlTemplate() {
            return extras().getBoolean(EXTRA_USE_HTML_TEMPLATE, false);
        }
    }

    /**
     * Pairs a bookmark with an exception; the constructor checks neither value, so either may be
     * null.
     */
    public static class Result {
        private final Bookmark bookmark;
        private final Exception exception;

        public Result(Bookmark bookmark, Exception exception) {
            this.bookmark = bookmark;
            this.exception = exception;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public Exception getException() {
            return exception;
        }
    }
}
