/*
 * Checks the saved helper setting by running a new GameHelper for each setting in turn, with one
 * fighter at status 3, and recording whether any of up to 120 updates returns true. Appdata stores
 * the setting in the shared context, so each run sees the one saved just before it. The expected
 * true, false, true, false means a once-only tip shows in the first game and not in the next,
 * always shows under ALWAYS, and never shows under NEVER.
 */
package com.tellerex.fightercontrol.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.map.MapVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** When the game helper shows its tips. */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    /**
     * One Robolectric application context serves both Appdata storage and every GameHelper, so a
     * saved setting carries over from one run to the next.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Whether a new game's helper shows the take-off tip for a fighter taking off. */
    private boolean showsTakeOffTip() {
        ArrayList<FighterAircraft> fighters = new ArrayList<>();
        FighterAircraft fighter = new FighterAircraft(0, 0, 0, new ArrayList<Aircraft>(), new ArrayList<>(), 0);
        fighter.setCallsign(new Callsign(12, 1, 1));
        fighter.setStatus(3);
        fighters.add(fighter);
        GameHelper helper = new GameHelper(mContext, fighters, new ArrayList<Aircraft>(), new ArrayList<>());
        // The loop returns at the first update that reports a tip, and gives up after 120 frames.
        for (int frame = 0; frame < 120; frame++) {
            if (helper.update(new MapVector(), new MapVector(), 1)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tipsShowOnceOnlyAlwaysOrNever() {
        List<Boolean> shown = new ArrayList<>();
        // The order matters: the second ONCE_ONLY run must come straight after the first so it
        // sees the tip as already shown.
        for (int type : new int[]{GameHelper.ONCE_ONLY, GameHelper.ONCE_ONLY, GameHelper.ALWAYS, GameHelper.NEVER}) {
            Appdata.saveGameHelperType(mContext, type);
            shown.add(showsTakeOffTip());
        }
        assertEquals(Arrays.asList(true, false, true, false), shown);
    }
}
