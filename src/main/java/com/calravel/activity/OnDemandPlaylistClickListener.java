/*
 * Handles a tap on a program's playlist row: it records when the program was viewed, gives the
 * shared player a segment queue, and opens the details screen for the tapped segment, or for the
 * first displayed segment when the row is not a segment. A queue is passed only when the program
 * auto-segues or the "play all" row was tapped; otherwise the player receives null.
 */
package com.calravel.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.refactoring.persistence.mem.MemoryStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class OnDemandPlaylistClickListener implements AdapterView.OnItemClickListener {

    private final ArrayList<Segment> mDisplayList;
    private final String mPlayAllItem;
    private final Program mProgram;

    OnDemandPlaylistClickListener(Program program, ArrayList<Segment> displayList, String playAllItem) {
        mDisplayList = displayList;
        mPlayAllItem = playAllItem;
        mProgram = program;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Context ctx = parent.getContext();

        // save off time user viewed a program's items
        final Program program = mProgram;
        MemoryStorage.Daos.programViewDate.put(program.getId(), new Date());

        // Play the playlist of newsfeed items
        final Object o = parent.getAdapter().getItem(position);
        final boolean isSegment = o instanceof Segment;
        // A row counts as "play all" only if it is not a segment, sits at position 0 and its text
        // matches mPlayAllItem.
        final boolean isPlayAll = !isSegment && position == 0 && mPlayAllItem.contentEquals(o.toString());
        Segment segment = isSegment ? (Segment)o : null;
        // Non-segment rows, such as the "play all" row, fall back to the first displayed segment.
        if(segment == null && LangUtils.isNotEmpty(mDisplayList)) {
            segment = mDisplayList.get(0);
        }
        final String programLogo = program.getProgramLogo(); 
        final boolean isAutoSegue = program.isAutoSegue();
        final Player audioService = App.getAudioService();
        // The queue is set before the null check, so it changes even when the toast is shown. For
        // example, with auto-segue off and an ordinary segment row, the queue is null. With "play
        // all" and a null display list, the queue is the program's segments.
        audioService.setSegments(isAutoSegue || isPlayAll ? mDisplayList == null ? program.getSegments() : mDisplayList : null, programLogo);
        if (segment == null) {
            Toast.makeText(ctx, R.string.segment_details_activity_please_reselect_the_program, Toast.LENGTH_SHORT).show();
            return;
        }

        new SegmentDetailsActivity.Launcher()
            .segment(segment)
            .start(ctx);
    }
}
