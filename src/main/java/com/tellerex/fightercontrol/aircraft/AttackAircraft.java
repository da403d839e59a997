/*
 * Hostile SU24 ground attacker that shares the game's missile list and a list of ground targets.
 * After the base movement, each update either steers toward the current target or picks the
 * nearest live one. Within FIRE_DISTANCE it launches one AttackMissile into the shared list and
 * turns roughly back the way it came. mMissileFired is never reset here, so it fires at most once;
 * leaving DEFENDING clears the target so a new one is chosen.
 */
package com.tellerex.fightercontrol.aircraft;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class AttackAircraft extends Aircraft {
    private static final String TAG = "AttackAircraft";
    private static final double FIRE_DISTANCE = 70.0;

    private ArrayList<GroundObject> mTargets;
    private ArrayList<Missile> mMissiles;
    private AttackMissile mActiveMissile;
    private boolean mMissileFired;

    public AttackAircraft(double x, double y, double heading, ArrayList<Missile> missiles, ArrayList<GroundObject> targets) {
        super(x, y, heading);
        mIdentity = FCConstants.TRACK.HOSTILE;
        // Calls the override below; the status is still READY at this point, so no target is
        // cleared.
        setStatus(FCConstants.STATUS.IN_FLIGHT);
        mMissiles = missiles;
        mTargets = targets;
        mActiveMissile = null;
        mMissileFired = false;
    }

    protected void randomize(){
        mType = FCConstants.TRACK.SU24;
        mCallsign = null;
        // Speed is drawn from [400, 500), and altitude is a multiple of 10 from 30 to 120.
        double speed = Math.random() * 100 + 400;
        setSpeed(speed);
        setNormalSpeed(speed);
        int altitude = (int)(Math.random() * 10 + 3) * 10;
        setAltitude(altitude);
        setNormalAltitude(altitude);
    }

    public void update() {
        super.update();

        if(mGroundTarget != null) {
            // Target steering waits while a route exists, so a defend route takes precedence.
            if(getRoute() == null) {
                setTurnBearing(turnToPosition(getPos(), getHeading(), mGroundTarget.getPos(), getTurnRate()));
                updateTarget();
            }
        } else {
            searchForTargets();
        }
    }

    private void searchForTargets() {
        if(getStatus() != FCConstants.STATUS.DEFENDING && !mMissileFired) {
            // 10000 acts as "none found": targets at that distance or farther are never chosen.
            double targetDist = 10000;
            GroundObject potentialTarget = null;
            for (GroundObject target : mTargets) {
                // Null entries and destroyed targets (health 0 or less) are skipped.
                if(target != null && target.getHealth() > 0.0) {
                    if(target.getPos().dist(getPos()) < targetDist) {
                        targetDist = target.getPos().dist(getPos());
                        potentialTarget = target;
                    }
                }
            }
            if(targetDist != 10000) {
                mGroundTarget = potentialTarget;
            } else {
                mGroundTarget = null;
            }
        }
    }

    private void updateTarget() {
        if(mGroundTarget != null && mGroundTarget.getHealth() <= 0.0)
            mGroundTarget = null;
        if(mGroundTarget != null && !mMissileFired && getPos().dist(mGroundTarget.getPos()) < FIRE_DISTANCE) {
            AttackMissile missile = new AttackMissile(this, mGroundTarget);
            mMissiles.add(missile);
            mMissileFired = true;
            // The target is released after firing; mMissileFired stops searchForTargets from
            // picking another.
            mGroundTarget = null;
            // The offset truncates to -29..29 degrees, so the new heading is the reverse course
            // plus that offset: heading 90 with offset 10 asks for -80.
            int angle = (int)(Math.random() * 60 - 30);
            MapVector vec = new MapVector(1.0, 0.0);
            vec.setAngDeg(getHeading() - 180 + angle);
            setTurnToHeading(vec.getAngDeg(), false);
        }
    }

    /**
     * Dropping the target on the way from DEFENDING to IN_FLIGHT makes the next update search for
     * the nearest target again.
     */
    public void setStatus(int status) {
        if(status == FCConstants.STATUS.IN_FLIGHT && getStatus() == FCConstants.STATUS.DEFENDING) {
            mGroundTarget = null; //Force targetting mode.
        }

        super.setStatus(status);
    }

}
