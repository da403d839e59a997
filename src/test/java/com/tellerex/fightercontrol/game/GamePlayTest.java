/*
 * Plays whole games through TestGame, advancing them frame by frame with frames(n) or by clock
 * time with idle(ms), and sending synthetic touches at screen points from onScreen. The tests read
 * private view and aircraft state through TestSupport.field and check what was drawn with a
 * RecordingCanvas. Each test builds its own game in mGame, and tearDown finishes it afterwards.
 * The tests take one frame as 50 ms: for example, 21 frames pass one second, and a 10000 ms
 * interval is 200 frames. The helpers below move a fighter to status 7, send attack aircraft at a
 * ground object, and build two-finger events for pinch zoom.
 */
package com.tellerex.fightercontrol.game;

import static com.tellerex.fightercontrol.TestSupport.field;
import static com.tellerex.fightercontrol.TestSupport.idle;
import static com.tellerex.fightercontrol.TestSupport.played;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.TestSupport;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.AttackAircraft;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.FighterMissile;
import com.tellerex.fightercontrol.aircraft.FighterRadar;
import com.tellerex.fightercontrol.aircraft.FriendFighter;
import com.tellerex.fightercontrol.aircraft.Missile;
import com.tellerex.fightercontrol.aircraft.Track;
import com.tellerex.fightercontrol.map.GroundObject;
import com.tellerex.fightercontrol.map.MapVector;
import com.tellerex.fightercontrol.map.Radar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game itself, on the radar picture: flying, fighting, fuel, radar and radio. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    /**
     * Every test must assign this before tearDown runs, since tearDown calls finish on it.
     */
    private TestGame mGame;

    @After
    public void tearDown() {
        mGame.finish();
    }

    /**
     * Steps one frame at a time, for at most 600 frames (30 s), until the fighter reaches status
     * 7. The assert makes a timeout fail here rather than in a later step.
     */
    private FighterAircraft airborne(int fighter) {
        FighterAircraft aircraft = mGame.fighters().get(fighter);
        for (int i = 0; i < 600 && aircraft.getStatus() != 7; i++) {
            mGame.frames(1);
        }
        assertEquals(7, aircraft.getStatus());
        return aircraft;
    }

    private ArrayList<GroundObject> groundObjects() {
        // The tests cast index 0 to a Radar, and an attack on index 3 ends the game with the
        // airbase destroyed.
        return field(mGame.view, "mGroundObjects");
    }

    /** Three attack aircraft just north of a ground object, heading for it. */
    private void attack(GroundObject target) {
        // The aircraft line up 60, 62 and 64 units north (smaller y) of the target, on heading
        // 180. For example, a target at y 500 gets aircraft at 440, 438 and 436. They share the
        // view's missile and ground-object lists, so their missiles and hits act in the running
        // game.
        for (int i = 0; i < 3; i++) {
            MapVector pos = target.getPos();
            mGame.view.mAircraft.add(new AttackAircraft(pos.x, pos.y - 60 - 2 * i, 180,
                    TestSupport.<ArrayList<Missile>>field(mGame.view, "mMissiles"), groundObjects()));
        }
    }

    /**
     * Both pointers, with ids 0 and 1, share one y, so the distance between the fingers is just x2
     * minus x1.
     */
    private static MotionEvent twoFingers(int action, float x1, float x2, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x1 : x2;
            coords[i].y = y;
        }
        // Uses down time and event time 0, no meta or button state, precision 1 on both axes, and
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eachFrameMovesTheGameOnAndPaintsTheRadarPicture() {
        mGame = new TestGame(1);
        Aircraft attack = mGame.aircraft(2).get(0);
        MapVector before = attack.getPos().copy();
        Radar radar = (Radar) groundObjects().get(0);
        double sweep = radar.getSearchAngle();
        RecordingCanvas canvas = new RecordingCanvas();

        // Advances the clock by 50 ms, which the run-time assert below reads back as exactly 50.
        idle(50);
        mGame.view.draw(canvas);
        assertEquals(50, mGame.view.mGameRunTime);
        assertTrue(attack.getPos().dist(before) > 0);
        assertNotEquals(sweep, radar.getSearchAngle(), 0);
        // The sea-coloured rectangle must be the first thing painted, so everything else draws on
        // top of it.
        assertEquals("rect " + Integer.toHexString(mGame.activity.getColor(R.color.sea)), canvas.painted.get(0));
        assertEquals(3, canvas.count("path"));
        assertTrue(canvas.painted.stream().anyMatch(item -> item.startsWith("line ffffffff")));
    }

    @Test
    public void fighterDraggedOntoAHostileTrackShootsItDown() {
        mGame = new TestGame(1);
        FighterAircraft fighter = mGame.fighters().get(0);
        Aircraft target = null;
        // Waits at most 1000 frames for the fighter to reach status 7 while some hostile has a
        // visible track whose id is 2.
        for (int i = 0; i < 1000 && target == null; i++) {
            mGame.frames(1);
            for (Aircraft hostile : mGame.aircraft(2)) {
                Track track = hostile.getTrack();
                if (fighter.getStatus() == 7 && track != null && track.isVisible() && track.getId() == 2) {
                    target = hostile;
                }
            }
        }
        // Drags from the fighter to the target. While the finger is still down, the move already
        // shows the engage message for the target's track number.
        mGame.touch(MotionEvent.ACTION_DOWN, mGame.onScreen(fighter.getPos()));
        mGame.touch(MotionEvent.ACTION_MOVE, mGame.onScreen(target.getPos()));
        assertEquals("SPIDER 11, ENGAGE TARGET " + target.getTrack().getTrackNo(), mGame.text(R.id.drag_and_drop_message));
        mGame.touch(MotionEvent.ACTION_UP, mGame.onScreen(target.getPos()));
        assertEquals(target, fighter.getTargetAircraft());

        int score = Integer.parseInt(mGame.text(R.id.score));
        boolean locked = false;
        // Runs at most 2000 frames until the target's status drops to 0, noting whether the
        // fighter passed through status 9 on the way.
        for (int i = 0; i < 2000 && target.getStatus() != 0; i++) {
            mGame.frames(1);
            locked |= fighter.getStatus() == 9;
        }
        // One extra frame before the removal, radio and score are checked.
        mGame.frames(1);
        assertTrue(locked);
        assertEquals("SPLASH 1", fighter.getRadioMessage());
        assertFalse(mGame.view.mAircraft.contains(target));
        assertTrue(Integer.parseInt(mGame.text(R.id.score)) >= score + 20);

        // a missile turns its own radar on only close to its target, and only while its battery lasts
        Aircraft next = new AttackAircraft(fighter.getPos().x, fighter.getPos().y - 200, 180,
                TestSupport.<ArrayList<Missile>>field(mGame.view, "mMissiles"), groundObjects());
        // Built outside the game loop and driven by hand with update, so its radar state is read
        // directly.
        FighterMissile missile = new FighterMissile(fighter, next, FighterMissile.AMRAAM, 70);
        FighterRadar radar = field(missile, "mRadar");
        // The new aircraft is still 200 units from the fighter here, and the missile's radar stays
        // off.
        missile.update();
        assertFalse(radar.isPowerOn());
        // Puts the target 30 units from the missile, which turns the radar on at the next update.
        next.setPos(MapVector.add(missile.getPos(), new MapVector(0, -30)));
        missile.update();
        assertTrue(radar.isPowerOn());
        // After 9000 ms on the clock the radar is off again.
        idle(9000);
        missile.update();
        assertFalse(radar.isPowerOn());
    }

    @Test
    public void fighterDroppedOnOpenMapTurnsAsHardAsItWasDragged() {
        mGame = new TestGame(0);
        FighterAircraft fighter = mGame.fighters().get(0);
        // the fighter that starts the game airborne checks in after a second
        mGame.frames(21);
        assertEquals("CHECKING IN", fighter.getRadioMessage());
        // Each drop goes 300 px south after holding the finger down for 0, 500 and then 1100 ms.
        // The longer the hold, the gentler the turn: 4, 2.5 and 1.1.
        long[] holds = {0, 500, 1100};
        double[] turnRates = new double[holds.length];
        for (int i = 0; i < holds.length; i++) {
            MapVector from = mGame.onScreen(fighter.getPos());
            MapVector south = MapVector.add(from, new MapVector(0, 300));
            mGame.touch(MotionEvent.ACTION_DOWN, from);
            idle(holds[i]);
            mGame.touch(MotionEvent.ACTION_MOVE, south);
            mGame.touch(MotionEvent.ACTION_UP, south);
            turnRates[i] = fighter.getTurnRate();
        }
        assertArrayEquals(new double[]{4, 2.5, 1.1}, turnRates, 0);
        // The last drop's rate of 1.1 brings the heading to within 1.1 of 180 in 100 frames.
        mGame.frames(100);
        assertEquals(180, fighter.getHeading(), 1.1);
    }

    @Test
    public void fightersTakeOffInTurnThenLandAndRearm() {
        mGame = new TestGame(1);
        FighterAircraft second = mGame.fighters().get(1);
        // After 60 frames the second fighter still sits exactly at the airbase, because it waits
        // for the first to take off.
        mGame.frames(60);
        assertEquals(0, second.getPos().dist(FCConstants.AIRBASE.POS), 0);

        FighterAircraft first = airborne(0);
        assertEquals("AIRBORNE", first.getRadioMessage());
        assertTrue(first.getPos().dist(FCConstants.AIRBASE.CHECK_IN) < 1);
        assertTrue(first.getFighterRadar().isPowerOn());
        assertTrue(second.getPos().dist(FCConstants.AIRBASE.POS) > 0);

        // Lowering the stock to 2 before RTB means the default count seen afterwards shows the
        // fighter was rearmed.
        first.setMissileStorage(2);
        first.RTB();
        List<Integer> statuses = new ArrayList<>();
        statuses.add(first.getStatus());
        // Runs at most 3000 frames until status 2, recording only the changes. The status must
        // pass through 6, 5, 4 and 1 in that order.
        for (int i = 0; i < 3000 && first.getStatus() != 2; i++) {
            mGame.frames(1);
            if (first.getStatus() != statuses.get(statuses.size() - 1)) {
                statuses.add(first.getStatus());
            }
        }
        assertEquals(List.of(6, 5, 4, 1, 2), statuses);
        assertEquals(FighterAircraft.DEFAULT_MISSILE_STORAGE, first.getMissileStorage());
        assertEquals(FriendFighter.DEFAULT_PLAY_TIME, first.getPlayTime());

        // a fighter with no radio voice turns its radar on too
        FriendFighter silent = new FriendFighter(new ArrayList<>(), new ArrayList<>());
        // Uses a FriendFighter with no game around it; moving it from status 3 to 7 still switches
        // its radar on.
        silent.setStatus(3);
        silent.setStatus(7);
        assertTrue(silent.getFighterRadar().isPowerOn());
    }

    @Test
    public void fighterCallsBingoFuelThenAsksToReturnThenIsLost() {
        mGame = new TestGame(1);
        FighterAircraft fighter = airborne(0);
        // A play time of 31000 lets both fuel calls and the loss of the fighter fall inside the
        // 1000-frame loop.
        fighter.setPlayTime(31000);
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < 1000 && fighter.getStatus() != 0; i++) {
            mGame.frames(1);
            String call = fighter.getRadioMessage();
            // Each call is recorded only the first time it is heard, so the list gives the order
            // of the distinct calls.
            if (call != null && !calls.contains(call)) {
                calls.add(call);
            }
        }
        assertEquals(List.of("AIRBORNE", "BINGO FUEL", "REQUEST RTB"), calls);
        assertEquals(0, fighter.getStatus());
    }

    @Test
    public void fighterThatLosesItsTargetsTrackCallsItAndKeepsTheMissionLinesHeading() {
        mGame = new TestGame(1);
        FighterAircraft fighter = airborne(0);
        Aircraft target = mGame.aircraft(2).get(0);
        // Puts the target 200 units west, so engaging it sets the mission line's heading to 270
        // while the fighter itself points at 0.
        target.setPos(MapVector.add(fighter.getPos(), new MapVector(-200, 0)));
        target.setTrack(new Track(target));
        fighter.setHeading(0);
        fighter.engageAircraft(target);
        assertEquals(270, fighter.getMissionLine().getHeading(), 0);

        // Moving the target away and clearing its track makes the fighter lose it on the next
        // frame.
        target.setPos(new MapVector(5000, 5000));
        target.setTrack(null);
        mGame.frames(1);
        assertEquals("TARGET LOST", fighter.getRadioMessage());
        assertEquals(7, fighter.getStatus());
        assertNull(fighter.getTargetAircraft());
        mGame.frames(10);
        // Ten frames later the heading is past 340, so the fighter turns left from 0 toward 270
        // rather than the long way round.
        assertTrue(fighter.getHeading() > 340);
        mGame.frames(100);
        assertEquals(270, fighter.getHeading(), 1.1);
    }

    @Test
    public void fingersPanAndZoomTheMapWithinLimits() {
        mGame = new TestGame(1);
        GameView view = mGame.view;
        MapVector centre = view.mCenter.copy();
        // The first move at the down point sets the reference. The next move, 200 right and 150
        // down, shifts the centre by that same amount.
        mGame.touch(MotionEvent.ACTION_DOWN, new MapVector(100, 100));
        mGame.touch(MotionEvent.ACTION_MOVE, new MapVector(100, 100));
        mGame.touch(MotionEvent.ACTION_MOVE, new MapVector(300, 250));
        assertEquals(0, view.mCenter.dist(MapVector.add(centre, new MapVector(200, 150))), 0.001);
        // A huge drag is clamped, so the centre stops at the view's width and height plus 500.
        mGame.touch(MotionEvent.ACTION_MOVE, new MapVector(9000, 9000));
        assertEquals(view.getWidth() + 500, view.mCenter.x, 0);
        assertEquals(view.getHeight() + 500, view.mCenter.y, 0);
        mGame.touch(MotionEvent.ACTION_UP, new MapVector(9000, 9000));

        float zoom = view.mZoomLevel;
        // The fingers start 200 px apart, from x 800 to 1000. Spreading them to 700 and 1100 makes
        // 400 px, which zooms in.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN, 800, 800, 500));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 800, 1000, 500));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 700, 1100, 500));
        assertTrue(view.mZoomLevel > zoom);
        // A spread of 9000 px caps the zoom at 3, and a 2 px gap (899 to 901) floors it at 0.4.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 9000, 500));
        assertEquals(3, view.mZoomLevel, 0);
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 899, 901, 500));
        assertEquals(0.4, view.mZoomLevel, 0.0001);
    }

    @Test
    public void radarSweepMakesHostileTracksAndTheHookedFighterShowsItsScope() {
        mGame = new TestGame(1);
        Aircraft attack = mGame.aircraft(2).get(0);
        // After 200 frames (10 s) of radar sweep, the hostile has a track with id 2 and the radar
        // holds plots.
        mGame.frames(200);
        assertEquals(2, attack.getTrack().getId());
        assertFalse(TestSupport.<List<?>>field(groundObjects().get(0), "mRadarPlots").isEmpty());

        MapVector hostile = mGame.onScreen(attack.getPos());
        mGame.touch(MotionEvent.ACTION_DOWN, hostile);
        mGame.touch(MotionEvent.ACTION_UP, hostile);
        // Tapping the hostile shows its track number on a background in the hostile colour.
        assertEquals(attack.getTrack().getTrackNo(), mGame.text(R.id.trackno));
        assertEquals(mGame.activity.getColor(R.color.hostile),
                ((ColorDrawable) mGame.activity.findViewById(R.id.trackno).getBackground()).getColor());

        FighterAircraft fighter = airborne(0);
        fighter.engageAircraft(attack);
        mGame.frames(1);
        RecordingCanvas canvas = new RecordingCanvas();
        mGame.view.draw(canvas);
        // The arc and the red line appear only after the engaged fighter itself is tapped.
        assertFalse(canvas.painted.contains("arc 30"));
        MapVector own = mGame.onScreen(fighter.getPos());
        mGame.touch(MotionEvent.ACTION_DOWN, own);
        mGame.touch(MotionEvent.ACTION_UP, own);
        canvas = new RecordingCanvas();
        mGame.view.draw(canvas);
        assertTrue(canvas.painted.contains("arc 30"));
        assertTrue(canvas.painted.contains("line ffff0000 50"));
    }

    @Test
    public void defendGotlandSendsHostilesEveryFifteenThenTenThenFiveSeconds() {
        mGame = new TestGame(1);
        GameView view = mGame.view;
        // The first hostile comes after frame 301 and not at frame 300, which is just past 15 s.
        mGame.frames(300);
        assertEquals(0, (int) field(view, "mAddHostileCounter"));
        mGame.frames(1);
        assertEquals(1, (int) field(view, "mAddHostileCounter"));

        long[] after = {420000, 900000};
        long[] intervals = {10000, 5000};
        for (int i = 0; i < 2; i++) {
            // Jumps the run time to 420000 ms and then to 900000 ms, with the last hostile set 15
            // s earlier, so the next frame adds one at once.
            view.mGameRunTime = after[i];
            view.mLatestAircraftAdded = after[i] - 15000;
            mGame.frames(1);
            int created = field(view, "mAddHostileCounter");
            // Then no hostile comes for a full interval (200 and then 100 frames), and one more
            // comes on the frame after.
            mGame.frames((int) (intervals[i] / 50));
            assertEquals(created, (int) field(view, "mAddHostileCounter"));
            mGame.frames(1);
            assertEquals(created + 1, (int) field(view, "mAddHostileCounter"));
        }
    }

    @Test
    public void attackAircraftKnockOutARadarThenDestroyTheAirbase() {
        mGame = new TestGame(1);
        Radar radar = (Radar) groundObjects().get(0);
        // Knocking out the radar only switches it off; the game stays ACTIVE until the object at
        // index 3 is hit.
        attack(radar);
        mGame.frames(100);
        assertFalse(radar.isPowerOn());
        assertEquals(GameView.ACTIVE, mGame.view.getGameState());

        attack(groundObjects().get(3));
        mGame.frames(100);
        assertEquals(GameView.GAMEOVER, mGame.view.getGameState());
        assertEquals("AIRBASE DESTROYED!", mGame.text(R.id.message));
    }

    @Test
    public void hostileFightersComeInWavesAndGoForTheFighters() {
        mGame = new TestGame(0);
        FighterAircraft fighter = mGame.fighters().get(0);
        Aircraft hostile = mGame.aircraft(1).get(0);
        // the map panned away changes nothing of whom the hostile goes for
        mGame.touch(MotionEvent.ACTION_DOWN, new MapVector(100, 100));
        mGame.touch(MotionEvent.ACTION_MOVE, new MapVector(100, 100));
        mGame.touch(MotionEvent.ACTION_MOVE, new MapVector(9000, 9000));
        mGame.touch(MotionEvent.ACTION_UP, new MapVector(9000, 9000));
        // Gives the hostile at most 20 frames to pick a target; the earlier pan has no effect on
        // which one it picks.
        for (int i = 0; i < 20 && hostile.getTargetAircraft() == null; i++) {
            mGame.frames(1);
        }
        assertEquals(fighter, hostile.getTargetAircraft());
        // Waits at most 600 frames for the fighter's SPIKED call, and the hostile keeps the same
        // target meanwhile.
        for (int i = 0; i < 600 && !"SPIKED".equals(fighter.getRadioMessage()); i++) {
            mGame.frames(1);
        }
        assertEquals("SPIKED", fighter.getRadioMessage());
        assertEquals(fighter, hostile.getTargetAircraft());

        // After killHostiles there is exactly one hostile again, and it is a new one.
        mGame.killHostiles();
        assertEquals(1, mGame.aircraft(1).size());
        assertNotEquals(hostile, mGame.aircraft(1).get(0));
    }

    @Test
    public void labelAndMissileButtonsChangeThePaintingAndHiddenMissilesScoreMore() {
        mGame = new TestGame(1);
        airborne(0);
        attack(groundObjects().get(0));
        mGame.frames(5);
        RecordingCanvas canvas = new RecordingCanvas();
        mGame.view.draw(canvas);
        // With the defaults, the fighter's SP11 label and the missile circles are painted.
        assertTrue(canvas.painted.contains("text SP11"));
        assertTrue(canvas.painted.contains("circle 1.5"));

        // Clicking the label and missile frames turns both off in the next drawing.
        mGame.activity.findViewById(R.id.show_label_frame).performClick();
        mGame.activity.findViewById(R.id.missile_frame).performClick();
        canvas = new RecordingCanvas();
        mGame.view.draw(canvas);
        assertFalse(canvas.painted.contains("text SP11"));
        assertFalse(canvas.painted.contains("circle 1.5"));

        int score = Integer.parseInt(mGame.text(R.id.score));
        // Setting the attack aircraft's status to 0 while missiles are hidden adds exactly 22
        // points on the next frame.
        mGame.aircraft(2).get(0).setStatus(0);
        mGame.frames(1);
        assertEquals(score + 22, Integer.parseInt(mGame.text(R.id.score)));
    }

    @Test
    public void radioPlaysTheFightersCallsUntilTheSoundIsTurnedOff() throws Exception {
        mGame = new TestGame(1);
        // Reaches the SoundPool held inside the activity's radio voice, so played can check which
        // clips were started within 5000 ms.
        SoundPool sounds = field(field(mGame.activity, "mRadioVoice"), "mSoundPool");
        airborne(0);
        assertTrue(played(sounds, R.raw.pilot1_airborne, 5000));

        // Turning the sound off stops the second fighter's airborne call from being played.
        mGame.activity.findViewById(R.id.sound_frame).performClick();
        airborne(1);
        assertFalse(played(sounds, R.raw.pilot2_airborne, 5000));
    }
}
