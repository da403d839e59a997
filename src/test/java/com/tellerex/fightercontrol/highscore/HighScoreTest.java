/*
 * Robolectric tests of the HighScore rules: the sort order of a list, the wording of a score's
 * age, and which scores checkToDeleteOldHighScore removes from a stored list.
 */
package com.tellerex.fightercontrol.highscore;

import static com.tellerex.fightercontrol.TestSupport.clearScores;
import static com.tellerex.fightercontrol.TestSupport.now;
import static com.tellerex.fightercontrol.TestSupport.scores;
import static com.tellerex.fightercontrol.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tellerex.fightercontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules high-score lists are kept by. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void highestScoresComeFirstAndTheOlderOneOnATie() {
        ArrayList<HighScore> scores = new ArrayList<>(Arrays.asList(
                new HighScore("late", "", "late", 100, 3), new HighScore("best", "", "best", 200, 2),
                new HighScore("early", "", "early", 100, 1)));
        // The last constructor argument is the time; sorting by it before sorting by score is how
        // the test expects ties to end oldest first, with early (1) ahead of late (3).
        HighScore.sortTime(scores);
        HighScore.sortScore(scores);
        List<String> order = new ArrayList<>();
        for (HighScore score : scores) {
            order.add(score.getName());
        }
        assertEquals(Arrays.asList("best", "early", "late"), order);
    }

    @Test
    public void timeAgoIsToldInTheLargestWholeUnit() {
        // Each age is a whole number of some unit, so 180 minutes reads as 3 hours and 8 days as 1
        // week, while one minute is still told as now.
        long[] ages = {MINUTE, 5 * MINUTE, 60 * MINUTE, 180 * MINUTE, DAY, 2 * DAY, 8 * DAY, 20 * DAY,
                31 * DAY, 65 * DAY, 400 * DAY, 800 * DAY};
        List<String> told = new ArrayList<>();
        for (long age : ages) {
            told.add(new HighScore("", "", "", 0, now() - age).getTimeAgo());
        }
        assertEquals(Arrays.asList("now", "5 minutes ago", "1 hour ago", "3 hours ago", "1 day ago", "2 days ago",
                "1 week ago", "2 weeks ago", "1 month ago", "2 months ago", "1 year ago", "2 years ago"), told);
    }

    @Test
    public void onlyOldScoresBelowTheHundredthAreDeleted() {
        clearScores("fights_on");
        ArrayList<HighScore> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            list.add(upload("fights_on", "other", "Top", 1000 - i, 0));
        }
        HighScore old = upload("fights_on", "other", "Old101", 50, 40 * DAY);
        list.add(old);
        list.add(upload("fights_on", "other", "Old102", 40, 40 * DAY));
        // Of 103 scores, the three past the hundredth are the two 40-day-old ones, which go, and
        // the one-day-old New103, which stays, leaving 101.
        list.add(upload("fights_on", "other", "New103", 30, DAY));

        HighScore.checkToDeleteOldHighScore(list, "fights_on");
        // idle(0) lets queued work run, so the delete is seen before the stored list is read.
        TestSupport.idle(0);
        List<HighScore> kept = scores("fights_on");
        assertEquals(101, kept.size());
        assertFalse(kept.contains(old));
    }
}
