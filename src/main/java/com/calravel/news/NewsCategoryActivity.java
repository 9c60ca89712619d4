/*
 * Shows the items of one news feed as a list of titles; the feed is picked by tab index and group
 * position from the news picker. onCreate starts a background load that looks up the feed and
 * fetches its segments. show then fills the list on the main thread, and a click opens the
 * segment's details with an HTML template. The load is disposed in onDestroy, so a late result
 * does not reach a destroyed activity.
 */
package com.calravel.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.databinding.ActivityNewsCategoryBinding;
import com.calravel.pma.feature.main.data.LiveFeeds;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.rbm.data.NewsFeed;
import com.calravel.rbm.data.Segment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * All items of one news feed of a news tab's station.
 */
public class NewsCategoryActivity extends AppCompatActivity {

    private static final String EXTRA_GROUP = App.keys.extra("NEWS_GROUP");
    private static final String EXTRA_TAB = App.keys.extra("NEWS_TAB");

    private ActivityNewsCategoryBinding vb;
    private Disposable loading;

    /**
     * tabIndex picks the station in the news picker, and groupPosition picks the feed within that
     * station.
     */
    public static void start(Context context, int groupPosition, int tabIndex) {
        context.startActivity(new Intent(context, NewsCategoryActivity.class)
                .putExtra(EXTRA_GROUP, groupPosition)
                .putExtra(EXTRA_TAB, tabIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityNewsCategoryBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        // Missing extras default to 0: the first tab and its first feed.
        int groupPosition = getIntent().getIntExtra(EXTRA_GROUP, 0);
        int tabIndex = getIntent().getIntExtra(EXTRA_TAB, 0);
        // Any failure, e.g. an index out of range or a network error, shows an empty model
        // instead: no title and an empty list.
        loading = Single.fromCallable(() -> load(groupPosition, tabIndex))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> show(new NewsFeedModel()));
    }

    @Override
    protected void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }

    /**
     * Runs on an io thread and blocks; the picker lookup and the fetch may throw, and the Single
     * routes that to the error handler.
     */
    private static NewsFeedModel load(int groupPosition, int tabIndex) throws Exception {
        NewsFeed feed = StreamPickerAdapter.getNewsInstance().get(tabIndex).getNewsFeeds().get(groupPosition);
        NewsFeedModel model = new NewsFeedModel();
        model.title = feed.getTitle();
        model.url = feed.getUrl();
        // A malformed url string makes the URL constructor throw MalformedURLException, which
        // takes the error path.
        model.segments = LiveFeeds.fetchNews(new URL(feed.getUrl()), null, 0, null, null);
        return model;
    }

    private void show(NewsFeedModel feed) {
        // Hidden for both results, so an error does not leave the spinner showing.
        vb.progressBar.setVisibility(View.GONE);
        setTitle(feed.title);
        // Null segments, as in the error model, become an empty list.
        List<Segment> segments = feed.segments == null ? Collections.emptyList() : feed.segments;
        List<String> titles = new ArrayList<>();
        for (Segment segment : segments) {
            titles.add(segment.getTitle());
        }
        vb.items.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The listener captures segments, whose order matches titles, so positions line up.
        vb.items.setOnItemClickListener((parent, view, position, id) ->
                SegmentDetailsActivity.launcher(segments.get(position))
                        .useHtmlTemplate(true)
                        .start(this));
    }
}
