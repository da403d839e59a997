/*
 * A ground target drawn as a short diagonal stroke that announces attacks over the radio; health,
 * hit flashing and death come from the base class.
 */
package com.tellerex.fightercontrol.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.aircraft.RadioVoice;

public class Airbase extends GroundObject {
    private Paint mAirbasePaint;

    public Airbase(MapVector pos, float displayDensity, RadioVoice radioVoice) {
        super(pos, displayDensity, radioVoice);
        mAirbasePaint = new Paint();
        mAirbasePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAirbasePaint.setStrokeWidth(3);
        mAirbasePaint.setAntiAlias(true);
        mAirbasePaint.setColor(Color.WHITE);
    }

    @Override
    public void hit() {
        super.hit();
        // super.hit() lowers health first, so the warning is spoken only for hits the base
        // survives.
        if (getHealth() > 0 && mRadioVoice != null) {
            mRadioVoice.systemAirBaseUnderAttack();
        }
    }

    @Override
    public void paint(Canvas canvas, MapVector pan, float zoom, boolean showHits) {
        super.paint(canvas, pan, zoom, showHits);
        // Red marks a destroyed base or, with hits shown, the flash window opened by hit().
        if (isDead() || (showHits && mHitFlashTime > System.currentTimeMillis())) {
            mAirbasePaint.setColor(Color.RED);
        } else {
            mAirbasePaint.setColor(Color.WHITE);
        }

        // Offsets (5, -10) and (-5, 10) around FCConstants.AIRBASE.POS are scaled by zoom then
        // panned, so at zoom 2 the stroke spans 20 by 40 pixels.
        MapVector pos = new MapVector(FCConstants.AIRBASE.POS);
        pos.x += 5;
        pos.y -= 10;
        pos.multi(zoom);
        pos.add(pan);
        MapVector pos2 = new MapVector(FCConstants.AIRBASE.POS);
        pos2.x -= 5;
        pos2.y += 10;
        pos2.multi(zoom);
        pos2.add(pan);
        canvas.drawLine(pos.xf(), pos.yf(), pos2.xf(), pos2.yf(), mAirbasePaint);
    }
}
