package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class HostileFighter extends FighterAircraft {
    private static final String TAG = "HostileFighter";

    public HostileFighter(double x, double y, double heading,
                          ArrayList<Aircraft> aircrafts,
                          ArrayList<Missile> enemyMissileList) {
        super(x, y, heading, aircrafts, enemyMissileList, FighterMissile.AA10C);
        mIdentity = FCConstants.TRACK.HOSTILE;
        setStatus(FCConstants.STATUS.IN_FLIGHT);
        setFighterRadar(new FighterRadar(this, aircrafts, 90, 400.0));
    }

    /**
     * Random speed of 500 to 700 and altitude of 200 to 340 in steps of 10.
     */
    @Override
    protected void randomize() {
        mType = FCConstants.TRACK.SU27;
        mCallsign = null;
        // Speed is uniform in 500 to 700. For altitude, (int)(20 + r * 15) gives 20 to 34, and
        // times 10 gives 200 to 340.
        double speed = 500 + Math.random() * 200;
        setSpeed(speed);
        setNormalSpeed(speed);
        double altitude = (int) (20 + Math.random() * 15) * 10;
        setAltitude(altitude);
        setNormalAltitude(altitude);
    }

    @Override
    protected void generateTurn() {
        if (getStatus() == FCConstants.STATUS.IN_FLIGHT) {
            // Random turn of up to 25 degrees either way, 2.5 % chance per update.
            double turn_chance = Math.random();
            if (turn_chance < 0.025) {
                // The offset is added to the current turn bearing, so repeated turns accumulate.
                setTurnBearing(getTurnBearing() + Math.random() * 50 - 25);
            }
        }
    }

    /**
     * Engages the nearest fighter within 200 that is inside the radar, unless already engaged.
     */
    @Override
    protected void checkSurroundingAircraft() {
        // The superclass runs first; an existing target blocks any new choice.
        super.checkSurroundingAircraft();
        // If engaged with an aircraft no new decisions are made.
        if (getTargetAircraft() != null) {
            return;
        }
        Aircraft nearestAircraft = null;
        // Only fighters closer than 200 are taken. The comparison is strict, so exactly 200 is
        // ignored.
        double distToNearest = 200.0;
        for (Aircraft a : getAircraft()) {
            double distToA = getPos().dist(a.getPos());
            // Only JAS39 aircraft past take-off that the radar covers are candidates.
            if (a.getType() == FCConstants.TRACK.JAS39
                    && a.getStatus() > FCConstants.STATUS.TAKE_OFF
                    && getFighterRadar().insideRadar(a.getPos(), 0)
                    && distToA < distToNearest) {
                nearestAircraft = a;
                distToNearest = distToA;
            }
        }
        if (nearestAircraft != null) {
            engageAircraft(nearestAircraft);
        }
    }

    /**
     * Updates engagement and mission line, if needed.
     */
    @Override
    protected void updateEngagement() {
        super.updateEngagement();
        // Engages the nearest spiked aircraft inside the radar if it is not the current target.
        Aircraft nearestAircraft = null;
        // Effectively no range limit for spiked aircraft.
        double distToNearest = 10000.0;
        for (Aircraft a : getSpikedAircraft()) {
            double distToA = getPos().dist(a.getPos());
            if (getFighterRadar().insideRadar(a.getPos(), 0)
                    && distToA < distToNearest) {
                nearestAircraft = a;
                distToNearest = distToA;
            }
        }
        // Avoids re-engaging the current target on every update.
        if (nearestAircraft != null && nearestAircraft != getTargetAircraft()) {
            engageAircraft(nearestAircraft);
        }
    }

    /**
     * Defends against a missile, dropping the target and the spiked aircraft.
     */
    @Override
    public void defendMissile(double missileBearing) {
        super.defendMissile(missileBearing);
        setTargetAircraft(null);
        // Clearing spikes lets newSpike engage again after the defence.
        resetSpikedAircraft();
    }

    /**
     * Engages the new spiked aircraft if there is no live target yet.
     */
    @Override
    protected void newSpike(Aircraft newAircraft) {
        super.newSpike(newAircraft);
        // A target at or below READY counts as none, so a landed or lost target is replaced.
        if (getTargetAircraft() == null || getTargetAircraft().getStatus() <= FCConstants.STATUS.READY) {
            engageAircraft(newAircraft);
        }
    }

    @Override
    public void paint(Canvas canvas, MapVector o, float s) {
        super.paint(canvas, o, s);
    }
}
