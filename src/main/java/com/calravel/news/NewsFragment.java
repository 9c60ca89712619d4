/*
 * Shows the news feeds of the station picked in a tab strip as an expandable list, fetching the
 * feeds one at a time in the station's order. Selecting a tab resolves a station, and a new
 * station clears the list and starts a forced round. updateNewsFeeds starts a round, or skips it
 * when the last finished round is under 15 minutes old and the round is not forced.
 * downloadNextNewsFeed starts one DownloadNewsSegmentsTask per feed, and each task's onPostExecute
 * appends its feed and calls downloadNextNewsFeed again, so the round runs as a chain on the main
 * thread. When the chain passes the last feed, it stores the finish time in the "news"
 * preferences, marks the list as available and shows the refresh item again.
 */
package com.calravel.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentNewsBinding;
import com.calravel.pma.feature.main.data.LiveFeeds;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.pma.feature.main.view.StreamPickerHelperKt;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NewsFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {
    public static final String TAG = "NewsActivity";
    /**
     * Minimum age of the last finished round before an unforced update downloads again.
     */
    public static final long DOWNLOAD_INTERVAL_MILLIS = TimeUtils.minutes(15);
    /**
     * Key in the "news" preferences holding the wall-clock millis at which the last round
     * finished.
     */
    public static final String LAST_NEWS_DOWNLOAD = "lastNewsDownload";
    private final StreamPickerAdapter pickerAdapter = StreamPickerAdapter.getNewsInstance();
    /**
     * Collects the current round's feeds in arrival order; each round replaces it with a new list,
     * so results from an older round are never mixed in.
     */
    private ArrayList<NewsFeedModel> newsFeeds = new ArrayList<>();

    private ExpandedNewsAdapter expandedNewsAdapter;
    private Station mCurrentStation;
    private AsyncTask<Void, Void, ?> downloadTask;
    /**
     * Index into the current station's feed list of the next feed to fetch; it is advanced as soon
     * as that feed's task starts.
     */
    private int mCurrentUpdatingNewsFeedPosition;
    private MenuItem mRefreshMenuItem;
    private PauseOnScrollListener mPauseListener;
    private SharedPreferences mSharedPreferences;
    /**
     * Set only once a round has finished; until then, each finished task pushes the growing list
     * to the adapter, and the refresh item stays hidden.
     */
    private boolean mIsListDataAvailable;

    private FragmentNewsBinding vb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentNewsBinding.inflate(inflater, container, false);
        return vb.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        LangUtils.assertion(actionBar != null, "action bar is null");
        actionBar.setTitle(R.string.menu_news_title);

        // Image loading keeps running while the list scrolls and is paused only during a fling.
        mPauseListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        expandedNewsAdapter = new ExpandedNewsAdapter(requireContext(), newsFeeds);
        LangUtils.assertion(vb != null, "What a terrible failure! Called in onActivityCreated");

        vb.newsList.setOnScrollListener(mPauseListener);
        vb.newsList.setAdapter(expandedNewsAdapter);
        vb.newsList.setOnChildClickListener(this);
        vb.newsList.setOnGroupClickListener(this);
        vb.newsList.setVisibility(View.VISIBLE);

        vb.indicator.setDataAdapter(pickerAdapter, vb.pageIndicator);
        vb.indicator.setOnTabSelectListener(this::onTabSelect);
        vb.indicator.setCurrentItem(pickerAdapter.getSelectedIndex());
        Ui.setDisplaying(vb.indicator, pickerAdapter.getCount() > 1);

        mSharedPreferences = requireContext().getSharedPreferences("news", Context.MODE_PRIVATE);

        // Loads the tab that is already selected, and reloadNews ignores it when that station is
        // already current.
        onTabSelect(pickerAdapter.getSelectedIndex());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tasks can finish after the view is gone, which is why every later use of the binding
        // checks it for null.
        vb = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.news_menu, menu);

        mRefreshMenuItem = menu.findItem(R.id.menu_refresh);
        //Set static color filter for a refresh icon
        Drawable drawable = mRefreshMenuItem.getIcon();
        // mutate() keeps the colour filter from changing other users of the same drawable.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
        mRefreshMenuItem.setIcon(drawable);

        // The refresh item shows only after a round has finished, so a refresh cannot be asked for
        // mid-round.
        if (mIsListDataAvailable && mRefreshMenuItem != null) {
            mRefreshMenuItem.setVisible(true);
        } else {
            mRefreshMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Forced, so the 15-minute check is bypassed.
            updateNewsFeeds(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (vb != null) {
            vb.indicator.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void showRefreshIndicator() {
        if ((getActivity() != null) && (mRefreshMenuItem != null)) {
            mRefreshMenuItem.setVisible(false);
        }
    }

    private void hideRefreshIndicator() {
        if ((getActivity() != null) && (mRefreshMenuItem != null)) {
            mRefreshMenuItem.setVisible(true);
        }
    }

    private void reloadNews(Station station) {
        // Only a station with a different id reloads; picking the tab of the current station again
        // does nothing.
        if ((mCurrentStation == null) || (mCurrentStation.getId() != station.getId())) {
            if (vb != null) {
                vb.progressBar.setVisibility(View.VISIBLE);
            }
            mCurrentStation = station;
            if (station != null) {
                expandedNewsAdapter.setNewsFeeds(new ArrayList<>());
                expandedNewsAdapter.notifyDataSetChanged();
                // Below 25 segments per feed, groups show an arrow, and onGroupClick opens the
                // category screen; this is the same threshold used there.
                expandedNewsAdapter.setArrowShowed(mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25);
            }
            showRefreshIndicator();
            updateNewsFeeds(true);
            // This runs before the first task's onPostExecute, which is posted to the main thread,
            // so that result is still pushed to the adapter.
            mIsListDataAvailable = false;
        }
    }

    private void updateNewsFeeds(final boolean forceUpdate) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old chain stops
        // and does not mix into the new round.
        if ((downloadTask != null) && (downloadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            downloadTask.cancel(true);
        }
        long lastDownload = mSharedPreferences.getLong(LAST_NEWS_DOWNLOAD, 0L);
        long currentTime = System.currentTimeMillis();
        // lastDownload defaults to 0, so the first run always downloads; for example, a round
        // finished 10 minutes ago with forceUpdate false gives 10 < 15 and only hides the progress
        // bar.
        if (((currentTime - lastDownload) > DOWNLOAD_INTERVAL_MILLIS) || (forceUpdate)) {
            newsFeeds = new ArrayList<>();
            showRefreshIndicator();
            if (mRefreshMenuItem != null) {
                mRefreshMenuItem.setVisible(false);
            }
            mCurrentUpdatingNewsFeedPosition = 0;
            // Position 0 starts the chain, and each task's onPostExecute calls back here for the
            // next feed.
            downloadNextNewsFeed();
        } else {
            if (vb != null) {
                vb.progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void downloadNextNewsFeed() {
        // A detached fragment ends the chain silently, leaving the round unfinished and the
        // timestamp unchanged.
        if (getActivity() != null) {
            if (mCurrentUpdatingNewsFeedPosition < mCurrentStation.getNewsFeeds().size()) {
                NewsFeedModel newsFeedModel = new NewsFeedModel();
                newsFeedModel.title = mCurrentStation.getNewsFeeds().get(mCurrentUpdatingNewsFeedPosition).getTitle();
                newsFeedModel.url = mCurrentStation.getNewsFeeds().get(mCurrentUpdatingNewsFeedPosition).getUrl();

                downloadTask = new DownloadNewsSegmentsTask(newsFeedModel, mCurrentStation);
                downloadTask.execute();
                // The task runs asynchronously, so the index already points at the following feed
                // when this task's result arrives.
                mCurrentUpdatingNewsFeedPosition++;
            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putLong(LAST_NEWS_DOWNLOAD, System.currentTimeMillis());
                // commit() writes synchronously, so the timestamp is stored before the list is
                // marked available.
                editor.commit();

                expandedNewsAdapter.setNewsFeeds(newsFeeds);

                mIsListDataAvailable = true;
                hideRefreshIndicator();
                if (vb != null) {
                    vb.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group position picks a feed in the adapter's data, and the child position picks a
        // segment within that feed.
        SegmentDetailsActivity.launcher(expandedNewsAdapter.getData().get(groupPosition).segments.get(childPosition))
                .useHtmlTemplate(true)
                .start(v.getContext());
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Stations allowing 25 or more segments show everything inline, so group taps open
        // nothing.
        if (mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25) {
            int tabIndex = pickerAdapter.getSelectedIndex();
            NewsCategoryActivity.start(v.getContext(), groupPosition, tabIndex);
        }
        return false;
    }

    private void onTabSelect(int tabIndex) {
        // A tab without a station is only logged, and the current news stays on screen.
        Station station = StreamPickerHelperKt.getSelectedStation(pickerAdapter, tabIndex);
        if (station == null) {
            Log.w(TAG, "Can't select station for news");
        } else {
            reloadNews(station);
        }
    }

    private class DownloadNewsSegmentsTask extends AsyncTask<Void, Void, NewsFeedModel> {

        private final NewsFeedModel newsFeedModel;
        /**
         * The station's per-feed segment limit, taken when the task is created, so a later station
         * switch does not change it.
         */
        private final Integer limit;

        public DownloadNewsSegmentsTask(NewsFeedModel newsFeedModel, Station station) {
            this.newsFeedModel = newsFeedModel;
            this.limit = station.getNewsFeedsSegmentsToDisplay();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewsFeedModel doInBackground(Void... voids) {
            String feedUrl = newsFeedModel.url;
            // An empty URL sets segments to null, which shows the connection-problem layout, while
            // a malformed URL is only logged and leaves segments as they were.
            if (LangUtils.isNotEmpty(feedUrl)) {
                URL feedURL;
                try {
                    feedURL = new URL(feedUrl);
                    newsFeedModel.segments = LiveFeeds.fetchNews(feedURL, null, 0, limit, null);
                } catch (MalformedURLException mx) {
                    Log.w(TAG, "Invalid feedUrl format " + feedUrl, mx);
                }
            } else {
                newsFeedModel.segments = null;
            }
            // onPostExecute reads the task's own newsFeedModel field rather than this result.
            return null;
        }

        @Override
        protected void onPostExecute(NewsFeedModel result) {
            if (vb != null) {
                // The connection-problem layout reflects only the most recently finished feed, so
                // a later good feed hides it again.
                Ui.setDisplaying(vb.connectionProblemLayout, newsFeedModel.segments == null);
            }

            // Rebuilds the adapter if it is missing, using the same below-25 arrow rule as
            // reloadNews.
            if (expandedNewsAdapter == null) {
                expandedNewsAdapter = new ExpandedNewsAdapter(requireContext(), newsFeeds);
                if (mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25) {
                    expandedNewsAdapter.setArrowShowed(true);
                }
                if (vb != null) {
                    vb.newsList.setAdapter(expandedNewsAdapter);
                }
            }
            newsFeeds.add(newsFeedModel);
            // Mid-round, each feed appears as soon as it arrives; downloadNextNewsFeed hands the
            // adapter the full list at the end.
            if (!mIsListDataAvailable) {
                expandedNewsAdapter.setNewsFeeds(newsFeeds);
                expandedNewsAdapter.notifyDataSetChanged();
            }
            // Continues the chain with the next feed, or finishes the round.
            downloadNextNewsFeed();
        }
    }
}
