/*
 * Plays the game screen through a TestGame. Each test makes a game in mGame and works its buttons,
 * list rows and touches. It steps the game with frames or with looper time through idle. It reads
 * state back from views, Appdata, toasts, dialogs and private fields. Game over is forced either
 * by setting every fighter's status to 0 or by the debug button. The high-score tests clear their
 * database list first, since scores stay for the whole test run. tearDown finishes whatever game
 * the test left in mGame.
 */
package com.tellerex.fightercontrol.game;

import static com.tellerex.fightercontrol.TestSupport.clearScores;
import static com.tellerex.fightercontrol.TestSupport.field;
import static com.tellerex.fightercontrol.TestSupport.fragment;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static com.tellerex.fightercontrol.TestSupport.loadSounds;
import static com.tellerex.fightercontrol.TestSupport.scores;
import static com.tellerex.fightercontrol.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.LinkToAirForceDialog;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.TestSupport;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.RadioVoice;
import com.tellerex.fightercontrol.highscore.HighScoreDialog;
import com.tellerex.fightercontrol.map.MapVector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The game screen around the radar picture: loading, score, lists, buttons and game over. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The application context, used for Appdata reads and colour lookups.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Set by every test, once or more; tearDown finishes the last one.
     */
    private TestGame mGame;

    @After
    public void tearDown() {
        // Every test assigns mGame, so this never sees null.
        mGame.finish();
    }

    private View find(int id) {
        // Null if the id is not in the current game activity's layout.
        return mGame.activity.findViewById(id);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Null when no fragment of that type is attached.
        return fragment(mGame.activity, type);
    }

    private static int image(View view) {
        // The resource id the ImageView's drawable was made from, so icon changes can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The backgrounds a view flashes between over two ticks of the game screen. */
    private Set<Integer> flashes(View view) {
        Set<Integer> backgrounds = new HashSet<>();
        // Two samples taken 500 ms apart; a set of size 2 means the background changed between
        // them, that is, the view flashes.
        for (int i = 0; i < 2; i++) {
            idle(500);
            backgrounds.add(shadowOf(view.getBackground()).getCreatedFromResId());
        }
        return backgrounds;
    }

    /** A game of Fights On that ends with every fighter lost, after shooting down so many hostiles. */
    private void gameOverInFightsOn(int extraHostiles) {
        // Clearing fights_on first makes any score of this game the best of every period.
        clearScores("fights_on");
        // Game type 0 is Fights On; type 1 shows DEFEND GOTLAND.
        mGame = new TestGame(0);
        for (int i = 0; i < extraHostiles; i++) {
            // More hostiles to shoot down give a higher final score: the tests expect 70 with two
            // extra and 120 with four.
            mGame.view.createRandomHostile();
        }
        mGame.killHostiles();
        // With every fighter at status 0, one frame is enough to end the game.
        for (FighterAircraft fighter : mGame.fighters()) {
            fighter.setStatus(0);
        }
        mGame.frames(1);
    }

    @Test
    public void loadingScreenCountsTheSoundsThenTheGameStartsWithItsMessage() throws Exception {
        mGame = new TestGame(1, GameHelper.NEVER);
        // The loading screen shows 0% until the sounds report loaded.
        assertEquals(View.VISIBLE, find(R.id.loading_screen).getVisibility());
        assertEquals("Loading sound files...0%", mGame.text(R.id.loading_progress));

        SoundPool sounds = field(field(mGame.activity, "mRadioVoice"), "mSoundPool");
        // Reporting every raw resource loaded brings the count to 100%; 2600 ms later the game is
        // active and the loading screen is gone.
        loadSounds(sounds);
        assertEquals("Loading sound files...100%", mGame.text(R.id.loading_progress));
        idle(2600);
        assertEquals(GameView.ACTIVE, mGame.view.getGameState());
        assertEquals(View.GONE, find(R.id.loading_screen).getVisibility());

        assertEquals("DEFEND GOTLAND", mGame.text(R.id.title));
        assertEquals("Incoming enemies! Scramble your fighters!", mGame.text(R.id.message));
        // The title is fully opaque at start and has faded to 0 after another 6000 ms.
        assertEquals(1f, find(R.id.title).getAlpha(), 0f);
        idle(6000);
        assertEquals(0f, find(R.id.title).getAlpha(), 0f);
    }

    @Test
    public void loadingGivesUpWaitingForTheSoundsAfterFiveSeconds() {
        mGame = new TestGame(1, GameHelper.NEVER);
        // With no sounds loaded, the game is still paused at 4000 ms and active by 6000 ms, so the
        // wait ends somewhere in between.
        idle(4000);
        assertEquals(GameView.PAUSE, mGame.view.getGameState());
        idle(2000);
        assertEquals(GameView.ACTIVE, mGame.view.getGameState());
    }

    @Test
    public void scoreRisesWithTimeAndWithEveryKill() {
        mGame = new TestGame(1);
        // 100 frames of time alone give a score of 1.
        mGame.frames(100);
        assertEquals("1", mGame.text(R.id.score));

        // Killing the first aircraft of mGame.aircraft(2) adds 20 (1 to 21), and the first of
        // aircraft(1) adds 30 (21 to 51); one frame applies each.
        mGame.aircraft(2).get(0).setStatus(0);
        mGame.frames(1);
        assertEquals("21", mGame.text(R.id.score));
        mGame.aircraft(1).get(0).setStatus(0);
        mGame.frames(1);
        assertEquals("51", mGame.text(R.id.score));
    }

    @Test
    public void hookedFighterShowsItsDetailsAndTakesOffOrReturnsToBase() {
        mGame = new TestGame(1);
        FighterAircraft ready = mGame.fighters().get(2);
        // Row 2 is the third fighter, VIPER 23, still on the ground: tapping it hooks it, the
        // button offers TAKE OFF, and pressing it moves the fighter to status 3.
        mGame.row(2).performClick();
        assertEquals(View.VISIBLE, find(R.id.track_details).getVisibility());
        assertEquals("VIPER 23", mGame.text(R.id.trackno));
        assertEquals("JAS39", mGame.text(R.id.type));
        assertEquals(mContext.getColor(R.color.friend_fighter),
                ((ColorDrawable) find(R.id.trackno).getBackground()).getColor());
        assertEquals("TAKE OFF", mGame.text(R.id.take_off_rtb));
        find(R.id.take_off_rtb).performClick();
        assertEquals(3, ready.getStatus());

        FighterAircraft airborne = mGame.fighters().get(0);
        // After 250 frames fighter 0 is at status 7; a down and an up at its screen position hook
        // it, and RTB then sets status 6 and shows the order.
        mGame.frames(250);
        assertEquals(7, airborne.getStatus());
        MapVector onScreen = mGame.onScreen(airborne.getPos());
        mGame.touch(MotionEvent.ACTION_DOWN, onScreen);
        mGame.touch(MotionEvent.ACTION_UP, onScreen);
        assertEquals("SPIDER 11", mGame.text(R.id.trackno));
        assertEquals("RTB", mGame.text(R.id.take_off_rtb));
        find(R.id.take_off_rtb).performClick();
        assertEquals(6, airborne.getStatus());
        assertEquals("SPIDER 11, RETURN TO BASE", mGame.text(R.id.drag_and_drop_message));
    }

    @Test
    public void draggingAFighterNamesTheTurnByHowFastTheDragIs() {
        mGame = new TestGame(0);
        FighterAircraft fighter = mGame.fighters().get(0);
        MapVector from = mGame.onScreen(fighter.getPos());
        // The drop point lies 300 px east of the fighter on screen, so every message gives heading
        // 090.
        MapVector east = MapVector.add(from, new MapVector(300, 0));

        // The message grades the turn by the time since the touch: a move at once reads TURN HARD,
        // after 500 ms TURN, and after another 600 ms TURN FLAT.
        mGame.touch(MotionEvent.ACTION_DOWN, from);
        mGame.touch(MotionEvent.ACTION_MOVE, east);
        assertEquals("GHOST 11, TURN HARD HEADING 090°", mGame.text(R.id.drag_and_drop_message));
        idle(500);
        mGame.touch(MotionEvent.ACTION_MOVE, east);
        assertEquals("GHOST 11, TURN HEADING 090°", mGame.text(R.id.drag_and_drop_message));
        idle(600);
        mGame.touch(MotionEvent.ACTION_MOVE, east);
        assertEquals("GHOST 11, TURN FLAT HEADING 090°", mGame.text(R.id.drag_and_drop_message));

        // Lifting the finger keeps the last wording, and the message is empty again within 5500
        // ms.
        mGame.touch(MotionEvent.ACTION_UP, east);
        assertEquals("GHOST 11, TURN FLAT HEADING 090°", mGame.text(R.id.drag_and_drop_message));
        idle(5500);
        assertEquals("", mGame.text(R.id.drag_and_drop_message));
    }

    @Test
    public void fighterListShowsEachFighterWarnsCentresAndSinksTheLost() {
        mGame = new TestGame(1);
        // One frame and a second of looper time let the list rows bind before they are read.
        mGame.frames(1);
        idle(1000);
        View first = mGame.row(0);
        assertEquals("SPIDER 11", ((TextView) first.findViewById(R.id.callsign)).getText().toString());
        assertEquals("TAKE OFF", ((TextView) first.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.messages).getVisibility());
        assertEquals("TAKE OFF", ((TextView) first.findViewById(R.id.messages)).getText().toString());
        assertEquals("READY", ((TextView) mGame.row(2).findViewById(R.id.status)).getText().toString());
        // A new fighter shows 6 missiles and 03:00 of play time.
        assertEquals("MISSILES: 6", ((TextView) first.findViewById(R.id.missiles)).getText().toString());
        assertEquals("PLAY TIME: 03:00", ((TextView) first.findViewById(R.id.play_time)).getText().toString());

        FighterAircraft fighter = mGame.fighters().get(0);
        mGame.frames(250);
        // Once the fighter is airborne, a play time of 20000 makes its callsign flash, with yellow
        // being one of the two colours sampled 500 ms apart.
        fighter.setPlayTime(20000);
        mGame.frames(1);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            idle(500);
            colours.add(((TextView) mGame.row(0).findViewById(R.id.callsign)).getCurrentTextColor());
        }
        assertTrue(colours.contains(android.graphics.Color.YELLOW));

        // Tapping the row centres the map on the fighter: it is more than 100 px off centre
        // before, and under 10 px after 60 frames.
        mGame.row(0).performClick();
        MapVector centre = new MapVector(mGame.view.getWidth() / 2.0, mGame.view.getHeight() / 2.0);
        assertTrue(mGame.onScreen(fighter.getPos()).dist(centre) > 100);
        mGame.frames(60);
        assertTrue(mGame.onScreen(fighter.getPos()).dist(centre) < 10);

        // A lost fighter sinks to position 7 of mBlueFighters, and after a second the list shows
        // it there.
        fighter.setStatus(0);
        idle(1000);
        RecyclerView list = (RecyclerView) find(R.id.blue_fighters_recycler_view);
        assertEquals(fighter, ((java.util.List<?>) field(mGame.activity, "mBlueFighters")).get(7));
        assertEquals("SPIDER 11", ((TextView) list.findViewHolderForAdapterPosition(7).itemView
                .findViewById(R.id.callsign)).getText().toString());
    }

    @Test
    public void labelSoundAndMissileButtonsToggleAndAreKept() {
        mGame = new TestGame(1);
        RadioVoice radioVoice = field(mGame.activity, "mRadioVoice");

        // Each button toggles once, with its toast and icon, and the new value is saved in
        // Appdata.
        find(R.id.show_label_frame).performClick();
        assertEquals("Hide labels", ShadowToast.getTextOfLatestToast());
        assertFalse(mGame.view.isShowLabels());
        assertEquals(R.drawable.ic_label_off, image(find(R.id.show_label)));
        find(R.id.sound_frame).performClick();
        assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
        assertTrue(radioVoice.isMute());
        assertEquals(R.drawable.ic_sound_off, image(find(R.id.sound)));
        find(R.id.missile_frame).performClick();
        assertEquals("Hide missiles", ShadowToast.getTextOfLatestToast());
        assertFalse(mGame.view.isShowMissiles());
        assertEquals(R.drawable.missile_hide, image(find(R.id.missile)));
        // Passes only if labels are saved hidden, sound saved muted and missiles saved hidden.
        assertFalse(Appdata.getShowLabels(mContext) || !Appdata.getMuteSound(mContext) || Appdata.getShowMissiles(mContext));

        // A second tap on each button restores all three.
        find(R.id.show_label_frame).performClick();
        assertEquals("Show labels", ShadowToast.getTextOfLatestToast());
        find(R.id.sound_frame).performClick();
        assertEquals("Sound on", ShadowToast.getTextOfLatestToast());
        find(R.id.missile_frame).performClick();
        assertEquals("Show missiles", ShadowToast.getTextOfLatestToast());
        assertTrue(mGame.view.isShowLabels() && !radioVoice.isMute() && mGame.view.isShowMissiles());
    }

    @Test
    public void highScoreButtonOpensTheList() {
        mGame = new TestGame(1);
        // Opened from the game screen, the dialog only lists scores, with the add view hidden.
        find(R.id.highscore_frame).performClick();
        idle(100);
        View dialog = shown(HighScoreDialog.class).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.add_high_score_view).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.high_score_container).getVisibility());
    }

    @Test
    public void gameHelperTipPausesTheGameUntilItIsTapped() {
        mGame = new TestGame(1, GameHelper.ONCE_ONLY);
        // 6000 ms get past the loading wait; then up to 300 frames are stepped until the take-off
        // tip appears.
        idle(6000);
        View tip = find(R.id.game_helper_button);
        for (int i = 0; i < 300 && tip.getVisibility() != View.VISIBLE; i++) {
            mGame.frames(1);
        }
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("TAKE OFF!", mGame.text(R.id.game_helper_header));
        assertEquals("NEW GRIPEN FIGHTER IS AIRBORNE!", mGame.text(R.id.game_helper_text));
        // The tip pauses both the game and the radio voice, sets the take-off tip's state in
        // Appdata to true and makes its button flash.
        assertEquals(GameView.PAUSE, mGame.view.getGameState());
        RadioVoice radioVoice = field(mGame.activity, "mRadioVoice");
        assertTrue(field(radioVoice, "mPause"));
        assertTrue(Appdata.getGameTypeState(mContext, Appdata.GAME_HELPER_TAKE_OFF));
        assertEquals(2, flashes(tip).size());

        // Tapping the tip hides it and resumes both the game and the radio.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(GameView.ACTIVE, mGame.view.getGameState());
        assertFalse(field(radioVoice, "mPause"));
    }

    @Test
    public void gameOverOffersToUploadANewBestScore() {
        // Two extra hostiles give a final score of 70, which is saved as the player's best and, on
        // an empty list, is the best of all time.
        gameOverInFightsOn(2);
        assertEquals("GAME OVER", mGame.text(R.id.title));
        assertEquals("ALL YOUR FIGHTERS ARE DEAD!", mGame.text(R.id.message));
        assertEquals(View.VISIBLE, find(R.id.try_again).getVisibility());
        assertEquals(70, Appdata.getPlayerBestHighScore(mContext));
        View upload = find(R.id.upload_high_score_frame);
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals("New all time high score!", mGame.text(R.id.upload_high_score_best_text));
        assertEquals(2, flashes(upload).size());
        // A further 500 ms bring up the question dialog, titled with the same best-score text.
        idle(500);

        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New all time high score!", ((TextView) question.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(mContext.getString(R.string.new_high_score_question),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Yes opens the high-score dialog with its add view.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        View dialog = shown(HighScoreDialog.class).getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_high_score_view).getVisibility());

        // once uploaded, the score can't be sent twice from a dialog made anew
        ((EditText) dialog.findViewById(R.id.name)).setText("Ace");
        dialog.findViewById(R.id.upload).performClick();
        idle(100);
        // Recreating the activity rebuilds the dialog; it still knows the score was added and
        // hides the add view.
        HighScoreDialog remade = fragment(mGame.recreate(), HighScoreDialog.class);
        assertEquals(View.GONE, remade.getView().findViewById(R.id.add_high_score_view).getVisibility());
        assertTrue(field(remade, "mNewHighScoreAdded"));
    }

    @Test
    public void uploadNeedsANameThenListsTheScoreAndLinksToTheAirForce() {
        // The saved name is filled into the name field in advance.
        Appdata.savePlayerName(mContext, "Ace");
        gameOverInFightsOn(4);
        find(R.id.upload_high_score_frame).performClick();
        idle(100);
        View dialog = shown(HighScoreDialog.class).getView();
        EditText name = dialog.findViewById(R.id.name);
        RecyclerView list = dialog.findViewById(R.id.high_score_recycler_view);
        assertEquals("Ace", name.getText().toString());
        // Four extra hostiles give 120.
        assertEquals("Congratulations! New high score: 120", ((TextView) dialog.findViewById(R.id.info)).getText().toString());

        // An empty name is refused with a toast, and nothing reaches the database.
        name.setText("");
        dialog.findViewById(R.id.upload).performClick();
        idle(100);
        assertEquals("The name is too short", ShadowToast.getTextOfLatestToast());
        assertTrue(scores("fights_on").isEmpty());

        // A valid name uploads the score, is saved as the player's name, hides the add view and
        // lists the single score in first place.
        name.setText("Maverick");
        dialog.findViewById(R.id.upload).performClick();
        idle(100);
        assertEquals("High score uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("Maverick", Appdata.getPlayerName(mContext));
        assertEquals(View.GONE, dialog.findViewById(R.id.add_high_score_view).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1. Maverick", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.name)).getText().toString());

        // the app goes to the background and back while the list is shown: nothing closes
        mGame.background();
        // Going to the background and back keeps the upload button and attaches no link dialog.
        assertEquals(View.VISIBLE, find(R.id.upload_high_score_frame).getVisibility());
        assertNull(shown(LinkToAirForceDialog.class));

        // Closing the list hides the upload button and, in this case, brings up the link dialog.
        dialog.findViewById(R.id.close_frame).performClick();
        idle(100);
        assertEquals(View.GONE, find(R.id.upload_high_score_frame).getVisibility());
        assertNotNull(shown(LinkToAirForceDialog.class));
    }

    @Test
    public void tryAgainStartsANewGameAtOnce() {
        gameOverInFightsOn(0);
        assertEquals(View.VISIBLE, find(R.id.try_again).getVisibility());
        // Try again resets at once: the button is hidden, the score is 0, the Fights On title
        // shows, the game is active and the first fighter is at status 7.
        find(R.id.try_again).performClick();
        assertEquals(View.GONE, find(R.id.try_again).getVisibility());
        assertEquals("0", mGame.text(R.id.score));
        assertEquals("FIGHTS ON!", mGame.text(R.id.title));
        assertEquals(GameView.ACTIVE, mGame.view.getGameState());
        assertEquals(7, mGame.fighters().get(0).getStatus());
    }

    @Test
    public void debugButtonEndsTheGameWithTheAirbaseDestroyed() {
        mGame = new TestGame(1);
        // The debug button ends the game with the airbase-destroyed message.
        find(R.id.debug_button).performClick();
        assertEquals("GAME OVER", mGame.text(R.id.title));
        assertEquals("AIRBASE DESTROYED!", mGame.text(R.id.message));
        assertEquals(GameView.GAMEOVER, mGame.view.getGameState());
    }

    @Test
    public void newScoreIsJudgedAgainstTheBestOfEachTimePeriod() {
        clearScores("defend_gotland");
        // a closed game reads no more scores
        mGame = new TestGame(1);
        // The first game is finished before a score is uploaded, and its mHighScores stays empty.
        mGame.finish();
        upload("defend_gotland", "other", "Low", 10, 0);
        idle(100);
        assertTrue(TestSupport.<List<?>>field(mGame.activity, "mHighScores").isEmpty());

        mGame = new TestGame(1);
        long day = TimeUnit.DAYS.toMillis(1);
        // Ages for rounds 1 to 4 of the loop; round 0 uploads nothing, so ages[0] goes unused.
        long[] ages = {0, 40 * day, 10 * day, 2 * day, day / 24};
        String[] results = {"New all time high score!", "Best score of the last 30 days!",
                "Best score of the last 7 days!", "Best score of the last 24 hours!", null};
        for (int i = 0; i < ages.length; i++) {
            if (i > 0) {
                // a better score than the game's 70, in a shorter period each time
                upload("defend_gotland", "other", "Best", 80 + 10 * (ages.length - i), ages[i]);
                idle(100);
                // Try again starts the next round's game.
                find(R.id.try_again).performClick();
            }
            // Traced round by round: in round 0 there is no other score, so 70 is the best of all
            // time. In round 1 the 120 is too old for 30 days, so 70 is the best of 30 days. In
            // round 2 the 110 beats it within 30 days, which leaves 7 days. In round 3 the 100
            // leaves 24 hours. In round 4 the 90 beats it in every period, so the best text is
            // hidden and the result is null.
            mGame.killHostiles();
            find(R.id.debug_button).performClick();
            View best = find(R.id.upload_high_score_best_text);
            // null stands for a hidden best text.
            assertEquals(results[i], best.getVisibility() == View.VISIBLE ? mGame.text(R.id.upload_high_score_best_text) : null);
        }
    }
}
