/*
 * Drives the demo battle behind the start screen by hand. frames advances the looper 50 ms and
 * draws the view onto a bare Canvas each time. The test reads the view's private fighter list by
 * reflection.
 */
package com.tellerex.fightercontrol.game;

import static com.tellerex.fightercontrol.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.tellerex.fightercontrol.MainActivity;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.StartScreenTest;
import com.tellerex.fightercontrol.TestSupport;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The demo battle behind the start screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundViewTest {

    private static void frames(BackgroundView view, int count) {
        Canvas canvas = new Canvas();
        for (int i = 0; i < count; i++) {
            idle(50);
            // Each frame is 50 ms of looper time plus one draw, so 120 frames cover 6 s.
            view.draw(canvas);
        }
    }

    private static FighterAircraft fighter(BackgroundView view) {
        // Reads the first entry of mFighterAircraft afresh on each call, so a replaced fighter is
        // noticed.
        return TestSupport.<List<FighterAircraft>>field(view, "mFighterAircraft").get(0);
    }

    @Test
    public void demoFighterEngagesHostilesByItselfAndANewOneComesAfterItIsLost() {
        MainActivity activity = StartScreenTest.start();
        BackgroundView view = activity.findViewById(R.id.background_view);
        FighterAircraft fighter = fighter(view);
        frames(view, 120);
        // Left alone, the fighter reaches status 8 or higher and targets an aircraft of identity
        // 2.
        assertTrue(fighter.getStatus() >= 8);
        assertEquals(2, fighter.getTargetAircraft().getIdentity());

        // Status 0 takes the fighter out; within 110 frames a different fighter is first in the
        // list, at status 7.
        fighter.setStatus(0);
        frames(view, 110);
        FighterAircraft next = fighter(view);
        assertNotEquals(fighter, next);
        assertEquals(7, next.getStatus());
    }
}
