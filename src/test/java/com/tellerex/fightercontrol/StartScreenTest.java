/*
 * Starts MainActivity under Robolectric and checks its start screen: orientation, version, the
 * tool tip and its hint, and the demo battle view behind it. It also checks the buttons that open
 * the game modes, the dialogs and the debug screens, and the build-type switch. Its static helpers
 * start, startAsAGoodSwedishPlayer, text and shows are used by the other test classes. The
 * link-dialog tests set the start counter and the best score through Appdata before starting.
 */
package com.tellerex.fightercontrol;

import static com.tellerex.fightercontrol.TestSupport.field;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.tellerex.fightercontrol.game.BackgroundView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start: MainActivity and its start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * setup() brings the activity to resumed; the next 1000 ms of looper time let the start screen
     * and its demo battle begin before the caller reads any views.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    /** Starts the app the third time for a player in Sweden with a best score of 201. */
    static MainActivity startAsAGoodSwedishPlayer() {
        // The counter is saved as 1 and the start raises it to 2; the Swedish locale must come
        // from the calling test's qualifiers.
        Appdata.savePlayerStartAppCounter(RuntimeEnvironment.getApplication(), 1);
        Appdata.savePlayerBestHighScore(RuntimeEnvironment.getApplication(), 201);
        return start();
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, and with a
     * NullPointerException if the id is not in the current layout.
     */
    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True while a fragment of that class is attached to the activity.
     */
    static boolean shows(MainActivity activity, Class<?> dialog) {
        return TestSupport.fragment(activity, dialog) != null;
    }

    @Test
    public void startShowsTheStartScreenOverTheDemoBattle() {
        MainActivity activity = start();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("v 1.0", text(activity, R.id.version));
        List<String> tips = Arrays.asList(activity.getResources().getStringArray(R.array.tool_tips));
        // The tip shown is one of the tool_tips strings.
        assertTrue(tips.contains(text(activity, R.id.tool_tips)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_screen).getVisibility());

        BackgroundView background = activity.findViewById(R.id.background_view);
        // Right after start the demo view has aircraft, and it redraws itself within 50 ms of
        // looper time.
        assertFalse(TestSupport.<List<?>>field(background, "mAircraft").isEmpty());
        // The flag is cleared first, so the later check sees only an invalidate from that 50 ms.
        shadowOf(background).clearWasInvalidated();
        idle(50);
        assertTrue(shadowOf(background).wasInvalidated());
    }

    @Test
    public void fightsOnAndDefendGotlandOpenTheirStartGameScreens() {
        MainActivity activity = start();

        activity.findViewById(R.id.fights_on).performClick();
        idle(1000);
        assertEquals("FIGHTS ON", text(activity, R.id.title));

        // Back leaves the Fights On screen before Defend Gotland is tapped.
        activity.onBackPressed();
        idle(1000);
        activity.findViewById(R.id.defend_gotland).performClick();
        idle(1000);
        assertEquals("DEFEND GOTLAND", text(activity, R.id.title));
    }

    @Test
    public void settingsAndAboutOpenTheirDialogs() {
        MainActivity activity = start();

        activity.findViewById(R.id.settings).performClick();
        idle(100);
        assertTrue(shows(activity, SettingsDialog.class));

        activity.findViewById(R.id.about).performClick();
        idle(100);
        assertTrue(shows(activity, AboutDialog.class));
    }

    @Test
    public void tappedToolTipFadesToAnotherAndTheHintComesAndGoes() {
        MainActivity activity = start();
        TextView tips = activity.findViewById(R.id.tool_tips);
        View hint = activity.findViewById(R.id.tool_tips_hint);
        String first = tips.getText().toString();

        tips.performClick();
        // A tap fades the tip to a different one within 1100 ms.
        idle(1100);
        assertNotEquals(first, tips.getText().toString());

        // Right after the tap the hint is hidden; it shows after a further 4500 ms and is gone
        // again 6000 ms later.
        assertEquals(View.GONE, hint.getVisibility());
        idle(4500);
        assertEquals(View.VISIBLE, hint.getVisibility());
        idle(6000);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    public void everyThirdStartOfAGoodSwedishPlayerShowsTheLinkToTheAirForce() {
        // With counter 1 and best score 201 in sv-rSE, the start shows the link dialog and leaves
        // the counter at 2; the very next start shows none.
        assertTrue(shows(startAsAGoodSwedishPlayer(), LinkToAirForceDialog.class));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, Appdata.getPlayerStartAppCounter(context));
        assertFalse(shows(start(), LinkToAirForceDialog.class));
    }

    @Test
    public void debugBuildOpensTheMissionBuilderAndTheRadioTest() {
        MainActivity activity = start();
        View missionBuilder = activity.findViewById(R.id.mission_builder_activity);
        assertEquals(View.GONE, missionBuilder.getVisibility());

        // One tap on build_type switches from PRODUCTION to DEBUG.
        activity.findViewById(R.id.build_type).performClick();
        assertEquals(FCConstants.BUILD_TYPE.DEBUG, Appdata.getBuildType(activity));
        // The round trip through Fights On shows the start screen again under the DEBUG type; the
        // mission builder button is then looked up anew.
        activity.findViewById(R.id.fights_on).performClick();
        idle(1000);
        activity.onBackPressed();
        idle(1000);

        activity.findViewById(R.id.mission_builder_activity).performClick();
        // The mission builder is named by its class string.
        assertEquals("com.tellerex.fightercontrol.mission.MissionBuilderActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.radio_test_activity).performClick();
        assertEquals(RadioTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buildTypeTapsCycleThroughTheBuildTypes() {
        MainActivity activity = start();
        List<String> shown = new ArrayList<>();
        // Five taps run through all five types and wrap around to PRODUCTION 0, with the stored
        // number following the label.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.build_type).performClick();
            shown.add(text(activity, R.id.build_type) + " " + Appdata.getBuildType(activity));
        }
        assertEquals(Arrays.asList("DEBUG 1", "RECRUITMENT 2", "STRILS 3", "FSL KURS 4", "PRODUCTION 0"), shown);
    }
}
