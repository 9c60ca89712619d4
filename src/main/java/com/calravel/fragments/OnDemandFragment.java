/*
 * Shows the on-demand station tabs and the program list of the selected station, loading both off
 * the main thread. onViewCreated counts the stations on an io thread, then showStations builds one
 * tab per station and selects the remembered station or the first. selectStation starts a programs
 * load, and showPrograms puts its result into the list. The picker keeps the selected index, so it
 * survives view recreation. Pending requests are dropped in onDestroyView before vb is cleared, so
 * no callback reaches a null binding.
 */
package com.calravel.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calravel.App;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.FragmentOnDemandBinding;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.SerialDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The on-demand section: a station picker and the selected station's programs.
 */
public class OnDemandFragment extends Fragment {

    /**
     * Shared on-demand picker instance; its selected index outlives this view.
     */
    private final StreamPickerAdapter picker = StreamPickerAdapter.getOnDemandInstance();
    /**
     * Holds the station-count request; it is cleared rather than disposed, so it can take new
     * requests after the view is recreated.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    /** The programs request of the selected station; a new selection drops the one before. */
    private final SerialDisposable programsRequest = new SerialDisposable();
    private FragmentOnDemandBinding vb;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentOnDemandBinding.inflate(inflater, container, false);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The first count loads the stations; later calls read the model's cache.
        requests.add(Single.fromCallable(picker::getCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStations, this::showError));
    }

    @Override
    public void onDestroyView() {
        requests.clear();
        // Setting null disposes the pending programs request while keeping the SerialDisposable
        // reusable.
        programsRequest.set(null);
        vb = null;
        super.onDestroyView();
    }

    private void showStations(int count) {
        // Clearing first keeps the tabs from doubling if a count arrives again.
        vb.stations.removeAllViews();
        int padding = Ui.dp2px(requireContext(), 12);
        for (int i = 0; i < count; i++) {
            // A final copy is needed because the click lambda cannot capture the changing loop
            // variable.
            final int index = i;
            TextView tab = new TextView(requireContext());
            tab.setText(picker.getTitle(i));
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> selectStation(index));
            vb.stations.addView(tab);
        }
        // A remembered index that is negative or out of range, e.g. 5 with 3 stations, falls back
        // to the first station. With no stations nothing is selected and no programs load.
        int selected = picker.getSelectedIndex();
        if (count > 0) {
            selectStation(selected >= 0 && selected < count ? selected : 0);
        }
    }

    private void selectStation(int index) {
        // Stored in the shared picker so the choice is restored the next time the view is built.
        picker.setSelectedIndex(index);
        // Only the chosen tab is selected and bold; every other tab is reset.
        for (int i = 0; i < vb.stations.getChildCount(); i++) {
            TextView tab = (TextView) vb.stations.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        Station station = picker.get(index);
        Ui.setDisplaying(vb.progressBar, true);
        // Replacing the previous request disposes it, so a slow reply for an earlier station
        // cannot overwrite the current list.
        programsRequest.set(Single.fromCallable(() -> App.ctx().model().getPrograms(station))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPrograms, this::showError));
    }

    private void showPrograms(List<Program> programs) {
        Ui.setDisplaying(vb.progressBar, false);
        List<String> titles = new ArrayList<>();
        for (Program program : programs) {
            titles.add(program.getTitle());
        }
        // A new adapter is built each time; list positions match positions in programs, which the
        // click listener relies on.
        vb.programs.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        vb.programs.setOnItemClickListener((parent, view, position, id) ->
                ProgramDetailsActivity.start(requireContext(), programs.get(position)));
    }

    private void showError(Throwable e) {
        Ui.setDisplaying(vb.progressBar, false);
        // Shows the exception's text as a toast; both the station count and the programs load end
        // here on failure.
        App.toast(e.toString());
    }
}
