/*
 * Steps FlightModel by hand, one call per tick. The tests cover turning with heading wrap-around,
 * the speed lost in a turn, stepping speed and altitude towards their targets, and the sign
 * turnToPosition gives for a target point.
 */
package com.tellerex.fightercontrol.aircraft;

import static org.junit.Assert.assertEquals;

import com.tellerex.fightercontrol.map.MapVector;

import org.junit.Test;

/** How everything that flies turns, speeds up and climbs. */
public class FlightModelTest {

    @Test
    public void turnsAtItsRateUntilTheBearingIsFlownAndFastTurnsCostSpeed() {
        FlightModel model = new FlightModel(0, 0, 355);
        model.setTurnRate(4);
        model.setSpeed(1000);
        model.setTurnBearing(10);
        // From 355 at 4 per tick, the first turn reaches 359 and costs 9 of the 1000 speed.
        model.turn();
        assertEquals(359, model.getHeading(), 0);
        assertEquals(991, model.getSpeed(), 1e-9);
        // The next turn crosses north: 359 + 4 = 363 wraps to 3 and the turn bearing is cleared to
        // 0; a third call then leaves the heading at 3.
        model.turn();
        assertEquals(3, model.getHeading(), 0);
        assertEquals(0, model.getTurnBearing(), 0);
        model.turn();
        assertEquals(3, model.getHeading(), 0);
    }

    @Test
    public void speedAndAltitudeStepTowardsTheirTargetsAndSettleThere() {
        FlightModel model = new FlightModel(0, 0, 0);
        model.setSpeedTarget(4);
        model.setAltitudeTarget(-1.2);
        double[] speeds = new double[3];
        double[] altitudes = new double[3];
        for (int i = 0; i < 3; i++) {
            // Speed rises 1.5 per step and altitude falls 0.5 per step, and the third step stops
            // exactly at the targets 4 and -1.2 rather than passing them.
            model.updateSpeed();
            model.updateAltitude();
            speeds[i] = model.getSpeed();
            altitudes[i] = model.getAltitude();
        }
        assertEquals("[1.5, 3.0, 4.0]", java.util.Arrays.toString(speeds));
        assertEquals("[-0.5, -1.0, -1.2]", java.util.Arrays.toString(altitudes));
    }

    @Test
    public void turnToPositionTurnsTheShortWayOrNotInsideTheTolerance() {
        MapVector here = new MapVector();
        // 1 and -1 are the two turn directions. With heading 0, a point at y -10 is straight
        // ahead, so y grows southward. The point (0.1, -10) lies within the tolerance of 1 and
        // gives 0.
        assertEquals(1, FlightModel.turnToPosition(here, 0, new MapVector(10, 1), 1));
        assertEquals(-1, FlightModel.turnToPosition(here, 0, new MapVector(-10, 1), 1));
        assertEquals(0, FlightModel.turnToPosition(here, 0, new MapVector(0.1, -10), 1));
        // From heading 270, a point to the north gives 1 and one to the south gives -1, the
        // shorter way each time.
        assertEquals(1, FlightModel.turnToPosition(here, 270, new MapVector(0, -10), 1));
        assertEquals(-1, FlightModel.turnToPosition(here, 270, new MapVector(0, 10), 1));
    }
}
