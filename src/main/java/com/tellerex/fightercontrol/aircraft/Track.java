/*
 * Models a radar track that follows an aircraft: a snapshot of its position, heading, speed and
 * altitude that is dead-reckoned between radar hits, loses quality over time and is drawn onto a
 * canvas. initTrack must run before any Track is built, because it creates the shared track-number
 * list and the static paints that every instance uses. The constructor picks a letter-digit track
 * number and copies the aircraft's state. update moves the position and reveals identity after a
 * timer, and radarHit resyncs from the aircraft. paint reads this state to draw the symbol,
 * heading line, labels and, in one game type, play-time and missile indicators.
 */
package com.tellerex.fightercontrol.aircraft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class Track {
	@SuppressWarnings("unused")
	private static final String TAG = "Track";

	private Aircraft mAircraft;
	private MapVector mPos;
	private double mSpeed, mHeading, mAltitude;
	private int mQuality, mId;
	/**
	 * All times are System.currentTimeMillis values: mDelayTimer is when the track becomes
	 * visible, mIdTime when its identity may be revealed and mPlatformTime when the platform
	 * letter may be drawn.
	 */
	private long mStartTime, mLatestQualityUpdateTime, mDelayTimer, mIdTime, mPlatformTime;
	/**
	 * Without radar hits, quality drops one step per 3500 ms, so a fresh track goes from 3 to 0 in
	 * about 10.5 s.
	 */
	private static final long QUALITY_DECREASE_TIME = 3500;
	private String mTrackNo;
	/**
	 * Shared by all tracks and recreated by initTrack, so calling initTrack again forgets the
	 * numbers already handed out.
	 */
	private static ArrayList<String> sTrackNoList;
	
	private static Paint sTrackPaint, sTrackPlatformPaint, sTextPaint, sTextInfoPaint,
	sLockOnPaint, sMissilePaint, sPlayTimePaint;
	private static float sTrackSize;
	private static int sGameType;
	private static float sScreenFactor;

	/**
	 * sScreenFactor scales every size relative to a screen size of 1.5: screenSize 1.5 gives
	 * factor 1 and a 14 px track radius, and 3.0 gives factor 2 and 28 px.
	 */
	public static void initTrack(Context context, int gameType, float screenSize) {
		sGameType = gameType;
		sScreenFactor = screenSize / 1.5f;
		sTrackSize = sScreenFactor * 14.0f;
		sTrackNoList = new ArrayList<String>();

		setColor(context);
	}
	
	/**
	 * These paints are static and shared by every track; paint() recolours them per track just
	 * before drawing.
	 */
	public static void setColor(Context context) {
		sTrackPaint = new Paint();
		sTrackPaint.setStyle(Paint.Style.STROKE);
		sTrackPaint.setStrokeWidth(3.0f * sScreenFactor);
		sTrackPaint.setAntiAlias(true);
		
		sTrackPlatformPaint = new Paint();
		sTrackPlatformPaint.setTextSize(20.0f * sScreenFactor);
		sTrackPlatformPaint.setStyle(Paint.Style.FILL_AND_STROKE);  
		sTrackPlatformPaint.setStrokeWidth(sScreenFactor / 2.0f);
		sTrackPlatformPaint.setAntiAlias(true);

		sTextPaint = new Paint();
		sTextPaint.setTextSize(25.0f * sScreenFactor);
		sTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		sTextPaint.setStrokeWidth(sScreenFactor / 1.2f);
		sTextPaint.setAntiAlias(true);

		sTextInfoPaint = new Paint();
		sTextInfoPaint.setTextSize(15.0f * sScreenFactor);
		sTextInfoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		sTextInfoPaint.setStrokeWidth(sScreenFactor / 1.2f);
		sTextInfoPaint.setAntiAlias(true);

		sLockOnPaint = new Paint();
		sLockOnPaint.setStyle(Paint.Style.STROKE);
		sLockOnPaint.setStrokeWidth(3.0f * sScreenFactor);
		sLockOnPaint.setColor(Color.RED);
		sLockOnPaint.setAntiAlias(true);

		sMissilePaint = new Paint();
		sMissilePaint.setStyle(Paint.Style.STROKE);
		sMissilePaint.setStrokeWidth(3.0f * sScreenFactor);
		sMissilePaint.setColor(Color.YELLOW);
		sMissilePaint.setAntiAlias(true);
		
		sPlayTimePaint = new Paint();
		sPlayTimePaint.setStyle(Paint.Style.STROKE);
		sPlayTimePaint.setStrokeWidth(3.0f * sScreenFactor);
		sPlayTimePaint.setAntiAlias(true);
	}

	public Track(Aircraft aircraft) {
		int loopCounter = 0;
		boolean uniqueNo=false;
		
		do {
			loopCounter++;
			uniqueNo=true;
			// Math.random()*26+65 lies in [65,91) and truncates to 'A'..'Z', and the digit is
			// 1..9, giving 234 possible numbers; for example 0.5 and 0.5 give 'N' and 5, so "N5".
			Character ch = (char)(Math.random() * 26 + 65);
			int i = (int)(Math.random() * 9 + 1);
			mTrackNo = ch.toString() + i;
			for (int l=0;l<sTrackNoList.size();l++) {
				if (mTrackNo.equals(sTrackNoList.get(l))) uniqueNo=false;
			}
		} while(uniqueNo == false && loopCounter < 100);
		sTrackNoList.add(mTrackNo);

		mAircraft = aircraft;
		
		// With no aircraft the track stays at the origin with zero heading, speed and altitude.
		mPos = new MapVector(0.0, 0.0);
		if(mAircraft != null) {
			mPos = mAircraft.getPos().copy();
			mHeading = mAircraft.getHeading();
			mSpeed = mAircraft.getSpeed();
			mAltitude = mAircraft.getAltitude();
		}
		mId = 0;
		mQuality = 3;
		mStartTime = System.currentTimeMillis();
		mLatestQualityUpdateTime = System.currentTimeMillis();
		
		// Delay the appearance of the track unless it is a fighter
		if(mAircraft != null && mAircraft.getType() == FCConstants.TRACK.JAS39) mDelayTimer = 0;
		else mDelayTimer = System.currentTimeMillis() + 1000;
		
		// Identity comes 500 to 1499 ms after the track appears, and the platform letter 1000 ms
		// after; update replaces mPlatformTime once the identity is read.
		mIdTime = mDelayTimer + 500 + ((int)(Math.random()*1000));
		mPlatformTime = mDelayTimer + 1000;
	}

	public void update() {		
		// The check runs while the identity is still UNKNOWN; if the aircraft also reports
		// UNKNOWN, or there is none, mPlatformTime is pushed forward again on each call.
		if(mId == FCConstants.TRACK.UNKNOWN && mIdTime < System.currentTimeMillis()) {
			if(mAircraft != null) mId = mAircraft.getIdentity();
			mPlatformTime = System.currentTimeMillis() + 500 + ((int)(Math.random()*2000));
		}

		// At most one quality step per call, and the timer restarts from now rather than from the
		// old deadline.
		if(mLatestQualityUpdateTime
				+ QUALITY_DECREASE_TIME < System.currentTimeMillis()) {
			mLatestQualityUpdateTime = System.currentTimeMillis();
			decreaseQuality();
		}
		
		MapVector vector = new MapVector(0,1);
		double ang = mHeading * Math.PI / 180.0; // AngDeg to AngRad
		// Each update moves the track speed/1000 map units along its heading; a speed of 500 moves
		// it 0.5 units.
		double length = mSpeed / 1000.0; //Speed scaling
		vector.setAngRad(ang);
		vector.setLength(length);

		vector.y *= -1; // Up is positive y-axis. Must flip it to match canvas direction.
		mPos.add(vector);
	}
	
	/**
	 * A hit restores full quality, restarts the decay timer and replaces the dead-reckoned state
	 * with the aircraft's real state.
	 */
	public void radarHit() {
		mQuality = 3;
		mLatestQualityUpdateTime = System.currentTimeMillis();
		if(mAircraft != null) {
			mPos = mAircraft.getPos().copy();
			mHeading = mAircraft.getHeading();
			mSpeed = mAircraft.getSpeed();
			mAltitude = mAircraft.getAltitude();
		}
	}
	
	private void decreaseQuality() {
		// JAS39 tracks never lose quality; other tracks stop at 0.
		if(!(mAircraft != null && mAircraft.getType() == FCConstants.TRACK.JAS39)) {
			mQuality--;
			if(mQuality < 0) mQuality = 0;
		}
	}
	
	public Long getStartTime() {
		return mStartTime;
	}
	
	public boolean isVisible() {
		return mDelayTimer < System.currentTimeMillis();
	}
	
	/**
	 * Map positions become screen points as pos * mapZoom + mapCenter, and sizes in map units are
	 * divided by mapZoom so they keep a fixed pixel size.
	 */
	public void paint(Context context, Canvas canvas, String flightNo, MapVector mapCenter, float mapZoom, boolean isDisplayQuality, boolean isDisplayTrackNo) {
		if(mAircraft == null) return;
		if(mAircraft.getStatus() < FCConstants.STATUS.TAKE_OFF) return;
		if (mDelayTimer > System.currentTimeMillis()) return;
		
		if(mId == FCConstants.TRACK.UNKNOWN) {
			sTrackPaint.setColor(context.getResources().getColor(R.color.unknown));
			sTrackPlatformPaint.setColor(context.getResources().getColor(R.color.unknown));
			sTextPaint.setColor(context.getResources().getColor(R.color.unknown));
		} else if (mId == FCConstants.TRACK.FRIEND) {
			sTrackPaint.setColor(context.getResources().getColor(R.color.friend));
			sTrackPlatformPaint.setColor(context.getResources().getColor(R.color.friend));
			sTextPaint.setColor(context.getResources().getColor(R.color.friend));
		} else if (mId == FCConstants.TRACK.HOSTILE) {
			sTrackPaint.setColor(context.getResources().getColor(R.color.hostile));
			sTrackPlatformPaint.setColor(context.getResources().getColor(R.color.hostile));
			sTextPaint.setColor(context.getResources().getColor(R.color.hostile));
		} else if (mId == FCConstants.TRACK.FRIEND_FIGHTER) {
			sTrackPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
			sTrackPlatformPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
			sTextPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
			sTextInfoPaint.setColor(context.getResources().getColor(R.color.friend_fighter));
		}
		
		// Own fighters whose status is at most FINAL are drawn faded.
		if(mAircraft.getType() == FCConstants.TRACK.JAS39 && mAircraft.getStatus() <= FCConstants.STATUS.FINAL) {
			sTrackPaint.setAlpha(100);
			sTrackPlatformPaint.setAlpha(100);
			sTextPaint.setAlpha(100);
			sTextInfoPaint.setAlpha(100);
		}
		
		// The selected flight's labels are drawn in white over the identity colour.
		if(mTrackNo.equals(flightNo)) {
			sTextPaint.setColor(Color.WHITE);
			sTextInfoPaint.setColor(Color.WHITE);			
		}
		
		MapVector pointA = new MapVector(mPos);
		pointA.multi(mapZoom);
		pointA.add(mapCenter);
		canvas.drawCircle(pointA.xf(), pointA.yf(), sTrackSize, sTrackPaint);
		
		MapVector pointC = new MapVector(0, 1);
		pointC.setAngDeg(mHeading);
		// The heading line starts at the circle edge and grows with speed: with zoom 1, radius 14
		// and speed 400 it runs from 14 px to 16.8 + 20 = 36.8 px from the centre.
		pointC.setLength(sTrackSize*1.2 / mapZoom + mSpeed / 20);
		pointC.y *= -1;
		MapVector pointB = MapVector.add(mPos, pointC);
		pointB.multi(mapZoom);
		pointB.add(mapCenter);
		
		// pointC is reused as the start point once pointB has been worked out from it.
		pointC.setLength(sTrackSize / mapZoom);
		pointC.add(mPos);
		pointC.multi(mapZoom);
		pointC.add(mapCenter);
		canvas.drawLine(
				pointC.xf(), pointC.yf(), 
				pointB.xf(), pointB.yf(), 
				sTrackPaint);
		
		boolean tempDisplayTrackNo = isDisplayTrackNo;
		// The selected flight always shows its label, whatever isDisplayTrackNo says.
		if(mTrackNo.equals(flightNo)) tempDisplayTrackNo = true;
		
		if (tempDisplayTrackNo && mAircraft.getStatus() > FCConstants.STATUS.FINAL) {
			if (mAircraft.getType() == FCConstants.TRACK.JAS39) {
				canvas.drawText(mAircraft.getCallsign().getShort(),
						pointA.xf() + 0.8f * sTrackSize,
						pointA.yf() - 0.8f * sTrackSize,
						sTextPaint);
			} else {
				canvas.drawText(mTrackNo,
						pointA.xf() + 0.8f * sTrackSize,
						pointA.yf() - 0.8f * sTrackSize,
						sTextPaint);
			}
		}

		// The platform letter is "F" for JAS39 or SU27 and "A" for SU24, otherwise empty, and it
		// is centred in the circle using its text bounds.
		if(mId != FCConstants.TRACK.UNKNOWN && mPlatformTime < System.currentTimeMillis()) {
		if(mAircraft.getStatus() != FCConstants.STATUS.FINAL) {
			String str = "";
			if(mAircraft.getType() == FCConstants.TRACK.JAS39 || mAircraft.getType() == FCConstants.TRACK.SU27) {
				str = "F";
			} else if(mAircraft.getType() == FCConstants.TRACK.SU24) {
				str = "A";
			}
				
			Rect r = new Rect();
			sTrackPlatformPaint.getTextBounds(str, 0, str.length(), r);
			canvas.drawText(str, (float)(pointA.xf() - r.width() / 2.0), (float)(pointA.yf() + r.height() /2.0), sTrackPlatformPaint);
		}
		}
		
		// A cross over the symbol marks a track below full quality.
		if(mQuality < 3 && isDisplayQuality) {
			canvas.drawLine(
					pointA.xf() - sTrackSize, 
					pointA.yf() - sTrackSize, 
					pointA.xf() + sTrackSize, 
					pointA.yf() + sTrackSize, 
					sTrackPaint);
			canvas.drawLine(
					pointA.xf() + sTrackSize, 
					pointA.yf() - sTrackSize, 
					pointA.xf() - sTrackSize, 
					pointA.yf() + sTrackSize, 
					sTrackPaint);
		}

		String message = "";
		// A null radio message is drawn as an empty string.
		if(mAircraft.getRadioMessage() != null) {
			message = mAircraft.getRadioMessage();
		}

		canvas.drawText(message,
				pointA.xf() + 1.2f * sTrackSize,
				pointA.yf() + 0.8f * sTrackSize,
				sTextInfoPaint);

		if(sGameType == FCConstants.GAME.DEFEND_GOTLAND && mAircraft.getType() == FCConstants.TRACK.JAS39 && mAircraft.getStatus() > FCConstants.STATUS.FINAL) {
			MapVector pos = getPos().copy();
			pos.multi(mapZoom);
			pos.add(mapCenter);
			
			// The vectors (-1,1) and (1,1) scaled to length 2*size put pointE and pointF about
			// 1.41*size left and right of the symbol and below it on the canvas; with radius 14
			// the bar spans about 39.6 px.
			MapVector pointE = new MapVector(-1,1);
			pointE.setLength(sTrackSize * 2);
			pointE.add(pos);
			MapVector pointF = new MapVector(1,1);
			pointF.setLength(sTrackSize * 2);
			pointF.add(pos);
			
			double fullSize = pointF.x - pointE.x;
			
			// The share of default play time left; half remaining fills half the bar.
			double playTimeLength = mAircraft.getPlayTime() / (double) FriendFighter.DEFAULT_PLAY_TIME;

			sPlayTimePaint.setColor(Color.WHITE);
			sPlayTimePaint.setAlpha(50);
			if(mTrackNo.equals(flightNo) || mAircraft.getPlayTime() < FriendFighter.PLAY_TIME_WARNING_ONE || mAircraft.getMissileStorage() <= 1) {
				// shift stays true only when the play-time bar is drawn, so the missile row moves
				// half a radius below it; otherwise the missile dots take the bar's row.
				boolean shift = true;
				if(!(mTrackNo.equals(flightNo) || mAircraft.getPlayTime() < FriendFighter.PLAY_TIME_WARNING_ONE)) {
					shift = false;
				} else {
					canvas.drawLine(pointE.xf(), pointE.yf(), pointF.xf(), pointF.yf(), sPlayTimePaint);
					
					if(mAircraft.getPlayTime() < FriendFighter.PLAY_TIME_WARNING_TWO) {
						sPlayTimePaint.setColor(Color.RED);
					} else if (mAircraft.getPlayTime() < FriendFighter.PLAY_TIME_WARNING_ONE) {
						sPlayTimePaint.setColor(Color.YELLOW);
					} else {
						sPlayTimePaint.setColor(context.getResources().getColor(R.color.friend_fighter));
					}
					
					// Low play time blinks with the quality display toggle
					if(mAircraft.getPlayTime() >= FriendFighter.PLAY_TIME_WARNING_ONE || isDisplayQuality) {
						canvas.drawLine(pointE.xf(), pointE.yf(), (float) (pointE.xf() + playTimeLength*fullSize), pointE.yf(), sPlayTimePaint);
					}
				}
				
				if(mTrackNo.equals(flightNo) || mAircraft.getMissileStorage() <= 1) {
					if(shift) pointE.y += sTrackSize * 0.5;
					pointF.y = pointE.y;
										
					// Each default missile slot gets one faint dot, and the loop below redraws
					// remaining missiles in colour; a single remaining missile is yellow and
					// blinks with isDisplayQuality.
					float length = (float)(fullSize/FighterAircraft.DEFAULT_MISSILE_STORAGE);
					sPlayTimePaint.setColor(Color.WHITE);
					sPlayTimePaint.setAlpha(50);
					for(int i=0;i<FighterAircraft.DEFAULT_MISSILE_STORAGE;i++) {
						canvas.drawPoint(pointE.xf() + i*length + length/2, pointE.yf(), sPlayTimePaint);
					}
					
					if(mAircraft.getMissileStorage() == 1) {
						sPlayTimePaint.setColor(Color.YELLOW);
					} else {
						sPlayTimePaint.setColor(context.getResources().getColor(R.color.friend_fighter));
					}
					for(int i=0;i<mAircraft.getMissileStorage();i++) {
						if(mAircraft.getMissileStorage() > 1 || isDisplayQuality) {
							canvas.drawPoint(pointE.xf() + i*length + length/2, pointE.yf(), sPlayTimePaint);
						}
					} 
				}
			}
		}
	}
	public Aircraft getAircraft() {
		return mAircraft;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Returns the internal vector, so a caller who changes it moves the track.
	 */
	public MapVector getPos() {
		return mPos;
	}
	
	public int getQuality() {
		return mQuality;
	}
	
	public String getTrackNo() {
		return mTrackNo;
	}
	
	/**
	 * Setting a value other than UNKNOWN stops update from reading the identity from the aircraft.
	 */
	public void setId(int id) {
		mId = id;
	}
}
