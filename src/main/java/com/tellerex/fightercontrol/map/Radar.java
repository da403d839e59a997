/*
 * Simulates a rotating search radar. Each update() advances the sweep by one frame's share of a
 * rotation, ages plots, and plots every aircraft with status above READY whose bearing lies in the
 * slice just swept and whose distance is inside its altitude-dependent horizon, also calling
 * showOnRadar(); random clutter plots are mixed in. Plots turn gray after one rotation and vanish
 * after the history time. At zero health the radar powers off and stops detecting, while held
 * plots keep ageing.
 */
package com.tellerex.fightercontrol.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.RadioVoice;

import java.util.ArrayList;

public class Radar extends GroundObject {

    private static final String TAG = "Radar";
    private Paint mRadarPaint;
    private Paint mNewPlot;
    private Paint mHistoryPlot;
    private Paint mRadarSweep;
    private ArrayList<RadarPlot> mRadarPlots;
    private double mRange;
    private long mHistoryTime;
    private double mSearchAngle;
    private long mRotationTime;
    private double mFakePlot;
    private float mPlotSize;
    private boolean mPowerOn;

    public Radar(double xPos, double yPos, double range, float displayDensity, Context context, double fakePlot, RadioVoice radioVoice) {
        super(new MapVector(xPos, yPos), displayDensity, radioVoice);

        mRadarPlots = new ArrayList<RadarPlot>();
        mPowerOn = true;
        mSearchAngle = Math.random() * Math.PI * 2;
        mRange = range;
        mFakePlot = fakePlot;
        mHistoryTime = 25000;
        // Rotation period of 3000 to 3009 ms.
        mRotationTime = (int)(Math.random() * 10) + 3000;
        mPlotSize = (float)(1.5 * displayDensity);
        Log.i(TAG, "Radar, mPlotSize: " + mPlotSize);
        setColor(context);
        isRadar = true;

    }

    public void setColor(Context context) {
        mRadarPaint = new Paint();
        mRadarPaint.setAntiAlias(true);
        mNewPlot = new Paint();
        mNewPlot.setAntiAlias(true);
        mNewPlot.setStyle(Paint.Style.FILL_AND_STROKE);
        mHistoryPlot = new Paint();
        mHistoryPlot.setColor(Color.GRAY);
        mHistoryPlot.setAntiAlias(true);
        mHistoryPlot.setStyle(Paint.Style.FILL_AND_STROKE);
        mRadarSweep = new Paint();
        mRadarSweep.setStyle(Paint.Style.STROKE);
        mRadarPaint.setColor(context.getResources().getColor(R.color.radar));
        mRadarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mNewPlot.setColor(Color.BLACK);
        mNewPlot.setAlpha(255);
        mRadarSweep.setColor(Color.BLACK);
        mRadarSweep.setAlpha(20);
    }

    @Override
    public boolean update(ArrayList<Aircraft> aircraftList) {

        // The base class returns false only on the update where health first reaches 0; that step
        // does nothing else.
        if(!super.update(aircraftList)) return false;

        if(mRotationTime <= 0) return true;

        // Sweep angle covered during one 50 ms update step
        double rotationRad = (Math.PI*2) / ((float)mRotationTime/FCConstants.FRAME_TIME);
        mSearchAngle += rotationRad;

        // Iterates backwards so removing an entry does not skip the next one; a plot becomes
        // history once older than one rotation and is dropped once its total age passes
        // mHistoryTime.
        for(int i = mRadarPlots.size()-1; i >= 0; i--) {

            mRadarPlots.get(i).updateTime(FCConstants.FRAME_TIME);

            if (!mRadarPlots.get(i).isHistory()) {
                if (mRadarPlots.get(i).getTime() > mRotationTime) {
                    mRadarPlots.get(i).setHistory(true);
                }
            } else {
                if (mRadarPlots.get(i).getTime() > mHistoryTime) {
                    mRadarPlots.remove(i);
                }
            }
        }

        if(mPowerOn && getHealth() <= 0) {
            mPowerOn = false;
        }

        if(!mPowerOn) return true;

        double tmpX = 0;
        double tmpY = 0;
        double angleToTarget = 0.0;
        double angleFromTarget = 0.0;
        for(int i = 0; i < aircraftList.size(); i++) {
            if(aircraftList.get(i).getStatus() <= FCConstants.STATUS.READY) continue;

            tmpX = aircraftList.get(i).getPos().x - getPos().x;
            tmpY = aircraftList.get(i).getPos().y - getPos().y;
            double length = Math.sqrt(tmpX * tmpX + tmpY * tmpY);

            // Bearing is 0 toward negative y and grows through positive x: dx>0, dy=0 gives pi -
            // pi/2 = pi/2; dx=0, dy<0 gives 0. An aircraft exactly on the radar gives NaN and is
            // never plotted.
            if (tmpX < 0) {
                angleToTarget = Math.PI + Math.acos(tmpY / length);
            } else {
                angleToTarget = Math.PI - Math.acos(tmpY / length);
            }
            angleFromTarget = mSearchAngle;
            // mSearchAngle can run up to one step past 2pi before wrapping, so for bearings below
            // pi the sweep is shifted back by 2pi to catch targets just past bearing 0.
            if (angleToTarget < Math.PI && angleFromTarget > Math.PI * 2) {
                angleFromTarget = angleFromTarget - Math.PI * 2;
            }

            // The window is the slice (sweep - rotationRad, sweep] covered this step, so
            // consecutive steps test adjacent slices.
            if (angleToTarget <= angleFromTarget && angleToTarget >= angleFromTarget - rotationRad) {
                if (aboveRadarHorizon(aircraftList.get(i))) {
                    if(aircraftList.get(i).getStatus() > FCConstants.STATUS.READY) {
                        mRadarPlots.add(new RadarPlot(aircraftList.get(i).getPos().xf(), aircraftList.get(i).getPos().yf()));
                        aircraftList.get(i).showOnRadar();
                    }
                }
            }
        }

        // With probability mFakePlot per update, a clutter plot appears on the current sweep line
        // at a uniform distance below mRange.
        if(Math.random() < mFakePlot) {
            double posX = Math.random() * mRange;
            addPlot(posX * Math.sin(mSearchAngle), posX * (-1 * Math.cos(mSearchAngle)));
        }

        // Wrapping happens after detection and only past 2pi + rotationRad, which is why the shift
        // above is needed.
        if(mSearchAngle > (Math.PI*2) + rotationRad) mSearchAngle -= (Math.PI*2);

        return true;
    }



    @Override
    public void reset() {
        mRadarPlots = new ArrayList<RadarPlot>();
    }

    @Override
    public void hit() {
        super.hit();

        if (getHealth() > 0 && mRadioVoice != null) {
            mRadioVoice.systemRadarUnderAttack();
        }
    }

    public void addPlot(double xDistance, double yDistance) {
        mRadarPlots.add(new RadarPlot((float)(xDistance + getPos().x), (float)(yDistance + getPos().y)));
    }

    public boolean checkOutsideRadar(Aircraft aircraft) {

        double dist = getPos().dist(aircraft.getPos());

        // Outside means beyond 1.2 times the range, e.g. past 120 for range 100, or status READY
        // or below with a track whose quality has fallen to 0 or less.
        if(dist > mRange * 1.2) return true;
        else if((aircraft.getStatus() <= FCConstants.STATUS.READY) && (aircraft.getTrack() != null) && (aircraft.getTrack().getQuality() <= 0)) {
            return true;
        }
        return false;
    }

    private boolean aboveRadarHorizon(Aircraft aircraft) {

        double altitude = aircraft.getAltitude();

        return (getPos().dist(aircraft.getPos()) < getRadarHorizon(altitude));

    }

    public double getRadarHorizon(double altitude) {
        // Detection range for the given altitude, capped at the radar range
        double horizon = MapVector.map(altitude, 0, 200, mRange/2.0, mRange);
        // Altitude 0 maps to half the range and 200 to the full range; with range 100, altitude
        // 100 gives 75. Negative altitudes are not floored.
        if(horizon > mRange) horizon = mRange;
        return horizon;
    }

    @Override
    public void paint(Canvas canvas, MapVector zoomPos, float zoomScale, boolean viewHits) {
        super.paint(canvas, zoomPos, zoomScale, viewHits);

        if(!mPowerOn || (viewHits && mHitFlashTime > System.currentTimeMillis())) {
            mRadarPaint.setColor(Color.RED);
        } else {
            mRadarPaint.setColor(Color.GREEN);
        }

        Path square = new Path();

        MapVector pos = new MapVector(getPos());
        pos.multi(zoomScale);
        pos.add(zoomPos);

        square.reset();
        // Filled triangle with its apex above the site, half-width w and height 2w, where w is 7.5
        // times display density and ignores zoom.
        float w = mPlotSize * 5;
        square.moveTo(pos.xf(), pos.yf() - w);
        square.lineTo(pos.xf() + w, pos.yf() + w);
        square.lineTo(pos.xf() - w, pos.yf() + w);
        square.lineTo(pos.xf(), pos.yf() - w);
        canvas.drawPath(square, mRadarPaint);
    }

    @Override
    public void paintRadarPlots(Canvas canvas, MapVector zoomPos, float zoomScale, boolean viewHits) {
if(mRadarPlots == null) return;
        MapVector pos;

        for(int i = 0; i < mRadarPlots.size(); i++) {

            pos = new MapVector(mRadarPlots.get(i).getPos());
            pos.multi(zoomScale);
            pos.add(zoomPos);

            // Each plot is a square of side twice mPlotSize, black while new and gray once
            // history.
            canvas.drawRect(pos.xf() - mPlotSize, pos.yf() - mPlotSize, pos.xf() + mPlotSize, pos.yf() + mPlotSize, mRadarPlots.get(i).isHistory() ? mHistoryPlot : mNewPlot);

        }
    }

    public double getRange() {
        return mRange;
    }

    public double getSearchAngle() {
        return mSearchAngle;
    }

    public boolean isPowerOn() {
        return mPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        mPowerOn = powerOn;
    }

}
