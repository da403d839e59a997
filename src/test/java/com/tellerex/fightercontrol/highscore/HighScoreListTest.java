/*
 * Robolectric tests that upload scores to the fights_on list, open the high-score dialog from a
 * started main activity, and check what its list shows. Every test starts from an empty fights_on
 * list with the player id "me", so uploads under "me" are the own scores the list marks. The
 * checks read rows through the recycler view's view holders and the dialog's buttons, and call
 * idle after clicks so that queued work and animations run before the assertions.
 */
package com.tellerex.fightercontrol.highscore;

import static com.tellerex.fightercontrol.StartGameTest.openHighScores;
import static com.tellerex.fightercontrol.StartScreenTest.start;
import static com.tellerex.fightercontrol.TestSupport.clearScores;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static com.tellerex.fightercontrol.TestSupport.upload;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.MainActivity;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The high-score list: ranks, own scores, time periods and deleting. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreListTest {

    /**
     * One day in milliseconds; upload takes a score's age in these units, so DAY / 24 is one hour
     * back.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Before
    public void setUp() {
        // Emptying the list first keeps scores from other tests out of the ranks and counts
        // asserted below.
        clearScores("fights_on");
        // Scores uploaded under this id are the player's own, which the indicator, the jump button
        // and the delete button go by.
        Appdata.savePlayerId(RuntimeEnvironment.getApplication(), "me");
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listRanksScoresMarksOwnOnesAndScrollsToThem() {
        upload("fights_on", "other", "Old", 300, TimeUnit.HOURS.toMillis(2));
        upload("fights_on", "other", "New", 300, 0);
        for (int i = 0; i < 12; i++) {
            upload("fights_on", "other", "Filler", 250, DAY);
        }
        upload("fights_on", "me", "Me", 200, 0);
        View dialog = openHighScores(start()).getView();
        RecyclerView list = dialog.findViewById(R.id.high_score_recycler_view);
        // the rows hold an indicator of the same id: take the list's own button
        ViewGroup frame = (ViewGroup) list.getParent();
        View toMine = frame.getChildAt(frame.getChildCount() - 1);
        View toTop = dialog.findViewById(R.id.top_best);

        // Two scores of 300, twelve fillers of 250 and the own 200 make 15 rows; Old ranks above
        // New because on a tie the older score comes first.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1. Old", "2 hours ago", "300"), Arrays.asList(text(row(list, 0), R.id.name),
                text(row(list, 0), R.id.time), text(row(list, 0), R.id.high_score)));
        assertEquals("2. New", text(row(list, 1), R.id.name));
        // With the own score at rank 15, the list opens at the top, where the jump button shows
        // and the back-to-top button does not.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.my_score_indicator).getVisibility());
        assertEquals(View.VISIBLE, toMine.getVisibility());
        assertEquals(View.GONE, toTop.getVisibility());

        toMine.performClick();
        // Two seconds of idle let the scroll to the own row finish; the row at position 14 then
        // has a view holder, and the two buttons swap.
        idle(2000);
        assertEquals("15. Me", text(row(list, 14), R.id.name));
        assertEquals(View.VISIBLE, row(list, 14).findViewById(R.id.my_score_indicator).getVisibility());
        assertEquals(View.GONE, toMine.getVisibility());
        assertEquals(View.VISIBLE, toTop.getVisibility());
    }

    @Test
    public void timePeriodToggleFiltersTheList() {
        // Ages of 40, 10 and 3 days and one hour put each score in a different period, so each
        // step of the toggle drops exactly one row.
        upload("fights_on", "other", "A", 400, 40 * DAY);
        upload("fights_on", "other", "B", 300, 10 * DAY);
        upload("fights_on", "other", "C", 200, 3 * DAY);
        upload("fights_on", "other", "D", 100, DAY / 24);
        HighScoreDialog highScores = openHighScores(start());
        View dialog = highScores.getView();
        RecyclerView list = dialog.findViewById(R.id.high_score_recycler_view);
        View hint = dialog.findViewById(R.id.time_period_hint);
        idle(1000);
        TextView title = dialog.findViewById(R.id.time_period_title);
        TextView number = dialog.findViewById(R.id.time_period_toggle_textview);
        View allTimeIcon = dialog.findViewById(R.id.time_period_toggle_imageview);

        List<String> shown = new ArrayList<>();
        // Four clicks step through All time, 30 days, 7 days and 24 hours and back to All time;
        // each step records the title, the row count and what the toggle shows.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                dialog.findViewById(R.id.time_period_toggle_frame).performClick();
                idle(100);
            }
            shown.add(title.getText() + " " + list.getAdapter().getItemCount() + " "
                    + (allTimeIcon.getVisibility() == View.VISIBLE ? "icon" : number.getText()));
        }
        assertEquals(Arrays.asList("All time 4 icon", "Last 30 days 3 30", "Last 7 days 2 7",
                "Last 24 hours 1 24", "All time 4 icon"), shown);

        // The hint shown with the dialog hides itself after a delay that ends within the five idle
        // seconds below.
        assertEquals(View.VISIBLE, hint.getVisibility());
        idle(5000);
        assertEquals(View.GONE, hint.getVisibility());

        // back on All time, a new score is listed once, and no more once the list is closed
        upload("fights_on", "other", "E", 50, 0);
        idle(100);
        // E is listed live while the dialog is open: four rows plus one gives 5.
        assertEquals(5, list.getAdapter().getItemCount());
        HighScoreFragment fragment = (HighScoreFragment) highScores.getChildFragmentManager()
                .findFragmentById(R.id.high_score_container);
        dialog.findViewById(R.id.close_frame).performClick();
        idle(100);
        upload("fights_on", "other", "F", 40, 0);
        idle(100);
        // After the close click the fragment's list stays at 5 although F was uploaded, so closing
        // the dialog stops the fragment from hearing new scores.
        assertEquals(5, TestSupport.<List<?>>field(fragment, "mHighScores").size());
    }

    @Test
    public void ownScoreCanBeDeletedAfterAYes() {
        upload("fights_on", "other", "Other", 200, 0);
        upload("fights_on", "me", "Me", 100, 0);
        MainActivity activity = start();
        RecyclerView list = openHighScores(activity).getView().findViewById(R.id.high_score_recycler_view);

        // Clicking another player's row shows no delete button; only the own row, at position 1
        // because 100 is below 200, shows one.
        row(list, 0).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_button).getVisibility());
        row(list, 1).performClick();
        View delete = row(list, 1).findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_high_score),
                text(question.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // Confirming with the positive button deletes the own score, leaving only Other in the
        // list.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1. Other", text(row(list, 0), R.id.name));
    }
}
