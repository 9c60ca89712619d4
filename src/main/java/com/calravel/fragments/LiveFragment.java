/*
 * Runs the live section. onStart loads the station list off the main thread and builds one text
 * tab per station. The channel view model reports the selected id, and showSelectedStation,
 * reached from either side, highlights the tab and asks NewsRiverPageViewModel to load that
 * station once per selection. That view model's LiveData then drive the rest of the screen: layout
 * rows in a list header, each filled by its own segment request, the river list, its scroll
 * position and the filter text. Every Rx request goes into one CompositeDisposable that is cleared
 * when the view is destroyed.
 */
package com.calravel.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.func.Computation;
import com.calravel.commons.func.Tuple2;
import com.calravel.component.RssItem;
import com.calravel.databinding.FragmentLiveBinding;
import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver;
import com.calravel.pma.feature.main.interactor.LiveSelectedChannelObserveUseCase;
import com.calravel.pma.feature.main.interactor.LiveSelectedChannelSetUseCase;
import com.calravel.pma.feature.main.presenter.ChannelSelectorViewModel;
import com.calravel.pma.feature.main.presenter.NewsRiverPageViewModel;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.player.view.PlayerControlHelper;
import com.calravel.pma.feature.registration.view.RegistrationActivity;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The live section: a channel selector and the selected station's news river page (tiles of the
 * layouts before the river, then the river's segments with their times).
 */
@AndroidEntryPoint(Fragment.class)
public class LiveFragment extends Hilt_LiveFragment {

    /**
     * 24-hour hours and minutes, used for the start and end of each river row.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Hilt injects these before onCreate, where the channel view model's factory passes them on.
     */
    @Inject
    LiveSelectedChannelSetUseCase selectChannelUseCase;
    @Inject
    LiveSelectedChannelObserveUseCase observeChannelUseCase;

    private ChannelSelectorViewModel channelVm;
    private NewsRiverPageViewModel riverVm;
    private FragmentLiveBinding vb;
    private LinearLayout layoutRows;
    /**
     * Holds every background request; clearing it along with the view stops callbacks that would
     * touch the old binding.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    /**
     * Null until the first station load arrives.
     */
    private List<Station> stations;
    /**
     * The last id reported by the channel view model.
     */
    private Integer selectedId;
    /**
     * The id whose river was last requested; it is reset along with the view, so a new view loads
     * its river again.
     */
    private Integer shownId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom factory because ChannelSelectorViewModel takes the two use cases; the provider
        // calls it only when no instance is already kept for this fragment.
        channelVm = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new ChannelSelectorViewModel(selectChannelUseCase, observeChannelUseCase);
            }
        }).get(ChannelSelectorViewModel.class);
        riverVm = new ViewModelProvider(this).get(NewsRiverPageViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentLiveBinding.inflate(inflater, container, false);
        // Layout rows live in a list header, so they scroll together with the river.
        layoutRows = new LinearLayout(inflater.getContext());
        layoutRows.setOrientation(LinearLayout.VERTICAL);
        // Not selectable, so taps on the header rows never reach the item listener.
        vb.river.addHeaderView(layoutRows, null, false);
        vb.river.setOnItemClickListener((parent, view, position, id) -> {
            // getItemAtPosition goes through the header-aware adapter, so the header offset is
            // already taken out of the position.
            Segment.ShortInfo info = (Segment.ShortInfo) parent.getItemAtPosition(position);
            // Rows exist only after a successful load, because a failure removes the adapter, so a
            // result is present here.
            Computation<Void, NewsRiverPageViewModel.Segments, String> current = riverVm.getSegments().getValue();
            SegmentDetailsActivity.start(requireContext(), info.getSegment(), current.getResult().getStationLayout());
        });
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Observers tied to the view's lifecycle are dropped when the view goes away, and on a new
        // view they receive the latest value again.
        channelVm.getChannelIdSelectionUpdates().observe(getViewLifecycleOwner(), id -> {
            selectedId = id;
            showSelectedStation();
        });
        riverVm.getLayouts().observe(getViewLifecycleOwner(), this::showLayouts);
        riverVm.getSegments().observe(getViewLifecycleOwner(), this::showSegments);
        // The view model's position counts river rows only, so header views are added, e.g.
        // position 3 with one header selects list position 4.
        riverVm.getScrollPos().observe(getViewLifecycleOwner(),
                pos -> vb.river.setSelection(pos + vb.river.getHeaderViewsCount()));
        riverVm.getFilter().observe(getViewLifecycleOwner(), criteria -> {
            // Criteria are shown comma-joined, e.g. "a, b", and the line is hidden when there are
            // none.
            vb.filter.setText(TextUtils.join(", ", criteria));
            Ui.setDisplaying(vb.filter, !criteria.isEmpty());
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so stations are fetched again each time the fragment returns; a
        // failure shows the error text.
        requests.add(Single.fromCallable(() -> App.ctx().model().getStations())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStations, e -> showMessage(e.toString())));
    }

    @Override
    public void onDestroyView() {
        // clear() disposes the requests but, unlike dispose(), leaves the container usable for the
        // next view.
        requests.clear();
        shownId = null;
        vb = null;
        super.onDestroyView();
    }

    private void onStations(List<Station> loaded) {
        stations = loaded;
        showChannels();
        // A default is picked only when neither the view model nor this fragment has a selection:
        // the first primary station, otherwise the first in the list. For example, [A, B primary,
        // C] selects B, [A, C] selects A, and an empty list selects nothing.
        if (channelVm.getChannelIdSelectionUpdates().getValue() == null && selectedId == null) {
            Station first = stations.isEmpty() ? null : stations.get(0);
            for (Station station : stations) {
                if (station.isPrimary()) {
                    first = station;
                    break;
                }
            }
            if (first != null) {
                channelVm.doSelectChannel(first.getId());
            }
        }
        PlayerControlHelper.autoplayIfNeeded();
    }

    private void showChannels() {
        // Tabs are rebuilt on every load, and removing the old ones first avoids duplicates.
        vb.channels.removeAllViews();
        int padding = Ui.dp2px(requireContext(), 12);
        for (Station station : stations) {
            TextView channel = new TextView(requireContext());
            channel.setText(station.getName());
            channel.setPadding(padding, padding, padding, padding);
            // The tag is the station id that showSelectedStation compares with the selection.
            channel.setTag(station.getId());
            channel.setOnClickListener(v -> channelVm.doSelectChannel(station.getId()));
            vb.channels.addView(channel);
        }
        // New tabs need the current highlight applied.
        showSelectedStation();
    }

    private void showSelectedStation() {
        // Stations and the selection arrive independently, and whichever comes second is the one
        // that gets past this check.
        if (vb == null || stations == null || selectedId == null) {
            return;
        }
        for (int i = 0; i < vb.channels.getChildCount(); i++) {
            TextView channel = (TextView) vb.channels.getChildAt(i);
            boolean selected = selectedId.equals(channel.getTag());
            channel.setSelected(selected);
            channel.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Tabs are restyled on each call, but the river is requested only when the selection
        // differs from the one already shown.
        if (selectedId.equals(shownId)) {
            return;
        }
        for (Station station : stations) {
            if (station.getId() == selectedId) {
                shownId = selectedId;
                riverVm.loadScreen(station);
                // The river is still loaded; registration opens on top only when the station needs
                // an authorised user and the model reports none.
                if (station.isAuthenticatedLiveContent() && !App.ctx().model().isUserAuthorized()) {
                    RegistrationActivity.start(requireContext());
                }
            }
        }
    }

    private void showLayouts(Tuple2<Station, List<StationLayout>> layouts) {
        // Rows are rebuilt on each emission of the layouts.
        layoutRows.removeAllViews();
        Station station = layouts.getFirst();
        for (StationLayout layout : layouts.getSecond()) {
            TextView header = new TextView(requireContext());
            header.setText(layout.getHeaderTitle());
            HorizontalScrollView scroll = new HorizontalScrollView(requireContext());
            LinearLayout row = new LinearLayout(requireContext());
            scroll.addView(row);
            layoutRows.addView(header);
            layoutRows.addView(scroll);
            // Each layout loads its segments separately; a failure is appended to that layout's
            // header text and leaves the other rows untouched.
            requests.add(Single.fromCallable(() -> App.ctx().model().loadSegments(station, layout))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(feed -> showTiles(row, layout, feed), e -> header.append(" — " + e)));
        }
    }

    private void showTiles(LinearLayout row, StationLayout layout, SegmentFeed feed) {
        Context ctx = requireContext();
        List<Segment> segments = feed.getSegments();
        for (Segment segment : segments) {
            RssItem tile = RssItem.create(ctx, layout, segments.size());
            tile.getTitleTextView().setText(segment.getTitle());
            // Loaded by the shared ImageLoader that App initialises.
            ImageLoader.getInstance().displayImage(segment.getImageUrl(), tile.getThumbnailImageView());
            tile.setOnClickListener(v -> SegmentDetailsActivity.start(ctx, segment, layout));
            row.addView(tile);
        }
    }

    private void showSegments(Computation<Void, NewsRiverPageViewModel.Segments, String> computation) {
        // The spinner shows only while the computation is running.
        Ui.setDisplaying(vb.progressBar, computation.isRunning());
        // A failure shows the message and clears the list and the filter; any other state hides a
        // message shown earlier.
        if (computation.isFailure()) {
            showMessage(computation.getError());
            vb.river.setAdapter(null);
            Ui.setDisplaying(vb.filter, false);
        } else {
            Ui.setDisplaying(vb.message, false);
        }
        // While running, the previous list stays in place until a result replaces it.
        if (!computation.isSuccess()) {
            return;
        }
        StationLayout river = computation.getResult().getStationLayout();
        List<Segment.ShortInfo> infos = computation.getResult().getShortInfos();
        for (Segment.ShortInfo info : infos) {
            // Display features are resolved against the river layout before the rows are built.
            DisplayFeatureResolver.resolveDisplayFeatures(info.getSegment(), river);
        }
        vb.river.setAdapter(new ArrayAdapter<Segment.ShortInfo>(requireContext(), android.R.layout.simple_list_item_1, infos) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Segment.ShortInfo info = getItem(position);
                // Each row formats start time, end time and title through a string resource, and a
                // missing time shows as empty text.
                view.setText(getString(R.string.screens_river_row,
                        time(info.getStartDate()), time(info.getEndDate()), info.getSegment().getTitle()));
                return view;
            }
        });
    }

    private void showMessage(String message) {
        // Skipped when no view exists.
        if (vb == null) {
            return;
        }
        Ui.setDisplaying(vb.progressBar, false);
        vb.message.setText(message);
        Ui.setDisplaying(vb.message, true);
    }

    private static String time(ZonedDateTime date) {
        // Converts to the device's zone first, e.g. 14:05 UTC reads 16:05 on a device two hours
        // ahead.
        return date == null ? "" : date.withZoneSameInstant(ZoneId.systemDefault()).format(TIME);
    }
}
