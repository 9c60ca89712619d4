/*
 * Lists the items of a segment's RSS feed; each row shows a title and the description with its
 * HTML removed, and tapping a row opens that item in SegmentDetailsActivity with the HTML
 * template. The segment and an external progress bar come in through the constructor. The view
 * model loads the feed from the segment's url, and its progress signal hides the bar once loading
 * ends. An instance built through the no-argument constructor has both set to null and shows
 * nothing.
 */
package com.calravel.pma.feature.main.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.databinding.FragmentSegmentDetailsRssBinding;
import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel;
import com.calravel.rbm.data.Segment;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The items of the RSS feed a segment's url points at, each with its title and plain-text
 * description.
 */
@AndroidEntryPoint(Fragment.class)
public class SegmentDetailsRssFragment extends Hilt_SegmentDetailsRssFragment {

    private final Segment segment;
    private final ProgressBar progressBar;
    private FragmentSegmentDetailsRssBinding vb;

    public SegmentDetailsRssFragment(Segment segment, ProgressBar progressBar) {
        this.segment = segment;
        this.progressBar = progressBar;
    }

    /** The form a recreated activity restores; the activity then shows its page anew in its place. */
    public SegmentDetailsRssFragment() {
        this(null, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentSegmentDetailsRssBinding.inflate(inflater, container, false);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // A restored instance has no progress bar and no segment, so it sets nothing up and stays
        // empty.
        if (progressBar == null) {
            return;
        }
        SegmentDetailsRssViewModel vm = new ViewModelProvider(this).get(SegmentDetailsRssViewModel.class);
        // Only a false value has an effect, so the bar is hidden once and never shown again from
        // here.
        vm.getProgressBar().observe(getViewLifecycleOwner(), show -> {
            if (!show) {
                progressBar.setVisibility(View.GONE);
            }
        });
        vm.getFeed().observe(getViewLifecycleOwner(), this::showFeed);
        // The feed loads only while the view model holds none, so a view recreated while the view
        // model lives reuses the earlier feed instead of fetching it again.
        if (segment != null && vm.getFeed().getValue() == null) {
            vm.load(segment.getUrl());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped so the destroyed view is not retained; showFeed runs from a
        // view-lifecycle observer, which is inactive after this point.
        vb = null;
    }

    private void showFeed(SegmentFeed feed) {
        vb.items.setAdapter(new ArrayAdapter<Segment>(requireContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, feed.getSegments()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Segment item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(plainText(item.getSegmentDescription()));
                return row;
            }
        });
        vb.items.setOnItemClickListener((parent, row, position, id) ->
                SegmentDetailsActivity.launcher((Segment) parent.getItemAtPosition(position))
                        .useHtmlTemplate(true)
                        .start(requireContext()));
    }

    private static String plainText(String html) {
        // A null input gives an empty string, and for example "<p>Hi <b>there</b></p>" becomes "Hi
        // there" after parsing and trimming.
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().trim();
    }
}
