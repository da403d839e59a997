/*
 * Draws one labelled line on the map from a start point to an end point, and the line's type picks
 * its colour and label. Positions are held in map units and converted to screen pixels in paint by
 * multiplying by the map scale and adding the map focus. setEndPositionFromScreen runs that
 * conversion backwards. updateText sets both paints and the default label from the type, so a
 * later setType overwrites any text given through setText. When a Track is attached, paint moves
 * the end to the track's position before drawing, and the heading and distance queries read
 * whichever end was last stored.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

public class MissionLine
{
    private final static String TAG = "MissionLine";
    private String mText;
    public MapVector mStart;
    public MapVector mEnd;
    private int mType;
    /**
     * When non-null, paint replaces mEnd with this track's position on every frame, so the line
     * follows the track.
     */
    private Track mTrack;
    private Paint mLinePaint, mTextPaint;
    public MissionLine(MapVector start, MapVector end, int type)
    {
        mStart = start;
        mEnd = end;
        mType = type;
        mTrack = null;
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(35);
        updateText();
    }
    /**
     * Sets the line colour, the text colour and the default label together from mType. The three
     * turning types get an empty label, and any unrecognised type gets "N/A" in black.
     */
    private void updateText()
    {
        switch (mType)
        {
            case FCConstants.MISSION_LINE.ENGAGING:
                mLinePaint.setColor(Color.YELLOW);
                mTextPaint.setColor(Color.YELLOW);
                mText = "ENG";
                break;
            case FCConstants.MISSION_LINE.LOCKED:
                mLinePaint.setColor(Color.RED);
                mTextPaint.setColor(Color.RED);
                mText = "LOCK ON";
                break;
            case FCConstants.MISSION_LINE.MISSILE_IN_FLIGHT:
                mLinePaint.setColor(Color.RED);
                mTextPaint.setColor(Color.RED);
                mText = "MIF";
                break;
            case FCConstants.MISSION_LINE.RTB:
                mLinePaint.setColor(Color.WHITE);
                mTextPaint.setColor(Color.WHITE);
                mText = "RTB";
                break;
            case FCConstants.MISSION_LINE.TURNING:
            case FCConstants.MISSION_LINE.TURNING_MEDIUM:
            case FCConstants.MISSION_LINE.TURNING_HARD:
                mLinePaint.setColor(Color.BLACK);
                mTextPaint.setColor(Color.BLACK);
                mText = "";
                break;
            default:
                mLinePaint.setColor(Color.BLACK);
                mTextPaint.setColor(Color.BLACK);
                mText = "N/A";
                break;
        }
    }
    /**
     * Inverts the paint transform (screen = map * scale + focus), giving map = (screen - focus) /
     * scale. For example, screen (200, 100) with focus (100, 50) and scale 2 gives (50, 25); scale
     * must be non-zero.
     */
    public void setEndPositionFromScreen(MapVector pos, MapVector mapFocus, float scale)
    {
        mEnd = pos.copy();
        mEnd.sub(mapFocus);
        mEnd.multi(1 / scale);
    }
    public String getHeadingText()
    {
        MapVector vector = MapVector.sub(mEnd, mStart);
        // The y axis is flipped before the angle is taken because screen y grows downward and map
        // points are drawn without a flip.
        vector.y *= -1;
        // The cast drops the fraction, and the label is padded to three digits: 7 gives "007°",
        // 45.9 gives "045°" and 270 gives "270°".
        int angle = (int) vector.getAngDeg();
        if(angle < 10)
        {
            return "00" + angle + "\u00B0";
        }
        else if(angle < 100)
        {
            return "0" + angle + "\u00B0";
        }
        else
        {
            return angle + "\u00B0";
        }
    }
    public double getHeading()
    {
        MapVector vector = MapVector.sub(mEnd, mStart);
        vector.y *= -1;
        return vector.getAngDeg();
    }
    public void setTrack(Track track)
    {
        mTrack = track;
    }
    /**
     * Only the engaging and turning types change the label. For turning types the argument is
     * ignored and the current heading is shown instead; every other type keeps the label set by
     * updateText.
     */
    public void setText(String text )
    {
        switch (mType)
        {
            case FCConstants.MISSION_LINE.ENGAGING:
                mText = "ENGAGE " + text;
                break;
            case FCConstants.MISSION_LINE.TURNING:
            case FCConstants.MISSION_LINE.TURNING_MEDIUM:
            case FCConstants.MISSION_LINE.TURNING_HARD:
                mText = getHeadingText();
                break;
        }
    }
    public double getDistance()
    {
        return MapVector.sub(mEnd, mStart).getLength();
    }
    /**
     * Resets the label, so any text from setText must be set again after a type change.
     */
    public void setType(int type)
    {
        mType = type;
        updateText();
    }
    public void paint(Canvas canvas, MapVector mapFocus, float mapScale, boolean flashing, boolean showText)
    {
        if(mTrack != null)
        {
            mEnd = mTrack.getPos();
        }
        if(mStart != null && mEnd != null)
        {
            //Draw line
            MapVector screenStart = mStart.copy();
            screenStart.multi(mapScale);
            screenStart.add(mapFocus);
            MapVector screenEnd = mEnd.copy();
            screenEnd.multi(mapScale);
            screenEnd.add(mapFocus);
            // Locked lines are drawn only on frames where flashing is true, which makes them
            // blink, but the label below is still drawn on the other frames.
            if(mType != FCConstants.MISSION_LINE.LOCKED || flashing)
            {
                canvas.drawLine(screenStart.xf(), screenStart.yf(), screenEnd.xf(), screenEnd.yf(), mLinePaint);
            }
            if(showText)
            {
                // The label is anchored at the on-screen midpoint: the start-to-end vector is
                // halved and added back to the start.
                MapVector mapVector = MapVector.sub(screenEnd, screenStart);
                double distance = mapVector.getLength();
                mapVector.setLength(mapVector.getLength() / 2);
                mapVector.add(screenStart);
                Rect textBound = new Rect();
                mTextPaint.getTextBounds(mText, 0, mText.length(), textBound);
                // The label is skipped when the line is shorter on screen than the text is wide.
                if(distance >= textBound.width())
                {
                    // Subtracting half the text width centres the label horizontally, and
                    // subtracting half its height raises the baseline above the midpoint.
                    canvas.drawText(mText, mapVector.xf() - textBound.width() / 2.0F, mapVector.yf() - textBound.height() / 2.0F, mTextPaint);
                }
            }
        }
    }
    public MapVector getEnd()
    {
        return mEnd;
    }
    public MapVector getStart()
    {
        return mStart;
    }
    public int getType()
    {
        return mType;
    }
    public void setEnd(MapVector end)
    {
        mEnd = end;
    }
    public void setStart(MapVector start)
    {
        mStart = start;
    }

}
