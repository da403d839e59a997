package com.tellerex.fightercontrol.mission;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.MissionLine;
import com.tellerex.fightercontrol.map.Airbase;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.Island;
import com.tellerex.fightercontrol.map.MapVector;
import com.tellerex.fightercontrol.map.Radar;

import java.util.ArrayList;

/**
 * Map view for building a mission. Screen position = world position * mCurrentZoom + mCenter. It
 * handles one-finger pan, two-finger pinch zoom and dragging a mission line from a held fighter.
 */
public class MissionBuilderView extends View {

	private static final String TAG = "MissionBuilderView";
	
	// Screen touch
	private MapVector mTouchPosition1;
	private MapVector mTouchPosition2;
	private MapVector mMovePosition;
	private float mSaveZoomLevel;
	private boolean mTouch;
	private boolean mMultiTouch;
	private FighterAircraft mDragAndDropFighter;
	private MapVector mDragAndDropPosition;
	private long mDragAndDropTimer;
	private MissionLine mDragAndDropLine;
	private MissionLine mDragAndDropLineOnScreen;
	private Aircraft mDragAndDropTarget;
	private final double MOVE_LIMIT = 500;
	
	// User measures
	private float mDisplayDensity;
	private double mClickSensitivity;
	
	// Map
	private ArrayList<GroundObject> mGroundObjects;
	private Island mIsland;
	protected MapVector mCenter;
	protected float mScreenFactor;

	// AI
	protected ArrayList<Aircraft> mAircraft;

	// Zooming
	protected float mZoomLevel;		  // Set by user, target value for zoom level
	protected float mCurrentZoom;     // Actual zoom level, between actual and target
	private MapVector mMoveCenterToPosition;
	
	// Colors and Paints
	protected boolean mDoNotDraw;
	protected Paint seaPaint, gameOverTextPaint, gameOverCirclePaint, mTextPaint, mHelpTextPaint;
	protected boolean mFlashing;
	
	
	
	
	

	// Basic Functions
	// -----------------------------------------------------------------------------------------------------
	public MissionBuilderView(Context context) {
		super(context);
		mDoNotDraw = false;
		init(context);
	}
	public MissionBuilderView(Context context, AttributeSet attrs){
		super(context, attrs);
		mDoNotDraw = false;
		init(context);
	}
	protected void init(final Context context) {
		
		mDisplayDensity = Resources.getSystem().getDisplayMetrics().density;
		Log.i(TAG, "init, mDisplayDensity: " + mDisplayDensity);
		
		mScreenFactor 	= 1.0f;					// Used for screen size that differs from original game design 
		mCurrentZoom	= 0.8f;
		mZoomLevel      = 1.0f; 	            // zoom used by user. The zoom variable levels off to zoomLevel
		mCenter         = new MapVector();      // center position of view
		
		// Specifically touch input
		mTouch             	= false;				  	  // Touch on screen
		mMultiTouch        	= false;				  	  // Multi touch on screen (for zooming)
		mTouchPosition1    	= new MapVector();		  // Current touch position
		mTouchPosition2    	= new MapVector();
		mMovePosition   	= new MapVector();
		
		mDragAndDropFighter		= null;				
		mDragAndDropPosition	= null;
		mDragAndDropLine		= null;
		mDragAndDropLineOnScreen= null;
		mDragAndDropTarget		= null;
		
		mSaveZoomLevel	   	= mZoomLevel;	
		
		setColor();								// Sets colors and other paint configurations
		
		mFlashing = false;						// Used for ground objects blinking on map
		
		
		// startGame reads getWidth/getHeight, which are zero until the first layout. The listener
		// removes itself first so the game starts only once.
		getViewTreeObserver().addOnGlobalLayoutListener(	// Wait until view object exist on screen 
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						startGame(context, 0);
					}
				});
	}

	// Set all colors and configurations for painting on screen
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
		mHelpTextPaint.setColor(Color.rgb(80, 80, 80));
	}
	
	// Handles user touching (click) on screen
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The masked action strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
		// for any finger.
		int event_action = event.getActionMasked();
		int num_pointers = event.getPointerCount();
		switch (event_action) {
		case MotionEvent.ACTION_DOWN:     // User touch the screen, can be one or more touches
			mTouch = true;
			MapVector pos = new MapVector(event.getX(), event.getY());
			mDragAndDropTimer = System.currentTimeMillis();
			if(mDragAndDropFighter != null){
				if(mDragAndDropFighter.getTrack() != null){
					Log.i(TAG, "onTouchEvent, A/C pos.x: " + mDragAndDropFighter.getPos().x + ", pos.y: " + mDragAndDropFighter.getPos().y);
					mDragAndDropLine = new MissionLine(mDragAndDropFighter.getPos(), mDragAndDropFighter.getPos(), FCConstants.MISSION_LINE.TURNING);
					mDragAndDropLineOnScreen = new MissionLine(pos, pos, FCConstants.MISSION_LINE.TURNING);
					if(mDragAndDropFighter.getStatus() == FCConstants.STATUS.TAKE_OFF 
							|| mDragAndDropFighter.getStatus() == FCConstants.STATUS.FINAL){
						// A fighter taking off or on final gets no map line. draw() needs
						// mDragAndDropLine to be non-null, so nothing is painted for it.
						mDragAndDropLine = null;
					}
				}
			}
			// A null move position makes the first MOVE only record a reference point, so the map
			// does not jump on touch.
			mMovePosition = null;
			// Freezes any zoom animation at the zoom currently shown.
			mZoomLevel = mCurrentZoom;
			Log.i(TAG, "onTouchEvent: ACTION_DOWN, mMovePosition: " + mMovePosition);
			break;
		// No break: this falls through into ACTION_MOVE so the first pinch frame sets the pinch
		// center at once.
		case MotionEvent.ACTION_POINTER_DOWN:   // User touch the screen, with more than one finger
			if (!mMultiTouch) {
			   // The start positions are taken only once per gesture. Zoom is measured against
			   // them, not against the previous event.
			   mMultiTouch = true;				// User is doing zooming
			   mTouchPosition1.x = event.getX();
			   mTouchPosition1.y = event.getY();
			   mTouchPosition2.x = event.getX(1);
			   mTouchPosition2.y = event.getY(1);	
			}

			mMovePosition = null;
			mDragAndDropFighter = null;
			
		case MotionEvent.ACTION_MOVE: // User moves finger after touch down on screen
			MapVector new_pos = new MapVector(event.getX(), event.getY());
			MapVector new_center = null;
			if (mMultiTouch && num_pointers > 1) {
				MapVector np2 = new MapVector(event.getX(1), event.getY(1));
				double prev_dist = mTouchPosition1.dist(mTouchPosition2);
				double new_dist = new_pos.dist(np2);
				// Worked example: with mScreenFactor 1, fingers spreading 350 px further apart add
				// 0.5 to the zoom.
				double zoom_diff = mScreenFactor * (new_dist - prev_dist) / 700;
				// The zoom is based on mSaveZoomLevel, the zoom at gesture start, so repeated
				// moves do not compound.
				mZoomLevel = (float) (mSaveZoomLevel + zoom_diff);
				mCurrentZoom = (float) (mSaveZoomLevel + zoom_diff);
				
				// Add zooming limit
				zoomLimit();
				
				// Move center to make the gesture intuitive
				MapVector diff = MapVector.sub(np2, new_pos);
				// Half the finger-to-finger vector added to the first finger gives the midpoint of
				// the two fingers.
				diff.setLength(diff.getLength() / 2);
				new_center = MapVector.add(new_pos, diff);
			}

			// Move the map view center
			if (mMovePosition != null) {
				// Pans by the change since the previous event, using the pinch midpoint while
				// zooming.
				MapVector diff;
				if (mMultiTouch && new_center != null) {
					diff = MapVector.sub(new_center, mMovePosition);
					mCenter.add(diff);
				} 
				else{												// Not Multi Touch
					if(mDragAndDropFighter == null){
						diff = MapVector.sub(new_pos, mMovePosition);
						mCenter.add(diff);
					}
				}
				// A manual pan cancels automatic centering in update().
				mMoveCenterToPosition = null;
			}
			if (mMultiTouch && new_center != null) {
				mMovePosition = new MapVector(new_center);
			} else if(mDragAndDropFighter == null){
				mMovePosition = new MapVector(new_pos);
			}
			
			// Move limit
			moveLimit();

			// Drag and Drop
			if(mDragAndDropFighter != null){
				if(mDragAndDropLine != null && mDragAndDropLineOnScreen != null){
					mDragAndDropPosition = new_pos.copy();
					mDragAndDropLine.setEndPositionFromScreen(new_pos, mCenter, mCurrentZoom);
					mDragAndDropLineOnScreen.setEnd(new_pos.copy());
				}
			}
			break;
		// No break: this falls through to the POINTER_UP reset.
		case MotionEvent.ACTION_UP:
			if (!mMultiTouch && mDragAndDropFighter == null) {
				MapVector click_pos = new MapVector(event.getX(), event.getY());
				touchOnMap(click_pos);
			}
			else{ 
				if(mDragAndDropFighter != null){
					mDragAndDropFighter.getStatus();
				}
			}
			mDragAndDropTimer = 0;
		// Lifting any finger ends the whole gesture. Saving the current zoom makes the next pinch
		// start from what is shown.
		case MotionEvent.ACTION_POINTER_UP:     // There is still a finger touching the screen
			mTouch = false;
			mMultiTouch = false;
			mSaveZoomLevel = mCurrentZoom;
			mMovePosition = null;
			mDragAndDropFighter = null;
			mDragAndDropPosition = null;
			Log.i(TAG, "onTouchEvent: ACTION_POINTER_UP");
			break;
		}
		return true;
	}

	// Update on new frame
	private void update(){

		// Move map view towards a position
		if (mMoveCenterToPosition != null) {
			// Converts the target from world to screen coordinates on a copy, so the stored target
			// is never altered.
			MapVector move_pos = mMoveCenterToPosition.copy();
			move_pos.multi(mCurrentZoom);
			move_pos.add(mCenter);
			MapVector center = new MapVector(getWidth() / 2.0, getHeight() / 2.0);
			double dist = move_pos.dist(center);
			move_pos.sub(center);
			// The step grows exponentially with distance and is capped at 50 px per frame. Far
			// targets move fast and near ones ease in.
			move_pos.mapLength(dist, 0, 1000, 0.1, 10);
			move_pos.setLength(Math.exp(move_pos.getLength()));
			move_pos.limit(50);
			// Stops once the target is within 1 px of the screen center.
			if (dist < 1) {
				mMoveCenterToPosition = null;
			} else {
				// Subtracting the offset from the center shifts the target toward the middle of
				// the screen.
				mCenter.sub(move_pos);
				moveLimit();
			}
		}
	}

	
	
	
	
	
	// Drawing Functions
	// -----------------------------------------------------------------------------------------------------
	// Called to draw on view
	@Override
	public void draw(Canvas canvas) {
		// super.draw still runs when mDoNotDraw is set, so the view's own background draws but no
		// map content.
		super.draw(canvas);
		if(mDoNotDraw)return;

		// Update positions, rotation, status etc.
		update();
		
		// Update Current Zoom
		updateCurrentZoom();
		
		// Draw sea
		canvas.drawRect(0, 0, getWidth(), getHeight(), seaPaint);

		// Draw ground object in the background
		if (mIsland != null) {
			// Paint order sets layering: sea, island, ground objects, aircraft, and the drag line
			// on top.
			mIsland.paint(canvas, mCenter, mCurrentZoom);
		}	
		

		// Draw Ground Objects
		if(mGroundObjects != null){
			for (GroundObject ground_object : mGroundObjects) {
				if (ground_object != null) {
					ground_object.paint(canvas, mCenter, mCurrentZoom, mFlashing);
				}
			}
		}
		
		// Draw Aircraft
		if(mAircraft != null)
		for (Aircraft aircraft : mAircraft) 
			aircraft.paint(canvas, mCenter, mCurrentZoom);
		
		
		// Mission Lines
		if(mAircraft != null){
			for(Aircraft aircraft : mAircraft){
				aircraft.getMissionLine();
			}
		}
		
		// Aircraft Track
		if(mAircraft != null){
			for(int i=0; i < mAircraft.size(); i++){
				mAircraft.get(i).getTrack();
			}
		}
		
		// Draw Drag and Drop Mission Plan
		if(mDragAndDropFighter != null && mDragAndDropPosition != null && mDragAndDropLine != null && mDragAndDropLineOnScreen != null){
			// Drawn only after a move has set mDragAndDropPosition, not on touch down alone.
			mDragAndDropLine.paint(canvas, mCenter, mCurrentZoom, mFlashing, true);
		}
	}

	
	
	
	
	
	
	// Game Functions
	// -----------------------------------------------------------------------------------------------------
	// Start a new game, also used at startup
	public void startGame(Context context, int difficulty) {
		
		// Puts the world origin at the middle of the screen.
		mCenter.x = getWidth() / 2;
		mCenter.y = getHeight() / 2;
		
		// Clickable distance
		mClickSensitivity = 60 * mDisplayDensity;
		
		// Scale factor for pixels, depended on screen size
		float shortest_length;
		// Integer arithmetic before assignment. Example: width 1080 gives 450, so mScreenFactor is
		// 0.9.
		shortest_length = getWidth() * 5 / 12;
		mScreenFactor = shortest_length / 500.0f;
		
		// Create new map objects
		Radar radar1 = new Radar(20, -310, shortest_length, mDisplayDensity, getContext(), 0.1, null);
		Radar radar2 = new Radar(-130, 200, shortest_length, mDisplayDensity, getContext(), 0.1, null);
		Radar radar3 = new Radar(-90, -80, shortest_length * 0.5, mDisplayDensity, getContext(), 0.1, null);
		Airbase airbase = new Airbase(FCConstants.AIRBASE.POS, mDisplayDensity, null);
		mIsland = new Island(0, 0, getContext());

		// Initialize aircraft
		Aircraft.initAircraft(getContext(), shortest_length);
		mAircraft = new ArrayList<>();
		mGroundObjects = new ArrayList<>();
		mGroundObjects.add(radar1);
		mGroundObjects.add(radar2);
		mGroundObjects.add(radar3);
		mGroundObjects.add(airbase);

		// Move to center
		mZoomLevel = 1.0f;
		// Makes update() pan the world origin to the screen center.
		mMoveCenterToPosition = new MapVector(0.0, 0.0);
	}
	
	// A click on the map, check for AI A/C or Home airbase 
	private void touchOnMap(MapVector click_pos){
		
		// Nothing is selectable before startGame has created the list.
		if(mAircraft == null)
			return;
		// Only aircraft within 1000 px are candidates. The winner must also be within
		// mClickSensitivity.
		double smallest_dist = 1000;
		int closest_aircraft = -1;
		// Modifies the caller's vector in place.
		click_pos.sub(mCenter);
		// Find closest AI Aircraft to touch position
		for (int i=0; i<mAircraft.size(); i++) {
			if(mAircraft.get(i) == null) continue;
			
			// Aircraft with status up to READY cannot be selected from the map.
			if(mAircraft.get(i).getStatus() <= FCConstants.STATUS.READY) continue;
			
			// If aircraft is on radar or detected nearby (has track) it is selectable
			if(!mAircraft.get(i).isOnRadar() && mAircraft.get(i).getTrack() == null) continue;
			
			MapVector a = new MapVector(mAircraft.get(i).getPos());
			a.multi(mCurrentZoom);
			double dist = (a.dist(click_pos));
			if (dist < smallest_dist) {
				closest_aircraft = i;
				smallest_dist = dist;
			}
		}
		// If an A/C is found close enough, get its track
		if(closest_aircraft >= 0){
			if(smallest_dist < mClickSensitivity){
				mAircraft.get(closest_aircraft).getTrack();
			}
		}
		return;
	}
	
	// Function for drag and drop fighter aircraft. When a player has one aircraft "holded down" find closest enemy.
	private Aircraft findClosestAircraft(MapVector click_pos, int identity){

		if(mAircraft == null || mAircraft.size() == 0)
			return null;
		
		double smallest_dist = 1000;
		int closest_aircraft = -1;
		// Modifies the caller's vector in place.
		click_pos.sub(mCenter);
		// Click position is relative to the screen, move to world coordinates

		// Find closest AI A/C
		for (int i=0; i<mAircraft.size(); i++) {
			// Only aircraft with a visible track and the requested identity can be picked.
			if(mAircraft.get(i).getTrack() == null || !mAircraft.get(i).getTrack().isVisible())
				continue; // If aircraft has not been detected nearby
			
			if(mAircraft.get(i).getIdentity() != identity)
				continue; // Ignore aircraft of other identities
			
			MapVector a = new MapVector(mAircraft.get(i).getPos());
			a.multi(mCurrentZoom);
			double dist = (a.dist(click_pos));
			if (dist < smallest_dist) {
				closest_aircraft = i;
				smallest_dist = dist;
			}
		}
		// If an A/C is found close enough, return it
		if(closest_aircraft >= 0){
			if(smallest_dist < mClickSensitivity){
				Log.i(TAG, "findClosestAircraft, Close enough: " + smallest_dist);
				return mAircraft.get(closest_aircraft);
			}
		}
		return null;
	}
		
	// Checks if a point is within Home Airbase
	private boolean overAirbase(MapVector covered_point, double touch_size){
		// Modifies the caller's vector in place.
		covered_point.sub(mCenter);
		MapVector p = new MapVector(FCConstants.AIRBASE.POS.x, FCConstants.AIRBASE.POS.y);
		p.multi(mCurrentZoom);
		double dist = p.dist(covered_point);
		Log.i(TAG, "overAirbase, dist: " + dist);
		if (dist < touch_size)
			return true;
		return false;
	}
	
	
	
	
	
	
	
	// Other Functions
	// -----------------------------------------------------------------------------------------------------
	// Function to gently change between zoom levels
	private void updateCurrentZoom(){
		// The step is proportional to the gap. Example: a gap of 3 moves 0.2 per frame and a gap
		// of 0.75 moves 0.05. Gaps within one step snap to the target.
		float jump = (float)MapVector.map(Math.abs(mCurrentZoom - mZoomLevel), 0, 3, 0, 0.2);
		if(mCurrentZoom < mZoomLevel - jump){
			mCurrentZoom += jump; 
		}
		else if(mCurrentZoom > mZoomLevel + jump){
			mCurrentZoom -= jump;
		}
		else{
			mCurrentZoom = mZoomLevel;
		}
		// Keeps the pinch base in step with the animated zoom so the next pinch does not jump.
		if(!mMultiTouch)
			mSaveZoomLevel = mCurrentZoom;
	}
	// Limits the movement of the map view, so objects can't disappear
	public void moveLimit(){
		// Keeps the center within 500 px beyond each screen edge.
		if			(mCenter.x < -MOVE_LIMIT)			mCenter.x = -MOVE_LIMIT;
		else if (mCenter.x > getWidth() + MOVE_LIMIT)  	mCenter.x = getWidth() + MOVE_LIMIT;
		if 			(mCenter.y < -MOVE_LIMIT)			mCenter.y = -MOVE_LIMIT;
		else if (mCenter.y > getHeight() + MOVE_LIMIT) mCenter.y = getHeight() + MOVE_LIMIT;
	}
	// Changes the current zoom level
	public void changeZoomLevel() {
		// Cycles 1.0 → 1.4 → 0.65 → 1.0. Any other value, such as a pinch result, resets to 1.0.
		// Exact float compares work because only these literals are assigned here.
		if (mZoomLevel == 1.0f)	mZoomLevel = 1.4f;
		else if (mZoomLevel == 1.4f) mZoomLevel = 0.65f;
		else mZoomLevel = 1.0f;
	}
	// Blinking of ground objects
	public void flashing() {
		mFlashing = !mFlashing;
	}
	// Call to bring a position on the screen (zoom and movement)
	public void setMoveCenterToPosition(MapVector pos) {
		// Stored by reference. update() works on a copy.
		mMoveCenterToPosition = pos;
	}
	// Zoom limiting
	public void zoomLimit(){
		// Target and current zoom are both clamped so the animation does not bounce back. The
		// range is 0.4 to 3.
		if (mZoomLevel < 0.4f){
			mZoomLevel = 0.4f;
			mCurrentZoom = 0.4f;
		}
		else if (mZoomLevel > 3){
			mZoomLevel = 3;
			mCurrentZoom = 3;
		}
	}
}
