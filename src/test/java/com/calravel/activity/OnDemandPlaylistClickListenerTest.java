/*
 * Exercises the on-demand click path end to end, and the playlist listener on its own. The first
 * test selects the on-demand stream, opens the On demand section, picks the second station and its
 * only program, then clicks a segment row in ProgramDetailsActivity. It checks the recorded view
 * date, the audio queue and the launched segment screen. The second test calls
 * OnDemandPlaylistClickListener directly on throwaway ListViews, showing how the queue depends on
 * autoSegue, on where the "Play all" row sits and on a null list.
 */
package com.calravel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.refactoring.persistence.mem.MemoryStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnDemandPlaylistClickListenerTest {

    @Before
    public void server() {
        Looping.server();
    }

    @Test
    public void onDemandStationProgramAndRowOpenTheSegment() {
        // The stream picker's index is set before the activity exists, so the section opens with
        // that choice already made.
        StreamPickerAdapter.getOnDemandInstance().setSelectedIndex(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(OnDemandFragment.class.getName(), "On demand");
        // The stations view exists only once the section's fragment is in place, so the wait
        // checks for null before counting two entries; the second entry is then clicked.
        Looping.until(() -> main.findViewById(R.id.stations) != null
                && ((ViewGroup) main.findViewById(R.id.stations)).getChildCount() == 2);
        ((ViewGroup) main.findViewById(R.id.stations)).getChildAt(1).performClick();
        ListView programs = main.findViewById(R.id.programs);
        Looping.until(() -> programs.getCount() == 1);
        // Position 0 is the single program; the click asks to start ProgramDetailsActivity, and
        // that intent is read next.
        programs.performItemClick(null, 0, 0);

        // Robolectric only records a started intent, so the intent is replayed into a real
        // activity build to get the details screen.
        ProgramDetailsActivity details = Robolectric.buildActivity(ProgramDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = details.findViewById(R.id.segments);
        Looping.until(() -> rows.getCount() > 1);
        // Row 0 is the "Play all" entry, so segment rows begin at position 1.
        assertEquals("Play all", rows.getItemAtPosition(0));
        // Program 201's view date is removed so the check below proves that this click wrote it.
        MemoryStorage.Daos.programViewDate.remove(201);
        rows.performItemClick(null, 2, 0);

        assertNotNull(MemoryStorage.Daos.programViewDate.get(201));
        // The queue holds every row except "Play all": for example, 4 rows give 3 queued segments.
        assertEquals(rows.getCount() - 1, App.getAudioService().getSegments().size());
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(SegmentDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(rows.getItemAtPosition(2), new SegmentDetailsActivity.Launcher().copyFrom(opened).segment());
    }

    @Test
    public void queueFollowsAutoSegueAndPlayAllAndEmptyListAsksToReselect() throws Exception {
        Segment a = Segment.fromJson(new JSONObject("{id:a}")), b = Segment.fromJson(new JSONObject("{id:b}"));
        Program plain = Program.fromJson(new JSONObject("{id:7,autoSegue:false}"));
        plain.setSegments(Arrays.asList(a));
        ArrayList<Segment> shown = new ArrayList<>(Arrays.asList(a, b));

        // Program 7 has autoSegue off, so clicking a single segment at position 1 leaves the queue
        // empty.
        assertEquals(Arrays.asList(), click(plain, shown, 1, "Play all", a, b));
        // Clicking "Play all" at position 0 queues the whole shown list.
        assertEquals(shown, click(plain, shown, 0, "Play all", a, b));
        // The "Play all" text at position 1 does not act as play-all and the queue stays empty, so
        // the row has to be at position 0.
        assertEquals(Arrays.asList(), click(plain, shown, 1, a, "Play all", b));
        // With autoSegue on, clicking a segment queues the whole shown list whatever row 0 says.
        assertEquals(shown, click(Program.fromJson(new JSONObject("{id:8,autoSegue:true}")), shown, 1, "x", a, b));
        // Clears intents recorded by earlier clicks, so the null check below sees only what this
        // click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With no shown list, the queue ends up holding the program's own segments (just a), a
        // toast asks for the program again, and no screen opens.
        assertEquals(Arrays.asList(a), click(plain, null, 0, "Play all"));
        assertEquals("Please select the program again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds a detached ListView over the given row objects, fires the listener at the position
     * and reads the queue back from the shared audio service.
     */
    private static List<Segment> click(Program program, ArrayList<Segment> shown, int position, Object... rows) {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        new OnDemandPlaylistClickListener(program, shown, "Play all").onItemClick(list, null, position, 0);
        return App.getAudioService().getSegments();
    }
}
