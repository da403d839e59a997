/*
 * A single radar return at a fixed map position whose age grows through updateTime(); Radar flips
 * it to history and removes it by age.
 */
package com.tellerex.fightercontrol.map;

public class RadarPlot {

    private MapVector mPos;
    private long mTime;
    private boolean mHistory;
    private int alpha;

    RadarPlot(float xPos, float yPos) {
        mPos = new MapVector(xPos, yPos);
        mTime = 0;
        mHistory = false;
        alpha = 255;
    }

    public int getAlpha() {
        return alpha;
    }

    public MapVector getPos() {
        return mPos;
    }

    public long getTime() {
        return mTime;
    }

    public boolean isHistory() {
        return mHistory;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setHistory(boolean history) {
        this.mHistory = history;
    }

    /**
     * Age is the sum of intervals passed in; Radar passes FCConstants.FRAME_TIME per update.
     */
    public void updateTime(long timeInterval) {
        this.mTime += timeInterval;
    }
}
