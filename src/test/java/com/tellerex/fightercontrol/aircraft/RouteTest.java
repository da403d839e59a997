/*
 * Runs take-off and landing routes against an AttackAircraft placed on each waypoint in turn. Each
 * getWayPoint call returns the next point and, as the assertions show, sets the aircraft's status
 * and targets as the route goes on.
 */
package com.tellerex.fightercontrol.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The routes for taking off and landing. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * An attack aircraft with empty lists and status 3, placed at a point; the route tests then
     * only move it.
     */
    private static Aircraft at(MapVector pos) {
        Aircraft aircraft = new AttackAircraft(pos.x, pos.y, 0, new ArrayList<>(), new ArrayList<>());
        aircraft.setStatus(3);
        return aircraft;
    }

    @Test
    public void takeOffLiftsOffGoesAirborneAtCheckInThenTurnsOut() {
        Route route = Route.getTakeOffRouteWithTurn(90);
        Aircraft aircraft = at(FCConstants.AIRBASE.LIFT_OFF);
        // At the lift-off point the route aims at CHECK_IN and sets speed target 450 and altitude
        // target 200.
        assertEquals(FCConstants.AIRBASE.CHECK_IN, route.getWayPoint(aircraft));
        assertEquals(450, aircraft.getSpeedTarget(), 0);
        assertEquals(200, aircraft.getAltitudeTarget(), 0);

        aircraft.setPos(FCConstants.AIRBASE.CHECK_IN.copy());
        // At CHECK_IN the status becomes 7 and the turn of 90 gives the outbound point (-22,
        // -122); once the aircraft is there, the route returns null.
        MapVector out = route.getWayPoint(aircraft);
        assertEquals(7, aircraft.getStatus());
        assertEquals(-22, out.x, 1e-9);
        assertEquals(-122, out.y, 1e-9);
        aircraft.setPos(out);
        assertNull(route.getWayPoint(aircraft));
    }

    @Test
    public void landingJoinsOnTheNearerSideThenFliesTheFinalsAndTurnsAround() {
        Aircraft east = at(new MapVector(100, -200));
        // From (100, -200) the landing route joins at RTB_EAST; from (-300, -250) it joins at
        // RTB_WEST.
        assertEquals(FCConstants.AIRBASE.RTB_EAST, Route.getLandingRoute(east).getWayPoint(east));

        Aircraft aircraft = at(new MapVector(-300, -250));
        Route route = Route.getLandingRoute(aircraft);
        MapVector[] waypoints = {FCConstants.AIRBASE.RTB_WEST, FCConstants.AIRBASE.FINAL1,
                FCConstants.AIRBASE.FINAL2, FCConstants.AIRBASE.POS};
        int[] statuses = {5, 4, 4, 1};
        assertEquals(waypoints[0], route.getWayPoint(aircraft));
        // Each waypoint reached sets the status listed with it: 5 at RTB_WEST, 4 at both finals
        // and 1 at the base.
        for (int i = 0; i < waypoints.length; i++) {
            aircraft.setPos(waypoints[i].copy());
            route.getWayPoint(aircraft);
            assertEquals(statuses[i], aircraft.getStatus());
        }
        // After the last point the aircraft has turn rate 2 and descent rate 0.1.
        assertEquals(2, aircraft.getTurnRate(), 0);
        assertEquals(0.1, aircraft.getDescentRate(), 0);
    }
}
