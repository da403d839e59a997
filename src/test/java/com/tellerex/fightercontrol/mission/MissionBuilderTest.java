/*
 * A Robolectric test of the mission builder activity: its map view loads ground objects and the
 * island and pans with a drag, its add dialog puts aircraft into the list, and the edit and save
 * buttons only show a toast. The add helper opens the dialog, picks a type on the spinner and
 * confirms or closes it, with an idle after each step so the dialog and list can update.
 */
package com.tellerex.fightercontrol.mission;

import static com.tellerex.fightercontrol.TestSupport.idle;
import static com.tellerex.fightercontrol.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.TestSupport;
import com.tellerex.fightercontrol.map.MapVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The debug build's mission builder. */
@RunWith(RobolectricTestRunner.class)
public class MissionBuilderTest {

    /** Adds an aircraft of this type through the add dialog, or cancels the dialog. */
    private static void add(MissionBuilderActivity activity, int type, boolean cancel) {
        activity.findViewById(R.id.add_aircraft).performClick();
        idle(100);
        assertEquals("Add aircraft button pressed", ShadowToast.getTextOfLatestToast());
        View dialog = TestSupport.fragment(activity, NewAircraftDialog.class).getView();
        ((Spinner) dialog.findViewById(R.id.aircraft_type_spinner)).setSelection(type);
        idle(100);
        // Closing through close_frame instead of add is how the third call adds nothing, so the
        // list ends with two rows.
        dialog.findViewById(cancel ? R.id.close_frame : R.id.add).performClick();
        idle(100);
    }

    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.type)).getText() + "|" + ((TextView) row.findViewById(R.id.callsign)).getText()
                + "|" + ((TextView) row.findViewById(R.id.status)).getText();
    }

    @Test
    public void missionBuilderShowsTheMapAndListsTheAircraftAdded() {
        ActivityController<MissionBuilderActivity> controller = Robolectric.buildActivity(MissionBuilderActivity.class).setup();
        MissionBuilderActivity activity = controller.get();
        try {
            idle(100);
            MissionBuilderView map = activity.findViewById(R.id.build_view);
            assertEquals(4, TestSupport.<List<?>>field(map, "mGroundObjects").size());
            assertNotNull(TestSupport.field(map, "mIsland"));
            MapVector centre = map.mCenter.copy();
            // The drag goes from (100, 100) to (250, 180), a shift of (150, 80), and must move the
            // map centre by that same amount, within 0.001.
            touch(map, MotionEvent.ACTION_DOWN, 100, 100);
            touch(map, MotionEvent.ACTION_MOVE, 100, 100);
            touch(map, MotionEvent.ACTION_MOVE, 250, 180);
            assertEquals(0, map.mCenter.dist(MapVector.add(centre, new MapVector(150, 80))), 0.001);

            add(activity, 1, false);
            add(activity, 0, false);
            // Type 1 adds an SU27 with no callsign, in flight; type 0 adds a JAS39 called GHOST
            // 12, ready; the cancelled type 2 adds nothing.
            add(activity, 2, true);
            RecyclerView list = activity.findViewById(R.id.aircraft_recycler_view);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(Arrays.asList("SU27||IN FLIGHT", "JAS39|GHOST 12|READY"), Arrays.asList(row(list, 0), row(list, 1)));

            activity.findViewById(R.id.edit_aircraft).performClick();
            assertEquals("Edit aircraft button pressed", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.save).performClick();
            assertEquals("Save button pressed", ShadowToast.getTextOfLatestToast());
            // Aircraft added in the builder appear only in the list; the map's own aircraft list
            // stays empty even after save.
            assertTrue(map.mAircraft.isEmpty());
        } finally {
            // Destroying the activity in finally runs even when an assertion fails, so the
            // activity does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
