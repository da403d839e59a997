package com.tellerex.fightercontrol.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.AttackAircraft;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.FighterRadar;
import com.tellerex.fightercontrol.aircraft.FriendFighter;
import com.tellerex.fightercontrol.aircraft.HostileFighter;
import com.tellerex.fightercontrol.aircraft.Missile;
import com.tellerex.fightercontrol.aircraft.RadioVoice;
import com.tellerex.fightercontrol.aircraft.Track;
import com.tellerex.fightercontrol.map.Airbase;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.Island;
import com.tellerex.fightercontrol.map.MapVector;
import com.tellerex.fightercontrol.map.Radar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs an automated game in the background.
 * <p>
 * Includes draw() method, and methods for drawing Island, Aircraft, FighterRadar, Missions lines,
 * Track data.
 */
public class BackgroundView extends View {

    private static final String TAG = "BackgroundView";

    protected static final int INITIATE = 0;
    protected static final int ACTIVE = 1;
    protected static final int PAUSE = 2;
    protected static final int GAMEOVER = 3;

    //Variables
    protected int mGameState;
    protected  Paint seaPaint;

    protected float mCurrentZoom;
    protected float mZoomLevel;

    protected float mScreenFactor;

    private float mDisplayDensity;

    protected MapVector mCenter;
    private MapVector mTouchPosition1;
    private MapVector mTouchPosition2;

    protected  long mAddAircraftInterval;

    private long mTimeStamp;
    private int mAddHostileCounter;

    //User input
    private long mUserInputDelayTimer;
    private final double MOVE_LIMIT = 500;

    //Game over
    private long mRestartGameTimer;
    private final long TAKE_OFF_SEPARATION = 4000;
    private boolean mRestartGame;

    //For help
    private float mSaveZoomLevel;
    private MapVector mMovePosition;
    private MapVector mMoveCenterToPosition;
    private Drawable mTouchPointerImage;

    //Help text paint
    protected Paint mHelpTextPaint;



    //Set to true when no drawing should take place
    protected boolean mDoNotDraw = false;

    private RadioVoice mRadioVoice;

    //Objects
    private Island mIsland;
    protected ArrayList<Aircraft> mAircraft;
    private ArrayList<FighterAircraft> mFighterAircraft;
    private ArrayList<Missile> mMissiles;

    //Ground objects
    private ArrayList<GroundObject> mGroundObjects;

    protected long mGameRunTime;
    protected long mLatestAircraftAdded;

    private boolean mUsedExtraFighter;

    private int mGameType = FCConstants.GAME.FIGHTS_ON;
    private String hookedTrack;
    protected boolean mFlashing;
    protected boolean mShowLabels = true;
    protected boolean mShowMissiles = true;
    protected Paint gameOverTextPaint;
    protected Paint gameOverCirclePaint;
    protected Paint mTextPaint;

    public BackgroundView( final Context context ) {
        super( context );

        init( context );
    }

    public BackgroundView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        init( context );
    }

    protected void init(final Context context) {

        // Uses the system display metrics rather than the context's resources.
        mDisplayDensity = Resources.getSystem().getDisplayMetrics().density;
        Log.i(TAG, "init, mDisplayDensity: " + mDisplayDensity);

        mGameState = INITIATE;

        mScreenFactor = 1;
        mCurrentZoom = 0.8f;
        mZoomLevel = 1.0f;

        mCenter = new MapVector();
        mTouchPosition1 = new MapVector();
        mTouchPosition2 = new MapVector();

        //For help dialog
        mMovePosition = new MapVector();
        mSaveZoomLevel = mZoomLevel;

        setColor();

        hookedTrack = null;

        Track.initTrack(context, mGameType, mDisplayDensity);

        mAddAircraftInterval = 15000;

        mFlashing = false;

        mTouchPointerImage = context.getResources().getDrawable(R.drawable.help_touch_pointer);

        mFighterAircraft = new ArrayList<>();

        //Create radio voice
        mRadioVoice = new RadioVoice( context );
        // The voice starts muted; the same instance is handed to every fighter created by
        // createNewFighter.
        mRadioVoice.setMute(true); //Muted default

        //Delay before the automated fighter control starts
        mUserInputDelayTimer = System.currentTimeMillis() + 5000;

        mTimeStamp = 0;

        mAddHostileCounter = 0;

        //Make sure getHeight and getWidth have return proper values prior to using them
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // The listener is removed first, so later layout passes do not start the
                        // game again. It runs once getWidth/getHeight are non-zero.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        BackgroundView.this.startGame(context, mGameType);
                    }
                }
        );

    }

    /**
     * Sets colors for the drawing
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
        mTextPaint.setTextSize( 24 );

        seaPaint.setColor( getResources().getColor(R.color.sea) );
        gameOverTextPaint.setColor( Color.BLACK );
        mTextPaint.setColor( Color.BLACK );

        //Instructions text
        mHelpTextPaint = new Paint();
        mHelpTextPaint.setAntiAlias(true);
        mHelpTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mHelpTextPaint.setTextSize(40);
        mHelpTextPaint.setColor(Color.rgb( 80, 80, 80 ));

    }

    /**
     * Controlling the blue fighters
     */
    private void controlBlueFighters(){

        boolean defending;

        //Control FighterAircraft
        for (FighterAircraft fighterAircraft: mFighterAircraft) {

            if(fighterAircraft != null && fighterAircraft.getType() == FCConstants.TRACK.JAS39){

                defending = false;

                //Check if defending fighter
                for (Missile missile: mMissiles) {

                    //Check if fighter spiked by incoming missile
                    if(missile.getTargetAircraft() == fighterAircraft &&
                        missile.getPos().dist(fighterAircraft.getPos()) < 100 &&
                        missile.getPos().dist(fighterAircraft.getPos()) > 50){

                        //Check that missile targets towards fighter
                        if(FighterRadar.insideAzimuth(missile.getPos(), fighterAircraft.getPos(),
                                missile.getHeading(), 60)) {

                            //Defending fighter
                            fighterAircraft.setTargetAircraft(null);
                            //Reset spiked aircraft so no target track will show
                            fighterAircraft.resetSpikedAircraft();
                            // Breaks away 90 to 140 degrees from the current heading, mirrored
                            // half the time. For example, a heading of 10 with an offset of 120
                            // gives 130, or -110 when negated.
                            double newHeading = 90 + 50*Math.random();

                            //Randomly change turn direction
                            if(Math.random()<0.5){
                                newHeading *= -1;
                            }

                            //Force turn to heading
                            fighterAircraft.setTurnToHeading(fighterAircraft.getHeading() +
                                    newHeading, true);
                            fighterAircraft.setTurnRate(4);


                            Log.i(TAG, "controlBlueFighters, defending: " + fighterAircraft.getCallsign().getShort());

                            // The flag stays set for the rest of the missile loop, so a second
                            // qualifying missile picks a new break heading. It also skips the
                            // engage check below during this pass.
                            defending = true; //In case of second missile
                        }

                    }

                }

                //Check if airborne fighter that is not set to attack target
                if(!defending && fighterAircraft.getStatus() >= FCConstants.STATUS.IN_FLIGHT &&
                        fighterAircraft.getStatus() != FCConstants.STATUS.DEFENDING &&
                        fighterAircraft.getTargetAircraft() == null){

                    //Check for attacking targets inside area.
                    Aircraft engageTarget = findClosestHostileAircraft(fighterAircraft. getPos(), 2000);

                    Log.i(TAG, "controlBlueFighters: engage: ");

                    if(engageTarget != null && engageTarget.getStatus() >= FCConstants.STATUS.IN_FLIGHT) {

                        fighterAircraft.engageAircraft(engageTarget);
                    }

                }
            }
        }
    }

    /**
     * Update routine
     */
    private void update(){

        if(mGameState == ACTIVE){

            //Count aircraft
            int controlFighters = 0;


            //Restart game after GameOver
            if( mRestartGame ){
                // The timer is set when the last JAS39 dies; the restart runs on the first frame
                // after it expires.
                if( System.currentTimeMillis() > mRestartGameTimer ){
                    mRestartGame = false;
                    restartGame();
                }
            }

            //Automated control of blue fighters
            if(System.currentTimeMillis() > mUserInputDelayTimer){

                // Runs no more often than every 2 s, after an initial 5 s delay from start or
                // restart.
                controlBlueFighters();

                mUserInputDelayTimer = System.currentTimeMillis() + 2000;
            }


            //Updating all the aircraft in the mAircraft array list
            for (int k = mAircraft.size() - 1; k >= 0; k--) {
                // Walks the list backwards so that remove(k) only shifts entries already visited.
                // Only aircraft whose type is not JAS39 are ever removed here, so dead JAS39
                // fighters stay in mAircraft until the next restart.
                mAircraft.get(k).update();

                //Update of non-friendly aircraft
                if(mAircraft.get(k).getType() != FCConstants.TRACK.JAS39){

                    //Remove landed aircraft
                    if(mAircraft.get(k).getStatus() == FCConstants.STATUS.DEAD){

                        mAircraft.remove(k);
                        //Delay the automated control after a landing
                        mUserInputDelayTimer = System.currentTimeMillis() + 4000;

                        //Remove destroyed aircraft
                    } else if(mAircraft.get(k).getStatus() == FCConstants.STATUS.TURN_AROUND){

                        mAircraft.remove(k);
                    }
                }
            }

            //Count controlled fighters
            for (FighterAircraft fighterAircraft: mFighterAircraft) {
                if (fighterAircraft != null && fighterAircraft.getType() == FCConstants.TRACK.JAS39 &&
                        fighterAircraft.getStatus() != FCConstants.STATUS.DEAD) {
                    controlFighters++;
                }
            }

            //Game over
            if(controlFighters == 0 && !mRestartGame) {

                //Schedule restart of the game
                mRestartGame = true;
                mRestartGameTimer = System.currentTimeMillis() + 5000;

                //Zoom out
                mZoomLevel = 0.8f;

            }

            //Update missiles and check for impact
            if (mMissiles != null) {

                // Dead missiles are removed before they are updated, so a missile that dies during
                // this update is dropped on the next frame and drawn once more in its final state.
                for (int k = mMissiles.size() - 1; k >= 0; k--) {
                    if(mMissiles.get(k).isDead()){
                        mMissiles.remove(k);
                    } else {
                        mMissiles.get(k).update();
                    }
                }
            }


            //Update ground objects
            for (GroundObject groundObject: mGroundObjects) {

                if(groundObject != null){
                    groundObject.update(mAircraft);
                }
            }

            //Count attacking hostiles
            int countAttackingHostiles = 0;
            for (Aircraft aircraft: mAircraft) {

                if(aircraft != null && aircraft.getStatus() >= FCConstants.STATUS.IN_FLIGHT){

                    if(aircraft.getIdentity() == FCConstants.TRACK.HOSTILE){
                        countAttackingHostiles++;

                    }
                }
            }

            //Check if no attacking hostiles, then add.
            if(countAttackingHostiles == 0){
                // Refills only when no hostile is airborne. createHostileFighters adds nothing
                // while no FRIEND_FIGHTER is in flight.
                createHostileFighters();
            }


            //Check hostile attacks
            for (Aircraft aircraft: mAircraft) {

                // Only SU27s in exactly IN_FLIGHT status that have no target look for one. Any
                // other status is left to the aircraft's own logic.
                if(aircraft != null && aircraft.getStatus() == FCConstants.STATUS.IN_FLIGHT &&
                        aircraft.getType() == FCConstants.TRACK.SU27){

                    //Check for attacking targets inside area.
                    if(aircraft.getTargetAircraft() == null) {

                        Aircraft target = findClosestFighterAircraft(aircraft.getPos(), 2000);

                        if(target != null && target.getStatus() >= FCConstants.STATUS.IN_FLIGHT) {

                            //Set engage
                            aircraft.engageAircraft(target);
                        }
                    }
                }
            }

        }

        //Moves the map center towards the target position frame by frame.
        if(mMoveCenterToPosition != null){

            //Get actual position by adding center
            MapVector pos = mMoveCenterToPosition.copy();
            // Converts the target from map units to screen pixels so it can be compared with the
            // screen centre.
            pos.multi(mCurrentZoom);
            pos.add( mCenter );

            //Get center position, and calculate distance to actual position
            MapVector centerPos = new MapVector(getWidth() / 2.0, getHeight() / 2.0);
            double startDistance = pos.dist(centerPos);

            //Calculate vector between actual position and center. Map the size
            //as this vector will be used as speed vector.
            pos.sub(centerPos);
            // The distance is mapped from 0..1000 onto 0.1..10 and then exponentiated. Far targets
            // hit the 50-pixel cap and near ones slow sharply: about 500 px maps to 5.05, e^5.05 ≈
            // 156, capped to 50; about 100 px maps to 1.09, giving e^1.09 ≈ 3.
            pos.mapLength(startDistance, 0, 1000, 0.1, 10);

            //Exponential speed scaling, slower as actual position is closer to center
            pos.setLength(Math.exp(pos.getLength()));
            pos.limit(50);

            // The move ends once the target is within one pixel of the centre.
            if(startDistance < 1){
                mMoveCenterToPosition = null;

            } else {

                mCenter.sub(pos);
                // Keeps the automatic pan inside the same bounds as user moves.
                moveLimit();
            }
        }

    }

    @Override
    public void draw( final Canvas canvas ) {
        super.draw( canvas );

        if( mDoNotDraw ){
            return;
        }

        Iterator<Aircraft> aircraftIterator;

        //Advance game run time
        if( mGameState == ACTIVE){
          // Game time advances by a fixed FRAME_TIME per drawn frame, not by wall clock. The
          // restart and control timers use wall clock.
          mGameRunTime += FCConstants.FRAME_TIME;
        }


        // The game advances only when a frame is drawn, so while mDoNotDraw is set nothing
        // updates.
        update();

        //Gradually update zoom
        updateCurrentZoom();

        //***Draw.
        //***Background
        canvas.drawRect( 0, 0, getWidth(), getHeight(), seaPaint );

        //Island
        if(mIsland != null){
            mIsland.paint( canvas, mCenter, mCurrentZoom );
        }


        //Ground objects
        for (GroundObject groundObject: mGroundObjects) {

            if(groundObject != null) {
                groundObject.paintRadarPlots(canvas, mCenter, mCurrentZoom, true);
            }
        }

        //Loop the aircraft in the mAircraft array list and draw the aircraft
        if(mAircraft != null) {
            aircraftIterator = mAircraft.iterator();

            while (aircraftIterator.hasNext()) {
                Aircraft aircraft = aircraftIterator.next();
                aircraft.paint(canvas, mCenter, mCurrentZoom);
            }
        }

        //FighterRadar scope
        if(mFighterAircraft != null){

            for (FighterAircraft fighterAircraft: mFighterAircraft) {
                fighterAircraft.getFighterRadar().paintRadarScope( canvas, mCenter, mCurrentZoom, false, false );
            }
        }

        //Mission lines
        if(mAircraft != null){

            for (Aircraft aircraft: mAircraft) {

                if(aircraft.getMissionLine() != null){
                    aircraft.getMissionLine().paint( canvas, mCenter, mCurrentZoom, mFlashing, mShowLabels );
                }
            }
        }

        //Track target data
        if(mAircraft != null){
            for( int i = 0; i < mAircraft.size(); i++ ){
                Track track = mAircraft.get(i).getTrack();

                if(track != null)
                    track.paint( getContext(), canvas, hookedTrack, mCenter, mCurrentZoom, mFlashing,
                            mShowLabels);
            }
        }

        //Loop the missile aircraft current position
        if(mShowMissiles && mMissiles != null){

            for (Missile missile: mMissiles) {
                missile.paint( canvas, mCenter, mCurrentZoom, mFlashing );
            }
        }

    }

    /**
     * Used for initalizing at start.
     * @param context Save context for creating objects.
     * @param gameType Type of menu game
     */
    public void startGame( final Context context, final int gameType ){

        mGameType = gameType;

        //Initiate position
        mCenter.x = getWidth() / 2;
        mCenter.y = getHeight() / 2;
        // Integer arithmetic, then divided by 500. For example, width 1200 gives 500 and a factor
        // of 1.0, and width 1000 gives 416 and 0.832.
        mScreenFactor = (getWidth() * 5 / 12 ) / 500f;

        mIsland = new Island( 0, 0, context );

        //Initiate aircraft
        Aircraft.initAircraft( context, getWidth() * 5 / 12 );

        // Called again because gameType may differ from the one used in init.
        Track.initTrack( context, mGameType, mDisplayDensity );

        Radar radar = new Radar( -90, -80, getWidth() * 5 / 12, mDisplayDensity,
            getContext(), 0.1, null );

        Airbase airbase = new Airbase( FCConstants.AIRBASE.POS, mDisplayDensity, null );
        mGroundObjects = new ArrayList<>();
        mGroundObjects.add( radar );
        mGroundObjects.add( airbase );

        restartGame();

    }

    /**
     * For reset of GroundObjects
     */
    public void restartGame(){

        //Reset aircraft list
        mAircraft = new ArrayList<>();

        mMissiles = new ArrayList<>();

        //Reset ground objects.
        for (GroundObject groundObject: mGroundObjects) {
            groundObject.reset();
        }

        // Must be ACTIVE before createHostileFighters below, which returns early otherwise.
        mGameState = ACTIVE;

        //Empty
        mFighterAircraft = new ArrayList<>();

        //Delay before the automated fighter control starts
        mUserInputDelayTimer = System.currentTimeMillis() + 5000;

        //Calculate friendly fighter position in a circle around airbase
        MapVector pos = new MapVector();
        // Spawns 300 units from the origin at a random angle, nose toward the airbase. For
        // example, at angle π/2 the position is (300, 0), and 90-180 = -90 wraps to a heading of
        // 270.
        double angle = Math.random() * Math.PI * 2.0;
        pos.x = 300.0 * Math.sin(angle);
        pos.y = -300.0 * Math.cos(angle);

        //Calculate heading pointing towards airbase
        double heading = (int) ((angle / Math.PI) *180.0) - 180;
        if( heading < 0 ) {
            heading += 360;
        }

        //Calculate offset to the side of the position
        MapVector sideOffset = new MapVector( 0, 60 );
        // Moves the spawn 60 units sideways, at a right angle to the heading. y is negated because
        // screen y points down.
        sideOffset.setAngDeg( 90 + heading );
        sideOffset.y *= -1;
        MapVector.add( pos, sideOffset );

        //Create friendly fighter
        createNewFighter(new Callsign( FCConstants.RADIO.GHOST, 1, 1 ),
                new RadioVoice.Pilot( 0 ),
                pos, heading );

        //Create random airbourne attacking fighter(s)
        createHostileFighters();

        hookedTrack = null;

        mGameRunTime = 0;

        //Init time track
        mLatestAircraftAdded = 0;

        //Hostile aircraft counter for creating a mix of fighters and attack aircraft
        mAddHostileCounter = 0;

        mUsedExtraFighter = false;

        mCurrentZoom = 0.8f;
        mZoomLevel = 1f;

        //Move camera to (0, 0)
        mMoveCenterToPosition = new MapVector(0,0);
    }

    /**
     * Finds the closest friendly fighter aircraft in range that is not already targeted.
     * @param pos Position for aircraft.
     * @param distance Max distance to aeroplane.
     * @return Closest aircraft found within max distance.
     */
    private FighterAircraft findClosestFighterAircraft(MapVector pos, double distance){

        if(mFighterAircraft == null){
            return null;
        }

        //Adjust position
        pos = pos.copy();
        pos.multi(mCurrentZoom);

        double minDistance = 3000;
        int minID = -1;

        //Find closest fighter aircraft.
        for (int k = 0; k < mFighterAircraft.size(); k++) {

            // A fighter already targeted by any hostile is skipped, so each hostile search spreads
            // over untargeted fighters. Positions are zoom-scaled in the same way as in
            // findClosestHostileAircraft.
            if(mFighterAircraft.get(k).getStatus() > FCConstants.STATUS.READY){

                boolean hasAttacker = false;

                //Check that fighter aircraft not already set as target
                for(Aircraft aircraft: mAircraft){
                    if(aircraft != null && aircraft.getIdentity() == FCConstants.TRACK.HOSTILE &&
                            aircraft.getTargetAircraft() == mFighterAircraft.get(k)){

                        hasAttacker = true;
                        break;
                    }
                }

                if(!hasAttacker){
                    MapVector point = new MapVector(mFighterAircraft.get(k).getPos());
                    point.multi(mCurrentZoom);

                    double aircraftDistance = point.dist(pos);

                    if(aircraftDistance < minDistance){
                        minDistance = aircraftDistance;
                        minID = k;
                    }
                }
            }
        }

        // Both the 3000 starting minimum and the distance limit must be beaten. Callers pass 2000,
        // so the limit is the one that decides.
        if(minID >= 0 && minDistance < distance){
            return mFighterAircraft.get(minID);
        } else {
            return null;
        }
    }

    /**
     * Finds the closest hostile aircraft in range that is not already targeted.
     * @param pos Position for aircraft.
     * @param distance Max distance to hostile aircraft.
     * @return Closest aircraft found within max distance.
     */
    private Aircraft findClosestHostileAircraft(MapVector pos, double distance){

        if(mAircraft == null){
            return null;
        }

        //Adjust position
        pos = pos.copy();
        // Distances are compared after scaling by mCurrentZoom, so the limit depends on zoom. At
        // 0.8, a hostile 2400 map units away scales to 1920 and passes the 2000 limit; at 1.4 it
        // scales to 3360 and fails.
        pos.multi(mCurrentZoom);

        double minDistance = 3000;
        int minID = -1;

        //Find closest hostile aircraft.
        for (int k = 0; k < mAircraft.size(); k++) {

            // Only hostiles that already have a track and are past READY can be picked. A hostile
            // already targeted by any friendly fighter is skipped, so two fighters never pick the
            // same target here.
            if(mAircraft.get(k).getIdentity() == FCConstants.TRACK.HOSTILE &&
                    mAircraft.get(k).getStatus() > FCConstants.STATUS.READY &&
                    mAircraft.get(k).getTrack() != null){

                boolean hasAttacker = false;

                //Check that hostile aircraft not already set as target
                for(FighterAircraft fighterAircraft: mFighterAircraft){
                    if(fighterAircraft != null && fighterAircraft.getTargetAircraft() ==
                            mAircraft.get(k)){

                        hasAttacker = true;
                        break;
                    }
                }

                if(!hasAttacker){
                    MapVector point = new MapVector(mAircraft.get(k).getPos());
                    point.multi(mCurrentZoom);

                    double aircraftDistance = point.dist(pos);

                    //Find minimum distance
                    if(aircraftDistance < minDistance){
                        minDistance = aircraftDistance;
                        minID = k;
                    }
                }
            }
        }

        if(minID >= 0 && minDistance < distance){
            return mAircraft.get(minID);
        } else {
            return null;
        }
    }

    /**
     * Creates a hostile aircraft.
     */
    public void createRandomHostile(){

        //Only during gameplay
        if(mGameState != ACTIVE){
            return;
        }

        Aircraft aircraft;

        // Spawns on a circle 800 units from the origin, heading toward it, using the same heading
        // formula as restartGame.
        double pix = 800;

        double angle = Math.random() * Math.PI * 2;
        double posX = pix * Math.sin( angle );
        double posY = -pix * Math.cos(angle);

        //Calculate heading pointing towards airbase
        double heading = (int) ((angle / Math.PI) *180.0) - 180;
        if( heading < 0 ) {
            heading += 360;
        }

        //Every third hostile is a fighter, the others are attack aircraft
        mAddHostileCounter++;

        // The 3rd, 6th, 9th... hostile is a HostileFighter; all others are AttackAircraft.
        if(mAddHostileCounter % 3 == 0){
            aircraft = new HostileFighter(posX, posY, heading, mAircraft, mMissiles);
        } else {
            aircraft = new AttackAircraft(posX, posY, heading, mMissiles, mGroundObjects);
        }

        mAircraft.add(aircraft);

        mLatestAircraftAdded = mGameRunTime;

    }

    /**
     * Create a hostile fighter behind the friendly aircraft closest to the main base,
     * ordered to engage a random airborne friendly aircraft.
     */
    public void createHostileFighters(){
        //Only during gameplay
        if( mGameState != ACTIVE || mAircraft == null){
            return;
        }

        //Find friendly attackers
        ArrayList<Aircraft> friendlyAttackers = new ArrayList<>();

        double minDistance = 10000;
        Aircraft bombTargetAircraft = null;

        //Filter out friendly attackers currently airborne.
        for (int i = 0; i < mAircraft.size(); i++) {

            if(mAircraft.get(i) != null && mAircraft.get(i).getIdentity() == FCConstants.TRACK.FRIEND_FIGHTER &&
                    mAircraft.get(i).getStatus() >= FCConstants.STATUS.IN_FLIGHT){

                //Add friendly attackers
                friendlyAttackers.add(mAircraft.get(i));

                //Find aircraft closest to main base
                double distance = mAircraft.get(i).getPos().dist(new MapVector(0,0));

                //Find minimum distance
                if(distance < minDistance){
                    bombTargetAircraft = mAircraft.get(i);
                    minDistance = distance;
                }
            }
        }

        if(bombTargetAircraft == null){
            return;

        } else {

            FighterAircraft fighterAircraft;

            //Find aircraft pos closest to fighter base
            MapVector pos = bombTargetAircraft.getPos().copy();

            //Position in circle around friendly position
            MapVector posOffset = pos.copy();

            //Calculate heading pointing towards friendly position
            MapVector point = pos.copy();
            // Screen y grows downward, so y is flipped before the angle is taken.
            point.y *= -1;

            //Calculate heading to position
            double heading = point.getAngDeg();

            //Position opposite to heading vector
            posOffset.setAngDeg(posOffset.getAngDeg() - 180);

            //Distance behind friendly pos
            posOffset.setLength(600 - minDistance);

            //Add offset to left or right flank
            MapVector heightVectorOffset = new MapVector(0, 0);
            heightVectorOffset.setAngDeg(90 + heading);
            Log.i(TAG, "createHostileFighters, heading: " + heading + ", offCenter.getAngDeg(): " + heightVectorOffset.getAngDeg());
            heightVectorOffset.y *= -1; //Cartesian plane positive y is down.

            //Position offset to left or right flank
            posOffset = MapVector.add(posOffset, heightVectorOffset);

            //Create hostile fighter aircraft and order to engage
            fighterAircraft = new HostileFighter( posOffset.x, posOffset.y, heading, mAircraft, mMissiles);
            // The list cannot be empty here: a non-null bombTargetAircraft means at least one
            // friendly was added. The index (int)(random*size) always falls in 0..size-1.
            fighterAircraft.engageAircraft(friendlyAttackers.get((int) (Math.random()*friendlyAttackers.size())));
            mAircraft.add( fighterAircraft );

            // This shares the counter with createRandomHostile, so each call shifts which later
            // random hostile becomes the third.
            mAddHostileCounter++;
        }
    }

    /**
     * Create a new FighterAircraft and add to list
     * @param callsign Callsign (ATO)
     * @param pilot Pilot
     * @param pos Start position
     * @param heading Start heading
     */
    public FriendFighter createNewFighter(Callsign callsign, RadioVoice.Pilot pilot, MapVector pos,
                                          double heading){

        //Check so lists are initiated and callsign exists.
        if(mAircraft == null || mFighterAircraft == null || callsign == null){
            // Returns null without creating anything if either list is missing or the callsign is
            // null.
            return null;
        }


        FriendFighter newAircraft = new FriendFighter(mAircraft, mMissiles);
        newAircraft.setRadioVoice( mRadioVoice );
        newAircraft.setCallsign( callsign );
        newAircraft.setPilot( pilot );
        newAircraft.setStatus( FCConstants.STATUS.IN_FLIGHT );

        newAircraft.setPos( pos );
        newAircraft.setHeading( heading );
        newAircraft.setSpeed( 500 );
        newAircraft.setAltitude( 200 );
        newAircraft.getFighterRadar().setPowerOn( true );
        newAircraft.setMissileStorage( 1000 );
        newAircraft.setPlayTime( FCConstants.TIME.HOUR * 10 );

        // Added to both lists: mFighterAircraft drives the control and radar drawing, mAircraft
        // drives updating and painting.
        mFighterAircraft.add( newAircraft );
        mAircraft.add( newAircraft );

        return newAircraft;
    }

    //Adjust current zoom according to zoom/zoom level difference
    private void updateCurrentZoom(){
        // The step is the zoom gap times 0.2/3, so each frame closes one fifteenth of the gap. For
        // example, going from 1.0 to 1.4 starts with a step of about 0.027 and shrinks as the gap
        // narrows.
        float zoomDecrement = (float) MapVector.map(Math.abs(mCurrentZoom - mZoomLevel), 0, 3, 0, 0.2);

        if(mCurrentZoom < mZoomLevel - zoomDecrement){

            mCurrentZoom += zoomDecrement;

        } else if(mCurrentZoom > mZoomLevel + zoomDecrement){

            mCurrentZoom -= zoomDecrement;

        } else {
            mCurrentZoom = mZoomLevel;
        }
    }

    /**
     * Limit movement for camera (map center)
     */
    public void moveLimit(){
        //Limit horizontal movement
        if(mCenter.x < -MOVE_LIMIT){
            // The map centre may leave the view by at most MOVE_LIMIT pixels on each side.
            mCenter.x = -MOVE_LIMIT;
        } else if(mCenter.x > getWidth() + MOVE_LIMIT){
            mCenter.x = getWidth() + MOVE_LIMIT;
        }

        //Limit vertical movement
        if(mCenter.y < -MOVE_LIMIT){
            mCenter.y = -MOVE_LIMIT;
        } else if(mCenter.y > getHeight() + MOVE_LIMIT){
            mCenter.y = getHeight() + MOVE_LIMIT;
        }

    }

    public void changeZoomLevel() {

        // Cycles 1 → 1.4 → 0.65 → 1. Any other level, such as the 0.8 set on game over, returns to
        // 1. The 1.4f test matches because the same float literal is stored.
        if(mZoomLevel == 1)
            mZoomLevel = 1.4f;
        else if(mZoomLevel == 1.4f)
            mZoomLevel = 0.65f;
        else
            mZoomLevel = 1;

    }

    public void flashing() {
        mFlashing = !mFlashing;
    }

    /**
     * Set state as in GameOver
     * @param win True when won game
     */
    public void gameOver( boolean win ) {
        // update runs its game logic only while ACTIVE, so after this only the camera pan still
        // moves.
        mGameState = GAMEOVER;

    }

    //*********
    //User movements
    //*********
    //Public methods
    public void setMoveCenterToPosition( MapVector position ) {
        mMoveCenterToPosition = position;
    }

    public void zoomLimit() {

        // Clamps to 0.4..3.0. The current zoom is also set, so the clamp applies at once instead
        // of easing in.
        if( mZoomLevel < 0.4f ){
            mZoomLevel = 0.4f;
            mCurrentZoom = 0.4f;

        } else if( mZoomLevel > 3.0f ) {
            mZoomLevel = 3.0f;
            mCurrentZoom = 3.0f;
        }
    }

}
