/*
 * Runs the debug radio test screen on top of a started MainActivity. The test marks every sound
 * resource loaded in the screen's SoundPool and checks the loading label. It then picks a pilot
 * voice and a callsign, taps radio buttons and waits in app time for the shadow pool to report
 * which resources were played.
 */
package com.tellerex.fightercontrol;

import static com.tellerex.fightercontrol.TestSupport.field;
import static com.tellerex.fightercontrol.TestSupport.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.SoundPool;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The debug build's radio test screen. */
@RunWith(RobolectricTestRunner.class)
public class RadioTestActivityTest {

    @Test
    public void radioTestLoadsThenPlaysTheCallsOfTheChosenPilotAndCallsign() throws Exception {
        // it is opened from the start screen, whose demo battle sets up the tracks
        StartScreenTest.start();
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the finally block can wind it down.
        ActivityController<RadioTestActivity> controller = Robolectric.buildActivity(RadioTestActivity.class).setup();
        RadioTestActivity activity = controller.get();
        try {
            // The pool is reached through the private mRadioVoice field and that object's private
            // mSoundPool, both read by reflection.
            SoundPool sounds = field(field(activity, "mRadioVoice"), "mSoundPool");
            // Once every raw resource is reported loaded, the label reads 100% in green.
            TestSupport.loadSounds(sounds);
            TextView loading = activity.findViewById(R.id.loading);
            assertEquals("Loading...100%", loading.getText().toString());
            assertEquals(Color.GREEN, loading.getCurrentTextColor());

            TextView pilot = activity.findViewById(R.id.pilot);
            // One tap turns the pilot to Female; from then on the test expects pilot2 sounds and
            // no pilot1 sound.
            pilot.performClick();
            assertEquals("Female", pilot.getText().toString());
            ((EditText) activity.findViewById(R.id.callsin_nr)).setText("34");

            // played waits up to 10000 ms of app time, in 100 ms steps, for the call to be heard.
            activity.findViewById(R.id.radio_01).performClick();
            assertTrue(played(sounds, R.raw.pilot2_spider, 10000));
            // while AIRBORNE is on the air, BINGO FUEL comes before the SPLASH called first
            activity.findViewById(R.id.radio_11).performClick();
            activity.findViewById(R.id.radio_14).performClick();
            // Both calls were queued: BINGO FUEL is heard and pilot2_four with it, while SPLASH
            // has not been played yet.
            assertTrue(played(sounds, R.raw.pilot2_bingo_fuel, 10000));
            assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.pilot2_four));
            assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.pilot2_splash));
            assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.pilot1_spider));
        } finally {
            // Pause, stop and destroy run even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
