/*
 * Runs and draws a radar-style air-defence game on an Android View. Each draw call advances the
 * game one FRAME_TIME step through update(), then paints sea, island, ground objects, aircraft,
 * mission lines, tracks, the helper overlay and missiles. A map point p appears on screen at p *
 * mCurrentZoom + mCenter, and every hit test reverses this by subtracting mCenter before comparing
 * with zoomed aircraft positions. Touch handling pans, pinch-zooms, hooks a track on a tap and
 * turns a drag from a friendly fighter into a turn or engage order. startGame sizes everything
 * from the view's width and height and creates the lists that createNewFighter and takeOff need,
 * so it has to run before them.
 */
package com.tellerex.fightercontrol.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.AttackAircraft;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.FriendFighter;
import com.tellerex.fightercontrol.aircraft.HostileFighter;
import com.tellerex.fightercontrol.aircraft.Missile;
import com.tellerex.fightercontrol.aircraft.MissionLine;
import com.tellerex.fightercontrol.aircraft.RadioVoice;
import com.tellerex.fightercontrol.aircraft.Route;
import com.tellerex.fightercontrol.aircraft.Track;
import com.tellerex.fightercontrol.map.Airbase;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.Island;
import com.tellerex.fightercontrol.map.MapVector;
import com.tellerex.fightercontrol.map.Radar;

import java.util.ArrayList;

public class GameView extends View {

    private static final String TAG = "GameView";

    private final double MOVE_LIMIT = 500;
    /**
     * Minimum game time, in ms, between two queued take-offs; update() reloads mTakeOffTimer with
     * it after each departure.
     */
    private final long TAKE_OFF_SEPARATION = 4000;  //=4s

    // Current state of the game.
    public static final int INITIATE    = 0;
    /**
     * Only ACTIVE runs the game logic in update(). PAUSE blocks pinch and pan but still allows
     * taps and fighter drags, which is how helper hints get answered, and the map still glides
     * toward mMoveCenterToPosition.
     */
    public static final int ACTIVE      = 1;
    public static final int PAUSE       = 2;
    public static final int GAMEOVER    = 3;

    /**
     * Holds one of the four constants above; startGame leaves it at PAUSE, so play begins only
     * when pauseGame(false) or setGameState switches it to ACTIVE.
     */
    protected int mGameState;

    // Map content ---------
    private Island mIsland;
    /**
     * Radars and the airbase; each active frame they are updated against mAircraft, and a false
     * return from update marks one as destroyed.
     */
    private ArrayList<GroundObject> mGroundObjects;

    /**
     * Every aircraft in play, hostile and friendly. Fighters from createNewFighter go into this
     * list and mFighterAircraft, and this list is handed to aircraft constructors and the
     * GameHelper, so they all work on the same entries.
     */
    protected ArrayList<Aircraft> mAircraft;
    /**
     * Screen position, in pixels, of the map origin: a map point p is drawn at p * mCurrentZoom +
     * mCenter.
     */
    protected MapVector mCenter;
    /**
     * Friendly fighters only; the pool searched when a drag starts and when idle hostiles pick a
     * target.
     */
    private ArrayList<FighterAircraft> mFighterAircraft;
    /**
     * Shared with aircraft constructors and the helper; update() drops entries whose isDead() is
     * true and updates the rest.
     */
    private ArrayList<Missile> mMissiles;
    /**
     * Aircraft queued by takeOff(); update() releases the head of the queue each time
     * mTakeOffTimer has run out.
     */
    private ArrayList<Aircraft> mTakeOffList; //List for aircraft waiting to takeoff

    // --------------

    // Game variables --------------

    private float mSaveZoomLevel;
    /**
     * Target zoom that mCurrentZoom eases toward. mSaveZoomLevel above is the zoom at the start of
     * a pinch, and pinch moves add to it.
     */
    protected float mZoomLevel;
    protected float mCurrentZoom;
    /**
     * Set by startGame to (5/12 of the view width) / 500 and used to scale finger distance into
     * zoom change.
     */
    protected float mScreenFactor;

    /**
     * mTouch marks a finger down. mMultiTouch is set by the second pointer and switches
     * ACTION_MOVE from panning to pinch mode until a pointer lifts.
     */
    private boolean mTouch, mMultiTouch;
    /**
     * Finger positions when the pinch began; their distance is the baseline for the zoom factor.
     */
    private MapVector mTouchPosition1, mTouchPosition2;
    /**
     * Last screen point used for panning; null means the next move only records a position instead
     * of shifting mCenter.
     */
    private MapVector mMovePosition;
    /**
     * Friendly fighter grabbed on ACTION_DOWN; null when the touch did not start near one.
     */
    private FighterAircraft mDragAndDropFighter;
    /**
     * Latest finger position during a fighter drag; it stays null until a move arrives, which lets
     * executeDragAndDrop ignore a plain tap on a fighter.
     */
    private MapVector mDragAndDropPosition;
    /**
     * The same order line kept twice: once in map units starting at the fighter and once in screen
     * pixels starting at the finger. The screen copy's length decides whether a drag counts.
     */
    private MissionLine mDragAndDropLine, mDragAndDropLineOnScreen;
    /**
     * Hostile found under the finger during the drag; used by the ENGAGING branch on release.
     */
    private Aircraft mDragAndDropTarget;
    /**
     * Wall-clock time of ACTION_DOWN; checkDragAndDropResult compares it with the current time to
     * pick how hard the fighter turns.
     */
    private long mDragAndDropTimer;
    private final long DRAG_AND_DROP_TURN_HARD = 200; // 0.20 seconds holding your screen
    private final long DRAG_AND_DROP_TURN_MEDIUM = 1000; // 1 second holding your screen
    /**
     * Map point to bring to the screen centre; update() steps mCenter toward it each frame and
     * clears it on arrival, and manual panning clears it too.
     */
    private MapVector mMoveCenterToPosition;
    /**
     * Track number of the selected track; draw matches it against fighter tracks to show missile
     * range and radar scope.
     */
    private String hookedTrack;
    /**
     * Blink phase toggled by flashing() and passed to the paint calls.
     */
    protected boolean mFlashing;
    /**
     * When true, draw() returns right after super.draw, so neither update nor painting runs and
     * game time stands still.
     */
    protected boolean mDoNotDraw = false;
    /**
     * Gap, in game ms, between random spawns in DEFEND_GOTLAND; it drops to 10000 and then 5000 as
     * the game runs.
     */
    protected long mAddAircraftInterval;
    protected long mLatestAircraftAdded;    //Time when latest aircraft was added in the game
    protected long mGameRunTime;            //The runtime counter of the game, equals milliseconds
    /**
     * When false, missiles are not painted and each kill scores a tenth more.
     */
    protected boolean mShowMissiles = true;
    /**
     * One of the FCConstants.GAME values passed to startGame; it selects the spawning and
     * game-over rules in update().
     */
    private int mGameType;
    protected boolean mShowLabels = true;
    protected Paint gameOverTextPaint, gameOverCirclePaint, seaPaint, mTextPaint, mHelpTextPaint;

    private Drawable mTouchPointerImage;
    /**
     * Created by startGame over the same lists. It can pause the game to show a hint, and the
     * touch handlers resume play once the hinted action is done.
     */
    private GameHelper mGameHelper;
    /**
     * Debug builds draw runtime, counts and frame timing at the bottom of the screen.
     */
    private int mBuildType;

    private RadioVoice mRadioVoice;
    private Vibrator mVibrator;

    /**
     * Screen-pixel radius for tap and drag hit tests; startGame sets it to 60 dp, e.g. 120 px at
     * density 2.
     */
    private double mClickSensitivity; //The sensitivity to find a fighter when the user click
    private float mDisplayDensity;

    /**
     * Called from gameOver() with the message to show.
     */
    public interface OnGameOverListener{void gameOver(String text);}
    private OnGameOverListener mOnGameOverListener;
    public void setOnGameOverListener(OnGameOverListener onGameOverListener){mOnGameOverListener = onGameOverListener;}

    /**
     * Reports the pending or executed order. active is false while a drag is only previewed or
     * cancelled, and true once executeDragAndDrop issues the order.
     */
    public interface OnDragAndDropMessageChanged{void newDragAndDropMessage(boolean active, int lineType, String callsign, String message);}

    private OnDragAndDropMessageChanged mOnDragAndDropMessageChanged;

    public void setOnDragAndDropMessageChanged(OnDragAndDropMessageChanged onDragAndDropMessageChanged){
        mOnDragAndDropMessageChanged = onDragAndDropMessageChanged;}

    /**
     * Notified whenever a track is hooked, either by a tap or by grabbing a fighter.
     */
    public interface OnHookedTrackListener{void hookedTrack(Track track);}
    private OnHookedTrackListener mOnHookedTrackListener;
    public void setOnHookedTrackListener(OnHookedTrackListener onHookedTrackListener){
        mOnHookedTrackListener = onHookedTrackListener;}

    /**
     * Receives score increments from update(): 1 point per 5000 ms of game time and a bonus per
     * destroyed hostile.
     */
    public interface AddScoreListener{void addScore(int score);}
    private AddScoreListener mAddScoreListener;
    public void setAddScoreListener(AddScoreListener addScoreListener){
        mAddScoreListener = addScoreListener;}

    /**
     * Called with header and text when the helper pauses the game, and with nulls and returnReady
     * false when a hinted action resumes it.
     */
    public interface OnGameHelperActiveListener{void gameHelperActive(String header, String text, boolean returnReady);}
    private OnGameHelperActiveListener mOnGameHelperActiveListener;
    public void setOnGameHelperActiveListener(OnGameHelperActiveListener onGameHelperActiveListener){
        mOnGameHelperActiveListener = onGameHelperActiveListener;}

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameView(Context context){
        super(context);
        init(context);
    }

    /**
     * Resets to INITIATE with default view and zoom values. The aircraft, missile, ground-object
     * and take-off lists are not created here; startGame builds them.
     */
    protected void init(Context context){
        // Density comes from the system resources rather than the view's context.
        mDisplayDensity = Resources.getSystem().getDisplayMetrics().density;

        Log.i(TAG, "init, mDisplayDensity: " + mDisplayDensity);

        mBuildType = Appdata.getBuildType(context);
        mGameState = INITIATE;
        mScreenFactor = 1f;
        // Drawing starts at 0.8 while the target is 1, so the first frames ease in.
        mCurrentZoom = 0.8f;
        mZoomLevel = 1;
        mCenter = new MapVector();
        mTouch = false;
        mMultiTouch = false;
        mTouchPosition1 = new MapVector();
        mTouchPosition2 = new MapVector();
        mMovePosition = new MapVector();
        mDragAndDropFighter = null;

        mDragAndDropPosition = null;
        mDragAndDropLine = null;
        mDragAndDropLineOnScreen = null;
        mDragAndDropTarget = null;

        mSaveZoomLevel = mZoomLevel;
        setColor();
        hookedTrack = null;

        // mGameType still holds 0 here; startGame repeats this call with the chosen game type.
        Track.initTrack(context, mGameType, mDisplayDensity);

        mAddAircraftInterval = 15000;   //=15 sec

        mFlashing = false;

        mTouchPointerImage = context.getResources().getDrawable(R.drawable.help_touch_pointer);
        mFighterAircraft = new ArrayList<>();
        mTimeStamp = 0;
        mAddHostileCounter = 0;
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        // The global-layout listener only unregisters itself on its first call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);   //Remove listener
            }
        });
    }

    /**
     * Builds the paints once. seaPaint takes the sea colour resource and fills the background each
     * frame.
     */
    private void setColor(){

        seaPaint = new Paint();
        seaPaint.setStyle(Paint.Style.FILL);
        seaPaint.setAntiAlias(true);

        gameOverTextPaint = new Paint();
        gameOverTextPaint.setAntiAlias(true);
        gameOverTextPaint.setTextSize(100);
        gameOverTextPaint.setStrokeWidth(5);
        gameOverTextPaint.setTextAlign(Paint.Align.CENTER);
        gameOverTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        gameOverCirclePaint = new Paint();
        gameOverCirclePaint.setColor(Color.RED);
        gameOverCirclePaint.setAntiAlias(true);
        gameOverCirclePaint.setStyle(Paint.Style.STROKE);
        gameOverCirclePaint.setStrokeWidth(3);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setTextSize(24);

        seaPaint.setColor(getResources().getColor(R.color.sea));
        gameOverTextPaint.setColor(Color.BLACK);
        mTextPaint.setColor(Color.BLACK);

        mHelpTextPaint = new Paint();
        mHelpTextPaint.setAntiAlias(true);
        mHelpTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mHelpTextPaint.setTextSize(40);
        mHelpTextPaint.setColor(Color.rgb(80,80,80));
    }

    /**
     * Always consumes the event. One finger either pans (mMovePosition) or drags a grabbed fighter
     * (mDragAndDropFighter), a second finger switches to pinch zoom, and ACTION_UP turns the
     * gesture into a tap, an order or nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event){

        MapVector midPoint = null;
        MapVector touchPosition;
        MapVector mp2;

        switch(event.getActionMasked()){

            case MotionEvent.ACTION_DOWN:

                mTouch = true;

                touchPosition = new MapVector(event.getX(), event.getY());

                // Start of the hold timer that decides turn strength.
                mDragAndDropTimer = System.currentTimeMillis();
                // A copy is passed. Only fighters with a status above READY that lie within
                // mClickSensitivity pixels of the finger are accepted.
                mDragAndDropFighter = findClosestFighterAircraft(touchPosition.copy(), mClickSensitivity);
                if(mDragAndDropFighter != null && mDragAndDropFighter.getTrack() != null){
                    Log.i(TAG, "onTouchEvent, A/C pos.x: " + mDragAndDropFighter.getPos().x + ", pos.y: " + mDragAndDropFighter.getPos().y);
                    // The map-unit line starts and ends at the fighter, the screen line at the
                    // finger; ACTION_MOVE stretches both.
                    mDragAndDropLine = new MissionLine(mDragAndDropFighter.getPos(), mDragAndDropFighter.getPos(), FCConstants.MISSION_LINE.TURNING);
                    mDragAndDropLineOnScreen = new MissionLine(touchPosition, touchPosition, FCConstants.MISSION_LINE.TURNING);

                    // Grabbing a fighter also hooks its track, just as a tap would.
                    setHookedTrack(mDragAndDropFighter.getTrack().getTrackNo());
                    if(mOnHookedTrackListener != null) {mOnHookedTrackListener.hookedTrack(mDragAndDropFighter.getTrack());}

                    // Fighters taking off or on final get no drag line, so moves draw nothing and
                    // the release issues no order.
                    if(mDragAndDropFighter.getStatus() == FCConstants.STATUS.TAKE_OFF
                            || mDragAndDropFighter.getStatus() == FCConstants.STATUS.FINAL){
                        mDragAndDropLine = null;
                    }

                }

                // Clearing the pan anchor makes the first move only record a position, so the map
                // does not jump.
                mMovePosition = null;
                // Any running zoom ease is frozen at the current value.
                mZoomLevel = mCurrentZoom;

                Log.i(TAG, "onTouchEvent: ACTION_DOWN, mMovePosition: " + mMovePosition);

                break;

            case MotionEvent.ACTION_UP:

                // A release without a pinch and without a grabbed fighter counts as a tap on the
                // map; this includes the end of a pan.
                if (!mMultiTouch && mDragAndDropFighter == null)
                    touchOnMap(new MapVector(event.getX(), event.getY()));
                else if(mDragAndDropFighter != null && mDragAndDropFighter.getStatus() != FCConstants.STATUS.DEAD){
                    // Runs before the reset below because it reads the drag fields.
                    executeDragAndDrop();

                    // If the helper is waiting for this fighter's take-off step, the order resumes
                    // the paused game and tells the listener the hint is over.
                    if(mGameHelper != null && mGameHelper.isTakeOffState(mDragAndDropFighter)){
                        pauseGame(false);
                        if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(null, null, false);}
                    }
                }

                // All gesture state is cleared so the next ACTION_DOWN starts fresh;
                // mSaveZoomLevel keeps the zoom a pinch reached.
                mDragAndDropTimer = 0;

                mTouch = false;
                mMultiTouch = false;
                mSaveZoomLevel = mCurrentZoom;
                mMovePosition = null;
                mDragAndDropFighter = null;
                mDragAndDropPosition = null;

                Log.i(TAG, "onTouchEvent: ACTION_POINTER_UP");

                break;

            case MotionEvent.ACTION_POINTER_UP:

                // Lifting either finger ends the pinch. The remaining finger can keep panning,
                // with its first move only setting a new anchor.
                mTouch = false;
                mMultiTouch = false;
                mSaveZoomLevel = mCurrentZoom;
                mMovePosition = null;
                mDragAndDropFighter = null;
                mDragAndDropPosition = null;

                Log.i(TAG, "onTouchEvent: ACTION_POINTER_UP");

                break;

            case MotionEvent.ACTION_POINTER_DOWN:       //Pekar nr.2 motsvarar 1:

                // The baseline is taken only once per pinch, from pointer indices 0 and 1.
                if(!mMultiTouch){
                    mMultiTouch = true;
                    mTouchPosition1.x = event.getX();
                    mTouchPosition1.y = event.getY();
                    mTouchPosition2.x = event.getX(1);  //.getX(1) Position for pointer 2 (=1)
                    mTouchPosition2.y = event.getY(1);
                }

                // Pan anchor and drag are cleared. There is no break after this case, so the
                // ACTION_MOVE code below also runs: both fingers still sit at the baseline, the
                // zoom factor is 0, and their midpoint becomes the first pan anchor.
                mMovePosition = null;
                mDragAndDropFighter = null;
                if(mOnDragAndDropMessageChanged != null) {
                    mOnDragAndDropMessageChanged.newDragAndDropMessage(false, FCConstants.MISSION_LINE.NONE, null, null);
                }

            case MotionEvent.ACTION_MOVE:

                touchPosition = new MapVector(event.getX(), event.getY());
                // Pinch needs the multi-touch flag, at least two pointers and a game that is not
                // paused.
                if (mMultiTouch && event.getPointerCount() > 1 && mGameState != PAUSE) {

                    //zoom mode
                    mp2 = new MapVector(event.getX(1), event.getY(1));

                    // Zoom changes with the growth of the finger distance relative to the pinch
                    // start.
                    double dist0 = mTouchPosition1.dist(mTouchPosition2);
                    double distNew = touchPosition.dist(mp2);

                    // E.g. with mScreenFactor 0.9 and fingers 350 px further apart than at the
                    // start: 0.9 * 350 / 700 = 0.45, so a saved zoom of 1 becomes 1.45.
                    double zoomFactor = mScreenFactor * (distNew - dist0) / 700;    // 700 is just an arbitrary number to get the right resolution

                    mZoomLevel = (float) (mSaveZoomLevel + zoomFactor);
                    // Setting both target and current zoom skips the easing during a pinch.
                    mCurrentZoom = (float) (mSaveZoomLevel + zoomFactor);
                    zoomLimit();                                            //Sets boundaries for the zoom

                    // Half of the vector from the first finger to the second, added to the first
                    // finger, gives the midpoint that the pinch pans by.
                    midPoint = MapVector.sub(mp2, touchPosition);
                    midPoint.setLength(midPoint.getLength() / 2);
                    midPoint = MapVector.add(touchPosition, midPoint);


                }

                // The map moves by the pointer's shift since the last event: the midpoint during a
                // pinch, the single finger otherwise, and not at all while a fighter is dragged.
                if (mMovePosition != null && mGameState != PAUSE) {

                    if(mMultiTouch && midPoint != null) {
                        MapVector tempVector = MapVector.sub(midPoint, mMovePosition);
                        mCenter.add(tempVector);
                    }else if(mDragAndDropFighter == null) {
                        MapVector tempVector = MapVector.sub(touchPosition, mMovePosition);
                        mCenter.add(tempVector);
                    }

                    // Manual panning cancels any automatic glide.
                    mMoveCenterToPosition = null;
                }

                // The anchor is stored for the next event; during a fighter drag it stays null, so
                // dragging never pans.
                if(mMultiTouch && midPoint != null)
                    mMovePosition = new MapVector(midPoint);
                else if(mDragAndDropFighter == null)
                    mMovePosition = new MapVector(touchPosition);

                moveLimit();

                // Drag preview: both lines are stretched to the finger, and the order type is
                // judged again on every move.
                if(mDragAndDropFighter != null &&
                        (mDragAndDropLine != null) && (mDragAndDropLineOnScreen != null)){

                    mDragAndDropPosition = touchPosition.copy();

                    // The map line's end is converted from the screen point using the current
                    // centre and zoom.
                    mDragAndDropLine.setEndPositionFromScreen(touchPosition, mCenter, mCurrentZoom);
                    mDragAndDropLineOnScreen.setEnd(touchPosition.copy());

                    checkDragAndDropResult(touchPosition.copy());
                }

                break;

        }

        return true;
    }

    public void setHookedTrack(String track){hookedTrack = track;}

    /**
     * Time of the previous debug frame, used for the FPS and frame-time readout.
     */
    private long mTimeStamp;
    /**
     * Counts spawned hostiles. In FIGHTS_ON it sets the wave size; in DEFEND_GOTLAND every third
     * spawn is a fighter.
     */
    private int mAddHostileCounter;
    private boolean mUsedExtraFighter;

    /**
     * Each call flips the blink phase used by the paint calls.
     */
    public void flashing(){mFlashing = !mFlashing;}

    /**
     * One game step per frame. While ACTIVE it scores time, updates and removes aircraft, releases
     * take-offs, checks loss conditions, updates missiles and ground objects, spawns hostiles by
     * game type, lets idle hostile fighters pick targets and lets the helper pause the game. The
     * map glide at the end runs in every state.
     */
    private void update(){

        if(mGameState == ACTIVE) {

            // Game time grows in FRAME_TIME steps, so this fires only on exact multiples of 5000
            // ms; with the 50 ms step noted in draw, that is one point every 100 frames.
            if(mGameRunTime % 5000 == 0){
                if(mAddScoreListener != null) {mAddScoreListener.addScore(1);}
            }

            //This part will remove landed or dead aircraft from the game screen
            for(int n = mAircraft.size() - 1; n >= 0; n--){

                // Walking backward lets remove(n) drop entries without skipping the next one.
                mAircraft.get(n).update();

                // JAS39 aircraft are never removed by this loop, dead or not.
                if(mAircraft.get(n).getType() != FCConstants.TRACK.JAS39) {
                    if (mAircraft.get(n).getStatus() == FCConstants.STATUS.DEAD) {
                        int addScore = 20;  //Attack aircraft
                        if(mAircraft.get(n).getType() == FCConstants.TRACK.SU27) {addScore = 30;}   //Hostile fighter is worth more points when shot down
                        // The compound assignment keeps an int: 20 * 1.1 becomes 22 and 30 * 1.1
                        // becomes 33.
                        if(!mShowMissiles) addScore *= 1.1;
                        if(mAddScoreListener != null) {mAddScoreListener.addScore(addScore);}

                        mAircraft.remove(n);

                    } else if (mAircraft.get(n).getStatus() == FCConstants.STATUS.TURN_AROUND) {
                        // Aircraft that turn around leave the game without score.
                        mAircraft.remove(n);
                    }
                }
            }

            //This will take off new aircraft with a delay
            if(mTakeOffTimer > 0) mTakeOffTimer-= FCConstants.FRAME_TIME;
            // Queued aircraft take off one at a time. Each departure reloads the 4000 ms timer,
            // which counts down by FRAME_TIME per active frame, so three queued fighters leave at
            // least 4000 ms of game time apart.
            if(mTakeOffList != null && mTakeOffTimer <= 0 && mTakeOffList.size() > 0){
                mTakeOffList.get(0).takeOff();
                mTakeOffTimer = TAKE_OFF_SEPARATION;
                mTakeOffList.remove(0);
            }

            //This will check how many aircraft you got left
            int ownAircraftAlive = 0;
            // Counts live own JAS39 fighters and, among them, those with a status above READY.
            int ownAttackAliveAndAir = 0;
            for(FighterAircraft f : mFighterAircraft){
                if(f != null && f.getType() == FCConstants.TRACK.JAS39 && f.getStatus() != FCConstants.STATUS.DEAD){
                    ownAircraftAlive++;
                    if(f.getStatus() > FCConstants.STATUS.READY) ownAttackAliveAndAir++;
                }
            }

            // No live fighter ends every game type. In FIGHTS_ON the game also ends when none of
            // the live ones has a status above READY.
            if(ownAircraftAlive == 0){
                gameOver(false);
            }else if(mGameType == FCConstants.GAME.FIGHTS_ON && ownAttackAliveAndAir == 0){
                gameOver(false);
            }

            // Walks backward for the same reason as above; dead missiles are removed instead of
            // being updated again.
            if(mMissiles != null){
                for(int n = mMissiles.size()-1 ; n >= 0; n--){
                    if(mMissiles.get(n).isDead()) {
                        mMissiles.remove(n);
                    }else{
                        mMissiles.get(n).update();
                    }
                }
            }

            //Update ground objects
            for(GroundObject g : mGroundObjects){          //Update radar and airbase
                // Losing a radar only triggers the radio warning; losing any other ground object,
                // here the airbase, ends the game.
                if(g != null && !g.update(mAircraft)){       //If the ground object is destroyed

                    if(g.isRadar()){

                        if(mRadioVoice != null) mRadioVoice.systemRadarFailure();

                    }else {

                        gameOver(true);
                    }
                }
            }

            if(mGameType == FCConstants.GAME.FIGHTS_ON){  //Game mode where hostile fighters are sent in waves

                // Only hostiles with a status of at least IN_FLIGHT count, so a new wave comes as
                // soon as none of the current one is left in that state.
                int countActiveHostileAircraft = 0;
                for(Aircraft a : mAircraft){                        //Check the number of active hostile aircraft
                    if(a != null && a.getStatus() >= FCConstants.STATUS.IN_FLIGHT && a.getIdentity() == FCConstants.TRACK.HOSTILE){
                        countActiveHostileAircraft++;
                    }
                }

                if(countActiveHostileAircraft == 0) {
                    createHostileFighters();

                    // Once at least two hostiles have been spawned and exactly one own fighter is
                    // above READY, the first READY JAS39 in the list takes off and the helper's
                    // timer is halted. The count already includes the wave just created.
                    if(mAddHostileCounter > 1 && ownAttackAliveAndAir == 1 && mGameState == ACTIVE) {   //Take off the first fighter waiting on the ground

                        for (FighterAircraft f : mFighterAircraft) {
                            if (f != null && f.getType() == FCConstants.TRACK.JAS39 && f.getStatus() == FCConstants.STATUS.READY) {
                                takeOff(f);
                                if(mGameHelper != null) mGameHelper.haltTimer();
                                break;
                            }
                        }
                    }
                }

            }else if(mGameType == FCConstants.GAME.DEFEND_GOTLAND){  //Game mode where hostiles are added at intervals

                // The first spawn comes after 15000 ms of game time. The interval only shrinks
                // when a spawn happens, e.g. the first spawn after 420000 ms sets a 10000 ms gap
                // for the next one.
                if(mGameRunTime > mLatestAircraftAdded + mAddAircraftInterval){
                    createRandomHostile();

                    if(mGameRunTime > 420000)   //after 7 minutes
                        mAddAircraftInterval = 10000;   //=10 sec

                    if(mGameRunTime > 900000)   //after 15 minutes
                        mAddAircraftInterval = 5000;    //=5 sec

                }
            }

            // Each hostile fighter in flight without a target looks for the nearest friendly
            // fighter above READY within 2000 screen pixels, and engages it if its status is at
            // least IN_FLIGHT.
            if(mGameType == FCConstants.GAME.FIGHTS_ON){  //Let unengaged Hostile fighters attack fighters

                for(Aircraft a : mAircraft) {
                    if (a != null && a.getStatus() == FCConstants.STATUS.IN_FLIGHT && a.getType() == FCConstants.TRACK.SU27
                            && a.getTargetAircraft() == null) {

                        //Where the hostile is on the screen
                        MapVector screenPos = a.getPos().copy();
                        // Converted to screen pixels because findClosestFighterAircraft expects a
                        // screen point and subtracts mCenter itself.
                        screenPos.multi(mCurrentZoom);
                        Aircraft target = findClosestFighterAircraft(MapVector.add(screenPos, mCenter), 2000);

                        if (target != null && target.getStatus() >= FCConstants.STATUS.IN_FLIGHT) {
                            a.engageAircraft(target);
                        }

                        Log.i(TAG, "Check Hostile engagements: " + target);
                    }
                }
            }

            // The helper receives the screen centre, the centre offset and the target zoom. A true
            // return means it has a hint to show, so the map glides to the helper position, the
            // zoom switches to the helper's level and the game pauses until an action resumes it.
            if(mGameHelper != null && mGameHelper.update(new MapVector((double)getWidth()/2, (double)getHeight()/2), mCenter, mZoomLevel)){
                mMoveCenterToPosition = mGameHelper.getPos().copy();
                mZoomLevel = mGameHelper.getZoomLevel();
                pauseGame(true);

                if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(mGameHelper.getHelpHeader(), mGameHelper.getHelpText(), true);}
                mRadioVoice.playSystemBeepBeep();
            }
        }


        //MOVE MAP
        if(mMoveCenterToPosition != null){

            // dVector becomes the screen position of the target map point; its distance from the
            // screen centre is how far the map still has to move.
            MapVector dVector = mMoveCenterToPosition.copy();
            dVector.multi(mCurrentZoom);
            dVector.add(mCenter);

            MapVector temp = new MapVector((double)getWidth()/2, (double)getHeight()/2);
            double distance = dVector.dist(temp);

            dVector.sub(temp);
            // The step length is derived from that distance through mapLength and Math.exp, then
            // bounded by limit(50).
            dVector.mapLength(distance, 0, 1000, 0.1, 10);
            dVector.setLength(Math.exp(dVector.getLength()));

            dVector.limit(50);

            // Within 1 pixel of the centre the glide stops; otherwise mCenter moves by the step
            // and moveLimit clamps it.
            if(distance < 1){
                mMoveCenterToPosition = null;

            }else {
                mCenter.sub(dVector);
                moveLimit();
            }
        }
    }

    /**
     * Game ms left before the next queued take-off may leave; 0 or less means the next one can go.
     */
    private long mTakeOffTimer=0;

    /**
     * Drives the game: each call advances game time by FRAME_TIME when ACTIVE and runs update()
     * before painting, so game speed follows the frame rate rather than the clock. Paint order
     * sets the layering: sea, island, ground objects and their radar plots, aircraft, the hooked
     * fighter's range and scope, mission lines, tracks, the drag line, the helper, missiles, then
     * debug text.
     */
    @Override
    public void draw(Canvas c){
        super.draw(c);

        // Skipped frames do not advance game time.
        if(mDoNotDraw) return;

        long timeNow = System.currentTimeMillis();

        if(mGameState == ACTIVE) mGameRunTime+=FCConstants.FRAME_TIME;  //= every 50 milliseconds

        //MAIN GAME UPDATING =-=-=-=-

        update();

        // Zoom easing runs after the update, so this frame paints at the new zoom.
        updateCurrentZoom();

        float w = getWidth();
        float h = getHeight();

        c.drawRect(0, 0, w, h, seaPaint);

        if(mIsland != null) mIsland.paint(c, mCenter, mCurrentZoom);

        if(mGroundObjects != null){
            for(GroundObject g : mGroundObjects){
                if(g != null) g.paint(c, mCenter, mCurrentZoom, mFlashing);
            }

            for(GroundObject g : mGroundObjects){
                if(g != null) g.paintRadarPlots(c, mCenter, mCurrentZoom, true);
            }
        }

        if(mAircraft != null){

            for(Aircraft a : mAircraft) {
                a.paint(c, mCenter, mCurrentZoom);
            }
        }

        if(mFighterAircraft != null){
            for(FighterAircraft f : mFighterAircraft){
                // Only the hooked friendly fighter shows its missile range and radar scope.
                if(hookedTrack != null && f.getTrack() != null &&
                        hookedTrack.equals(f.getTrack().getTrackNo())){

                    f.paintMissileRange(c, mCenter, mCurrentZoom);
                    f.getFighterRadar().paintRadarScope(c, mCenter, mCurrentZoom, false, false);
                }
            }
        }

        if(mAircraft != null){
            for(Aircraft a : mAircraft){
                if(a.getMissionLine() != null)
                    a.getMissionLine().paint(c, mCenter, mCurrentZoom, mFlashing, mShowLabels);
            }
        }

        //Draw tracks
        if(mAircraft != null) {

            for(int n = 0; n < mAircraft.size(); n++) {

                Track t = mAircraft.get(n).getTrack();

                if (t != null) {
                    t.paint(getContext(), c, hookedTrack, mCenter, mCurrentZoom, mFlashing, mShowLabels);
                }
            }
        }

        // The drag line appears only after the finger has moved, since only ACTION_MOVE sets
        // mDragAndDropPosition.
        if(mDragAndDropFighter != null && mDragAndDropPosition != null &&
                (mDragAndDropLine != null) && (mDragAndDropLineOnScreen != null)){

            mDragAndDropLine.paint(c, mCenter, mCurrentZoom, mFlashing, true);
        }

        if(mGameHelper != null) mGameHelper.paint(c, mCenter, mCurrentZoom, FCConstants.FRAME_TIME);

        // Hiding missiles only affects drawing; update() still updates them.
        if(mShowMissiles){
            if(mMissiles != null){
                for(Missile m : mMissiles){
                    m.paint(c, mCenter, mCurrentZoom, mFlashing);
                }
            }
        }

        //Show debug info for build type 1
        if(mGameState != INITIATE && mBuildType == FCConstants.BUILD_TYPE.DEBUG) {

            // sec is the remainder after whole minutes and is printed without padding.
            int min = (int)(mGameRunTime / FCConstants.TIME.MINUTE);                                 //min
            int sec = (int)(mGameRunTime / 1000) - min*60;                   //sec

            int countHostileFighters = 0;
            for(Aircraft a : mAircraft){
                if(a.getType() == FCConstants.TRACK.SU27){
                    countHostileFighters++;
                }
            }

            c.drawText("Runtime: " + min + ":" + sec, getWidth()/2f, h-75, mTextPaint);
            c.drawText("Number of Hostile Attack: " + (mAircraft.size() - 8 - countHostileFighters), getWidth()/2f, h-50, mTextPaint);
            c.drawText("Number of Hostile Fighters: " + countHostileFighters, getWidth()/2f, h-25, mTextPaint);

            // Frame time is the wall-clock gap since the previous debug frame. 1000/td is integer
            // division done before widening, so a 30 ms frame shows 33.0.
            long td = System.currentTimeMillis()-mTimeStamp;
            mTimeStamp = System.currentTimeMillis();
            if(td > 0) c.drawText("FPS: " + (double)(1000/td), getWidth()/2f, h-150, mTextPaint);
            c.drawText("drawTime: " + (System.currentTimeMillis()-timeNow) + " ms", getWidth()/2f, h-100, mTextPaint);
            c.drawText("frameTime: " + td + " ms", getWidth()/2f, h-125, mTextPaint);
            c.drawText("mAddHostileCounter: " + mAddHostileCounter, getWidth()/2f, h-175, mTextPaint);
    	}
    }

    /**
     * Builds a fresh game of the given type and leaves it paused. mCenter is put at the middle of
     * the view, so the map origin starts at the screen centre.
     */
    public void startGame(Context context, int gameType){
        mGameType = gameType;

        mCenter.x = getWidth()/2;
        mCenter.y = getHeight()/2;
        // Hit radius of 60 dp, converted to pixels.
        mClickSensitivity = 60*mDisplayDensity;
        // Integer arithmetic: a 1080 px wide view gives 1080*5/12 = 450, so mScreenFactor = 0.9.
        // The same w sizes the aircraft and the first two radars, and the third radar gets half of
        // it.
        float w = getWidth()*5/12;
        mScreenFactor = w/500;

        Radar radar1 = new Radar(20, -310, w, mDisplayDensity, getContext(),0.1, mRadioVoice);

        Radar radar2 = new Radar(-130, 200, w, mDisplayDensity, getContext(), 0.1, mRadioVoice);

        Radar radar3 = new Radar(-90, -80, w*0.5, mDisplayDensity, getContext(), 0.1, mRadioVoice);

        Airbase airbase = new Airbase(FCConstants.AIRBASE.POS, mDisplayDensity, mRadioVoice);

        mIsland = new Island(0,0, getContext());

        Aircraft.initAircraft(getContext(), w);

        mAircraft = new ArrayList<>();
        mMissiles = new ArrayList<>();

        mGroundObjects = new ArrayList<>();
        mGroundObjects.add(radar1);
        mGroundObjects.add(radar2);
        // FIGHTS_ON plays with two radars and the airbase; other types add the third radar.
        if(mGameType != FCConstants.GAME.FIGHTS_ON)mGroundObjects.add(radar3);
        mGroundObjects.add(airbase);

        // The game starts paused; pauseGame(false) or setGameState has to start it.
        mGameState = PAUSE;

        // FIGHTS_ON opens with one hostile fighter routed to the airbase. DEFEND_GOTLAND opens
        // with two attack aircraft and a fighter routed to map point (100, -100).
        if(mGameType == FCConstants.GAME.FIGHTS_ON){
            HostileFighter f = new HostileFighter(500, -50, 270, mAircraft, mMissiles);
            Route r = new Route(FCConstants.AIRBASE.POS);
            f.setRoute(r);
            mAircraft.add(f);

        }else if(mGameType == FCConstants.GAME.DEFEND_GOTLAND){

            Aircraft a = new AttackAircraft(300, 0, 250, mMissiles, mGroundObjects);
            mAircraft.add(a);

            a = new AttackAircraft(400, 50, 250, mMissiles, mGroundObjects);
            mAircraft.add(a);

            HostileFighter f = new HostileFighter(-900, -150, 90, mAircraft, mMissiles);
            Route r = new Route(new MapVector(100, -100));
            f.setRoute(r);
            mAircraft.add(f);
        }

        Track.initTrack(context, mGameType, mDisplayDensity);

        // The fighter list is replaced, so fighters must be created with createNewFighter after
        // this call; the helper below is built over the new list.
        mFighterAircraft = new ArrayList<>();
        hookedTrack = null;
        mGameRunTime = 0;
        mLatestAircraftAdded = 0;
        mAddHostileCounter = 0;
        mUsedExtraFighter = false;

        // The take-off queue exists only from here on, and takeOff() ignores calls made before it.
        mTakeOffList = new ArrayList<>();

        mZoomLevel = 1;

        mMoveCenterToPosition = new MapVector(0,0); //Correct start position

        mGameHelper = new GameHelper(context, mFighterAircraft, mAircraft, mMissiles);
        mGameHelper.setTouchPointerImage(mTouchPointerImage);

    }

    /**
     * Clears pending radio messages, plays the game-over call, vibrates for 500 ms, sets GAMEOVER
     * and hands the listener a message chosen by the flag. Because the state changes, later
     * update() calls skip the game logic.
     */
    public void gameOver(boolean airbaseDestroyed){

        if(mRadioVoice != null) {
            mRadioVoice.clearAllMessages();
            mRadioVoice.systemGameOver();
        }

        String text = "ALL YOUR FIGHTERS ARE DEAD!";

        if(airbaseDestroyed) text = "AIRBASE DESTROYED!";

        mVibrator.vibrate(500);

        mGameState = GAMEOVER;

        if(mOnGameOverListener != null) mOnGameOverListener.gameOver(text);
    }

    public int getGameState() {return mGameState;}

    /**
     * Tap handling: hooks the nearest aircraft that is above READY and either on radar or tracked,
     * if its screen distance to the tap is below mClickSensitivity. It works while ACTIVE or
     * PAUSE.
     */
    private void touchOnMap(MapVector inVector){

        if(mGameState != ACTIVE && mGameState != PAUSE) return;

        // The screen point minus mCenter can be compared with map positions scaled by
        // mCurrentZoom.
        inVector.sub(mCenter);

        // 1000 px is only the search start; the real acceptance test is mClickSensitivity below.
        double distance = 1000;
        int nearestAircraft = -1;

        for(int n = 0; n < mAircraft.size(); n++){

            if(mAircraft.get(n) != null && mAircraft.get(n).getStatus() > FCConstants.STATUS.READY &&
                    (mAircraft.get(n).isOnRadar() || mAircraft.get(n).getTrack() != null)){

                MapVector temp = new MapVector(mAircraft.get(n).getPos());
                temp.multi(mCurrentZoom);

                double testDistance = temp.dist(inVector);

                if(testDistance < distance){
                    distance = testDistance;
                    nearestAircraft = n;
                }
            }
        }

        if(nearestAircraft >= 0 && distance < mClickSensitivity){

            Track t = mAircraft.get(nearestAircraft).getTrack();

            // An aircraft without a track cannot be hooked even if it is the nearest.
            if(t != null) {
                hookedTrack = t.getTrackNo();
                if(mOnHookedTrackListener != null) mOnHookedTrackListener.hookedTrack(t);

                // If the helper is waiting for the user to select this hostile, the tap resumes
                // play.
                if(mGameHelper != null && (mGameHelper.isHostileFighterState(mAircraft.get(nearestAircraft))
                        || mGameHelper.isHostileAttackState(mAircraft.get(nearestAircraft)))){

                    pauseGame(false);
                    if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(null, null, false);}
                }
            }
        }
    }



    /**
     * Returns the nearest friendly fighter above READY to a screen point, or null if none lies
     * within sensitivity pixels. The input is copied first, so the caller's vector is untouched,
     * and a candidate must also be closer than 3000 px.
     */
    private FighterAircraft findClosestFighterAircraft(MapVector inVector, double sensitivity){

        if(mFighterAircraft == null) return null;

        inVector = inVector.copy();
        inVector.sub(mCenter);

        double shortestDistance = 3000;
        int acSelectId = -1;

        for(int n = 0; n < mFighterAircraft.size(); n++){

            if(mFighterAircraft.get(n).getStatus() > FCConstants.STATUS.READY){

                MapVector temp = new MapVector(mFighterAircraft.get(n).getPos());
                temp.multi(mCurrentZoom);

                double testDistance = temp.dist(inVector);

                if(testDistance < shortestDistance){
                    shortestDistance = testDistance;
                    acSelectId = n;
                }
            }
        }

        Log.i(TAG, "findClosestFighterAircraft, shortestDistance: " + shortestDistance);

        if(acSelectId >= 0){
            Log.i(TAG, "findClosestFighterAircraft, callsign: " + mFighterAircraft.get(acSelectId).getCallsign());
        }

        if(acSelectId >= 0 && shortestDistance < sensitivity) {

            Log.i(TAG, "findClosestFighterAircraft: OK");
            return(mFighterAircraft.get(acSelectId));
        }else{

            return null;
        }
    }

    /**
     * Queues an aircraft and sets it to TAKE_OFF at once; update() later calls its takeOff() with
     * 4000 ms spacing.
     */
    public void takeOff(Aircraft fighterAircraft){

        if(mTakeOffList == null || fighterAircraft == null) return;

        mTakeOffList.add(fighterAircraft);

        fighterAircraft.setStatus(FCConstants.STATUS.TAKE_OFF); //Let them rotate
    }

    /**
     * Only resumes the game when the helper is in its bingo-fuel step; it issues no order itself.
     */
    public void RTB(){

        if(mGameHelper.isBingoFuelState()) {
            pauseGame(false);
            if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(null, null, false);}
        }
    }

    /**
     * Works like findClosestFighterAircraft, but over all aircraft with a visible track of the
     * given identity, starting the search at 1000 px. It subtracts mCenter from the passed vector
     * in place, so callers pass a copy.
     */
    private Aircraft findClosestAircraft(MapVector touchPosition, int forcedIdentity){

        if(mAircraft == null || mAircraft.size() == 0) return null;

        touchPosition.sub(mCenter);

        double shortestDistance = 1000;
        int acSelectId = -1;

        for(int n = 0; n < mAircraft.size(); n++){

            if(mAircraft.get(n).getTrack() != null && mAircraft.get(n).getTrack().isVisible() &&
                    mAircraft.get(n).getIdentity() == forcedIdentity){

                MapVector temp = new MapVector(mAircraft.get(n).getPos());
                temp.multi(mCurrentZoom);

                double testDistance = temp.dist(touchPosition);

                if(testDistance < shortestDistance){
                    shortestDistance = testDistance;
                    acSelectId = n;
                }
            }
        }

        if(acSelectId >= 0 && shortestDistance < mClickSensitivity){

            Log.i(TAG, "findClosestAircraft, Close enough: " + shortestDistance);
            return(mAircraft.get(acSelectId));

        }else{

            return null;
        }
    }

    /**
     * Resuming while the helper is active also restores the zoom and position the helper saved,
     * then stops it. The radio voice is paused or resumed in both cases.
     */
    public void pauseGame(boolean pause){

        if(pause){
            mGameState = PAUSE;

        }else{
            mGameState = ACTIVE;

            if(mGameHelper.isActive()){
                mZoomLevel = mGameHelper.getReturnZoomLevel();
                mMoveCenterToPosition = mGameHelper.getReturnPos();
                mGameHelper.stopHelper();
            }
        }

        mRadioVoice.setPause(pause);
    }

    /**
     * True when a screen point lies within detectionDistance pixels of the airbase; the point is
     * modified in place.
     */
    private boolean overAirbase(MapVector mousePos, double detectionDistance)
    {
        mousePos.sub(mCenter);
        MapVector temp = new MapVector(FCConstants.AIRBASE.POS.x , FCConstants.AIRBASE.POS.y);
        temp.multi(mCurrentZoom);
        double distance = temp.dist(mousePos);

        Log.i(TAG, "overAirbase, dist: " +distance);

        return distance < detectionDistance;
    }

    /**
     * Judges the pending order again on each drag move and reports it with active false; drags of
     * 50 screen px or less report NONE.
     */
    private void checkDragAndDropResult(MapVector touchPosition){

        if(mDragAndDropLine == null) return;

        if(mDragAndDropLineOnScreen == null || mDragAndDropLineOnScreen.getDistance() <= 50){

            if(mOnDragAndDropMessageChanged != null) {
                mOnDragAndDropMessageChanged.newDragAndDropMessage(false, FCConstants.MISSION_LINE.NONE, null, null);
            }

            return;
        }

        // A visible hostile near the finger turns the line into an engage order labelled with its
        // track number.
        mDragAndDropTarget = findClosestAircraft(touchPosition.copy(), FCConstants.TRACK.HOSTILE);

        if(mDragAndDropTarget != null && mDragAndDropTarget.getTrack() != null){
            mDragAndDropLine.setType(FCConstants.MISSION_LINE.ENGAGING);    //Attack

            if(mDragAndDropTarget.getTrack() != null) {
                mDragAndDropLine.setText(mDragAndDropTarget.getTrack().getTrackNo());

                if(mOnDragAndDropMessageChanged != null){
                    mOnDragAndDropMessageChanged.newDragAndDropMessage(false, FCConstants.MISSION_LINE.ENGAGING,
                            mDragAndDropFighter.getCallsign().getFull(), mDragAndDropTarget.getTrack().getTrackNo());
                }
            }

        }else {

            // Otherwise the order is a turn whose strength depends on how soon after ACTION_DOWN
            // this move comes: within 200 ms hard, within 1000 ms medium, later normal. Because
            // every move judges it again, a drag still moving after 1000 ms ends as a normal turn.
            int lineType = FCConstants.MISSION_LINE.TURNING;     //Turn

            if (mDragAndDropTimer + DRAG_AND_DROP_TURN_HARD > System.currentTimeMillis()){

                lineType = FCConstants.MISSION_LINE.TURNING_HARD;     //Turn hard

            }else if(mDragAndDropTimer + DRAG_AND_DROP_TURN_MEDIUM > System.currentTimeMillis()){
                lineType = FCConstants.MISSION_LINE.TURNING_MEDIUM;     //Turn medium
            }

            mDragAndDropLine.setType(lineType);
            mDragAndDropLine.setText(null);

            if(mOnDragAndDropMessageChanged != null){
                mOnDragAndDropMessageChanged.newDragAndDropMessage(false, lineType,
                        mDragAndDropFighter.getCallsign().getFull(), mDragAndDropLine.getHeadingText());
            }
        }
    }

    /**
     * Runs when a grabbed fighter is released and turns the judged line into an order, reporting
     * it with active true.
     */
    private void executeDragAndDrop(){

        // A tap on a fighter, or a drag of 50 px or less on screen, cancels.
        if(mDragAndDropPosition == null || mDragAndDropLineOnScreen == null ||
                mDragAndDropLineOnScreen.getDistance() <= 50){

                if(mOnDragAndDropMessageChanged != null) {
                    mOnDragAndDropMessageChanged.newDragAndDropMessage(false, FCConstants.MISSION_LINE.NONE, null, null);
                }

            return;
        }

        // Converts the screen point to map units as (p - mCenter) / zoom, e.g. centre (540, 960),
        // zoom 2 and a drop at (740, 760) give map point (100, -100).
        mDragAndDropPosition.sub(mCenter);
        mDragAndDropPosition.multi(1/mCurrentZoom);

        // Vector from the fighter to the drop point with y negated, the same flip
        // createHostileFighters applies before taking an angle; its angle becomes the new heading.
        MapVector inversY = MapVector.sub(mDragAndDropPosition, mDragAndDropFighter.getPos());
        inversY.y *= -1;

        // Drops closer than 30 map units to the fighter are ignored.
        if(inversY.getLength() < 30){

            if(mOnDragAndDropMessageChanged != null) {
                mOnDragAndDropMessageChanged.newDragAndDropMessage(false, FCConstants.MISSION_LINE.NONE, null, null);
            }

            Log.i(TAG, "executeDragAndDrop: TO CLOSE");

            return;
        }

        if(mDragAndDropLine == null) return;

        switch(mDragAndDropLine.getType()){

            case FCConstants.MISSION_LINE.ENGAGING:     //Attack

                // mDragAndDropTarget is the hostile found on the last move.
                mDragAndDropFighter.engageAircraft(mDragAndDropTarget);

                if(mOnDragAndDropMessageChanged != null && mDragAndDropFighter.getCallsign() != null
                        && mDragAndDropTarget != null && mDragAndDropTarget.getTrack() != null){

                    mOnDragAndDropMessageChanged.newDragAndDropMessage(true, FCConstants.MISSION_LINE.ENGAGING,
                            mDragAndDropFighter.getCallsign().getFull(), mDragAndDropTarget.getTrack().getTrackNo());
                }

                Log.i(TAG, "executeDragAndDrop: ENGAGING");

                // If the helper was waiting for this engage it resumes play; otherwise its engage
                // step is skipped.
                if(mGameHelper != null) {

                    if(mGameHelper.isEngageState(mDragAndDropFighter)) {

                        Log.i(TAG, "executeDragAndDrop: GameHelper");

                        pauseGame(false);
                        if (mOnGameHelperActiveListener != null) {
                            mOnGameHelperActiveListener.gameHelperActive(null, null, false);
                        }
                    }else{
                        mGameHelper.skipEngage();
                    }
                }

                // The target may also complete a hostile-attack hint.
                if(mGameHelper != null && mGameHelper.isHostileAttackState(mDragAndDropTarget)){

                    Log.i(TAG, "executeDragAndDrop: GameHelper");

                    pauseGame(false);
                    if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(null, null, false);}
                }

                break;

            case FCConstants.MISSION_LINE.TURNING_HARD:     //Turn hard
                // Hard turns pass true to setTurnToHeading with rate 4; medium (2.5) and normal
                // (1.1) turns pass false.
                mDragAndDropFighter.setTurnToHeading(inversY.getAngDeg(), true);
                mDragAndDropFighter.setTurnRate(4);

                if(mOnDragAndDropMessageChanged != null && mDragAndDropFighter.getCallsign() != null){

                    mOnDragAndDropMessageChanged.newDragAndDropMessage(true, FCConstants.MISSION_LINE.TURNING_HARD,
                            mDragAndDropFighter.getCallsign().getFull(), mDragAndDropLine.getHeadingText());
                }

                Log.i(TAG, "executeDragAndDrop: TURNING HARD");

                break;

            case FCConstants.MISSION_LINE.TURNING_MEDIUM:     //Turn medium

                mDragAndDropFighter.setTurnToHeading(inversY.getAngDeg(), false);
                mDragAndDropFighter.setTurnRate(2.5);

                if(mOnDragAndDropMessageChanged != null && mDragAndDropFighter.getCallsign() != null){

                    mOnDragAndDropMessageChanged.newDragAndDropMessage(true, FCConstants.MISSION_LINE.TURNING_MEDIUM,
                            mDragAndDropFighter.getCallsign().getFull(), mDragAndDropLine.getHeadingText());
                }

                Log.i(TAG, "executeDragAndDrop: TURNING MEDIUM");

                break;

            case FCConstants.MISSION_LINE.TURNING:     //Turn
                mDragAndDropFighter.setTurnToHeading(inversY.getAngDeg(), false);
                mDragAndDropFighter.setTurnRate(1.1);

                if(mOnDragAndDropMessageChanged != null && mDragAndDropFighter.getCallsign() != null){

                    mOnDragAndDropMessageChanged.newDragAndDropMessage(true, FCConstants.MISSION_LINE.TURNING,
                            mDragAndDropFighter.getCallsign().getFull(), mDragAndDropLine.getHeadingText());
                }

                Log.i(TAG, "executeDragAndDrop: TURNING");

                break;
        }

        // Any kind of turn completes the incoming-missile hint for this fighter.
        if(mGameHelper != null && mGameHelper.isIncomingMissileState(mDragAndDropFighter) &&
                (mDragAndDropLine.getType() == FCConstants.MISSION_LINE.TURNING || mDragAndDropLine.getType() == FCConstants.MISSION_LINE.TURNING_MEDIUM
                || mDragAndDropLine.getType() == FCConstants.MISSION_LINE.TURNING_HARD)){

            Log.i(TAG, "executeDragAndDrop: GameHelper");

            pauseGame(false);
            if(mOnGameHelperActiveListener != null) {mOnGameHelperActiveListener.gameHelperActive(null, null, false);}
        }
    }

    /**
     * Spawns one hostile 800 map units from the origin at a random bearing, heading the reciprocal
     * way; only an ACTIVE game spawns. E.g. rad = PI/2 gives position (800, 0) and heading 90 -
     * 180 = -90, wrapped to 270.
     */
    public void createRandomHostile(){

        if(mGameState != ACTIVE) return;

        double rad = Math.random() * Math.PI * 2;
        double dist = 800;

        double x = Math.sin(rad) * dist;
        double y = -Math.cos(rad) * dist;

        int heading = (int)(rad/Math.PI*180) - 180;
        if (heading < 0) heading += 360;

        mAddHostileCounter++;

        Aircraft a;

        // Every third spawn is a HostileFighter and the rest are AttackAircraft.
        if(mAddHostileCounter%3 == 0){

            a = new HostileFighter(x, y, heading, mAircraft, mMissiles);

        }else{

            a = new AttackAircraft(x, y, heading, mMissiles, mGroundObjects);
        }

        mAircraft.add(a);

        // Restarts the DEFEND_GOTLAND spawn interval.
        mLatestAircraftAdded = mGameRunTime;
    }

    /**
     * Builds a FIGHTS_ON wave aimed at friendly fighters in flight; nothing spawns when none is in
     * flight.
     */
    public void createHostileFighters(){

        if(mGameState != ACTIVE || mAircraft == null) return;

        ArrayList<Aircraft> targets = new ArrayList<>();
        Aircraft bestTarget = null;
        double tDist = 10000;   //Distance to the closest target

        for(int n = 0; n < mAircraft.size(); n++){

            if(mAircraft.get(n) != null && mAircraft.get(n).getIdentity() == FCConstants.TRACK.FRIEND_FIGHTER
                    && mAircraft.get(n).getStatus() >= FCConstants.STATUS.IN_FLIGHT) {

                targets.add(mAircraft.get(n));

                // The friendly fighter nearest the map origin sets the spawn geometry.
                double dist = mAircraft.get(n).getPos().dist(new MapVector(0,0));

                if(dist < tDist) {
                    tDist = dist;
                    bestTarget = mAircraft.get(n);
                }
            }
        }

        if(bestTarget == null) return;

        MapVector targetVector = bestTarget.getPos().copy();
        MapVector offCenter = targetVector.copy();
        offCenter.y *= -1;

        // heading is the bearing of that fighter as seen from the origin. The spawn point is
        // rotated to the opposite side, 600 - tDist from the origin, so for tDist up to 600 it
        // starts 600 units from the fighter, e.g. a fighter 200 out gives a spawn 400 out the
        // other way.
        double heading = offCenter.getAngDeg();

        targetVector.setAngDeg(targetVector.getAngDeg() - 180);
        double distance = 600 - tDist;  // 600 is the standard spawn distance
        targetVector.setLength(distance);

        int numberOfFighterSquads = 1;

        // Each squad adds 1 to the counter, so starting from 0 there are four waves of one squad,
        // then four waves of two (count 4 to 12), then three per wave.
        if(mAddHostileCounter < 4){
            numberOfFighterSquads = 1;

        }else if(mAddHostileCounter < 12){
            numberOfFighterSquads = 2;

        }else{
            numberOfFighterSquads = 3;
        }

        for(int n = 0; n < numberOfFighterSquads; n++){     //Number of formations

            //Off center position for the two-ship formation
            offCenter = new MapVector(0, n*60);

            // Squads sit 0 and 60 units to the side of the spawn point, at right angles to the
            // heading; the third sits 30 to the side and 60 further out. The first offset has zero
            // length, so its angle does not matter.
            if(n == 2){ //Third formation is placed further back
                offCenter = new MapVector(0, 30);
                targetVector.setLength(distance + 60);
            }

            offCenter.setAngDeg(heading + 90);

            Log.i(TAG, "createHostileFighters, heading: " + heading+ ", offCenter.getAngDeg(): " + offCenter.getAngDeg());

            // Flipping y back turns the heading-based angle into map orientation.
            offCenter.y *= -1;
            MapVector tPos2 = MapVector.add(targetVector, offCenter);

            HostileFighter hostileFighter = new HostileFighter(tPos2.x, tPos2.y, heading, mAircraft, mMissiles);
            // Each squad engages a random friendly in flight, not necessarily the nearest; targets
            // is non-empty here because bestTarget was found.
            Aircraft f = targets.get((int)(targets.size()*Math.random()));
            hostileFighter.engageAircraft(f);
            mAircraft.add(hostileFighter);

            if(mGameHelper != null){
                mGameHelper.addNewHostile(hostileFighter);
            }

            mAddHostileCounter++;
        }

        if(mRadioVoice != null) mRadioVoice.systemNewHostile();

    }

    /**
     * Returns null before startGame, because the lists do not exist yet. The fighter is added to
     * both lists, so it is updated, drawn and hit-tested with the rest.
     */
    public FriendFighter createNewFighter(Callsign callsign, RadioVoice.Pilot pilot){

        if(mAircraft == null || mFighterAircraft == null || callsign == null) return null;

        FriendFighter f = new FriendFighter(mAircraft, mMissiles);
        f.setCallsign(callsign);
        f.setPilot(pilot);
        mFighterAircraft.add(f);
        mAircraft.add(f);

        return f;
    }

    /**
     * Moves mCurrentZoom toward mZoomLevel by a step taken from MapVector.map over a gap of 0 to 3
     * into 0 to 0.2; when the gap is within one step it snaps to the target. Outside a pinch it
     * also refreshes the pinch baseline.
     */
    private void updateCurrentZoom(){

        float maxZoomChangePerStep = (float)MapVector.map(Math.abs(mCurrentZoom - mZoomLevel), 0, 3, 0, 0.2);

        if(mCurrentZoom < mZoomLevel - maxZoomChangePerStep)
            mCurrentZoom+=maxZoomChangePerStep;
        else if(mCurrentZoom > mZoomLevel + maxZoomChangePerStep)
            mCurrentZoom-=maxZoomChangePerStep;
        else
            mCurrentZoom = mZoomLevel;

        if(!mMultiTouch) mSaveZoomLevel = mCurrentZoom;
    }

    /**
     * Keeps mCenter within 500 px beyond the view edges, e.g. x between -500 and 1580 for a 1080
     * px view.
     */
    public void moveLimit(){
        if(mCenter.x < -500) mCenter.x = -500;
        else if(mCenter.x > getWidth() + 500) mCenter.x = getWidth() + 500;

        if(mCenter.y < -500) mCenter.y = -500;
        else if(mCenter.y > getHeight() + 500) mCenter.y = getHeight() + 500;
    }

    /**
     * Cycles 1 to 1.4 to 0.65 and back to 1; any other level, such as one left by a pinch, goes to
     * 1. Only the target changes, and the view eases there.
     */
    public void changeZoomLevel(){

        if(mZoomLevel == 1)
            mZoomLevel = 1.4f;
        else if(mZoomLevel == 1.4f)
            mZoomLevel = 0.65f;
        else
            mZoomLevel = 1;

    }

    /**
     * Clamps zoom to 0.4 through 3 and sets the current zoom too, so the easing never runs past
     * the bounds.
     */
    public void zoomLimit(){

        if(mZoomLevel < 0.4f){
            mZoomLevel = 0.4f;
            mCurrentZoom = 0.4f;
        }

        else if(mZoomLevel > 3){
            mZoomLevel = 3f;
            mCurrentZoom = 3f;
        }
    }

    public void setRadioVoice(RadioVoice radioVoice) {
        this.mRadioVoice = radioVoice;
    }

    /**
     * Makes update() glide the map until this map point sits at the screen centre.
     */
    public void setMoveCenterToPosition(MapVector moveCenterToPosition) { mMoveCenterToPosition = moveCenterToPosition;}

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public void setShowMissiles(boolean showMissiles) {
        mShowMissiles = showMissiles;
    }

    public boolean isShowMissiles() {
        return mShowMissiles;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    /**
     * Sets the state directly, without the helper and radio handling that pauseGame does.
     */
    public void setGameState(int gameState) {mGameState = gameState;}
}
