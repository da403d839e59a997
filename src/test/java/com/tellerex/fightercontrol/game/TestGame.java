package com.tellerex.fightercontrol.game;

import static com.tellerex.fightercontrol.TestSupport.idle;

import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.TestSupport;
import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.map.MapVector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A game started as StartGameFragment starts it, played frame by frame as the screen would. */
public class TestGame {

    public final GameActivity activity;
    public final GameView view;
    private final ActivityController<GameActivity> mController;
    /**
     * This canvas only drives the per-frame drawing code: nothing drawn on it is noted.
     */
    private final Canvas mCanvas = new Canvas();

    /** A game of this type with these game helper tips, on its loading screen. */
    public TestGame(int gameType, int gameHelperType) {
        // The tip setting is saved before the activity is built, so it is already stored when
        // setup runs.
        Appdata.saveGameHelperType(RuntimeEnvironment.getApplication(), gameHelperType);
        mController = Robolectric.buildActivity(GameActivity.class,
                GameActivity.newInstance(RuntimeEnvironment.getApplication(), gameType)).setup();
        activity = mController.get();
        view = activity.findViewById(R.id.game_view);
    }

    /** A game of this type with no game helper tips, past its loading screen. */
    public TestGame(int gameType) {
        this(gameType, GameHelper.NEVER);
        // 6000 ms of app time carries the game past its loading screen.
        idle(6000);
    }

    /** Ends the activity and its ticker thread. */
    public void finish() {
        mController.pause().stop().destroy();
    }

    /** Sends the game to the background, as the home button does, and brings it back. */
    public void background() {
        // The same order Android uses for leaving and returning: pause and stop, then restart and
        // resume.
        mController.pause().stop().restart().resume();
    }

    /** Makes the activity anew, as a change of configuration does. */
    public GameActivity recreate() {
        // The fields activity and view still refer to the old activity; use the returned one.
        return mController.recreate().get();
    }

    /** Draws this many frames, 50 ms of app time apart. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            idle(50);
            // Idling first means each drawn frame sees 50 ms more of app time.
            view.draw(mCanvas);
        }
    }

    public List<FighterAircraft> fighters() {
        return TestSupport.field(view, "mFighterAircraft");
    }

    /** Aircraft of this type (0 own fighter, 1 hostile fighter, 2 attack aircraft). */
    public List<Aircraft> aircraft(int type) {
        List<Aircraft> found = new ArrayList<>();
        for (Aircraft aircraft : view.mAircraft) {
            if (aircraft.getType() == type) {
                found.add(aircraft);
            }
        }
        return found;
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public View row(int position) {
        RecyclerView list = activity.findViewById(R.id.blue_fighters_recycler_view);
        // Gives a NullPointerException for a row that is not laid out, because the holder is then
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Where a map position is on the screen. */
    public MapVector onScreen(MapVector pos) {
        MapVector screen = pos.copy();
        // Zoom first, then shift by the centre: map (10, -5) at zoom 2 with centre (540, 960) is
        // at (560, 950).
        screen.multi(view.mCurrentZoom);
        screen.add(view.mCenter);
        return screen;
    }

    public void touch(int action, MapVector screen) {
        TestSupport.touch(view, action, screen.x, screen.y);
    }

    /** Kills every hostile aircraft, and lets the game count them. */
    public void killHostiles() {
        for (Aircraft aircraft : view.mAircraft) {
            // Type 0 is the own fighters, so every other type is killed.
            if (aircraft.getType() != 0) {
                aircraft.setStatus(0);
            }
        }
        frames(1);
    }
}
