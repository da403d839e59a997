/*
 * Simulates an aircraft's forward-looking radar. checkTargets filters a shared aircraft list down
 * to those in flight that lie inside a wedge of mAzimuth degrees centred on the radar heading and
 * closer than mRange, measured from the owning FlightModel's position. insideRadar and
 * insideAzimuth apply the same test to any point. paintRadarScope draws the wedge and
 * paintRadarTargets draws the filtered targets, both turning map coordinates into screen
 * coordinates as position times zoom plus offset. The target list is refreshed only by
 * checkTargets, so call it each tick before painting; while powered off it leaves the list empty
 * and both painters draw nothing.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class FighterRadar {

    private static final String TAG = "FighterRadar";
    /**
     * Replaced with a new list on every checkTargets call and read by paintRadarTargets.
     */
    private ArrayList<Aircraft> mAircraftOnRadar;
    /**
     * Stored as given, not copied; the radar only reads it, apart from flagging detected aircraft
     * through setOnRadar.
     */
    private ArrayList<Aircraft> mAllAircraft;
    /**
     * When true, checkTargets marks each detected aircraft with setOnRadar(true); nothing here
     * sets the flag back to false.
     */
    private boolean mBlueRadar;
    private FlightModel mFlightModel;
    private Paint mPaint;
    private boolean mPowerOn;
    /**
     * Set by checkTargets or setRadarHeading and used by insideRadar and both drawing paths.
     */
    private double mRadarHeading;
    /**
     * Full width of the scan wedge; half of it is tested on each side of mRadarHeading.
     */
    private int mAzimuth; // degrees
    /**
     * In map units, the same units as FlightModel positions; a target must be strictly closer than
     * this.
     */
    private double mRange;
    private Paint mRadarscopePaint;
    private Paint mTargetsPaint;

    /**
     * flightModel may be null only to skip the heading copy below; the other methods dereference
     * it whenever they measure from it.
     */
    public FighterRadar(FlightModel flightModel, ArrayList<Aircraft> allAircraft, int azimuth, double range) {
        mFlightModel = flightModel;
        mAllAircraft = allAircraft;
        mAircraftOnRadar = new ArrayList<>();
        if (mFlightModel != null) {
            mRadarHeading = mFlightModel.getHeading();
        }
        mAzimuth = azimuth;
        mRange = range;
        mPowerOn = true;

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(40);

        mRadarscopePaint = new Paint();
        mRadarscopePaint.setColor(Color.WHITE);
        // setAlpha must come after setColor, because setColor replaces the alpha channel as well.
        mRadarscopePaint.setAlpha(30);
        mRadarscopePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mRadarscopePaint.setStrokeWidth(4);
        mRadarscopePaint.setAntiAlias(true);

        mTargetsPaint = new Paint();
        mTargetsPaint.setColor(Color.RED);
        mTargetsPaint.setAlpha(150);
        mTargetsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTargetsPaint.setStrokeWidth(4);
        mTargetsPaint.setAntiAlias(true);
    }

    public void setBlueRadar(boolean blueRadar) {
        mBlueRadar = blueRadar;
        // Color.WHITE carries full alpha, so this also drops the 150 alpha set in the constructor
        // and targets draw opaque from then on.
        mTargetsPaint.setColor(Color.WHITE);
    }

    /**
     * Stores the heading for insideRadar and painting, then builds a fresh list, so aircraft that
     * left the wedge vanish on this call.
     */
    public void checkTargets(double radarHeading) {
        mRadarHeading = radarHeading;
        mAircraftOnRadar = new ArrayList<>();
        if (mPowerOn && mAllAircraft != null) {
            for (Aircraft actAircraft : mAllAircraft) {
                if (actAircraft.getStatus() >= FCConstants.STATUS.IN_FLIGHT) {
                    // Unit vector along the radar heading, with Y negated the same way
                    // FlightModel.move negates its step, so scan direction matches flight
                    // direction.
                    MapVector radarScan = new MapVector(0, 1);
                    radarScan.setAngDeg(mRadarHeading);
                    radarScan.setY(radarScan.getY() * -1);
                    MapVector aircraftVec = MapVector.sub(actAircraft.getPos(), mFlightModel.getPos());
                    double angle = MapVector.angleBetween(radarScan, aircraftVec); // rad
                    double distance = mFlightModel.getPos().dist(actAircraft.getPos());
                    // Half the azimuth in radians, e.g. azimuth 60 gives 30 degrees, about 0.5236
                    // rad; both bounds are strict, so a target exactly on an edge or at exactly
                    // mRange is not detected.
                    if (angle < ((mAzimuth / 2d) * Math.PI) / 180 && distance < mRange) {
                        mAircraftOnRadar.add(actAircraft);
                        if (mBlueRadar) actAircraft.setOnRadar(true);
                    }
                }
            }
        }
    }

    /**
     * Same wedge test as checkTargets for an arbitrary point, using the heading from the last
     * checkTargets or setRadarHeading call.
     */
    public boolean insideRadar(MapVector pos, double range) {
        MapVector radarScan = new MapVector(0, 1);
        radarScan.setAngDeg(mRadarHeading);
        radarScan.setY(radarScan.getY() * -1);
        MapVector aircraftVec = MapVector.sub(pos, mFlightModel.getPos());
        double angle = MapVector.angleBetween(radarScan, aircraftVec); // rad
        double distance = mFlightModel.getPos().dist(pos);
        // a range of 0 means the radar's own range
        if (range == 0) range = mRange;
        return angle < ((mAzimuth / 2d) * Math.PI) / 180 && distance < range;
    }

    /**
     * Angle test only, with no range limit: pos1 is the observer, pos2 the point tested, and
     * azimuth the full wedge width in degrees.
     */
    public static boolean insideAzimuth(MapVector pos1, MapVector pos2, double radarHeading, double azimuth) {
        MapVector radarScan = new MapVector(0, 1);
        radarScan.setAngDeg(radarHeading);
        radarScan.setY(radarScan.getY() * -1);
        MapVector aircraftVec = MapVector.sub(pos2, pos1);
        double angle = MapVector.angleBetween(radarScan, aircraftVec); // rad
        return angle < ((azimuth / 2d) * Math.PI) / 180;
    }

    public void paintRadarScope(Canvas canvas, MapVector offset, float zoom, boolean selected, boolean noRadio) {
        if (!mPowerOn) return;
        MapVector pos = mFlightModel.getPos().copy();
        pos.multi(zoom);
        pos.add(offset);
        // Colour is set before alpha on every frame because setColor resets alpha; noRadio dims
        // the wedge from alpha 30 to 10.
        if (selected) {
            mRadarscopePaint.setColor(Color.RED);
        } else {
            mRadarscopePaint.setColor(Color.WHITE);
        }
        if (!noRadio) {
            mRadarscopePaint.setAlpha(30);
        } else {
            mRadarscopePaint.setAlpha(10);
        }
        // Canvas angles run clockwise from the positive X axis, so the heading is shifted by -90
        // and then by half the azimuth to centre the wedge. Example: heading 0, azimuth 60 gives
        // start -120 and sweep 60, spanning -120 to -60 around -90, straight up on the canvas;
        // useCenter true closes it into a pie slice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            float scaledRadarRange = (float) mRange * zoom;
            canvas.drawArc((float) pos.getX() - scaledRadarRange, (float) pos.getY() - scaledRadarRange, (float) pos.getX() + scaledRadarRange, (float) pos.getY() + scaledRadarRange, (float)(mRadarHeading - 90 - ((mAzimuth) / 2.0)), (float)mAzimuth, true, mRadarscopePaint);
        } else {
            // Fallback outline built from lines: two edges from the aircraft out to range, then
            // the arc as chords.
            MapVector radarScan = new MapVector(0, 1);
            radarScan.setAngDeg(mRadarHeading);
            radarScan.setY(radarScan.getY() * -1);
            MapVector previous = radarScan.copy();
            previous.setLength(mRange);
            previous.rotateDeg(-1 * (mAzimuth / 2));
            previous.add(mFlightModel.getPos());
            previous.multi(zoom);
            previous.add(offset);
            canvas.drawLine((float)pos.getX(), (float)pos.getY(), (float)previous.getX(), (float)previous.getY(), mRadarscopePaint);
            MapVector otherEdge = radarScan.copy();
            otherEdge.setLength(mRange);
            otherEdge.rotateDeg(mAzimuth / 2);
            otherEdge.add(mFlightModel.getPos());
            otherEdge.multi(zoom);
            otherEdge.add(offset);
            canvas.drawLine((float)pos.getX(), (float)pos.getY(), (float)otherEdge.getX(), (float)otherEdge.getY(), mRadarscopePaint);

            // approximate the arc with short line segments
            for (double i = 1; i <= mAzimuth; i += 0.5) {
                // Each pass joins the previous point to the next one; since i starts at 1 the
                // first chord spans a full degree and later ones 0.5. For azimuth 60 the offsets
                // run from -29 to +30 degrees, 119 chords in all.
                MapVector actualVec = previous;
                previous = radarScan.copy();
                previous.setLength(mRange);
                previous.rotateDeg(-1 * (mAzimuth / 2.0) + i);
                previous.add(mFlightModel.getPos());
                previous.multi(zoom);
                previous.add(offset);
                canvas.drawLine((float)previous.getX(), (float)previous.getY(), (float)actualVec.getX(), (float)actualVec.getY(), mRadarscopePaint);
            }
        }
    }

    /**
     * Draws the list from the last checkTargets call: a fixed 3-pixel dot per target and a heading
     * tick 10 map units long, built in map space so its length follows zoom.
     */
    public void paintRadarTargets(Canvas canvas, MapVector offset, float zoom) {
        if (!mPowerOn) return;
        for (Aircraft aircraft : mAircraftOnRadar) {
            MapVector pos = aircraft.getPos().copy();
            pos.multi(zoom);
            pos.add(offset);
            canvas.drawCircle((float) pos.getX(), (float) pos.getY(), 3, mTargetsPaint);
            MapVector bearingPoint = new MapVector(0, 1);
            bearingPoint.setAngDeg(aircraft.getHeading());
            bearingPoint.setY(bearingPoint.getY() * -1);
            bearingPoint.setLength(10);
            bearingPoint.add(aircraft.getPos());
            bearingPoint.multi(zoom);
            bearingPoint.add(offset);
            canvas.drawLine((float)pos.getX(), (float)pos.getY(), (float)bearingPoint.getX(), (float)bearingPoint.getY(), mTargetsPaint);
        }
    }

    public double getRange() {
        return mRange;
    }

    public boolean isPowerOn() {
        return mPowerOn;
    }

    /**
     * Gates scanning and drawing only; the current target list stays until checkTargets runs
     * again.
     */
    public void setPowerOn(boolean radarScopeOn) {
        mPowerOn = radarScopeOn;
    }

    public void setRadarHeading(double radarHeading) {
        mRadarHeading = radarHeading;
    }
}
