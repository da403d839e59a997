/*
 * Records each draw call it overrides as a short string in painted, so tests can count with count
 * what a frame drew; the string keeps only one detail of the call, such as a rect's colour in hex
 * or a circle's radius, and nothing is actually drawn.
 */
package com.tellerex.fightercontrol.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/** Notes what is painted on it: in the default graphics mode a canvas draws nothing. */
public class RecordingCanvas extends Canvas {

    public final List<String> painted = new ArrayList<>();

    public int count(String what) {
        int count = 0;
        for (String item : painted) {
            if (item.equals(what)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        // Only the colour is kept, as lowercase hex with alpha, so an opaque red paint gives "rect
        // ffff0000"; the rectangle's bounds are not recorded.
        painted.add("rect " + Integer.toHexString(paint.getColor()));
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        painted.add("path");
    }

    @Override
    public void drawArc(float left, float top, float right, float bottom, float startAngle,
                        float sweepAngle, boolean useCenter, Paint paint) {
        painted.add("arc " + paint.getAlpha());
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        painted.add("text " + text);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        painted.add("circle " + radius);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        painted.add("line " + Integer.toHexString(paint.getColor()) + " " + paint.getAlpha());
    }
}
