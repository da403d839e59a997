/*
 * Holds shared constants for the game: frame timing, game modes, build types, track and status
 * codes, radio phrases, fixed map points, time spans and high-score categories. Classes that
 * implement the interface can use its top-level fields unqualified. Several nested classes pair
 * integer codes with string arrays indexed by those same codes, so a code becomes display text
 * through an array lookup. Arrays and codes match only by position, so adding or reordering a code
 * requires the matching array entry to move with it.
 */
package com.tellerex.fightercontrol;

import com.tellerex.fightercontrol.map.MapVector;

/**
 * In an interface, fields are implicitly public static final and nested classes implicitly public
 * static, so the modifiers written on them add nothing.
 */
public interface FCConstants {

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// HANDLER //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    final static int FRAME_TIME = 50;

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// GAME //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class GAME {

        /**
         * The three entries sit at the positions of FIGHTS_ON (0), DEFEND_GOTLAND (1) and MISSIONS
         * (2), so TYPE[MISSIONS] is "missions".
         */
        public final static String[] TYPE = {"fights_on", "defend_gotland", "missions"};
        public static final int FIGHTS_ON = 0;
        public static final int DEFEND_GOTLAND = 1;
        public static final int MISSIONS = 2;
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// BUILD TYPE //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class BUILD_TYPE {
        /**
         * Codes 0 to 5 index both STRING and DATA below; 0 is also what Appdata.getBuildType
         * returns when no build type has been saved.
         */
        public static final int PRODUCTION = 0;
        public static final int DEBUG = 1;
        public static final int RECRUITMENT = 2;
        public static final int STRILS = 3;
        public static final int FSL_KURS = 4;
        public static final int LBEV_KURS = 5;

        /**
         * STRING and DATA each have six entries, one per code; DATA[RECRUITMENT] is
         * "recruitment_", and every non-empty DATA entry ends in an underscore.
         */
        public static final String[] STRING = {"PRODUCTION", "DEBUG", "RECRUITMENT", "STRILS", "FSL KURS", "LBEV KURS"};
        public static final String[] DATA = {"", "debug_", "recruitment_", "strils_", "fsl_kurs_", "lbev_kurs_"};
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// STATUS //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    public final static String[] STATUS_MESSAGE = {
            "DEAD",
            "TURN AROUND",
            "READY",
            "TAKE OFF",
            "ON FINAL",
            "LANDING",
            "RTB",
            "IN FLIGHT",
            "ENGAGING",
            "LOCKED",
            "MISSILE IN FLIGHT",
            "DEFENDING"};

    /**
     * Codes 0 to 11 match the positions in STATUS_MESSAGE above, so STATUS_MESSAGE[FINAL] (4) is
     * "ON FINAL" and STATUS_MESSAGE[LOCKED_ON_TARGET] (9) is "LOCKED".
     */
    class STATUS {
        public final static int DEAD = 0;
        public final static int TURN_AROUND = 1;
        public final static int READY = 2;
        public final static int TAKE_OFF = 3;
        public final static int FINAL = 4;
        public final static int LANDING = 5;
        public final static int RTB = 6;
        public final static int IN_FLIGHT = 7;
        public final static int ENGAGING = 8;
        public final static int LOCKED_ON_TARGET = 9;
        public final static int MISSILE_IN_FLIGHT = 10;
        public final static int DEFENDING = 11;
    }

    /**
     * No array here is indexed by these values; NONE is 0 and the others run from 1 to 7.
     */
    class MISSION_LINE {
        public static final int ENGAGING = 1;
        public static final int LOCKED = 2;
        public static final int MISSILE_IN_FLIGHT = 3;
        public static final int RTB = 4;
        public static final int TURNING = 5;
        public static final int TURNING_MEDIUM = 6;
        public static final int TURNING_HARD = 7;

        public static final int NONE = 0;
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// AIRBASE //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class AIRBASE {
        /**
         * Each point is a single MapVector instance created when AIRBASE is first initialized and
         * shared by every reference to it; RUNWAY_HEADING is a plain int alongside them.
         */
        public static final int RUNWAY_HEADING = 210;
        public final static MapVector POS = new MapVector(-111.0, -141.0);
        public static final MapVector TAKE_OFF_START = new MapVector(-106.0, -150.0);
        public final static MapVector LIFT_OFF = new MapVector(-112.0, -138.0);
        public final static MapVector CHECK_IN = new MapVector(-122.0, -122.0);
        public static final MapVector FINAL1 = new MapVector(-89.0, -185.0);
        public static final MapVector FINAL2 = new MapVector(-100.0, -163.0);

        public static final MapVector RTB_EAST = new MapVector(-55.0, -200.0);
        public static final MapVector RTB_WEST = new MapVector(-100.0, -220.0);
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// TRACK //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class TRACK {
        /**
         * ID has four entries for codes UNKNOWN (0) through FRIEND_FIGHTER (3), so
         * ID[FRIEND_FIGHTER] is "F FIGHTER"; the trailing comma is allowed in a Java array
         * initializer and adds no element.
         */
        public final static String[] ID = {"UNKNOWN", "FRIEND", "HOSTILE", "F FIGHTER",};
        /**
         * The three entries line up with the type codes 0 to 2 declared below.
         */
        public static final String[] TYPE = {"JAS39", "SU27", "SU24"};

        public static final int UNKNOWN = 0;
        public static final int FRIEND = 1;
        public static final int HOSTILE = 2;
        public static final int FRIEND_FIGHTER = 3;

        public static final int JAS39 = 0;
        public static final int SU27 = 1;
        public static final int SU24 = 2;
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// RADIO //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class RADIO {
        /**
         * Codes 0 to 35 index STRINGS, and each digit code equals its own digit, so a number such
         * as 42 maps digit by digit to STRINGS[FOUR] and STRINGS[TWO].
         */
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        public static final int FIVE = 5;
        public static final int SIX = 6;
        public static final int SEVEN = 7;
        public static final int EIGHT = 8;
        public static final int NINE = 9;
        /**
         * LONG_SPACE (11) is declared before SHORT_SPACE (10), but both index the same ", " text
         * in STRINGS.
         */
        public static final int LONG_SPACE = 11;
        public static final int SHORT_SPACE = 10;
        public static final int SPIDER = 12;
        public static final int VIPER = 13;
        public static final int GHOST = 14;
        public static final int HAMMER = 15;
        public static final int MAGIC = 16;
        public static final int GOOD_MORNING = 17;
        public static final int GOOD_EVENING = 18;
        public static final int AIRBORNE = 19;
        public static final int CHECKING_IN = 20;
        public static final int COPY = 21;
        public static final int TURNING = 22;
        public static final int TURNING_HARD = 23;
        public static final int ROGER = 24;
        public static final int RTB = 25;
        public static final int BINGO_FUEL = 26;
        public static final int REQUEST_RTB = 27;
        public static final int PUSHING_C2 = 28;
        public static final int ENGAGING = 29;
        public static final int TARGET_LOST = 30;
        public static final int GUNS = 31;
        public static final int FOX = 32;
        public static final int WINCHESTER = 33;
        public static final int SPLASH = 34;
        public static final int SPIKED = 35;

        /**
         * These codes reuse the values 0 to 6 already taken by ZERO to SIX, so they form a
         * separate numbering and must not be looked up in STRINGS; SYSTEM_GAME_OVER (2) would read
         * there as "2".
         */
        public static final int SYSTEM_FIGHTER_LOST = 0;
        public static final int SYSTEM_RADAR_FAILURE = 1;
        public static final int SYSTEM_GAME_OVER = 2;
        public static final int SYSTEM_BEEP_BEEP = 3;
        public static final int SYSTEM_NEW_HOSTILE = 4;
        public static final int SYSTEM_AIR_BASE_UNDER_ATTACK = 5;
        public static final int SYSTEM_RADAR_UNDER_ATTACK = 6;

        /**
         * Some entries, such as "SPIDER " or "FOX ", end with a space so that text joined after
         * them stays separated, while others such as "ROGER" end without one.
         */
        public static final String[] STRINGS = {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                ", ", ", ",
                "SPIDER ", "VIPER ", "GHOST ", "HAMMER ", "MAGIC",
                "GOOD MORNING ", "GOOD EVENING ", "AIRBORNE", "CHECKING IN", "COPY", "TURNING ", "TURNING HARD ",
                "ROGER", "RETURNING TO BASE", "BINGO FUEL", "REQUEST RTB", "PUSHING C2", "ENGAGING ", "TARGET LOST",
                "GUNS, GUNS ", "FOX ", "WINCHESTER", "SPLASH ", "SPIKED"
        };

        /**
         * The four short forms follow the order of SPIDER (12) to HAMMER (15), so entry 0 pairs
         * with SPIDER and entry 3 with HAMMER; MAGIC has no short form.
         */
        public static final String[] AC_CALLSIGN_SHORT = {
                "SP", "VP", "GH", "HA"
        };
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// TIME //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class TIME {
        /**
         * Spans are in milliseconds: MINUTE is 60,000 and DAY is 86,400,000, which still fits in
         * int arithmetic before being widened to long.
         */
        public final static long MINUTE = 60 * 1000;
        public final static long HOUR = 60 * 60 * 1000;
        public final static long DAY = 24 * 60 * 60 * 1000;
        /**
         * The 365L makes the product long; in int arithmetic 31,536,000,000 would overflow past
         * the int maximum of about 2.1 billion before being widened.
         */
        public final static long YEAR = 365L * 24 * 60 * 60 * 1000;
        /**
         * DAY is already long, so DAY * 30 = 2,592,000,000 is computed in long even though it
         * exceeds the int range.
         */
        public final static long DAYS_30 = DAY * 30;
        public final static long DAYS_7 = DAY * 7;
    }

    ////////////////////############################/////////////////////////////
    ///////////////////############################///////////////////////////
    //////////////////////// HIGH SCORE //////////////////////////
    ///////////////////############################///////////////////////////
    ////////////////////############################/////////////////////////////
    class HIGHSCORE {
        /**
         * Codes 0 to 3 select a score category; MAX_SAVED_HIGH_SCORE is a separate limit value,
         * not a fifth category code.
         */
        public final static int SCORE_ALL_TIME = 0;
        public final static int SCORE_30_DAYS = 1;
        public final static int SCORE_7_DAYS = 2;
        public final static int SCORE_24_HOURS = 3;
        public final static int MAX_SAVED_HIGH_SCORE = 100;
    }
}
