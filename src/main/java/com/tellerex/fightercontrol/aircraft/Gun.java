/*
 * A short-lived gun round that flies straight from its fighter and kills its target only by coming
 * within KILL_RANGE of it. The constructor gives it a random speed of 1000 to 2000 and the
 * fighter's heading plus or minus one degree. Because the engine is off, each update() lets the
 * inherited updateSpeed() slow it by the retardation. Unlike the base Missile, update() never
 * calls checkState(), so the battery stays on until a hit.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

public class Gun extends Missile {
    private static final String TAG = "Gun";
    /**
     * After 3000 ms of accumulated FRAME_TIME the round is stopped by setting its speed to zero.
     */
    private static final long LIFETIME = 1000 * 3;

    private FighterAircraft mFighterAircraft;
    private Aircraft mTargetAircraft;
    private long mTimer;

    public Gun(FighterAircraft fighterAircraft, Aircraft targetAircraft, double engineTime,
            double batteryTime) {
        super(fighterAircraft, targetAircraft.getPos(), engineTime, batteryTime);
        mFighterAircraft = fighterAircraft;
        mTargetAircraft = targetAircraft;
        mTimer = 0;
        mEngineOn = false;
        setSpeed(1000 + Math.random() * 1000);
        setHeading(fighterAircraft.getHeading() + Math.random() * 2 - 1);
        mMissilePaint.setStrokeWidth(1);
    }

    @Override
    public void update() {
        updateSpeed();
        move();
        checkKill();
        mTimer += FCConstants.FRAME_TIME;
        // Stops after its lifetime
        if (mTimer > LIFETIME) {
            setSpeed(0);
        }
    }

    @Override
    protected void checkKill() {
        // Only a target whose status is above READY can be hit; the position null check comes
        // before dist() is called on it.
        if (mBatteryOn && mTargetAircraft != null && mTargetAircraft.getPos() != null
                && mTargetAircraft.getStatus() > FCConstants.STATUS.READY && mTargetAircraft
                .getPos().dist(getPos()) < KILL_RANGE) {
            mTargetAircraft.setStatus(FCConstants.STATUS.DEAD);

            // The kill is credited only while the shooter itself is still above READY.
            if (mFighterAircraft != null && mFighterAircraft.getStatus() > FCConstants.STATUS.READY) {
                mFighterAircraft.addMissileKill(mTargetAircraft);
            }

            // Stopping and switching off the battery makes later calls fail the first condition,
            // so the same round cannot kill twice.
            setSpeed(0);
            mBatteryOn = false;
            mEngineOn = false;
        }
    }

    @Override
    public void paint(Canvas canvas, MapVector o, float s, boolean showRadar) {
        MapVector p = getPos().copy();
        p.multi(s);
        p.add(o);
        canvas.drawCircle(p.xf(), p.yf(), 1.0f, mMissilePaint);
    }
}
