/*
 * Lists one program's on-demand segments from the last month. The program arrives as a
 * serializable intent extra, the segments are fetched from the app's StationCacheService on an IO
 * thread, and showSegments builds the list on the main thread. The list starts with a "play all"
 * row followed by one row per segment title, and clicks go to OnDemandPlaylistClickListener with
 * the program, the segments and that label. The loading subscription is kept so onDestroy can
 * cancel it.
 */
package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.databinding.ActivityProgramDetailsBinding;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.ProgramSegments;
import com.calravel.rbm.data.Segment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A program's on-demand segments of the last month, with a "play all" row first.
 */
@AndroidEntryPoint(BaseActivity.class)
public class ProgramDetailsActivity extends Hilt_ProgramDetailsActivity {

    /**
     * Shared by start() and onCreate, so the extra that is written is the one read back.
     */
    private static final String EXTRA_PROGRAM = App.keys.extra("PROGRAM");

    private ActivityProgramDetailsBinding vb;
    private Program program;
    private Disposable loading;

    /**
     * The way the extra is supplied; onCreate casts it to Program and calls getTitle, so a launch
     * without it ends in a NullPointerException.
     */
    public static void start(Context context, Program program) {
        context.startActivity(new Intent(context, ProgramDetailsActivity.class).putExtra(EXTRA_PROGRAM, program));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityProgramDetailsBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        program = (Program) getIntent().getSerializableExtra(EXTRA_PROGRAM);
        setTitle(program.getTitle());

        // The window reaches one calendar month back from now; Calendar clamps the day, so
        // starting from the 31st with a 30-day month before it gives the 30th.
        Date to = new Date();
        Calendar from = Calendar.getInstance();
        from.setTime(to);
        from.add(Calendar.MONTH, -1);
        loading = Single.fromCallable(() -> {
                    ProgramSegments found = App.ctx().stationCacheService()
                            .getOnDemandProgramSegments(program.getId(), from.getTime(), to);
                    // A null result becomes an empty list, and the screen then shows only the
                    // play-all row.
                    return found == null ? Collections.<Segment>emptyList() : found.segments;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSegments);
    }

    @Override
    protected void onDestroy() {
        // Cancels the fetch so showSegments is not called on a destroyed activity.
        loading.dispose();
        super.onDestroy();
    }

    private void showSegments(List<Segment> segments) {
        vb.progressBar.setVisibility(View.GONE);
        // Links both ways, so the program passed to the click listener carries this list and each
        // segment points back to it.
        program.setSegments(segments);
        for (Segment segment : segments) {
            segment.setProgram(program);
        }
        String playAll = getString(R.string.screens_play_all);
        List<Object> rows = new ArrayList<>();
        // Play-all takes row 0, so segment i sits at row i + 1.
        rows.add(playAll);
        rows.addAll(segments);
        vb.segments.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Object row = getItem(position);
                // The play-all row keeps ArrayAdapter's default text, which is the label itself.
                if (row instanceof Segment) {
                    view.setText(((Segment) row).getTitle());
                }
                return view;
            }
        });
        // The listener gets its own copy of the segment list together with the label used for row
        // 0.
        vb.segments.setOnItemClickListener(new OnDemandPlaylistClickListener(program, new ArrayList<>(segments), playAll));
    }
}
