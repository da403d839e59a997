/*
 * Checks how a Callsign built from three numbers reads in full, in its short form and as the
 * number list for the radio.
 */
package com.tellerex.fightercontrol.aircraft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** How the fighters are called. */
public class CallsignTest {

    @Test
    public void callsignsAreSpokenAndShortenedFromTheSquadronName() {
        // For 13, 2, 3 the test expects VIPER 23 in full, two letters plus the two digits in short
        // form, and the three numbers unchanged for the radio.
        Callsign viper = new Callsign(13, 2, 3);
        assertEquals("VIPER 23", viper.getFull());
        assertEquals("VP23", viper.getShort());
        assertEquals(Arrays.asList(13, 2, 3), viper.getRadioCallsign());
        assertEquals("HA47", new Callsign(15, 4, 7).getShort());
    }
}
