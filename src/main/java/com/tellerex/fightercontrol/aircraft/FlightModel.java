/*
 * Kinematic state of one aircraft, advanced one tick at a time: turn, updateSpeed and
 * updateAltitude each step a current value toward its target by a per-tick rate, and move advances
 * the position by speed / 1000 along the heading. Each rate has a normal twin that its reset
 * method copies back, while resetSpeed and resetAltitude restore the targets from the normal speed
 * and altitude. Static helpers pick a turn direction toward a point, project an intercept point,
 * and convert speed and time into distance on the same scale as move.
 */
package com.tellerex.fightercontrol.aircraft;

import com.tellerex.fightercontrol.map.MapVector;

public class FlightModel {

    private static final String TAG = "FlightModel";

    /**
     * getPos hands out this object itself, so callers that scale or offset it must copy it first,
     * as FighterRadar's painters do.
     */
    private MapVector mPos;
    private double mSpeed;
    private double mSpeedTarget;
    private double mHeading; //degrees
    /**
     * Degrees still to turn; positive raises the heading, negative lowers it, and turn() works it
     * down to zero.
     */
    private double mTurnBearing; //degrees
    private double mAltitude;
    private double mAltitudeTarget;
    private double mClimbRate;
    private double mDescentRate;
    private double mTurnRate; //degrees
    private double mAcceleration;
    private double mRetardation;
    /**
     * The normal speed and altitude default to 0, so resetSpeed and resetAltitude aim at 0 until
     * setNormalSpeed and setNormalAltitude are called.
     */
    private double mNormalSpeed;
    private double mNormalAcceleration;
    private double mNormalRetardation;
    private double mNormalAltitude;
    private double mNormalClimbRate;
    private double mNormalDescentRate;
    private double mNormalTurnRate; //degrees


    /**
     * Speed, altitude and their targets start at 0, so the aircraft stays put until a speed target
     * is set and updateSpeed runs.
     */
    public FlightModel(double x, double y, double heading) {
        mPos = new MapVector(x, y);
        mHeading = heading;
        mAcceleration = 1.5;
        mNormalAcceleration = 1.5;
        mRetardation = 2.0;
        mNormalRetardation = 2.0;
        mClimbRate = 0.5;
        mNormalClimbRate = 0.5;
        mDescentRate = 0.5;
        mNormalDescentRate = 0.5;
        mTurnRate = 1.0;
        mNormalTurnRate = 1;
    }

    /**
     * Steps the heading by mTurnRate in the sign of mTurnBearing and subtracts the same amount,
     * then snaps any remainder below one step to 0. Example: bearing 2.5 at rate 1 turns 1 leaving
     * 1.5, then 1 more leaving 0.5, which is dropped.
     */
    protected void turn() {
        boolean turn = false;
        if (mTurnBearing > 0) {
            mHeading += mTurnRate;
            mTurnBearing -= mTurnRate;
            turn = true;
        } else if (mTurnBearing < 0) {
            mHeading -= mTurnRate;
            mTurnBearing += mTurnRate;
            turn = true;
        }
        if (mTurnBearing > -mTurnRate && mTurnBearing < mTurnRate) {
            mTurnBearing = 0;
        }
        // A single correction keeps the heading in [0, 360), which holds while one step is under
        // 360 and the heading was already in range.
        if (mHeading < 0) {
            mHeading += 360;
        }
        if (mHeading >= 360) {
            mHeading -= 360;
        }
        // Turning above speed 200 bleeds speed in proportion to how far mTurnRate exceeds 1; at
        // the default rate of 1, or below it, the loss is 0.
        if (turn && mSpeed > 200) {
            double maxTurnRate = MapVector.map(mSpeed, 0, 2000, 0, 6);
            double speedLoss = maxTurnRate * (mTurnRate - 1);
            if (speedLoss < 0) speedLoss = 0;
            mSpeed -= speedLoss;
        }
    }

    /**
     * Per-tick step of speed / 1000 map units, e.g. speed 500 moves 0.5; Y is negated as in
     * FighterRadar's scan vector, so both agree on direction.
     */
    protected void move() {
        MapVector vec = new MapVector(0, 1);
        double angRad = (mHeading * Math.PI) / 180.0;
        double length = mSpeed / 1000;
        vec.setAngRad(angRad);
        vec.setLength(length);
        vec.setY(vec.getY() * -1);
        mPos.add(vec);
    }

    protected void updateSpeed() {

        // Snaps to the target when it is less than one step away, so the speed lands on it rather
        // than overshooting. Example: speed 299, target 300, acceleration 1.5, retardation 2:
        // 300.5 > 300 and 297 < 300, so speed becomes exactly 300.
        if (mSpeed + mAcceleration > mSpeedTarget && mSpeed - mRetardation < mSpeedTarget) {
            mSpeed = mSpeedTarget;
        } else if (mSpeed < getSpeedTarget()) {
            mSpeed += mAcceleration;
        } else if (mSpeed > getSpeedTarget()) {
            mSpeed -= mRetardation;
        }
    }

    /**
     * Returns +1 to turn toward higher headings, -1 toward lower, or 0 when either point is null
     * or the bearing is within tolerance. The branches take the shorter way round: heading 90,
     * bearing 200 lies in (90, 270), giving +1; heading 270, bearing 10 is outside (90, 270), also
     * +1.
     */
    public static int turnToPosition(MapVector source, double sourceHeading, MapVector target, double turnToleranceDegrees) {
        if (source != null && target != null) {
            MapVector bearingVec = MapVector.sub(target, source);
            // Y is flipped back so the bearing uses the same angle convention as move's heading.
            bearingVec.setY(bearingVec.getY() * -1);
            double bearing = bearingVec.getAngDeg();
            if (bearing > sourceHeading + turnToleranceDegrees || bearing < sourceHeading - turnToleranceDegrees) {
                if (sourceHeading < 180.0) {
                    if (bearing > sourceHeading && bearing < sourceHeading + 180.0) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    if (bearing < sourceHeading && bearing > sourceHeading - 180.0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

            }
        }
        return 0;
    }

    /**
     * Aims at a point ahead of the target along its heading instead of at its position; the lead
     * grows with the separation through mapLength and is scaled by each aircraft's speed mapped
     * from 0..1000 onto 0..1. Returns a new vector, or null when either model is null.
     */
    public static MapVector getInterceptPosition(FlightModel flightModelInterceptor, FlightModel flightModelTarget) {
        if (flightModelInterceptor != null && flightModelTarget != null) {
            double distance = flightModelInterceptor.getPos().dist(flightModelTarget.getPos());
            double speedMultiplier = MapVector.map(flightModelTarget.getSpeed(), 0, 1000, 0, 1);
            double speedMultiplier2 = MapVector.map(flightModelInterceptor.getSpeed(), 0, 1000, 0, 1);
            MapVector pos = new MapVector(0, 1);
            pos.setAngDeg(flightModelTarget.getHeading());
            pos.setY(pos.getY() * -1);
            pos.mapLength(distance, 0, 100, 0, 30);
            pos.multi(speedMultiplier);
            pos.multi(speedMultiplier2);
            pos.add(flightModelTarget.getPos());
            return pos;
        } else {
            return null;
        }
    }

    /**
     * Matches move(): distanceOnTime(speed, n) equals the distance covered by n move calls, e.g.
     * speed 500 over 4 gives 2.
     */
    public static double distanceOnTime(double speed, double timeS) {
        return 0.001 * speed * timeS;
    }


    /**
     * Same snapping rule as updateSpeed, using the climb rate upward and the descent rate
     * downward.
     */
    protected void updateAltitude() {
        if (mAltitude + mClimbRate > mAltitudeTarget && mAltitude - mDescentRate < mAltitudeTarget) {
            mAltitude = mAltitudeTarget;
        } else if (mAltitude < mAltitudeTarget) {
            mAltitude += mClimbRate;
        } else if (mAltitude > mAltitudeTarget) {
            mAltitude -= mDescentRate;
        }
    }


    public double getAcceleration() {
        return mAcceleration;
    }

    public double getAltitude() {
        return mAltitude;
    }


    public double getAltitudeTarget() {
        return mAltitudeTarget;
    }


    public double getClimbRate() {
        return mClimbRate;
    }


    public double getDescentRate() {
        return mDescentRate;
    }

    public double getHeading() {
        return mHeading;
    }

    public double getNormalAcceleration() {
        return mNormalAcceleration;
    }


    public double getNormalAltitude() {
        return mNormalAltitude;
    }


    public double getNormalClimbRate() {
        return mNormalClimbRate;
    }


    public double getNormalDescentRate() {
        return mNormalDescentRate;
    }

    public double getNormalRetardation() {
        return mNormalRetardation;
    }


    public double getNormalSpeed() {
        return mNormalSpeed;
    }


    public double getNormalTurnRate() {
        return mNormalTurnRate;
    }


    public MapVector getPos() {
        return mPos;
    }


    public double getRetardation() {
        return mRetardation;
    }


    public double getSpeed() {
        return mSpeed;
    }


    public double getSpeedTarget() {
        return mSpeedTarget;
    }


    public double getTurnBearing() {
        return mTurnBearing;
    }


    public double getTurnRate() {
        return mTurnRate;
    }


    /**
     * Resets restore rates from their normal twins; resetAltitude and resetSpeed change only the
     * targets, and the current values then converge through updateAltitude and updateSpeed.
     */
    public void resetAcceleration() {
        mAcceleration = mNormalAcceleration;
    }


    public void resetAltitude() {
        mAltitudeTarget = mNormalAltitude;
    }


    public void resetClimbRate() {
        mClimbRate = mNormalClimbRate;
    }


    public void resetDescentRate() {
        mDescentRate = mNormalDescentRate;
    }


    public void resetRetardation() {
        mRetardation = mNormalRetardation;
    }


    public void resetSpeed() {
        mSpeedTarget = mNormalSpeed;
    }


    public void resetTurnRate() {
        mTurnRate = mNormalTurnRate;
    }

    public void setAcceleration(double acceleration) {
        mAcceleration = acceleration;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }


    public void setAltitudeTarget(double altitudeTarget) {
        mAltitudeTarget = altitudeTarget;
    }


    public void setClimbRate(double climbRate) {
        mClimbRate = climbRate;
    }


    public void setDescentRate(double descentRate) {
        mDescentRate = descentRate;
    }

    public void setHeading(double heading) {
        mHeading = heading;
    }

    public void setNormalAcceleration(double normalAcceleration) {
        mNormalAcceleration = normalAcceleration;
    }


    public void setNormalAltitude(double normalAltitude) {
        mNormalAltitude = normalAltitude;
    }


    public void setNormalClimbRate(double normalClimbRate) {
        mNormalClimbRate = normalClimbRate;
    }


    public void setNormalDescentRate(double normalDescentRate) {
        mNormalDescentRate = normalDescentRate;
    }


    public void setNormalRetardation(double normalRetardation) {
        mNormalRetardation = normalRetardation;
    }

    public void setNormalSpeed(double normalSpeed) {
        mNormalSpeed = normalSpeed;
    }


    public void setNormalTurnRate(double normalTurnRate) {
        mNormalTurnRate = normalTurnRate;
    }


    /**
     * Keeps the given vector rather than a copy, so later changes to it move the aircraft.
     */
    public void setPos(MapVector pos) {
        mPos = pos;
    }


    public void setRetardation(double retardation) {
        mRetardation = retardation;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }


    public void setSpeedTarget(double speedTarget) {
        mSpeedTarget = speedTarget;
    }


    /**
     * Does not change the heading directly; turn() consumes it one step per call.
     */
    public void setTurnBearing(double turnBearing) {
        mTurnBearing = turnBearing;
    }


    public void setTurnRate(double turnRate) {
        mTurnRate = turnRate;
    }


}
