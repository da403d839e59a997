/*
 * Runs the AI of a missile-carrying fighter on a shared map. Each update() first makes any due
 * status decisions in actionOnStatus(), then sweeps the radar, then steers toward the target or
 * route waypoint and lets the base class move the aircraft. Decisions come at random intervals and
 * move the status through engaging, locked on and firing. Missiles and gun rounds go into the
 * shared missile list passed in at construction. Aircraft that have spiked this fighter are kept
 * in a list that is pruned on each decision tick.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class FighterAircraft extends Aircraft {
	private static final String TAG = "FighterAircraft";
	public static final int DEFAULT_MISSILE_STORAGE = 6;

	/**
	 * Upper bound in milliseconds for the random wait between decision ticks, so ticks fall
	 * between 0 and 1 s apart.
	 */
	private final long DECISION_TIME_LOOP = 1000;

	private ArrayList<Aircraft> mAircraft;
	private ArrayList<Missile> mMissiles;
	private FighterMissile mActiveMissile;

	private FighterRadar mFighterRadar;
	private ArrayList<Aircraft> mSpikedAircraft;
	protected final int LOCK_ON_DIST = 500;
	private final int FIRE_DIST = 150;

	/**
	 * Distance at which a missile may be fired at the current target; recomputed every update and
	 * 0 when there is no target.
	 */
	private double mMissileRange;
	private long mTimer, mDecisionTimer;

	protected double mEngageProbability;
	private double mFireMissileDistanceVariation;

	private Aircraft mTargetAircraft;
	protected boolean mPlayTimeWarning1, mPlayTimeWarning2;

	private int mMissileType;

//Constructor
	public FighterAircraft(double x, double y, double heading,
						   ArrayList<Aircraft> aircraft, ArrayList<Missile> missiles,
						   int missileType) {
		super(x, y, heading);
		mAircraft = aircraft;
		mMissiles = missiles;
		mTargetAircraft = null;
		mFighterRadar = new FighterRadar(this, mAircraft, 90, LOCK_ON_DIST);
		mMissileType = missileType;
		mMissileStorage = DEFAULT_MISSILE_STORAGE;
		mActiveMissile = null;
		// Random factor from 0.9 to 1.0 that shortens the firing distance, so fighters differ
		// slightly in when they shoot.
		mFireMissileDistanceVariation = Math.random()*0.1 + 0.9;
		// Chance from 0.5 to 1.0 that engageAircraft accepts a target rather than ignoring it.
		mEngageProbability = Math.random()*0.5 + 0.5;
		mSpikedAircraft = new ArrayList<>();
		mTimer = System.currentTimeMillis();
		mDecisionTimer = System.currentTimeMillis();
		setTurnRate(1.1);
	}

	@Override
	public void update() {
	//Select action depending of status
		actionOnStatus();

	//Update radar
		if (mFighterRadar != null) {
			// Runs after actionOnStatus, so the radar sweep sees this tick's status and target.
			mFighterRadar.checkTargets(getHeading());
		}

	//Turn dependent of goal
		if (getTargetAircraft() != null) {
			setTurnBearing(turnToPosition(getPos(), getHeading(), getTargetAircraft().getPos(),
										  getTurnRate()));
		//Check if target is lost
			if (getTargetAircraft().getStatus() <= FCConstants.STATUS.READY) {
				disengage();
			}
		}
		else if (getRoute() != null) {
			setTurnBearing(turnToPosition(getPos(), getHeading(), getRoute().getWayPoint(this),
										  getTurnRate()));
		}
		super.update();
	}



//Actions
	protected void actionOnStatus() {
		if (mTargetAircraft != null) {
			// FIRE_DIST is passed as the radar range here, so the result is 150 minus the
			// missile's lead distance.
			mMissileRange = FighterMissile.calculateMaxRange(this, mTargetAircraft, mMissileType,
														 FIRE_DIST);
		}
		else {
			mMissileRange = 0;
		}

		if (mDecisionTimer > System.currentTimeMillis()) {
		//Don't update status before next decision time
			return;
		}

		// The next tick is randomized, so fighters that start together do not decide in lockstep.
		mDecisionTimer = System.currentTimeMillis() + (long) (DECISION_TIME_LOOP*Math.random());

	//Check if any aircraft close from the outside
		checkSurroundingAircraft();
	//Update who has spiked
		updateSpikeList();
	//Check missile often
		checkMissile();

		int status = getStatus();
		// These steps apply only while attacking: match the target's altitude, and slow down when
		// very close so the two do not collide.
		if (status == FCConstants.STATUS.ENGAGING || status == FCConstants.STATUS.LOCKED_ON_TARGET || status == FCConstants.STATUS.MISSILE_IN_FLIGHT) {
			if(getTargetAircraft() == null || getTargetAircraft().getStatus() == FCConstants.STATUS.DEAD) {
			//No target or target destroyed, disengage immediatelay
				disengage();
				return;
			}
		//If too cloose, reduce speed to avoid mid-air
			double dist = getPos().dist(getTargetAircraft().getPos());
			if (dist < 30) {
				// For example, a target flying at 500 sets a speed target of 400 when under 10
				// units away and 500 when 10 to 30 units away.
				if (dist < 10) {
					setSpeedTarget(getTargetAircraft().getSpeed()*0.8); //80% of target speed
				}
				else {
					setSpeedTarget(getTargetAircraft().getSpeed());
				}
			}
			//Should always have the same altitude when engage a target
			setAltitudeTarget(getTargetAircraft().getAltitude());

		}

		// Status is read again because the steps above may have changed it.
		switch (getStatus()) {
			case FCConstants.STATUS.DEFENDING:
				updateDefending();
				break;
			case FCConstants.STATUS.ENGAGING:
				updateEngagement();
				break;
			case FCConstants.STATUS.LOCKED_ON_TARGET:
				updateLockOnTarget();
				break;
			default:
				break;
		}
	}

	public void disengage() {
//Leave attack mode and continue patrolling
		setTargetAircraft(null);
		setStatus(FCConstants.STATUS.IN_FLIGHT);
		setAltitudeTarget(200);
		setSpeedTarget(450);
	}

	@Override
	public void engageAircraft(Aircraft aircraft) {
//Probability of ignoring enemy
		if (Math.random() > mEngageProbability) {
			return;
		}

		mTargetAircraft = aircraft;
		if (mTargetAircraft == null) {
			return;
		}
		mTargetAircraft.setEngaged(true);
		setStatus(FCConstants.STATUS.ENGAGING);
		setTurnRate(1.5);
		setSpeedTarget(700);

		setAltitudeTarget(mTargetAircraft.getAltitude());
		// Clearing the route makes update() steer at the target instead of a waypoint.
		setRoute(null);
	}

	protected void updateEngagement() {
//Look for radar lock-on
		if (getTargetAircraft().getPos() == null) {
			return;
		}

		// Moves to LOCKED_ON_TARGET once the target is inside the radar within LOCK_ON_DIST, and
		// tells the target it has been spiked.
		if (mFighterRadar.insideRadar(getTargetAircraft().getPos(), LOCK_ON_DIST)) {
			lockOnAircraft();
		}
	}

	private void lockOnAircraft() {
		if (mTargetAircraft != null) {
			setStatus(FCConstants.STATUS.LOCKED_ON_TARGET);
			if (getMissionLine() != null) {
				getMissionLine().setType(FCConstants.MISSION_LINE.LOCKED);
			}
			mTargetAircraft.spiked(this);
		}
	}

	private void updateLockOnTarget() {
		// Losing radar contact drops the status back to ENGAGING and tells any active missile that
		// guidance from this fighter has ended.
		if (!mFighterRadar.insideRadar(getTargetAircraft().getPos(), LOCK_ON_DIST)) {
		//Target got away
			setStatus(FCConstants.STATUS.ENGAGING);
			if (getMissionLine() != null) {
				getMissionLine().setType(FCConstants.MISSION_LINE.ENGAGING);
			}
			if (mActiveMissile != null) {
				mActiveMissile.setLockedOnTarget(false);
			}
			return;
		}

		if (mActiveMissile != null && mActiveMissile.isBatteryOn()) {
			mActiveMissile.setLockedOnTarget(true);
		}

		// Under 20 units, the fighter fires guns if the target lies within its 30 degree azimuth
		// check and never launches a missile.
		if(getPos().dist(mTargetAircraft.getPos()) < 20) {
			if (FighterRadar.insideAzimuth(getPos(), getTargetAircraft().getPos(),
										   getHeading(), 30)) {
				fireGuns();
			}
		}
		else {
			// One missile at a time, only while missiles remain and the target is inside the
			// scaled missile range; under 70 units it fires at any angle, farther out only within
			// the 10 degree azimuth check.
			if (mActiveMissile == null && mMissileStorage > 0 &&
				mMissileRange*mFireMissileDistanceVariation > getPos().dist(mTargetAircraft.getPos())) {
				if(getPos().dist(mTargetAircraft.getPos()) < 70) {
					// Range 0 means the missile gets no radar of its own and relies on this
					// fighter's lock.
					fireMissile(0);
				}
				else if (FighterRadar.insideAzimuth(getPos(), mTargetAircraft.getPos(),
													 getHeading(), 10)) {
					fireMissile(0);
				}
			}
		}
	}

	protected void fireGuns() {
		// Each burst adds five Gun objects aimed at the current target to the shared list.
		for (int i = 0; i < 5; i++) {
			Gun gun = new Gun(this, mTargetAircraft, 1, 10);
			mMissiles.add(gun);
		}
	}

	protected void fireMissile(double radarRange) {
		mActiveMissile = new FighterMissile(this, getTargetAircraft(), mMissileType, radarRange);
		mMissiles.add(mActiveMissile);
		mMissileStorage--;
		if (getMissionLine() != null) {
			getMissionLine().setType(FCConstants.MISSION_LINE.MISSILE_IN_FLIGHT);
		}
	}

	public void addMissileKill(Aircraft victim) {
//Reset flight parameters
		resetSpeed();
		resetAltitude();
	}

	@Override
	public void setStatus(int status) {
		if (status == FCConstants.STATUS.IN_FLIGHT) {
			resetSpeed();
			resetAltitude();
			mTargetAircraft = null;
		}
		super.setStatus(status);
	}

	@Override
	public void setTargetAircraft(Aircraft target) {
//Calculate turn bearing
		mTargetAircraft = target;
		if (mTargetAircraft != null) {
			setTurnBearing(turnToPosition(getPos(), getHeading(), target.getPos(), getTurnRate()));
		}
	}

	protected boolean checkMissile() {
//Restart mission line, if missile is gone
//return true if active missile still active
		if (mActiveMissile != null && !mActiveMissile.isBatteryOn()) {
			mActiveMissile = null;

			if (getMissionLine() == null) {
				return false;
			}

			if (getStatus() == FCConstants.STATUS.LOCKED_ON_TARGET) {
				getMissionLine().setType(FCConstants.MISSION_LINE.LOCKED);
			}
			else if (getStatus() == FCConstants.STATUS.ENGAGING) {
				getMissionLine().setType(FCConstants.MISSION_LINE.ENGAGING);
			}
			else {
//Kill mission line
				setMissionLine(null);
			}

			return false;
		}

		return true;
	}

	@Override
	public void spiked(Aircraft aircraft) {
//Keep track on who spiked whom
		if (mSpikedAircraft == null) {
			mSpikedAircraft = new ArrayList<>();
		}

		// Uses reference equality, so the same aircraft is recorded only once.
		for (Aircraft spiker : mSpikedAircraft) {
			if (spiker == aircraft) {
				//Already spiked, return
				return;
			}
		}

		newSpike(aircraft);
	}

	protected void newSpike(Aircraft aircraft) {
//Create a new spike
		mSpikedAircraft.add(aircraft);
	}

//Sub-routines
	protected void checkSurroundingAircraft() {
//Look for hostile aircraft entering our radar

	}

	protected void updateSpikeList() {
//Validate that those aircraft still are tracking us (target aircraft)
		if (mSpikedAircraft == null) {
			return;
		}

		// Iterates backwards so removing an index does not skip the next element; null entries are
		// kept.
		for (int i = mSpikedAircraft.size() - 1; i >= 0; i--) {
			if (mSpikedAircraft.get(i) == null) {
				continue;
			}

			if (mSpikedAircraft.get(i).getTargetAircraft() != this) {
				mSpikedAircraft.remove(i);
			}
		}

		// A second pass over the list with the same test as the loop above.
		for (Aircraft spiker : mSpikedAircraft) {
			if (spiker == null) {
				continue;
			}
			if (spiker.getTargetAircraft() != this) {
				mSpikedAircraft.remove(spiker);
			}
		}
	}

	public String getSpikeNo() {
//Return number of spiked as a string
		if (mSpikedAircraft != null) {
			return String.valueOf(mSpikedAircraft.size());
		}
		// Returns an empty string rather than "0" when the list does not exist.
		return "";
	}

	public void resetSpikedAircraft() {
		mSpikedAircraft = new ArrayList<>();
	}

	public void updatePlayTime(long time) {
//Subtract update loop time
		mPlayTime -= time;
		// Clamps the remaining play time at zero.
		if (mPlayTime <= 0) {
			mPlayTime = 0;
		}
	}

	@Override
	public void paint(Canvas canvas, MapVector offset, float zoom) {
		super.paint(canvas, offset, zoom);
	}

	public void paintMissileRange(Canvas canvas, MapVector offset, float zoom) {
		// Draws nothing for aircraft below IN_FLIGHT or when no missile range is known.
		if (getStatus() < FCConstants.STATUS.IN_FLIGHT || mMissileRange == 0) {
			return;
		}

		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAlpha(50);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);

		MapVector up = new MapVector(0, 1);
		up.setAngDeg(getHeading() - 15);
		// Y is negated because the screen's y axis points down while map angles treat y as up.
		up.y *= -1;

		MapVector start = up.copy();
		start.setLength(mMissileRange);
		start.setAngDeg(getHeading() - 15);
		start.y *= -1;
		start.add(getPos());
		start.multi(zoom);
		start.add(offset);

		// Draws the far edge of a 30 degree wedge centred on the heading as short chords about 0.5
		// degrees apart, each joining the previous point to the next, so the arc has a radius of
		// mMissileRange.
		for (double dir=getHeading() - 15; dir <= getHeading() + 15; dir += 0.5) {
			MapVector stop = up.copy();
			stop.setLength(mMissileRange);
			stop.setAngDeg(dir);
			stop.y *= -1;
			stop.add(getPos());
			stop.multi(zoom);
			stop.add(offset);

			canvas.drawLine(stop.xf(), stop.yf(), start.xf(), start.yf(), paint);

			start = stop;
		}
	}

//Getters and setters
	public FighterRadar getFighterRadar() {
		return mFighterRadar;
	}

	public ArrayList<Aircraft> getSpikedAircraft() {
		return mSpikedAircraft;
	}

	@Override
	public Aircraft getTargetAircraft() {
		return mTargetAircraft;
	}

	public boolean isPlayTimeWarning1() {
		return mPlayTimeWarning1;
	}

	public boolean isPlayTimeWarning2() {
		return mPlayTimeWarning2;
	}

	public void callCheckIn(long time) {

	}

	@Override
	protected void randomize() {

	}

	public void setPlayTimeWarning1(boolean playTimeWarning1) {
		mPlayTimeWarning1 = playTimeWarning1;
	}

	public void setPlayTimeWarning2(boolean playTimeWarning2) {
		mPlayTimeWarning2 = playTimeWarning2;
	}

	public void setAircraft(ArrayList<Aircraft> aircraft) {
		mAircraft = aircraft;
	}

	public void setFighterRadar(FighterRadar fighterRadar) {
		mFighterRadar = fighterRadar;
	}

	public void setMissiles(ArrayList<Missile> missiles) {
		mMissiles = missiles;
	}

	public ArrayList<Aircraft> getAircraft() {
		return mAircraft;
	}

	public Missile getActiveMissile() {
		return mActiveMissile;
	}

	public void setActiveMissile(FighterMissile activeMissile) {
		mActiveMissile = activeMissile;
	}
}
