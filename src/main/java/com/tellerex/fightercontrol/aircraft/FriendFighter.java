package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.util.Log;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

/**
 * Player fighter that starts at the airbase. Status checks compare values by order: at or below
 * READY means on the ground, and IN_FLIGHT or above means airborne. The numeric order of the
 * STATUS constants must therefore be kept.
 */
public class FriendFighter extends FighterAircraft {
    private static final String TAG = "FriendFighter";

    // Maximum play time for player fighter fuel. Equals 3 minutes.
    public static final long DEFAULT_PLAY_TIME = 1000 * 60 * 3;
    // Warning/event 1 time before bingo/winchester happens
    public static final long PLAY_TIME_WARNING_ONE = 1000 * 30;
    // Warning/event 2 time before bingo/winchester happens
    public static final long PLAY_TIME_WARNING_TWO = 1000 * 15;

    /**
     * Wall-clock time a radio message stays readable before update clears it.
     */
    private final long RADIO_MESSAGE_TIME = 1000 * 5;

    /**
     * Fixed amount of play time drained per update, independent of real elapsed time. The 3-minute
     * allowance lasts 180000 / 50 = 3600 airborne updates.
     */
    private final long PLAY_TIME_ONE_FRAME = 50;
    /**
     * Guns calls are spaced by frame time, not wall time: more than 5000 / 50 = 100 airborne
     * updates.
     */
    private final long GUNS_CALL_TIME_LIMIT = 1000 * 5;

    private RadioVoice mRadioVoice;
    private RadioVoice.Pilot mPilot;

    private String mRadioMessage; // Message call

    private long mRadioMessageTimer; // Timer for message call
    private long mGunsCallTimer; // Timer for guns kill call
    private long mCallCheckInCountDown; // Countdown until the check-in call, -1 when none is pending

    public FriendFighter(ArrayList<Aircraft> aircrafts, ArrayList<Missile> friendMissileList) {
        super(FCConstants.AIRBASE.POS.x, FCConstants.AIRBASE.POS.y,
                FCConstants.AIRBASE.RUNWAY_HEADING,
                aircrafts,
                friendMissileList,
                FighterMissile.AMRAAM);
        mCallCheckInCountDown = -1;
        // This runs the overridden setStatus. The radar from the superclass must already exist,
        // and mRadioVoice is still null here, so no radio call is made.
        setStatus(FCConstants.STATUS.READY);
        getFighterRadar().setPowerOn(false);
        getFighterRadar().setBlueRadar(true);
        setScore(true);
        setFighterValues();
        mRadioMessage = null;
        mRadioMessageTimer = 0;
        mPlayTime = FriendFighter.DEFAULT_PLAY_TIME;
        mGunsCallTimer = 0;
        mEngageProbability = 1;
    }

    private void setFighterValues() {
        setType(FCConstants.TRACK.JAS39);
        setIdentity(FCConstants.TRACK.FRIEND_FIGHTER);
        Track track = new Track(this);
        track.setId(FCConstants.TRACK.FRIEND_FIGHTER);
        setTrack(track);
        setSpeed(0);
        setNormalSpeed(550.0);
        setAltitude(0);
        setNormalAltitude(200.0);
    }

    @Override
    public void update() {
        // Call must first be taken care of.
        updateTrack();

        // Radio message text time update.
        if (mRadioMessage != null && mRadioMessageTimer < System.currentTimeMillis()) {
            mRadioMessage = null;
        }

        // Rearming status
        if (getStatus() == FCConstants.STATUS.TURN_AROUND) {
            // Rearming adds 500 per update while turning around. Starting from 0, a full 180000
            // takes 360 updates.
            mPlayTime = mPlayTime + 500;
            if (mPlayTime >= DEFAULT_PLAY_TIME) {
                setMissileStorage(DEFAULT_MISSILE_STORAGE);
                setStatus(FCConstants.STATUS.READY);
                // Clamps the overshoot, since 500-sized steps can pass the limit.
                setPlayTime(DEFAULT_PLAY_TIME);
            }
        }

        // Nothing more to do while on the ground.
        if (getStatus() <= FCConstants.STATUS.READY) {
            // Ground statuses skip fuel drain, steering, movement, the guns timer and the check-in
            // countdown.
            return;
        }

        // Bingo/winchester actions.
        if (getStatus() >= FCConstants.STATUS.IN_FLIGHT) {
            updatePlayTime(PLAY_TIME_ONE_FRAME);
            // Out of play time: the fighter is lost.
            if (mPlayTime <= 0) {
                setStatus(FCConstants.STATUS.DEAD);
                Log.i(TAG, "update: DEAD");
                return;
            }
            if (mRadioVoice != null) {
                // First warning: bingo fuel.
                if (!mPlayTimeWarning1 && mPlayTime < PLAY_TIME_WARNING_ONE) {
                    mRadioMessage = mRadioVoice.bingoFuel(mCallsign, mPilot, this);
                    mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
                    mPlayTimeWarning1 = true;
                    // Second warning: request RTB.
                } else if (!mPlayTimeWarning2 && mPlayTime < PLAY_TIME_WARNING_TWO) {
                    mRadioMessage = mRadioVoice.requestRTB(mCallsign, mPilot, this);
                    mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
                    mPlayTimeWarning2 = true;
                }
            }
        }
        // Friend fighter is always on radar.
        setOnRadar(true);
        // Scope action
        updateSpikeList();

        // Steer towards the target if friend fighter has one
        if (getTargetAircraft() != null) {
            // Target destroyed
            if (getTargetAircraft().getStatus() == FCConstants.STATUS.DEAD) {
                setTargetAircraft(null);
            } else {
                // Renew turn bearing according to the position and heading of target.
                setTurnBearing(turnToPosition(getPos(), getHeading(),
                        getInterceptPosition(this, getTargetAircraft()), getTurnRate()));
                // If target has no track, disengage.
                if (getTargetAircraft().getTrack() == null) {
                    // Only the radio call depends on the voice; disengage runs either way.
                    if (mRadioVoice != null) {
                        mRadioMessage = mRadioVoice.targetLost(mCallsign, mPilot, this);
                        mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
                    }
                    disengage();
                }
            }
        } else {
            // If not engaged and has route, set turn target to be next waypoint.
            if (getRoute() != null) {
                // The waypoint is used only when there is no target; a target always takes
                // precedence.
                setTurnBearing(turnToPosition(getPos(), getHeading(), getRoute().getWayPoint(this),
                        getTurnRate()));
            }
        }

        // Scope only in the forward direction
        if (getFighterRadar() != null) {
            getFighterRadar().checkTargets(getHeading());
        }

        // All routines for different status.
        actionOnStatus();

        // Updates on speed and altitude according to current status.
        updateSpeed();
        updateAltitude();

        // No turning while taking off.
        if (getStatus() != FCConstants.STATUS.TAKE_OFF) {
            // Heading stays on the runway heading until the status leaves TAKE_OFF.
            turn();
        }

        // Move the fighter one step.
        move();

        // Timer update for guns call
        mGunsCallTimer += PLAY_TIME_ONE_FRAME;

        // Is call wanted?
        if (mCallCheckInCountDown > 0) {
            // Count down before calling in.
            mCallCheckInCountDown = mCallCheckInCountDown - PLAY_TIME_ONE_FRAME;
            // Set to -1 so the check-in fires once. The call is made only when the countdown
            // reaches zero while airborne.
            if (mCallCheckInCountDown <= 0) {
                mCallCheckInCountDown = -1;
                if (mRadioVoice != null) {
                    mRadioMessage = mRadioVoice.checkingIn(mCallsign, mPilot, this);
                    mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;

                }
            }
        }
    }

    /**
     * Special spoken/text information when heading is set.
     * <p/>
     * Also the fighter is set back to normal flight.
     *
     * @param newHeading Turn bearing
     * @param urgent     Call urgent if true
     */
    @Override
    public void setTurnToHeading(double newHeading, boolean urgent) {
        super.setTurnToHeading(newHeading, urgent);
        // Drops the target and returns to normal speed, altitude and turn rate.
        if (getTargetAircraft() != null) {
            setTargetAircraft(null);
            resetSpeed();
            resetAltitude();
            resetTurnRate();
        }
        if (mRadioVoice != null) {
            // The spoken heading is truncated, so 110.9 is called as 110.
            mRadioMessage = mRadioVoice.turnToHeading(mCallsign, (int) newHeading, urgent, mPilot,
                    this);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
        // Back to normal flight
        setStatus(FCConstants.STATUS.IN_FLIGHT);
        // Clearing the route stops update from steering back to waypoints and overriding the new
        // bearing.
        setRoute(null);
        setMissionLine(null);
        if (urgent) {
            // An urgent turn costs 1.5 seconds of play time.
            updatePlayTime(1500);
        }
    }

    /**
     * Takes off from the airbase and turns to heading 110.
     */
    @Override
    public void takeOff() {
        // Speed starts at 70 and accelerates toward 150. Turning in update stays blocked until the
        // status leaves TAKE_OFF.
        setStatus(FCConstants.STATUS.TAKE_OFF);
        setSpeed(70.0);
        setSpeedTarget(150.0);
        setAltitude(0);
        setPos(FCConstants.AIRBASE.POS.copy());
        setHeading(FCConstants.AIRBASE.RUNWAY_HEADING);
        setRoute(Route.getTakeOffRouteWithTurn(110.0));
        setMissionLine(null);
    }

    @Override
    public void RTB() {
        // The target is dropped even when the fighter is not airborne and the rest is skipped.
        setTargetAircraft(null);
        if (getStatus() >= FCConstants.STATUS.IN_FLIGHT) {
            setStatus(FCConstants.STATUS.RTB);
            setAltitudeTarget(90);
            resetSpeed();
            resetTurnRate();
            setRoute(Route.getLandingRoute(this));
            setMissionLine(new MissionLine(getPos(), FCConstants.AIRBASE.POS,
                    FCConstants.MISSION_LINE.RTB));
            if (mRadioVoice != null) {
                mRadioMessage = mRadioVoice.RTB(mCallsign, mPilot, this);
                mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
            }
            // Clearing this lets the RTB request fire again on the next update if play time is
            // already below 15 seconds.
            mPlayTimeWarning2 = false;
        }

    }

    /**
     * Clears target and mission and sends the fighter back to normal flight.
     */
    @Override
    public void disengage() {
        // Keep the heading of the mission line when disengaging from a target.
        if (getMissionLine() != null && getTargetAircraft() != null) {
            // Calls the superclass method to skip this class's radio call, route clearing, status
            // change and urgent cost. It must run before the target is cleared, since the
            // condition reads the target.
            super.setTurnToHeading(getMissionLine().getHeading(), false);
        }
        setTargetAircraft(null);
        setMissionLine(null);
        setStatus(FCConstants.STATUS.IN_FLIGHT);
        // Fixed disengage values, not the normal ones set in setFighterValues (550 speed, 200
        // altitude).
        setSpeedTarget(450.0);
        setAltitudeTarget(200.0);
        setTurnRate(1.1);
    }

    /**
     * Adds mission line and target.
     *
     * @param pTarget Aircraft to be engaged.
     */
    @Override
    public void engageAircraft(Aircraft pTarget) {
        super.engageAircraft(pTarget);
        // For a null or trackless target super.engageAircraft has already run. Only the mission
        // line, route, turn rate, call and play-time cost are skipped.
        if (pTarget == null || pTarget.getTrack() == null) {
            return;
        }
        setMissionLine(new MissionLine(getPos(), pTarget.getTrack().getPos(),
                FCConstants.MISSION_LINE.ENGAGING));
        getMissionLine().setTrack(pTarget.getTrack());
        setRoute(null);
        // Speed and altitude is still as it was. Turn rate increases to help in fight.
        setTurnRate(2.5);
        if (mRadioVoice != null) {
            // An empty missile store changes the call to no weapons; the engagement still
            // proceeds.
            if (getMissileStorage() > 0) {
                mRadioMessage = mRadioVoice.engaging(mCallsign, mPilot, this);
            } else {
                mRadioMessage = mRadioVoice.noWeapons(mCallsign, mPilot, this);
            }
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
        // Engaging costs one second of play time
        updatePlayTime(1000);
    }

    @Override
    protected void fireGuns() {
        super.fireGuns();
        // Guns voice call, 5 seconds between each
        if (mGunsCallTimer > GUNS_CALL_TIME_LIMIT) {
            if (mRadioVoice != null) {
                mRadioMessage = mRadioVoice.fireGuns(mCallsign, mPilot, this);
                mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
            }
            mGunsCallTimer = 0;
        }
    }

    /**
     * Missiles are always fired with a fixed value of 70, whatever is passed in.
     */
    @Override
    protected void fireMissile(double radarRange) {
        // The radarRange argument is ignored.
        super.fireMissile(70);
        if (mRadioVoice != null) {
            // Read after the shot, so this is true when this missile emptied the store.
            mRadioMessage = mRadioVoice.fireMissile(mCallsign, mPilot, this, getMissileStorage()
                    == 0);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
    }

    /**
     * Reports a kill and ends the engagement if the killed aircraft was the target.
     *
     * @param target Target that is hit
     */
    @Override
    public void addMissileKill(Aircraft target) {
        super.addMissileKill(target);
        setActiveMissile(null);
        // Killed the engaged target, so the mission ends.
        if (getStatus() > FCConstants.STATUS.IN_FLIGHT
                && target == getTargetAircraft()) {
            setStatus(FCConstants.STATUS.IN_FLIGHT);
            setTargetAircraft(null);
            setMissionLine(null);
        }
        if (mRadioVoice != null) {
            mRadioMessage = mRadioVoice.killCall(mCallsign, mPilot, this);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
    }

    /**
     * Controls transitions from different statuses.
     */
    @Override
    public void setStatus(int status) {
        // Any ground status drops mission and target, switches the radar off and rearms both
        // play-time warnings.
        if (status <= FCConstants.STATUS.READY) {
            setMissionLine(null);
            setTargetAircraft(null);
            getFighterRadar().setPowerOn(false);
            mPlayTimeWarning1 = false;
            mPlayTimeWarning2 = false;
        }
        if (status == FCConstants.STATUS.LANDING) {
            getFighterRadar().setPowerOn(false);
        }
        // getStatus() still returns the old status here because super.setStatus runs last. Moving
        // that call earlier would break both take-off-to-flight checks.
        if (getStatus() == FCConstants.STATUS.TAKE_OFF
                && status == FCConstants.STATUS.IN_FLIGHT) {
            getFighterRadar().setPowerOn(true);
        }
        // Without a voice the transitions still apply; only the calls are skipped.
        if (mRadioVoice == null) {
            super.setStatus(status);
            return;
        }
        if (status == FCConstants.STATUS.TAKE_OFF) {
            // CALL = Tower
            mRadioMessage = "TAKE OFF";
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
        if (status == FCConstants.STATUS.LANDING) {
            // CALL = Control
            mRadioMessage = mRadioVoice.c2Push(mCallsign, mPilot, this);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
        if (getStatus() == FCConstants.STATUS.TAKE_OFF
                && status == FCConstants.STATUS.IN_FLIGHT) {
            // CALL = Control
            mRadioMessage = mRadioVoice.airborne(mCallsign, mPilot, this);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
        }
        // Statuses at or below DEAD report a lost fighter.
        if (status <= FCConstants.STATUS.DEAD) {
            mRadioVoice.systemFighterLost();
        }
        super.setStatus(status);
    }

    /**
     * Reports a new spike on the radio.
     */
    @Override
    protected void newSpike(Aircraft target) {
        super.newSpike(target);
        if (getStatus() >= FCConstants.STATUS.IN_FLIGHT
                && mRadioVoice != null) {
            mRadioMessage = mRadioVoice.spiked(mCallsign, mPilot, this);
            mRadioMessageTimer = System.currentTimeMillis() + RADIO_MESSAGE_TIME;
            Log.i(TAG, "newSpike: " + getCallsign().getFull());
        }
    }

    @Override
    public void paint(Canvas canvas, MapVector o, float s) {
        super.paint(canvas, o, s);
        // The radar scope and targets are drawn only at RTB and higher statuses.
        if (getFighterRadar() != null && getStatus() >= FCConstants.STATUS.RTB) {
            getFighterRadar().paintRadarScope(canvas, o, s, false, true);
            getFighterRadar().paintRadarTargets(canvas, o, s);
        }
    }

    private void RTBActions() {
    }

    // Starts the countdown until the fighter calls in.
    @Override
    public void callCheckIn(long time) {
        // Milliseconds of play time, reduced by 50 per airborne update. A value of zero or less
        // never produces a call.
        mCallCheckInCountDown = time;
    }

    @Override
    public void defendMissile(double missileBearing) {
        // Friend fighters do not evade missiles.
    }

    @Override
    public String getRadioMessage() {
        return mRadioMessage;
    }

    public void setPilot(RadioVoice.Pilot pilot) {
        mPilot = pilot;
    }

    public void setRadioVoice(RadioVoice radioVoice) {
        mRadioVoice = radioVoice;
    }
}
