/*
 * Drives the settings, about and air-force link dialogs of MainActivity under Robolectric. Each
 * test starts the activity and taps a start-screen button. It then lets the main looper run so the
 * fragment gets attached, finds the dialog fragment by its class and works its views. Link taps
 * are checked through the next intent the shadow activity recorded, and saved player state is read
 * back through Appdata. The Swedish locale comes from the sv-rSE qualifier on the tests that
 * expect the link to be shown.
 */
package com.tellerex.fightercontrol;

import static com.tellerex.fightercontrol.StartScreenTest.start;
import static com.tellerex.fightercontrol.TestSupport.fragment;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings, About and the link to the Swedish Air Force. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The page every air-force link must open, compared with the data string of the VIEW intent.
     */
    private static final String AIR_FORCE =
            "https://jobb.forsvarsmakten.se/sv/kampanj/landningssidor/flygstridsledare/";

    /**
     * Clicks a start-screen button and returns the dialog fragment of the given class, or null if
     * none is attached.
     */
    private static DialogFragment open(MainActivity activity, int button, Class<? extends DialogFragment> dialog) {
        activity.findViewById(button).performClick();
        // The 100 ms of looper time lets the fragment transaction posted by the click run before
        // the fragment manager is searched.
        idle(100);
        return fragment(activity, dialog);
    }

    private static void assertOpensTheAirForce(MainActivity activity, View link) {
        link.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks only
        // what this click started; if the link started nothing it returns null and the test fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AIR_FORCE, intent.getDataString());
    }

    @Test
    public void gameHelperSettingCyclesAndOnceOnlyArmsEveryTipAgain() {
        MainActivity activity = start();
        // Arms all seven tips first, so the test can see that cycling back to Once only clears
        // them.
        String[] tips = {Appdata.GAME_HELPER_TAKE_OFF, Appdata.GAME_HELPER_ENGAGE,
                Appdata.GAME_HELPER_INCOMING_MISSILE, Appdata.GAME_HELPER_HOSTILE_FIGHTER,
                Appdata.GAME_HELPER_HOSTILE_ATTACK, Appdata.GAME_HELPER_LOST_IN_SPACE,
                Appdata.GAME_HELPER_BINGO_FUEL};
        for (String tip : tips) {
            Appdata.saveGameTypeState(activity, tip, true);
        }
        View root = open(activity, R.id.settings, SettingsDialog.class).getView();
        TextView type = root.findViewById(R.id.game_helper_type);
        List<String> shown = new ArrayList<>();
        // The first entry is the label as the dialog opens, before any tap, so it carries no
        // stored number.
        shown.add(type.getText().toString());
        // Each of the three taps records the label and the stored helper type: the test expects
        // Always 1, Never 2, then back to Once only 0.
        for (int i = 0; i < 3; i++) {
            root.findViewById(R.id.game_helper_frame).performClick();
            shown.add(type.getText() + " " + Appdata.getGameHelperType(activity));
        }

        assertEquals(Arrays.asList("Once only", "Always 1", "Never 2", "Once only 0"), shown);
        // By the last tap every tip reads false again.
        for (String tip : tips) {
            assertFalse(tip, Appdata.getGameTypeState(activity, tip));
        }
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    public void settingsAndAboutLinkSwedishPlayersToTheAirForceAndClose() {
        MainActivity activity = start();
        for (int button : new int[]{R.id.settings, R.id.about}) {
            // The dialog class follows the button: settings opens SettingsDialog, about opens
            // AboutDialog.
            DialogFragment dialog = open(activity, button, button == R.id.settings ? SettingsDialog.class : AboutDialog.class);
            assertOpensTheAirForce(activity, dialog.getView().findViewById(R.id.link_to_air_force));

            // Closing through close_frame, followed by 100 ms of looper time, detaches the
            // fragment, so the search finds nothing.
            dialog.getView().findViewById(R.id.close_frame).performClick();
            idle(100);
            assertNull(fragment(activity, dialog.getClass()));
        }
    }

    @Test
    public void otherPlayersGetNoLinkToTheAirForce() {
        MainActivity activity = start();
        // Without the Swedish qualifier the link view is present but GONE in both dialogs.
        assertEquals(View.GONE, open(activity, R.id.settings, SettingsDialog.class).getView()
                .findViewById(R.id.link_to_air_force).getVisibility());
        assertEquals(View.GONE, open(activity, R.id.about, AboutDialog.class).getView()
                .findViewById(R.id.link_to_air_force).getVisibility());
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    public void linkDialogOpensTheAirForceAndCanBeTurnedOff() {
        Context context = RuntimeEnvironment.getApplication();
        // This start shows LinkToAirForceDialog on its own, so the dialog is already attached when
        // it is looked up.
        MainActivity activity = StartScreenTest.startAsAGoodSwedishPlayer();
        DialogFragment dialog = fragment(activity, LinkToAirForceDialog.class);
        // Both the title and the link view open the page.
        assertOpensTheAirForce(activity, dialog.getView().findViewById(R.id.title));
        assertOpensTheAirForce(activity, dialog.getView().findViewById(R.id.link_to_air_force));

        ((CheckBox) dialog.getView().findViewById(R.id.checkbox)).setChecked(true);
        // Cancelling the dialog with the box checked saves that the dialog is no longer to be
        // shown.
        dialog.getDialog().cancel();
        idle(100);
        assertFalse(Appdata.getShowLinkToAirForceDialog(context));

        // With the counter at 4 and the dialog turned off, a new start shows no link dialog but
        // still counts itself, so the counter reads 5.
        Appdata.savePlayerStartAppCounter(context, 4);
        assertNull(fragment(start(), LinkToAirForceDialog.class));
        assertEquals(5, Appdata.getPlayerStartAppCounter(context));
    }
}
