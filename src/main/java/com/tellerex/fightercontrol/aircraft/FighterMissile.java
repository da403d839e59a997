/*
 * Models an air-to-air missile fired by a FighterAircraft at one target. The missile steers toward
 * a predicted intercept point only while its battery is on and it holds a lock. checkState decides
 * the lock each step, either from the missile's own radar, which switches on near the target, or
 * from the launching fighter's radar lock. checkKill destroys the target inside kill range and
 * credits the fighter. calculateMaxRange builds a throwaway missile to work out how far out the
 * fighter may fire.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class FighterMissile extends Missile {
	private static final String TAG = "FighterMissile";

	public static final int AMRAAM = 0;
	public static final int AA10C = 1;
	private static final double MAX_SPEED = 2500;
	/**
	 * Indexed by missile type, so the type must be AMRAAM (0) or AA10C (1).
	 */
	private static final double ENGINE_TIME[] = {3.6, 4}; //Engine burn time per missile type
	private static final double BATTERY_TIME[] = {8, 7.5}; //Battery time per missile type

	private int mMissileType;
	private FighterAircraft mFighterAircraft;
	private Aircraft mTargetAircraft;
	private FighterRadar mRadar;

	public FighterMissile (FighterAircraft fighter, Aircraft aircraft, int missileType,
						   double radarRange) {
		super(fighter, aircraft.getPos(), ENGINE_TIME[missileType], BATTERY_TIME[missileType]);
		mFighterAircraft = fighter;
		setPos(fighter.getPos().copy());
		setHeading(fighter.getHeading());
		setSpeed(fighter.getSpeed());
		setAcceleration(15);
		setNormalAcceleration(15);
		setRetardation(10);
		setNormalRetardation(10);
		setAltitude(fighter.getAltitude());
		setClimbRate(2);
		setNormalClimbRate(2);
		ArrayList<Aircraft> targetAircraft = new ArrayList<>();
		targetAircraft.add(aircraft);

		mMissileType = missileType;
		if (radarRange > 0) {
			// The missile's radar covers the target alone and starts switched off; with radarRange
			// 0 there is no radar and guidance comes only from the fighter.
			mRadar = new FighterRadar(this, targetAircraft, 60, radarRange);
			mRadar.setPowerOn(false);
		}
		else {
			mRadar = null;
		}
		mTargetAircraft = aircraft;
		mTargetPos = null;
		setSpeedTarget(MAX_SPEED);
		setTurnRate(5);
		mEngineOn = true;
		mBatteryOn = true;
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void update() {
		super.update();

		if (mBatteryOn && mLockedOnTarget) {
			// Aims at the predicted intercept point rather than the target's current position.
			mTargetPos = FlightModel.getInterceptPosition(this, mTargetAircraft);

			double turnRate;
			// The turn rate becomes 2 within 50 units of the intercept point and otherwise uses
			// the rate of 5 set in the constructor.
			if (getPos().dist(mTargetPos) < 50) {
			//Take sharp turns close to target
				turnRate = 2;
			}
			else {
				turnRate = getTurnRate();
			}
			setTurnBearing(turnToPosition(getPos(), getHeading(), mTargetPos, turnRate));

			turn();
		}
	}

	@Override
	protected void checkState() {
		super.checkState();

		if (!mBatteryOn && mRadar != null) {
			mRadar.setPowerOn(false);
		}
		if (mRadar != null && mBatteryOn) {
			//Turn radar
			mRadar.setRadarHeading(getHeading());

			if (!mRadar.isPowerOn()) {
				//Turn on radar close to target
				if (mTargetAircraft != null) {
					if (mTargetAircraft.getPos() != null &&
						mTargetAircraft.getPos().dist(getPos()) < mRadar.getRange()*0.9) {
						if (mMissileType == AMRAAM) {
							mRadar.setPowerOn(true);
						}
						if (mFighterAircraft != null &&
							mFighterAircraft.getFighterRadar().insideRadar(mTargetAircraft.getPos(), 0)) {
							mRadar.setPowerOn(true);
						}
					}
				}
			}
			else {
				if (mTargetAircraft != null && mRadar.insideRadar(mTargetAircraft.getPos(), 0) &&
					mTargetAircraft.getStatus() > FCConstants.STATUS.READY) {
					//Check does target still alive
					//Is inside radar
					mLockedOnTarget = true;
					MapVector angFromTarget = MapVector.sub(getPos(), mTargetAircraft.getPos());
					angFromTarget.y *= -1;
					// The bearing given is from the target toward the missile.
					mTargetAircraft.missileWarning(angFromTarget.getAngDeg());
				}
				else {
					//Target is not detected
					if (mMissileType == AA10C) {
						mLockedOnTarget = false;
					}
					else if (mMissileType == AMRAAM) {
						if (mTargetAircraft != null &&
							!FighterRadar.insideAzimuth(getPos(), mTargetAircraft.getPos(), getHeading(), 180)) {
							//Target is not in front of us
							mLockedOnTarget = false;
						}
					}
				}
			}
		}

		// With no radar or the radar off, the lock holds only while the fighter's radar sees the
		// target and the fighter is LOCKED_ON_TARGET.
		if (mRadar == null || !mRadar.isPowerOn()) {
			if (mTargetAircraft != null && mFighterAircraft != null &&
				mFighterAircraft.getFighterRadar() != null &&
				mFighterAircraft.getFighterRadar().insideRadar(mTargetAircraft.getPos(), 0) &&
				mFighterAircraft.getStatus() == FCConstants.STATUS.LOCKED_ON_TARGET) {
				//Radar not turned on, lock-on by fighter aircraft
				mLockedOnTarget = true;
			}
			else {
				mLockedOnTarget = false;
			}
		}
	}

	@Override
	protected void checkKill() {
		if (!mBatteryOn) {
			return;
		}

		if(mTargetAircraft != null && mTargetAircraft.getPos() != null &&
		   mTargetAircraft.getStatus() > FCConstants.STATUS.READY &&
		   mTargetAircraft.getPos().dist(getPos()) < KILL_RANGE) {
			//Kill target aircraft
			mTargetAircraft.setStatus(FCConstants.STATUS.DEAD);
			if (mFighterAircraft != null && mFighterAircraft.getStatus() > FCConstants.STATUS.READY) {
				mFighterAircraft.addMissileKill(mTargetAircraft);
			}
			// Stopping the engine and battery ends steering and any further kill checks.
			setSpeed(0);
			mBatteryOn = false;
			mEngineOn = false;
		}
	}

	@Override
	public void paint(Canvas c, MapVector off, float zoom, boolean force) {
		super.paint(c, off, zoom, force);
		if (mRadar != null && mRadar.isPowerOn()) {
			boolean inside = mRadar.insideRadar(mTargetAircraft.getPos(), 0);
			if (mTargetAircraft != null && mTargetAircraft.getStatus() == FCConstants.STATUS.DEAD) {
				inside = false;
			}
			mRadar.paintRadarScope(c, off, zoom, inside, false);
		}
	}

	public static double calculateMaxRange(FighterAircraft fighterAircraft, Aircraft aircraft,
										   int missileType, double radarRange) {
//Calculate max range for missile type
		if (aircraft == null) {
			return 0;
		}
		// The range 0 means this throwaway missile builds no radar; it is set to maximum speed so
		// the intercept point assumes full speed from launch.
		FighterMissile missile = new FighterMissile(fighterAircraft, aircraft, missileType, 0);
		missile.setSpeed(missile.getSpeedTarget());
		MapVector hitPos = FlightModel.getInterceptPosition(missile, aircraft);
		if (hitPos == null) {
			return 0;
		}
		double dist1 = fighterAircraft.getPos().dist(hitPos);
		double dist2 = fighterAircraft.getPos().dist(aircraft.getPos());

		// Lead distance: if the intercept point is 180 away and the target 150, the lead is 30, so
		// a radar range of 150 gives 120.
		double leadTime = dist1 - dist2;

		return radarRange - leadTime;
	}

	public void setLockedOnTarget(boolean state) {
		mLockedOnTarget = state;
	}

	@Override
	public Aircraft getTargetAircraft() {
		return mTargetAircraft;
	}
}
