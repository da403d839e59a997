/*
 * Draws the island map image stretched over a fixed rectangle of map space centred on the given
 * position, reprojected with the current pan and zoom on each paint.
 */
package com.tellerex.fightercontrol.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tellerex.fightercontrol.R;

public class Island {
    private static final String TAG = "Island";
    private Drawable mMap;
    private float mXScale;
    private float mYScale;
    private MapVector mPos1;
    private MapVector mPos2;

    public Island(double xPos, double yPos, Context context) {
        mMap = context.getResources().getDrawable(R.drawable.gotland_map);
        mXScale = 250;
        mYScale = 370;
        MapVector pos = new MapVector(xPos, yPos);
        mPos1 = new MapVector(pos.x - mXScale, pos.y - mYScale);
        mPos2 = new MapVector(pos.x + mXScale, pos.y + mYScale);
    }

    public void paint(Canvas canvas, MapVector zoomPos, float zoomScale) {
        MapVector pos = new MapVector(mPos1);
        pos.multi(zoomScale);
        pos.add(zoomPos);
        MapVector pos2 = new MapVector(mPos2);
        pos2.multi(zoomScale);
        pos2.add(zoomPos);

        // Corners are ±250 in x and ±370 in y around the centre, scaled, panned and truncated to
        // int; e.g. centre (0,0), zoom 2, pan (100,100) gives bounds (-400,-640) to (600,840).
        mMap.setBounds((int)pos.x, (int)pos.y, (int)pos2.x, (int)pos2.y);
        mMap.draw(canvas);
    }
}
