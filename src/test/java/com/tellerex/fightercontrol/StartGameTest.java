/*
 * Checks the start game fragment reached from the start-screen buttons. It covers the fragment's
 * header, description, image and start intent, the best-score line that cycles through time
 * periods, and the high-score dialog it opens. High scores go through HighScore's upload and
 * delete calls into the Firebase database, which keeps them for the whole test run, so each score
 * test first clears the fights_on list. Looper time is advanced with idle so that rotations,
 * dialogs and database callbacks get to run.
 */
package com.tellerex.fightercontrol;

import static com.tellerex.fightercontrol.StartScreenTest.start;
import static com.tellerex.fightercontrol.StartScreenTest.text;
import static com.tellerex.fightercontrol.TestSupport.clearScores;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static com.tellerex.fightercontrol.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.tellerex.fightercontrol.game.GameActivity;
import com.tellerex.fightercontrol.highscore.HighScore;
import com.tellerex.fightercontrol.highscore.HighScoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The start game screen of each mode, with its rotating best scores. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    /** Samples the best-score text for this much app time. */
    private static Set<String> bestScoresShown(MainActivity activity, long millis) {
        Set<String> shown = new HashSet<>();
        // Samples in 250 ms steps, so 2500 ms gives ten samples and 20000 ms gives eighty; the set
        // keeps each distinct text once.
        for (long t = 0; t < millis; t += 250) {
            idle(250);
            shown.add(text(activity, R.id.high_score));
        }
        return shown;
    }

    /**
     * Opens Fights On, waits for its start game screen, then taps the best-score line; returns the
     * attached HighScoreDialog, or null.
     */
    public static HighScoreDialog openHighScores(MainActivity activity) {
        activity.findViewById(R.id.fights_on).performClick();
        idle(1000);
        activity.findViewById(R.id.high_score).performClick();
        idle(500);
        return TestSupport.fragment(activity, HighScoreDialog.class);
    }

    @Test
    public void startGameScreenShowsItsModeStartsTheGameAndGoesBack() {
        MainActivity activity = start();
        activity.findViewById(R.id.defend_gotland).performClick();
        idle(1000);

        assertEquals(activity.getString(R.string.defend_gotland_header_text), text(activity, R.id.header));
        assertEquals(activity.getString(R.string.defend_gotland_description), text(activity, R.id.description));
        assertEquals(R.drawable.startscreen_defend_gotland, shadowOf(
                ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.start_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // Defend Gotland passes game type 1 in the game_type extra; -1 would mean the extra is
        // missing.
        assertEquals(1, intent.getIntExtra("game_type", -1));

        // The back arrow returns to the start screen, found again by its id.
        activity.findViewById(R.id.back_arrow_frame).performClick();
        idle(1000);
        assertNotNull(activity.findViewById(R.id.start_screen));
    }

    @Test
    public void bestScoresRotateOnceThereAreAny() {
        clearScores("fights_on");
        MainActivity activity = start();
        activity.findViewById(R.id.fights_on).performClick();
        // With the list empty, the line never changes over ten samples.
        assertEquals(1, bestScoresShown(activity, 2500).size());

        // A single fresh score (age 0) is the best of every period, so within 20 s the line shows
        // it under all four period labels.
        upload("fights_on", "other", "Ace", 120, 0);
        Set<String> shown = bestScoresShown(activity, 20000);
        assertTrue(shown.contains("Best all time: Ace – 120"));
        assertTrue(shown.contains("Best last 30 days: Ace – 120"));
        assertTrue(shown.contains("Best last 7 days: Ace – 120"));
        assertTrue(shown.contains("Best last 24 hours: Ace – 120"));
    }

    @Test
    public void highScoreTapOpensTheListAndClosingItReadsTheScoresAgain() {
        clearScores("fights_on");
        // Gone is uploaded first and kept, so its id can be deleted while the dialog is open.
        HighScore gone = upload("fights_on", "other", "Gone", 999, 0);
        upload("fights_on", "other", "Kept", 50, 0);
        MainActivity activity = start();
        HighScoreDialog dialog = openHighScores(activity);
        View list = dialog.getView();
        // Opened by tapping the line, the dialog only lists scores: the add view is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.add_high_score_view).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.high_score_container).getVisibility());

        // Deleting while the dialog is open and then closing it makes the fragment read the scores
        // again, so Gone never appears, even though it was the best.
        HighScore.deleteHighScore("fights_on", gone.getId());
        list.findViewById(R.id.close_frame).performClick();
        Set<String> shown = bestScoresShown(activity, 20000);
        assertTrue(shown.toString(), shown.contains("Best all time: Kept – 50"));
        for (String text : shown) {
            assertFalse(text, text.contains("Gone"));
        }

        // a new score is read once
        List<?> read = TestSupport.field(TestSupport.fragment(activity, StartGameFragment.class), "mHighScores");
        upload("fights_on", "other", "New", 40, 0);
        idle(100);
        assertEquals(2, read.size());
    }
}
