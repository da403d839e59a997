/*
 * Abstract base for every aircraft in the game, layered on FlightModel's motion. Each call to
 * update() refreshes the radar track, steers along any route, runs the subclass turn hook, applies
 * turn, speed and altitude changes, moves, and records a history point. A coarser AI step also
 * runs from update() but on a wall-clock interval. Radar contact is a one-update flag: the radar
 * sets it with showOnRadar and updateTrack consumes and clears it. initAircraft must run before
 * painting because it builds the shared history paint and sets the radar range used by the AI
 * thresholds.
 */
package com.tellerex.fightercontrol.aircraft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.MapVector;
import com.tellerex.fightercontrol.map.Radar;

import java.util.ArrayList;

public abstract class Aircraft extends FlightModel{
    private static final String TAG = "Aircraft";
    /**
     * Milliseconds between AI decisions, measured against System.currentTimeMillis rather than
     * update count.
     */
    private static final long AI_UPDATE_TIME = 5000;

    protected Callsign mCallsign;
    protected long mPlayTime;
    private long mStartTime;
    protected int mIdentity;
    protected int mMissileStorage;
    protected int mType;
    private int mStatus;
    /**
     * mOnRadar holds for one update only: showOnRadar or setOnRadar sets it and updateTrack reads
     * then clears it.
     */
    private boolean mOnRadar, mScore, mInsideIsland, mEngaged;
    private Track mTrack;

    /**
     * One point is appended per update; this class never removes any.
     */
    private ArrayList<MapVector> mHistoryPath;

    protected GroundObject mGroundTarget;

    private long mAITime;
    /**
     * Stays 500 until initAircraft replaces it; updateAI uses multiples of it as distance
     * thresholds.
     */
    private static float sRadarRange = 500;

    private Route mRoute;
    private MissionLine mMissionLine;

    /**
     * Lies in [0.1, 1.1); defendMissile evades when a uniform draw in [0, 2) falls below it, so
     * 0.6 gives a 30% chance per warning.
     */
    private double mDefendReaction;

    private static Paint sHistoryPathPaint;

    /**
     * Must be called before paintHistoryPath, since sHistoryPathPaint stays null until setColor
     * runs.
     */
    public static void initAircraft(Context context, float radarRange) {
        sRadarRange = radarRange;
        setColor(context);
    }
    public static void setColor(Context context) {
        sHistoryPathPaint = new Paint();
        sHistoryPathPaint.setAntiAlias(true);
        sHistoryPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sHistoryPathPaint.setColor(context.getResources().getColor(R.color.history_path));
    }
    public Aircraft(double x, double y, double heading){
        super(x, y, heading);
        mPlayTime = 0;
        mMissileStorage = 0;
        // Assigned directly rather than through setStatus, because setStatus(READY) would move the
        // aircraft to the airbase and discard the given position.
        mStatus = FCConstants.STATUS.READY;
        setTurnBearing(0.0);
        // randomize runs inside this constructor, before the subclass constructor body, so
        // overrides cannot rely on fields that body sets.
        randomize();
        mTrack = null;
        mScore = false;
        mOnRadar = false;
        mInsideIsland = false;
        mEngaged = false;
        mHistoryPath = new ArrayList<MapVector>();
        mStartTime = System.currentTimeMillis();
        mAITime = System.currentTimeMillis();

        mDefendReaction = Math.random() + 0.1;

        mRoute = null;
        mMissionLine = null;
    }

    protected abstract void randomize();

    public void takeOff(){}

    public void RTB(){}

    public void engageAircraft(Aircraft ac){}

    /**
     * Sets the length of the position vector to the radar horizon distance for the current
     * altitude.
     */
    public void moveToMaxRange(Radar radar) {
        double maxRadarDist = radar.getRadarHorizon(getAltitude());
        getPos().setLength(maxRadarDist);
    }

    public void update() {
        updateTrack();

        if(mRoute != null) {
            setTurnBearing(turnToPosition(getPos(), getHeading(), mRoute.getWayPoint(this), getTurnRate()));
            // Once the route has no waypoint left it is dropped, so later updates steer only
            // through generateTurn and the AI.
            if(mRoute.getWayPoint(this) == null)
                mRoute = null;
        }

        // Empty hook here; it runs after route steering, so an override can replace the bearing
        // the route set.
        generateTurn();

        turn();
        updateSpeed();
        updateAltitude();

        move();

        mHistoryPath.add(new MapVector(getPos()));

        // Runs the AI at most once per AI_UPDATE_TIME, however often update is called.
        if(mAITime + AI_UPDATE_TIME < System.currentTimeMillis()) {
            mAITime = System.currentTimeMillis();
            updateAI();
        }
    }

    /**
     * A track is created on the first update that sees a radar hit, reinforced on each further
     * hit, and dropped once its quality falls below 1.
     */
    protected void updateTrack() {
        if(mTrack != null) {
            if(mOnRadar) {
                mTrack.radarHit();
            }
            mTrack.update();
            if(mTrack.getQuality() < 1) {
                mTrack = null;
            }
        } else {
            if(mOnRadar) {
                mTrack = new Track(this);
            }
        }
        // Cleared so the aircraft counts as seen in the next update only if the radar reports it
        // again.
        mOnRadar = false;
    }

    /**
     * Below the speed target speed rises 1.5 per call, or 2 while under 150, so 100 toward 400
     * becomes 102; above it speed falls 2. Altitude climbs 0.5 per call and descends 0.5, or only
     * 0.1 when slow (below 250) and low (below 25).
     */
    protected void speedAndAltitude() {
        double newSpeed = getSpeed();
        if(newSpeed < getSpeedTarget())
            newSpeed += 1.5;
        if(newSpeed < getSpeedTarget() && getSpeed() < 150)
            newSpeed += 0.5;
        if (newSpeed > getSpeedTarget())
            newSpeed -= 2;
        setSpeed(newSpeed);

        double altitude = getAltitude();
        if(altitude < getAltitudeTarget())
            altitude += 0.5;
        if(newSpeed < 250 && altitude < 25) {
            if(altitude > getAltitudeTarget())
                altitude -= 0.1;
        } else {
            if(altitude > getAltitudeTarget())
                altitude -= 0.5;
        }
        double nextFrameAltitude = altitude + 0.5;
        if(nextFrameAltitude > getAltitudeTarget() && nextFrameAltitude < getAltitudeTarget())
            altitude = getAltitude();
        setAltitude(altitude);
    }

    /**
     * At the default range of 500, an SU27 beyond 400 turns back, and an SU24 beyond 1000 is set
     * to TURN_AROUND, which parks it at the airbase.
     */
    protected void updateAI() {
        if(mType == FCConstants.TRACK.SU27 && getPos().getLength() > sRadarRange * 0.8) {
            turnTowardsTarget();
        }
        if(mType == FCConstants.TRACK.SU24 && getPos().getLength() > sRadarRange * 2) {
            setStatus(FCConstants.STATUS.TURN_AROUND);
        }
    }

    /**
     * Reverses the bearing of the position vector (with y negated) by 180 degrees, wraps it to [0,
     * 360), then turns by the shorter way.
     */
    private void turnTowardsTarget() {
        MapVector vector = new MapVector(getPos().x,-getPos().y);
        double heading = vector.getAngDeg() + 180.0;
        if(heading >= 360.0)
            heading -= 360.0;
        setTurnBearing(heading - getHeading());
        double diff = heading - getHeading();
        // Wraps into (-180, 180]: a wanted heading of 350 from a current heading of 10 gives 340,
        // which becomes -20.
        if(diff > 180) {
            diff -= 360.0;
        }
        if(diff < -180) {
            diff += 360;
        }
        setTurnBearing(diff);
    }

    protected void generateTurn() { }

    public void paint(Canvas canvas, MapVector base, float scale) {
    }

    /**
     * Draws each recorded point as a radius-2 circle: map coordinates are multiplied by scale,
     * then offset by base.
     */
    public void paintHistoryPath(Canvas canvas, MapVector base, float scale) {
        for(int i = 0; i < mHistoryPath.size(); i++) {
            float xf = mHistoryPath.get(i).xf() * scale + base.xf();
            float yf = mHistoryPath.get(i).yf() * scale  + base.yf();
            canvas.drawCircle(xf, yf, 2, sHistoryPathPaint);
        }
    }

    public void missileWarning(double bearing) {
        defendMissile(bearing);
    }

    public boolean isOnRadar(){
        return mOnRadar;
    }

    public void showOnRadar(){
        mOnRadar = true;
    }

    public void spiked(Aircraft spikingAC){}

    /**
     * Wraps the difference into [-180, 180] so the turn takes the shorter side: a target of 10
     * from 350 gives -340, which becomes +20.
     */
    public void setTurnToHeading(double heading, boolean urgent) {
        double diff = heading - getHeading();
        if(diff < -180) {
            diff += 360.0;
        }
        if(diff > 180) {
            diff -= 360.0;
        }
        setTurnBearing(diff);
    }

    /**
     * DEAD is terminal, because any later change is ignored.
     */
    public void setStatus(int status) {
        if(mStatus == FCConstants.STATUS.DEAD)
            return;

        // TURN_AROUND and READY both park the aircraft at the airbase with zero speed and altitude
        // on the runway heading, and drop its mission line.
        if(status == FCConstants.STATUS.TURN_AROUND || status == FCConstants.STATUS.READY) {
            setSpeed(0);
            setAltitude(0);
            setHeading(FCConstants.AIRBASE.RUNWAY_HEADING);
            setPos(FCConstants.AIRBASE.POS.copy());
            mMissionLine = null;
        }

        // Entering flight restores the normal speed, altitude and turn rate held by FlightModel.
        if(status == FCConstants.STATUS.IN_FLIGHT) {
            resetSpeed();
            resetAltitude();
            resetTurnRate();
        }

        mStatus = status;
    }

    /**
     * Warnings arriving while already defending are ignored. On a successful evasion roll the
     * aircraft takes the defend route, speeds up to 700 and turns at rate 5.
     */
    public void defendMissile(double missileBearing){
        if(getStatus() != FCConstants.STATUS.DEFENDING) {
            double evasive = Math.random() * 2;
            if(evasive < mDefendReaction) {
                setRoute(Route.getDefendRoute(this, missileBearing));
                setSpeedTarget(700);
                setTurnRate(5);
                setStatus(FCConstants.STATUS.DEFENDING);
            } else {
                Log.i(TAG, "defendMissile, skipping!: " + evasive + " < " + mDefendReaction);
            }
        }
    }

    /**
     * Same route steering as in update, but the route is kept even when it has no waypoint left.
     */
    protected void updateDefending() {
        if(mRoute != null)
            setTurnBearing(turnToPosition(getPos(), getHeading(), mRoute.getWayPoint(this), getTurnRate()));
    }

    public Callsign getCallsign(){
        return mCallsign;
    }

    public GroundObject getGroundTarget() {
        return mGroundTarget;
    }

    public ArrayList<MapVector> getHistoryPath() {
        return mHistoryPath;
    }

    public String getHeadingString(){
        return String.valueOf((int)getHeading());
    }

    public int getIdentity(){
        return mIdentity;
    }

    /**
     * Default with no missile position; subclasses may override, like getRadioMessage and
     * getTargetAircraft.
     */
    public MapVector getMissilePos() {
        return null;
    }

    public int getMissileStorage(){
        return mMissileStorage;
    }

    public MissionLine getMissionLine() {
        return mMissionLine;
    }

    public long getPlayTime(){
        return mPlayTime;
    }

    public String getRadioMessage(){
        return null;
    }

    public Route getRoute() {
        return mRoute;
    }

    public String getSpeedString(){
        return String.valueOf((int)getSpeed());
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Aircraft getTargetAircraft(){
        Log.i(TAG, "getTargetAircraft: null");
        return null;
    }

    public int getStatus(){
        return mStatus;
    }

    public Track getTrack() {
        return mTrack;
    }

    public String getAltitudeString(){
        return String.valueOf((int)getAltitude());
    }

    public int getType(){
        return mType;
    }

    public boolean isEngaged() {
        return mEngaged;
    }

    public boolean isInsideIsland() {
        return mInsideIsland;
    }

    public boolean isScore() {
        return mScore;
    }

    public void setCallsign(Callsign callsign) {
        mCallsign = callsign;
    }

    public void setEngaged(boolean engaged) {
        mEngaged = engaged;
    }

    public void setIdentity(int id){
        mIdentity = id;
    }

    public void setInsideIsland(boolean insideIsland) {
        mInsideIsland = insideIsland;
    }

    public void setMissileStorage(int missileStorage){
        mMissileStorage = missileStorage;
    }

    public void setMissionLine(MissionLine line) {
        mMissionLine = line;
    }

    public void setOnRadar(boolean onRadar) {
        mOnRadar = onRadar;
    }

    public void setPlayTime(long playTime){
        mPlayTime = playTime;
    }

    public void setRoute(Route route) {
        mRoute = route;
    }

    public void setScore(boolean score) {
        mScore = score;
    }

    public void setTargetAircraft(Aircraft target){}

    public void setTrack(Track track) {
        mTrack = track;
    }

    public void setType(int type){
        mType = type;
    }
}
