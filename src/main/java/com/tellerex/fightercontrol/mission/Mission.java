/*
 * Declares a mission type whose only state is a private integer mission number.
 */
package com.tellerex.fightercontrol.mission;

public class Mission {
    private static final String TAG = "Mission";

    private int mMissionNo;
}
