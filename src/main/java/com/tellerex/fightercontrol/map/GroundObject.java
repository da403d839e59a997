/*
 * Base for damageable map targets: hit() removes a random share of health and opens a red flash
 * window, paint() labels damaged objects with their health percentage, and update() turns zero
 * health into death once. paintRadarPlots and reset do nothing here; Radar overrides them and sets
 * isRadar.
 */
package com.tellerex.fightercontrol.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.RadioVoice;

import java.util.ArrayList;

public class GroundObject {
    /**
     * Milliseconds the health label and subclass markers may show red after a hit.
     */
    private static final long HIT_FLASH_TIME = 6000;
    private static final String TAG = "GroundObject";
    protected boolean isRadar;
    private MapVector mPos;
    private double mHealth;
    protected long mHitFlashTime;
    private boolean mDead;
    private Paint mPaint;
    protected RadioVoice mRadioVoice;
    private float mDisplayDensity;

    public GroundObject(MapVector pos, float displayDensity, RadioVoice radioVoice) {
        mPos = pos;
        mHealth = 1;
        mHitFlashTime = 0;
        mDead = false;
        mDisplayDensity = displayDensity;
        mRadioVoice = radioVoice;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(12 * displayDensity);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(150);
    }

    public void hit() {
        // Each hit removes 0.4 up to just under 0.9, so a full-health object survives its first
        // hit; e.g. 1 - 0.65 leaves 0.35, shown as "35 %".
        double hitPoints = 0.4 + Math.random() / 2.0;
        mHealth -= hitPoints;
        // Anything below 0.01, negatives included, snaps to exactly 0, so health never goes
        // negative.
        if(mHealth < 0.01) mHealth = 0.0;

        mHitFlashTime = System.currentTimeMillis() + HIT_FLASH_TIME;

        Log.i(TAG, "hit: " + mHealth * 100);
    }

    public void paint(Canvas canvas, MapVector zoomPos, float zoomScale, boolean viewHits) {

        MapVector pos = new MapVector(mPos);
        pos.multi(zoomScale);
        pos.add(zoomPos);

        if(mHealth < 1) {
            if(mHitFlashTime > System.currentTimeMillis() && viewHits) {
                mPaint.setColor(Color.RED);
            } else mPaint.setColor(Color.BLACK);
            mPaint.setAlpha(150);
            canvas.drawText(Math.round(mHealth * 100) + " %", pos.xf() + mDisplayDensity * 10, pos.yf(), mPaint);
        }
    }

    public double getHealth() {
        return mHealth;
    }

    public MapVector getPos() {
        return mPos;
    }

    public boolean isDead() {
        return mDead;
    }

    public boolean isRadar() {
        return isRadar;
    }

    public void paintRadarPlots(Canvas canvas, MapVector zoomPos, float zoomScale, boolean viewHits) {

    }

    public void reset() {
    }

    public boolean update(ArrayList<Aircraft> aircraftList) {
        // Death is latched on the first update after health reaches 0; only that call returns
        // false, and later calls return true.
        if(!mDead && mHealth <= 0) {
            mDead = true;
            return false;
        }
        return true;
    }
}
