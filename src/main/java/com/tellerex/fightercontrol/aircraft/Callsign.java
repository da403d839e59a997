/*
 * Builds the display names for a callsign from a callsign index and two numbers, and keeps the
 * three ints as its radio form. The full name uses RADIO.STRINGS at the index, while the short
 * name uses AC_CALLSIGN_SHORT offset by SPIDER. The index must therefore be at least SPIDER. The
 * numbers are appended as digits, so maj 1 and min 2 add "12".
 */
package com.tellerex.fightercontrol.aircraft;

import com.tellerex.fightercontrol.FCConstants;

import java.util.ArrayList;

public class Callsign {
    private String mFull, mShort;
    private ArrayList<Integer> mRadioCallsign;

    public Callsign(int acCallsignIndex, int maj, int min) {
        mRadioCallsign = new ArrayList<Integer>();
        mRadioCallsign.add(acCallsignIndex);
        mRadioCallsign.add(maj);
        mRadioCallsign.add(min);

        mFull = FCConstants.RADIO.STRINGS[acCallsignIndex] + maj + min;
        // Short callsigns are indexed relative to the first aircraft callsign in RADIO.STRINGS
        mShort = FCConstants.RADIO.AC_CALLSIGN_SHORT[acCallsignIndex - FCConstants.RADIO.SPIDER] + maj + min;
    }

    public String getFull() {
        return mFull;
    }

    public ArrayList<Integer> getRadioCallsign(){
        return mRadioCallsign;
    }

    public String getShort() {
        return mShort;
    }

    public void setFull(String full) {
        mFull = full;
    }

    public void setRadioCallsign(ArrayList<Integer> radioCallsign) {
        mRadioCallsign = radioCallsign;
    }

    public void setShort(String shortString) {
        mShort = shortString;
    }

}
