package com.tellerex.fightercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.tellerex.fightercontrol.highscore.HighScore;

import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the tests share: app time, touches, sounds, state the app keeps to itself, and high
 * scores in the Firebase stand-in, which lives as long as the test run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets the main looper run for this much app time. */
    public static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs every message due by then, so delayed
        // posts fire as they would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's clock. */
    public static long now() {
        // This clock moves with idle, so an age given to upload is the age the app sees.
        return ShadowSystem.currentTimeMillis();
    }

    /** The fragment of this type that the activity shows, or null. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // The first attached fragment of the type wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static void touch(View view, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with meta state 0. The event is recycled
        // after dispatch and must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Tells a RadioVoice's sound pool that every sound file has been loaded. */
    public static void loadSounds(SoundPool sounds) throws IllegalAccessException {
        // Every static field of R.raw is a sound resource id, and each is reported loaded with
        // success true.
        for (Field sound : R.raw.class.getFields()) {
            if (Modifier.isStatic(sound.getModifiers())) {
                shadowOf(sounds).notifyResourceLoaded(sound.getInt(null), true);
            }
        }
    }

    /** Lets a radio's ticker thread play for this much app time, or until the sound is played. */
    public static boolean played(SoundPool sounds, int sound, long millis) throws InterruptedException {
        // The ticker runs on its own thread: idle moves app time, and the sleep gives that thread
        // real time to act. Steps are 100 ms, and the loop stops early once the sound has played.
        for (long t = 0; t < millis && !shadowOf(sounds).wasResourcePlayed(sound); t += 100) {
            idle(100);
            Thread.sleep(60);
        }
        return shadowOf(sounds).wasResourcePlayed(sound);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // getDeclaredField sees only one class's own fields, so the search climbs the
        // superclasses. A subclass field hides one of the same name above it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // Turned into an AssertionError so a bad name fails the test without checked
                // exceptions in every caller.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Uploads a high score that is ageMillis old to a high-score list such as "fights_on". */
    public static HighScore upload(String path, String playerId, String name, int score, long ageMillis) {
        // The random id gives each upload its own key. The timestamp is ageMillis before the app's
        // clock.
        HighScore highScore = new HighScore(UUID.randomUUID().toString(), playerId, name, score, now() - ageMillis);
        HighScore.uploadHighScore(highScore, path);
        return highScore;
    }

    /** The high scores of a list, as the database holds them now. */
    public static List<HighScore> scores(String path) {
        final List<HighScore> scores = new ArrayList<>();
        // Each existing child arrives through onChildAdded once the looper runs. The listener
        // stays registered, so a copy is returned to keep later additions out of the caller's
        // list.
        FirebaseDatabase.getInstance().getReference(path).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                scores.add(snapshot.getValue(HighScore.class));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(0);
        return new ArrayList<>(scores);
    }

    /** Removes every high score of a list, through the database's own calls. */
    public static void clearScores(String path) {
        // Scores are deleted through HighScore, the same call the app uses.
        for (HighScore highScore : scores(path)) {
            HighScore.deleteHighScore(path, highScore.getId());
        }
        idle(0);
    }
}
