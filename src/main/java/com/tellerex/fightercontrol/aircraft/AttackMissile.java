/*
 * Missile fired by an AttackAircraft at a ground object. Each update steers toward the stored
 * target position, and within KILL_RANGE it hits the target once and shuts down.
 */
package com.tellerex.fightercontrol.aircraft;

import com.tellerex.fightercontrol.map.GroundObject;

public class AttackMissile extends Missile {
    private GroundObject mTarget;
    public AttackMissile(AttackAircraft ac, GroundObject target) {
        super(ac, target.getPos(), 5.0, 10.0);
        mTarget = target;
    }

    public void update() {
        super.update();
        setTurnBearing(turnToPosition(getPos(), getHeading(), mTargetPos, getTurnRate()));
        turn();
    }

    protected void checkKill() {
        super.checkKill();
        // Requiring the battery to be on, then turning it off, means the target is hit only once.
        if(mBatteryOn && mTargetPos != null && mTarget.getPos() != null) {
            if(mTarget.getPos().dist(getPos()) < KILL_RANGE) {
                mTarget.hit();
                setSpeed(0.0);
                mBatteryOn = false;
                mEngineOn = false;
            }
        }
    }
}
