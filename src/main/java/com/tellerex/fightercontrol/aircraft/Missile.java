/*
 * A guided-weapon flight model that starts with the launch aircraft's position, heading, speed and
 * altitude. It then accelerates toward MAX_SPEED while its engine runs and coasts down by the
 * retardation once the engine stops. Each update() checks the engine and battery timers against
 * wall-clock time, then runs the checkKill() hook that subclasses fill in. It then moves the
 * missile and keeps a 30-point trail that paint() draws as a fading line. isDead() reports a
 * missile slower than 150 and turns it off.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class Missile extends FlightModel {
    private static final String TAG = "Missile";

    // Distance to the target at which a hit counts as a kill.
    protected static final double KILL_RANGE = 2.0;

    /**
     * Used as the speed target, so a running engine keeps adding acceleration until the speed
     * reaches about this value.
     */
    private static final double MAX_SPEED = 2500; // More than max speed of aircraft, approx

    protected MapVector mStartPos; // Where the missile was launched
    protected MapVector mTargetPos; // Target position given at launch

    /**
     * Copies of recent positions, oldest first, capped at 30 entries by update().
     */
    private ArrayList<MapVector> mHistoryPath;
    protected Paint mMissilePaint;

    protected boolean mEngineOn; // On/off state
    protected boolean mLockedOnTarget;
    protected boolean mBatteryOn; // On/off state.

    /**
     * Burn and battery durations in milliseconds, counted from mStartTime; the constructor takes
     * them in seconds, so an engineTime of 4.5 becomes 4500.
     */
    protected long mEngineTime;
    protected long mBatteryTime;
    protected long mStartTime;

    public Missile(Aircraft launchAircraft, MapVector targetPos, double engineTime, double
            batteryTime) {
        super(0, 0, 0);

        // First all starts to look like the launch aircraft.
        setPos(launchAircraft.getPos().copy());
        setHeading(launchAircraft.getHeading());
        setSpeed(launchAircraft.getSpeed());
        setAcceleration(15.0);
        setNormalAcceleration(15.0);
        setRetardation(10.0);
        setNormalRetardation(10.0);
        setAltitude(launchAircraft.getAltitude());
        setClimbRate(2.0);
        setNormalClimbRate(2.0);

        // Start position is kept to log the distance flown when engine and battery stop.
        mTargetPos = targetPos;
        mStartPos = getPos().copy();
        setSpeedTarget(MAX_SPEED);
        setTurnRate(5.0);
        mEngineOn = true;
        mBatteryOn = true;
        mStartTime = System.currentTimeMillis();
        mEngineTime = (long) (engineTime * 1000);
        mBatteryTime = (long) (batteryTime * 1000);

        mHistoryPath = new ArrayList<MapVector>();
        mMissilePaint = new Paint();
        mMissilePaint.setAntiAlias(true);
        mMissilePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMissilePaint.setStrokeWidth(3);
        mMissilePaint.setColor(Color.YELLOW);
        mMissilePaint.setTextSize(20);
    }

    /**
     * checkState() runs before checkKill() so that a missile whose battery just expired can no
     * longer score in the same update.
     */
    public void update() {
        checkState();
        checkKill();
        updateSpeed();
        updateAltitude();
        move();
        mHistoryPath.add(getPos().copy());
        if (mHistoryPath.size() > 30) {
            mHistoryPath.remove(0);
        }
    }

    /**
     * Battery expiry also cuts the engine, so a battery time shorter than the engine time ends
     * powered flight early.
     */
    protected void checkState() {
        if (!mBatteryOn) {
            return;
        }
        if (mStartTime + mBatteryTime < System.currentTimeMillis()) {
            mBatteryOn = false;
            mEngineOn = false;
            Log.i(TAG, "Battery stop dist: " + mStartPos.dist(getPos()));
        }
        if (mEngineOn && mStartTime + mEngineTime < System.currentTimeMillis()) {
            mEngineOn = false;
            Log.i(TAG, "Engine stop dist: " + mStartPos.dist(getPos()));
        }
    }

    /**
     * The missile is dead when it is slower than 150.
     *
     * @return true if dead
     */
    public boolean isDead() {
        // Stopping both systems here means a missile declared dead no longer accelerates or passes
        // a battery-gated kill check.
        if (getSpeed() < 150) {
            mBatteryOn = false;
            mEngineOn = false;
            return true;
        }
        return false;
    }

    /**
     * Adds acceleration only while below the target, so with acceleration 15 a speed of 2490
     * becomes 2505 and then stays there. With the engine off, retardation is subtracted each call
     * while the speed is positive.
     */
    @Override
    protected void updateSpeed() {
        double speed;
        if (mEngineOn) {
            // Accelerate while below target speed
            if (getSpeed() < getSpeedTarget()) {
                speed = getSpeed() + getAcceleration();
            } else {
                speed = getSpeed();
            }
        } else {
            if (getSpeed() > 0) {
                speed = getSpeed() - getRetardation();
            } else {
                speed = getSpeed();
            }
        }
        setSpeed(speed);
    }

    /**
     * Each trail segment is drawn with an alpha taken from its index mapped from 0..30 onto
     * 0..255, so the newest end of the trail is the most opaque.
     */
    public void paint(Canvas canvas, MapVector o, float s, boolean showRadar) {
        if (mHistoryPath.size() > 0) {
            mMissilePaint.setColor(Color.YELLOW);
            MapVector p1 = mHistoryPath.get(0).copy();
            p1.multi(s);
            p1.add(o);
            for (int x = 1; x < mHistoryPath.size(); x++) {
                MapVector p2 = mHistoryPath.get(x).copy();
                p2.multi(s);
                p2.add(o);
                int alpha = (int) MapVector.map(x, 0, 30, 0,
                        255);
                mMissilePaint.setAlpha(alpha);
                canvas.drawLine(p2.xf(), p2.yf(), p1.xf(), p1.yf(), mMissilePaint);
                p1 = p2;
            }
        }
        MapVector p = getPos().copy();
        p.multi(s);
        p.add(o);
        mMissilePaint.setColor(Color.YELLOW);
        // Three translucent circles under a solid core give the marker a soft glow.
        mMissilePaint.setAlpha(100);
        canvas.drawCircle(p.xf(), p.yf(), 1.5f, mMissilePaint);
        canvas.drawCircle(p.xf(), p.yf(), 1.1f, mMissilePaint);
        canvas.drawCircle(p.xf(), p.yf(), 0.8f, mMissilePaint);
        mMissilePaint.setAlpha(255);
        canvas.drawCircle(p.xf(), p.yf(), 0.5f, mMissilePaint);
    }

    /**
     * Empty in the base class; Gun overrides it with the proximity test.
     */
    protected void checkKill() {

    }

    public boolean isBatteryOn() {
        return mBatteryOn;
    }

    /**
     * The base class reports no target aircraft.
     */
    public Aircraft getTargetAircraft() {
        return null;
    }

    public boolean isLockedOnTarget() {
        return mLockedOnTarget;
    }
}
