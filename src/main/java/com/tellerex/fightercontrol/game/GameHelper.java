/*
 * Runs in-game tutorial tips over the fighter, aircraft and missile lists it shares with the
 * caller. After a countdown, each update call tests one tip condition. On a match it records the
 * object to highlight, a view position and zoom to move to, the view to return to, and a header
 * and text, and it saves through Appdata that the tip was shown. While a tip is active, update
 * does nothing, paint draws pulsing circles and the engage drag animation, and only stopHelper
 * clears the tip and restarts the countdown. With no tip active, paint pulses red circles around
 * hostiles passed to addNewHostile.
 */
package com.tellerex.fightercontrol.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.FighterRadar;
import com.tellerex.fightercontrol.aircraft.Missile;
import com.tellerex.fightercontrol.aircraft.MissionLine;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;
import java.util.Arrays;

public class GameHelper {

    private static final String TAG = "GameHelper";

    /**
     * The state constants double as indexes into mLoop, so their values must stay 0 to 6 and match
     * the array length.
     */
    public static final int TAKE_OFF_STATE = 0;
    public static final int ENGAGE_STATE = 1;
    public static final int INCOMING_MISSILE_STATE = 2;
    public static final int HOSTILE_FIGHTER_STATE = 3;
    public static final int HOSTILE_ATTACK_STATE = 4;
    public static final int LOST_IN_SPACE_STATE = 5;
    public static final int BINGO_FUEL_STATE = 6;

    /**
     * Marks that no tip is shown; update only runs its tests in this state.
     */
    public static final int NO_STATE = -1;

    /**
     * Values returned by Appdata.getGameHelperType, chosen between in setStates.
     */
    public static final int ONCE_ONLY = 0;
    public static final int ALWAYS = 1;
    public static final int NEVER = 2;

    /**
     * Starting value of the countdown that update lowers by FCConstants.FRAME_TIME per call before
     * tests begin.
     */
    private final long MIN_TIME_TO_NEXT_HELP = 5000;
    private final int MAX_NORMAL_CIRCLE_SIZE = 100;
    private final int MAX_RED_CIRCLE_SIZE = 1000;

    private String mHelpHeader, mHelpText;
    private Context mContext;
    private Paint mCirclePaint, mRedCirclePaint;
    private MapVector mPos, mReturnPos;
    private Aircraft mAircraftObject1, mAircraftObject2;
    private GroundObject mGroundObject;
    private Missile mMissile;
    private int mCircleSize, mState;
    private float mZoomLevel, mReturnZoomLevel;
    private long mTimeCountTime;
    /**
     * One flag per tip, indexed by the state constants; true means the tip was already shown or is
     * switched off, so update skips its test.
     */
    private boolean[] mLoop = new boolean[]{
            false, false, false, false, false, false, false};
    /**
     * True once the countdown has run out, so that update tests tip conditions instead of counting
     * down.
     */
    private boolean mLooping;
    /**
     * Index of the tip whose condition the next update call tests; it advances by one per call and
     * wraps at mLoop.length.
     */
    private int mLoopCycle;
    private MissionLine mMissionLine;
    /**
     * Fraction, from 0 to about 1, of the way the engage touch pointer has moved from the fighter
     * towards the hostile.
     */
    private double mProgressValue;
    private Drawable mTouchPointerImage;
    /**
     * Milliseconds gathered from paint's elapsedTime; it serves both the engage pointer's pause
     * and the red pulse lifetime, and addNewHostile resets it.
     */
    private long mTimer;

    private ArrayList<FighterAircraft> mBlueFighters;
    private ArrayList<Aircraft> mAircraft, mNewHostiles;
    private ArrayList<Missile> mMissiles;


    /**
     * The lists are kept as references, not copied, so later changes the caller makes to them are
     * seen by update and paint.
     */
    public GameHelper(Context context,
                      ArrayList<FighterAircraft> blueFighters, ArrayList<Aircraft> aircraft, ArrayList<Missile> missiles) {
        mContext = context;
        mBlueFighters = blueFighters;
        mAircraft = aircraft;
        mMissiles = missiles;
        mNewHostiles = null;

        mLooping = false;
        mLoopCycle = 0;

        mState = NO_STATE;
        mTimeCountTime = MIN_TIME_TO_NEXT_HELP;
        mHelpHeader = "";
        mHelpText = "";
        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.BLACK);
        mCirclePaint.setAlpha(50);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(5);
        mCirclePaint.setAntiAlias(true);

        mRedCirclePaint = new Paint();
        mRedCirclePaint.setColor(Color.RED);
        mRedCirclePaint.setAlpha(20);
        mRedCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mRedCirclePaint.setStrokeWidth(3);
        mRedCirclePaint.setAntiAlias(true);

        // Must run after mLoop is created, because it fills that array.
        setStates(context);
    }

    /**
     * Sets up mLoop from the helper type. ONCE_ONLY loads each saved shown flag, so only tips not
     * yet seen can appear. ALWAYS clears every flag, so all tips can appear again. NEVER, and any
     * other value, sets every flag, so no tip appears.
     */
    public void setStates(Context context) {
        int helpType = Appdata.getGameHelperType(context);
        if (helpType == ONCE_ONLY) {
            mLoop[TAKE_OFF_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_TAKE_OFF);
            mLoop[ENGAGE_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_ENGAGE);
            mLoop[INCOMING_MISSILE_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_INCOMING_MISSILE);
            mLoop[HOSTILE_FIGHTER_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_HOSTILE_FIGHTER);
            mLoop[HOSTILE_ATTACK_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_HOSTILE_ATTACK);
            mLoop[LOST_IN_SPACE_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_LOST_IN_SPACE);
            mLoop[BINGO_FUEL_STATE] = Appdata.getGameTypeState(context, Appdata.GAME_HELPER_BINGO_FUEL);
        } else if (helpType == ALWAYS) {
            Arrays.fill(mLoop, false);
        } else {
            Arrays.fill(mLoop, true);
        }
    }

    /**
     * Queues a hostile for the red pulse that paint draws while no tip is active; the list is
     * created on first use.
     */
    public void addNewHostile(Aircraft aircraft) {
        if (mNewHostiles == null) mNewHostiles = new ArrayList<>();
        mNewHostiles.add(aircraft);
        // Resetting the timer gives every new hostile a fresh 8000 ms of pulsing before paint
        // drops the list.
        mTimer = 0;
    }

    /**
     * Returns true only on the call that starts a tip; the caller then moves the view using
     * getPos, getZoomLevel and the return getters.
     */
    public boolean update(MapVector displayCenter, MapVector currentPos, float currentZoom) {

        // Nothing to test while a tip is shown, i.e. when the state is not NO_STATE
        if (mState != NO_STATE) return false;

        if (!mLooping) {
            // When the countdown goes below zero, this call only switches looping on, and the
            // first test runs on the next call.
            if (mTimeCountTime < 0) {
                mLooping = true;
                return false;
            } else {
                mTimeCountTime = mTimeCountTime - FCConstants.FRAME_TIME;
                return false;
            }
        }

        // This changes the caller's displayCenter in place into map coordinates, and the same
        // object is then stored as mReturnPos. For example, a center of (400,300), a current
        // position of (100,100) and zoom 2 give (150,100).
        displayCenter.sub(currentPos);
        displayCenter.multi(1f/currentZoom);

        // Only one tip is tested per call. After a success the method returns before mLoopCycle
        // advances, so once the tip closes the same index is checked again, is found to be set and
        // is skipped.
        if (!mLoop[mLoopCycle]) {
            // Run the test for the current cycle. When it succeeds the tip is marked as shown
            // in the loop array and saved, and looping stops until the next countdown
            if (mLoopCycle == TAKE_OFF_STATE) {
                for (FighterAircraft fighterAircraft : mBlueFighters) {
                    // Only the first fighter still in TAKE_OFF is used. It is moved to IN_FLIGHT
                    // here, so this tip changes game state as well as showing text.
                    if (fighterAircraft.getStatus() == FCConstants.STATUS.TAKE_OFF) {
                        fighterAircraft.setStatus(FCConstants.STATUS.IN_FLIGHT);
                        mPos = fighterAircraft.getPos();
                        mReturnPos = displayCenter;
                        mAircraftObject1 = fighterAircraft;
                        mZoomLevel = 2;
                        mReturnZoomLevel = currentZoom;
                        mHelpHeader = "TAKE OFF!";
                        mHelpText = "NEW GRIPEN FIGHTER IS AIRBORNE!";
                        mState = TAKE_OFF_STATE;
                        mLoop[mLoopCycle] = true;
                        mLooping = false;
                        Log.i(TAG, "update: " + fighterAircraft.getCallsign().getFull());

                        if (mContext != null) {
                            Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_TAKE_OFF, true);
                        }
                        return true;
                    }
                }
            } else if (mLoopCycle == INCOMING_MISSILE_STATE) {
                for (Missile missile : mMissiles) {
                    if (missile != null && missile.getTargetAircraft() != null && missile.isLockedOnTarget()) {
                        double distance = missile.getPos().dist(missile.getTargetAircraft().getPos());
                        // Fires only for a missile aimed at a JAS39 that is strictly between 70
                        // and 100 away. The target must lie within 60 of the missile's heading,
                        // and the missile within 120 of the target's heading. For example, a
                        // distance of 85 passes, while 100 or 70 fail.
                        if (missile.getTargetAircraft().getType() == FCConstants.TRACK.JAS39
                                && distance < 100 && distance > 70
                                && FighterRadar.insideAzimuth(missile.getPos(), missile.getTargetAircraft().getPos(),
                                missile.getHeading(), 60)
                                && FighterRadar.insideAzimuth(missile.getTargetAircraft().getPos(), missile.getPos(),
                                missile.getTargetAircraft().getHeading(), 120)) {
                            mPos = missile.getPos();
                            mReturnPos = displayCenter;
                            mMissile = missile;
                            mAircraftObject1 = missile.getTargetAircraft();
                            mZoomLevel = 3;
                            mReturnZoomLevel = currentZoom;
                            mHelpHeader = "INCOMING MISSILE!";
                            mHelpText = "TURN YOU FIGHTER AWAY TO AVOID BEING SHOT DOWN!";
                            mState = INCOMING_MISSILE_STATE;
                            mLoop[mLoopCycle] = true;
                            mLooping = false;
                            if (mContext != null) {
                                Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_INCOMING_MISSILE, true);
                            }
                            return true;
                        }
                    }
                }
            } else if (mLoopCycle == HOSTILE_FIGHTER_STATE) {
                for (Aircraft aircraft : mAircraft) {
                    if (aircraft != null && aircraft.getTrack() != null &&
                            aircraft.getType() == FCConstants.TRACK.SU27 &&
                            aircraft.getTrack().getId() == FCConstants.TRACK.HOSTILE) {
                        // The tip needs at least one blue fighter at IN_FLIGHT status or later
                        // within 450 of this SU27; a hostile far from every fighter is passed
                        // over.
                        boolean showHelper = false;
                        for (FighterAircraft fighter : mBlueFighters) {
                            if (fighter != null && fighter.getStatus() >= FCConstants.STATUS.IN_FLIGHT &&
                                    fighter.getPos().dist(aircraft.getPos()) < 450) {
                                showHelper = true;
                                break;
                            }
                        }
                        if (showHelper) {
                            mPos = aircraft.getPos();
                            mReturnPos = displayCenter;
                            mAircraftObject1 = aircraft;
                            mZoomLevel = 2.5f;
                            mReturnZoomLevel = currentZoom;
                            mHelpHeader = "HOSTILE FIGHTER (F)!";
                            mHelpText = "BE AWARE! HOSTILE FIGHTERS WILL TRY TO SHOOT DOWN YOUR GRIPEN FIGHTERS!";
                            mState = HOSTILE_FIGHTER_STATE;
                            mLoop[mLoopCycle] = true;
                            mLooping = false;
                            if (mContext != null) {
                                Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_HOSTILE_FIGHTER, true);
                            }
                            return true;
                        }
                    }
                }
            } else if (mLoopCycle == HOSTILE_ATTACK_STATE) {
                for (Aircraft aircraft : mAircraft) {
                    // Any hostile SU24 is enough, with no distance check, so this tip can appear
                    // as soon as one is in the list.
                    if (aircraft != null && aircraft.getTrack() != null &&
                            aircraft.getType() == FCConstants.TRACK.SU24 &&
                            aircraft.getTrack().getId() == FCConstants.TRACK.HOSTILE) {
                        mPos = aircraft.getPos();
                        mReturnPos = displayCenter;
                        mAircraftObject1 = aircraft;
                        mZoomLevel = 2;
                        mReturnZoomLevel = currentZoom;
                        mHelpHeader = "HOSTILE ATTACK (A)!";
                        mHelpText = "ATTACK AIRCRAFT WILL ATTACK YOUR AIRBASE AND RADAR STATIONS!";
                        mState = HOSTILE_ATTACK_STATE;
                        mLoop[mLoopCycle] = true;
                        mLooping = false;
                        if (mContext != null) {
                            Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_HOSTILE_ATTACK, true);
                        }
                        return true;
                    }
                }
            } else if (mLoopCycle == LOST_IN_SPACE_STATE) {
                for (FighterAircraft fighterAircraft : mBlueFighters) {
                    // Fires for a flying fighter more than 1000 from the airbase whose heading
                    // points away from it, with the base outside the 180 azimuth around its nose.
                    // The 0.4 zoom level below widens the view to show the fighter against the
                    // base.
                    if (fighterAircraft != null &&
                            fighterAircraft.getStatus() >= FCConstants.STATUS.IN_FLIGHT &&
                            fighterAircraft.getPos().dist(FCConstants.AIRBASE.POS) > 1000 &&
                            !FighterRadar.insideAzimuth(fighterAircraft.getPos(), FCConstants.AIRBASE.POS, fighterAircraft.getHeading(), 180)) {
                        mPos = fighterAircraft.getPos();
                        mReturnPos = displayCenter;
                        mAircraftObject1 = fighterAircraft;
                        mZoomLevel = 0.4f;
                        mReturnZoomLevel = currentZoom;
                        mHelpHeader = "LOST IN SPACE?";
                        mHelpText = "YOUR FIGHTER IS HEADING OUT OF RANGE. TURN HIM BACK!";
                        mState = LOST_IN_SPACE_STATE;
                        mLoop[mLoopCycle] = true;
                        mLooping = false;
                        if (mContext != null) {
                            Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_LOST_IN_SPACE, true);
                        }
                        return true;
                    }
                }
            } else if (mLoopCycle == ENGAGE_STATE) {
                for (Aircraft aircraft : mAircraft) {
                    // For each hostile, the nearest fighter with exactly IN_FLIGHT status is
                    // sought. The search starts at 400, so only fighters closer than 400 count,
                    // and both highlight objects are reset before each hostile.
                    if (aircraft != null && aircraft.getTrack() != null && aircraft.getIdentity() == FCConstants.TRACK.HOSTILE) {
                        // Find the closest flying fighter for this aircraft
                        mAircraftObject1 = null;
                        mAircraftObject2 = null;
                        double closest = 400;
                        for (FighterAircraft fighter : mBlueFighters) {
                            if (fighter != null && fighter.getStatus() == FCConstants.STATUS.IN_FLIGHT) {
                                double distance = fighter.getPos().dist(aircraft.getPos());
                                if (distance < closest) {
                                    mAircraftObject1 = fighter;
                                    mAircraftObject2 = aircraft;
                                    closest = distance;
                                }
                            }
                        }
                        // A pair closer than 50 does not start the tip, so the demonstrated drag
                        // has room to play out; only a nearest distance between 50 and 400
                        // qualifies.
                        if (mAircraftObject1 != null && closest > 50) {
                            Log.i(TAG, "update, distance: " + closest);
                            mPos = mAircraftObject1.getPos();
                            mReturnPos = displayCenter;
                            // The line starts with both ends at the fighter; paint moves its end
                            // along with the animated touch pointer.
                            mMissionLine = new MissionLine(mPos, mPos, FCConstants.MISSION_LINE.ENGAGING);
                            mMissionLine.setText(aircraft.getTrack().getTrackNo());
                            mZoomLevel = 2.5f;
                            mReturnZoomLevel = currentZoom;
                            mHelpHeader = "ENGAGE HOSTILE!";
                            mHelpText = "TOUCH, DRAG AND DROP TO ENGAGE AN HOSTILE!";
                            mState = ENGAGE_STATE;
                            mLoop[mLoopCycle] = true;
                            mLooping = false;
                            if (mContext != null) {
                                Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_ENGAGE, true);
                            }
                            return true;
                        }
                    }
                }
            } else if (mLoopCycle == BINGO_FUEL_STATE) {
                for (FighterAircraft fighter : mBlueFighters) {
                    if (fighter != null &&
                            fighter.getStatus() >= FCConstants.STATUS.IN_FLIGHT &&
                            fighter.getPlayTime() < 17000) {
                        mPos = fighter.getPos();
                        // Here the return position is the fighter's own position object rather
                        // than the display center.
                        mReturnPos = mPos;
                        mAircraftObject1 = fighter;
                        mZoomLevel = 2.5f;
                        mReturnZoomLevel = currentZoom;
                        mHelpHeader = "BINGO FUEL";
                        mHelpText = "YOUR FIGHTER IS LOW ON FUEL.\nLET'S RETURN TO BASE!";
                        mState = BINGO_FUEL_STATE;
                        mLoop[mLoopCycle] = true;
                        mLooping = false;
                        if (mContext != null) {
                            Appdata.saveGameTypeState(mContext, Appdata.GAME_HELPER_BINGO_FUEL, true);
                        }
                        return true;
                    }
                }
            }
        }

        // Reached when the current tip is already flagged or its test found nothing; the next call
        // tests the next tip.
        mLoopCycle ++;
        if (mLoopCycle >= mLoop.length) mLoopCycle = 0;

        return false;
    }

    /**
     * The flag is set in memory only and is not saved through Appdata, so it holds only until
     * setStates next loads the saved values.
     */
    public void skipEngage() {
        // Mark the engage tip as already shown
        mLoop[ENGAGE_STATE] = true;
    }

    public String getHelpHeader() {
        return mHelpHeader;
    }

    public String getHelpText() {
        return mHelpText;
    }

    public boolean isActive() {
        if (mState != NO_STATE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBingoFuelState() {
        if (mState == BINGO_FUEL_STATE) {
            return true;
        } else {
            return false;
        }
    }

    public void setTouchPointerImage(Drawable touchPointerImage) {
        mTouchPointerImage = touchPointerImage;
    }

    public MapVector getPos() {
        return mPos;
    }

    public MapVector getReturnPos() {
        return mReturnPos;
    }

    public float getZoomLevel() {
        return mZoomLevel;
    }

    public float getReturnZoomLevel() {
        return mReturnZoomLevel;
    }

    /**
     * Compares references, so it is true only for the very object recorded when the tip started.
     * The other state checks below work the same way, and the engage check also requires a
     * recorded hostile.
     */
    public boolean isTakeOffState(Aircraft acObject) {
        if (mState == TAKE_OFF_STATE && acObject != null && mAircraftObject1 != null && acObject == mAircraftObject1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEngageState(Aircraft acObject) {
        if (mState == ENGAGE_STATE && acObject != null && mAircraftObject1 != null && mAircraftObject2 != null && acObject == mAircraftObject1) {
            Log.i(TAG, "isEngageState: true");
            return true;
        } else {
            return false;
        }
    }

    public boolean isIncomingMissileState(Aircraft acObject) {
        if (mState == INCOMING_MISSILE_STATE && acObject != null && mAircraftObject1 != null && acObject == mAircraftObject1) {
            Log.i(TAG, "isIncomingMissileState: true");
            return true;
        } else {
            return false;
        }
    }

    public boolean isHostileAttackState(Aircraft acObject) {
        if (mState == HOSTILE_ATTACK_STATE && acObject != null && mAircraftObject1 != null && acObject == mAircraftObject1) {
            Log.i(TAG, "isHostileAttackState: true");
            return true;
        } else {
            return false;
        }
    }

    public boolean isHostileFighterState(Aircraft acObject) {
        if (mState == HOSTILE_FIGHTER_STATE && acObject != null && mAircraftObject1 != null && acObject == mAircraftObject1) {
            Log.i(TAG, "isHostileFighterState: true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * While a tip is active, the circle radius grows by 5 per call and wraps to 0 once it passes
     * 100, going 95, 100 and then 0. Each highlight position becomes a screen point as map
     * position times zoom plus center.
     */
    public void paint(Canvas canvas, MapVector center, float zoomLevel, long elapsedTime) {
        if (mPos != null) {
            mCircleSize += 5;
            if (mCircleSize > MAX_NORMAL_CIRCLE_SIZE) mCircleSize = 0;

            if (mAircraftObject1 != null) {
                MapVector pos = mAircraftObject1.getPos().copy();
                pos.multi(zoomLevel);
                pos.add(center);
                canvas.drawCircle(pos.xf(), pos.yf(), mCircleSize, mCirclePaint);
            }

            if (mAircraftObject2 != null) {
                MapVector pos = mAircraftObject2.getPos().copy();
                pos.multi(zoomLevel);
                pos.add(center);
                canvas.drawCircle(pos.xf(), pos.yf(), mCircleSize, mCirclePaint);
            }

            if (mMissile != null) {
                MapVector pos = mMissile.getPos().copy();
                pos.multi(zoomLevel);
                pos.add(center);
                canvas.drawCircle(pos.xf(), pos.yf(), mCircleSize, mCirclePaint);
            }

            if (mGroundObject != null) {
                MapVector pos = mGroundObject.getPos().copy();
                pos.multi(zoomLevel);
                pos.add(center);
                canvas.drawCircle(pos.xf(), pos.yf(), mCircleSize, mCirclePaint);
            }

            // Animates the drag that engages a hostile. A point slides from the fighter's screen
            // position towards the hostile's, the mission line's end follows it and the touch
            // pointer image is drawn there, so setTouchPointerImage must have been called before
            // this tip is painted.
            if (mState == ENGAGE_STATE && mAircraftObject1 != null && mAircraftObject2 != null && mMissionLine != null) {
                MapVector fPos = mAircraftObject1.getPos().copy();
                fPos.multi(zoomLevel);
                fPos.add(center);

                MapVector ePos = mAircraftObject2.getPos().copy();
                ePos.multi(zoomLevel);
                ePos.add(center);

                // Draw a touch pointer
                MapVector sub = MapVector.sub(ePos, fPos);
                sub.multi(mProgressValue);
                sub.add(fPos);
                mMissionLine.setEndPositionFromScreen(sub, center, zoomLevel);
                mMissionLine.paint(canvas, center, zoomLevel, false, true);
                mTouchPointerImage.setAlpha(100);
                // The image is an 80 by 80 square with its top-left corner at the pointer point.
                mTouchPointerImage.setBounds((int)sub.x, (int)sub.y, (int)sub.x + 80, (int)sub.y + 80);
                mTouchPointerImage.draw(canvas);

                // The pointer speeds up: 0.01 per call below 0.08, which takes about 8 calls, then
                // 0.02 below 0.2, about 6 calls, then 0.03 until it reaches 1. It then waits 1000
                // ms of elapsed time and starts again from the fighter.
                if (mProgressValue < 1) {
                    if (mProgressValue < 0.08) {
                        mProgressValue += 0.01;
                    } else if (mProgressValue < 0.2) {
                        mProgressValue += 0.02;
                    } else {
                        mProgressValue += 0.03;
                    }
                } else {
                    mTimer += elapsedTime;
                    if (mTimer >= 1000) {
                        mTimer = 0;
                        mProgressValue = 0;
                    }
                }

            }

        } else {
            // With no tip active, the queued hostiles pulse in red. The radius is shared with the
            // tip circles, and only visible tracks are drawn.
            if (mNewHostiles != null) {
                boolean drawn = false;
                for (Aircraft hostile : mNewHostiles) {
                    if (hostile != null && hostile.getTrack() != null && hostile.getTrack().isVisible()) {
                        MapVector pos = hostile.getPos().copy();
                        pos.multi(zoomLevel);
                        pos.add(center);
                        // Opacity fades as the circle grows: at radius 500 the ratio is 0.5, so
                        // the alpha is 40 minus 20, which is 20, and it reaches 0 at radius 1000.
                        double alpha = (double) mCircleSize / MAX_RED_CIRCLE_SIZE;
                        int circleAlpha = 40 - (int)(alpha * 40);
                        mRedCirclePaint.setAlpha(circleAlpha);
                        canvas.drawCircle(pos.xf(), pos.yf(), mCircleSize, mRedCirclePaint);
                        drawn = true;
                    }
                }
                // The radius advances only when at least one hostile was drawn, by 25 per call,
                // wrapping to 0 once past 1000.
                if (drawn) {
                    mCircleSize += 25;
                    if (mCircleSize > MAX_RED_CIRCLE_SIZE) mCircleSize = 0;
                }
                mTimer += elapsedTime;
                // The queue is cleared only after at least 8000 ms and at the moment the radius
                // has wrapped to 0, so the last pulse finishes first.
                if (mTimer >= 8000 && mCircleSize == 0) {
                    mNewHostiles = null;
                    mTimer = 0;
                }
            }
        }
    }

    /**
     * Has no effect while a tip is shown, so an open tip is never cut short.
     */
    public void haltTimer() {
        // Restart the countdown to the next tip while no tip is shown
        if (mState == NO_STATE) {
            mTimeCountTime = MIN_TIME_TO_NEXT_HELP;
            mLooping = false;
        }
    }

    /**
     * Clears the active tip so update can test again. Looping was already switched off when the
     * tip started, so the countdown from MIN_TIME_TO_NEXT_HELP runs again before the next test.
     */
    public void stopHelper() {
        // Tip will close, so all objects shall be nullified
        mPos = null;
        mReturnPos = null;
        mAircraftObject1 = null;
        mAircraftObject2 = null;
        mMissile = null;
        mGroundObject = null;
        mHelpText = "";
        mState = NO_STATE;
        mTimeCountTime = MIN_TIME_TO_NEXT_HELP;
        mMissionLine = null;
        mProgressValue = 0;
        // Resetting the timer and progress restarts the engage animation from the fighter the next
        // time that tip appears.
        mTimer = 0;
    }
}
