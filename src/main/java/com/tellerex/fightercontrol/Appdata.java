/*
 * Reads and writes single player and settings values in the app's default SharedPreferences, with
 * one save/get pair per key. Every method looks up the preferences afresh from the given context,
 * so the class holds no state of its own. Each save uses apply(), which updates the in-memory
 * values at once and writes to disk in the background without reporting failure. Getters return a
 * fixed default when a key was never saved, and two generic methods read and write a boolean under
 * any key the caller supplies.
 */
package com.tellerex.fightercontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores player data and game settings in the default shared preferences.
 */

public class Appdata {

    //////////////////////////////////
    // PREFERENCE STRING IDENTIFIERS
    //////////////////////////////////
    private static final String BUILD_TYPE = "build_type";
    /**
     * Key names are stored on the device with the values, so renaming a key leaves earlier saved
     * values unreachable under the new name.
     */
    private static final String PLAYER_NAME = "player_name";
    private static final String PLAYER_ID = "player_id";
    private static final String PLAYER_BEST_HIGH_SCORE = "player_best_high_score";
    private static final String PLAYER_START_APP_COUNTER = "player_start_app_counter";
    private static final String SHOW_LABELS = "show_labels";
    private static final String MUTE_SOUND = "mute_sound";
    private static final String SHOW_MISSILES = "show_missiles";
    private static final String SHOW_LINK_TO_AIR_FORCE_DIALOG = "show_link_to_air_force_dialog";
    private static final String GAME_HELPER_TYPE = "game_helper_type";
    /**
     * Public so other classes can name them; in this class only saveGameTypeState and
     * getGameTypeState take a key argument, and through them each of these keys holds a boolean
     * that reads false until saved.
     */
    public static final String GAME_HELPER_TAKE_OFF = "game_helper_take_off";
    public static final String GAME_HELPER_LOST_IN_SPACE = "game_helper_lost_in_space";
    public static final String GAME_HELPER_INCOMING_MISSILE = "game_helper_incoming_missile";
    public static final String GAME_HELPER_HOSTILE_FIGHTER = "game_helper_hostile_fighter";
    public static final String GAME_HELPER_HOSTILE_ATTACK = "game_helper_hostile_attack";
    public static final String GAME_HELPER_ENGAGE = "game_helper_engage";
    public static final String GAME_HELPER_BINGO_FUEL = "game_helper_bingo_fuel";

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// BUILD TYPE ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveBuildType(Context context, int buildType) {
        // A key must keep one value type, because reading it with a getter of a different type
        // throws ClassCastException; this int key should be written only through this method.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(BUILD_TYPE, buildType).apply();
    }

    public static int getBuildType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when nothing was saved, which is FCConstants.BUILD_TYPE.PRODUCTION.
        return sharedPreferences.getInt(BUILD_TYPE, 0);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// PLAYER NAME ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void savePlayerName(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Passing null removes the key, after which getPlayerName returns its null default again.
        sharedPreferences.edit().putString(PLAYER_NAME, name).apply();
    }

    public static String getPlayerName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null means no name has been saved, so callers must handle a null result.
        return sharedPreferences.getString(PLAYER_NAME, null);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// PLAYER ID ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void savePlayerId(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the given string under the id key, even though the parameter is called name.
        sharedPreferences.edit().putString(PLAYER_ID, name).apply();
    }

    public static String getPlayerId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until an id is saved, the same as getPlayerName.
        return sharedPreferences.getString(PLAYER_ID, null);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// PLAYER BEST HIGH SCORE ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void savePlayerBestHighScore(Context context, int highScore) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Overwrites the stored value unconditionally; any check that the new score beats the
        // stored best must happen in the caller, for example by comparing it with
        // getPlayerBestHighScore first.
        sharedPreferences.edit().putInt(PLAYER_BEST_HIGH_SCORE, highScore).apply();
    }

    public static int getPlayerBestHighScore(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A result of 0 is returned both for a value that was never saved and for a saved 0.
        return sharedPreferences.getInt(PLAYER_BEST_HIGH_SCORE, 0);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// PLAYER START APP COUNTER ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void savePlayerStartAppCounter(Context context, int counter) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The counter is stored as given; to count launches a caller reads it, adds one and saves
        // it again, so 0 on the first start becomes 1.
        sharedPreferences.edit().putInt(PLAYER_START_APP_COUNTER, counter).apply();
    }

    public static int getPlayerStartAppCounter(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(PLAYER_START_APP_COUNTER, 0);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// SHOW LABELS ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveShowLabels(Context context, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_LABELS, state).apply();
    }

    public static Boolean getShowLabels(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Labels and missiles default to shown (true) while mute defaults to off (false), so a
        // fresh install shows both with sound on.
        return sharedPreferences.getBoolean(SHOW_LABELS, true);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// MUTE ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveMute(Context context, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(MUTE_SOUND, state).apply();
    }

    public static Boolean getMuteSound(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean from getBoolean is boxed into Boolean, so the result is never null here even
        // though the return type allows null.
        return sharedPreferences.getBoolean(MUTE_SOUND, false);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// SHOW MISSILES ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveShowMissiles(Context context, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOW_MISSILES, state).apply();
    }

    public static Boolean getShowMissiles(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(SHOW_MISSILES, true);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// SHOW LINK TO AIR FORCE DIALOG ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveShowLinkToAirForceDialog(Context context, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored true means the dialog should appear; LinkToAirForceDialog writes the inverse of
        // its check box here each time it stops.
        sharedPreferences.edit().putBoolean(SHOW_LINK_TO_AIR_FORCE_DIALOG, state).apply();
    }

    public static Boolean getShowLinkToAirForceDialog(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the dialog counts as wanted until a false is saved.
        return sharedPreferences.getBoolean(SHOW_LINK_TO_AIR_FORCE_DIALOG, true);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// GAME HELPER TYPE ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveGameHelperType(Context context, int index) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the index as given with no range check, so callers must keep it within whatever
        // it indexes.
        sharedPreferences.edit().putInt(GAME_HELPER_TYPE, index).apply();
    }

    public static int getGameHelperType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when unset.
        return sharedPreferences.getInt(GAME_HELPER_TYPE, 0);
    }

    //////////////////################//////////////////
    /////////////////################/////////////////
    /////////////// game type state ///////////////
    /////////////////################/////////////////
    //////////////////################/////////////////
    public static void saveGameTypeState(Context context, String type, boolean state) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The type string is used directly as the key, so it shares one namespace with the private
        // keys above; reusing one of them, such as the int build type key, would make that key's
        // int getter throw ClassCastException.
        sharedPreferences.edit().putBoolean(type, state).apply();
    }

    public static Boolean getGameTypeState(Context context, String type) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any key that was never saved reads as false.
        return sharedPreferences.getBoolean(type, false);
    }
}
