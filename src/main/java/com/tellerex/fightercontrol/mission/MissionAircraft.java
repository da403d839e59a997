/*
 * Holds one aircraft's mission settings: type, status, speed, altitude, callsign, route and map
 * position, all kept as plain fields behind getters and setters. The full constructor records
 * speed and altitude only for statuses at or above IN_FLIGHT, and leaves route and position unset.
 */
package com.tellerex.fightercontrol.mission;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.Route;
import com.tellerex.fightercontrol.map.MapVector;

public class MissionAircraft {
    private static final String TAG = "MissionAircraft";

    private int mType;
    private Callsign mCallsign;
    private Route mRoute;
    private int mStatus;
    private double mAltitude;
    private double mSpeed;

    /**
     * Null until setPos is called, because no constructor assigns it.
     */
    private MapVector mPos;

    /**
     * Leaves every field at its Java default: 0 for the ints, 0.0 for the doubles, null for the
     * references.
     */
    public MissionAircraft() {

    }

    public MissionAircraft(int type, int status, double speed, double altitude, Callsign callsign) {
        mType = type;
        mStatus = status;
        // A status numerically below IN_FLIGHT discards the given speed and altitude, so both stay
        // 0.0 until the setters change them.
        if (mStatus >= FCConstants.STATUS.IN_FLIGHT) {
            mSpeed = speed;
            mAltitude = altitude;
        }
        mCallsign = callsign;

        mRoute = null;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public Callsign getCallsign() {
        return mCallsign;
    }

    public MapVector getPos() {
        return mPos;
    }

    public Route getRoute() {
        return mRoute;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getType() {
        return mType;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    public void setCallsign(Callsign callsign) {
        mCallsign = callsign;
    }

    public void setPos(MapVector pos) {
        mPos = pos;
    }

    public void setRoute(Route route) {
        mRoute = route;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setType(int type) {
        mType = type;
    }
}
