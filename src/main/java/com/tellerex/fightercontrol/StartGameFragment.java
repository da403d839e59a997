/*
 * Shows the start screen for one game type, read from the fragment arguments, and launches the
 * game activity from its start button. It also cycles a short high-score line. initiateValues
 * builds a database path from the build type and the game type, and loadHighScore attaches a child
 * listener that appends each stored HighScore to mHighScores. From onStart a Handler runs
 * updateTask after two seconds, and setHighScoreText then sorts the list, fills one message per
 * category and fades the chosen one in and out. The end of each fade-out calls setHighScoreText
 * again, so the line keeps rotating without further handler posts.
 */
package com.tellerex.fightercontrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellerex.fightercontrol.game.GameActivity;
import com.tellerex.fightercontrol.highscore.HighScore;
import com.tellerex.fightercontrol.highscore.HighScoreDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class StartGameFragment extends Fragment {

    private static final String TAG = "StartGameFragment";

    /**
     * Key under which newInstance stores the game type and onCreateView reads it back.
     */
    private static final String GAME_TYPE = "game_type";

    /**
     * Used for the screen texts, as the index into FCConstants.GAME.TYPE for the database path,
     * and passed on to GameActivity and HighScoreDialog.
     */
    private int mGameType;

    private Button mStart;

    private View mBackArrow;

    private OnBackPressListener mOnBackPressListener;

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * fragment, so updateTask runs there.
     */
    private Handler mHandler = new Handler();

    private TextView mHighScoreView;

    // Firebase
    private long mTimeCounter;
    private DatabaseReference mFirebase;
    private ChildEventListener mFirebaseListener;
    private String mFirebasePath;
    /**
     * Every score received so far for mFirebasePath; initiateValues replaces it with a new list,
     * so earlier readings are dropped and the listener refills it.
     */
    private ArrayList<HighScore> mHighScores;
    /**
     * Slot of mTopHighScores to show next, kept in 0..3; it is advanced before each display and
     * wraps back to 0.
     */
    private int mHighScoreIndex;
    /**
     * One formatted message per category, indexed by the FCConstants.HIGHSCORE constants; a null
     * slot means no score has qualified for that category yet.
     */
    private String[] mTopHighScores;

    private int mFadeTextAlpha;

    /**
     * The game type goes into the arguments bundle rather than a field, because arguments are kept
     * when the system recreates the fragment through the empty constructor.
     */
    public static StartGameFragment newInstance(int gameType) {

        StartGameFragment fragment = new StartGameFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(GAME_TYPE, gameType);

        fragment.setArguments(bundle);

        return fragment;
    }

    public StartGameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_start_game, container, false);

        Bundle args = getArguments();
        // Without arguments mGameType keeps its default of 0.
        if (args != null)
            mGameType = args.getInt(GAME_TYPE);

        TextView title = root.findViewById(R.id.title);
        TextView header = root.findViewById(R.id.header);
        TextView description = root.findViewById(R.id.description);
        ImageView image = root.findViewById(R.id.image);
        // Only these two game types set texts and image; any other value leaves the layout's
        // defaults.
        if (mGameType == FCConstants.GAME.FIGHTS_ON) {

            title.setText(R.string.fights_on);
            header.setText(R.string.fights_on_header_text);
            description.setText(R.string.fights_on_description);
            image.setImageDrawable(getResources().getDrawable(R.drawable.startscreen_fights_on));
        }
        else if (mGameType == FCConstants.GAME.DEFEND_GOTLAND) {

            title.setText(R.string.defend_gotland);
            header.setText(R.string.defend_gotland_header_text);
            description.setText(R.string.defend_gotland_description);
            image.setImageDrawable(getResources().getDrawable(R.drawable.startscreen_defend_gotland));
        }

        mStart = root.findViewById(R.id.start_button);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = GameActivity.newInstance(getActivity(), mGameType);
                startActivity(intent);
            }
        });

        mBackArrow = root.findViewById(R.id.back_arrow_frame);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back handling is delegated to whoever called setOnBackPressListener; with no
                // listener the arrow does nothing.
                if (mOnBackPressListener != null)
                    mOnBackPressListener.backPressed();
            }
        });

        mHighScoreView = root.findViewById(R.id.high_score);
        mHighScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager =
                        getActivity().getSupportFragmentManager();

                // Opens the high score dialog for this game type, passing the all-time category
                // constant.
                HighScoreDialog dialog = HighScoreDialog.newInstance(
                        false, mGameType, 0, FCConstants.HIGHSCORE.SCORE_ALL_TIME);
                dialog.show(fragmentManager, null);
                dialog.setOnCloseListener(new HighScoreDialog.OnCloseListener() {
                    @Override
                    public void onClose(boolean goingUp) {

                        // When closing the high scores that were previously read will
                        // be forgotten.
                        initiateValues();
                    }
                });
            }
        });

        // Loading starts here so scores can arrive before the first update, which onStart
        // schedules two seconds later.
        initiateValues();

        return root;
    }

    /**
     * Resets the score list and the category slots and picks a random starting slot: Math.random()
     * * 4 lies in [0, 4), and the cast truncates it, so 0.73 gives 2.92 and then slot 2. It then
     * rebuilds the path and reloads.
     */
    private void initiateValues() {

        mHighScores = new ArrayList<>();
        mTopHighScores = new String[4];
        mHighScoreIndex = (int) (Math.random() * mTopHighScores.length);

        // Get the build type
        int buildType = Appdata.getBuildType(getActivity());

        // Both values are used as array indexes, so the build type and mGameType must be valid
        // positions in those arrays.
        mFirebasePath = FCConstants.BUILD_TYPE.DATA[buildType] + FCConstants.GAME.TYPE[mGameType];
        loadHighScore();
    }

    /**
     * Creates a fresh reference and listener for mFirebasePath. The listener gets onChildAdded
     * once for each existing child and again for each later addition, so mHighScores fills in
     * asynchronously.
     */
    private void loadHighScore() {
        // Only one listener at a time, the scores are read anew.
        if (mFirebase != null)
            mFirebase.removeEventListener(mFirebaseListener);

        mFirebase = FirebaseDatabase.getInstance().getReference(mFirebasePath);
        mFirebaseListener = mFirebase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Entries that map to null are skipped. Changed or removed entries are not
                // reflected, so the list only grows until initiateValues replaces it.
                HighScore highScore = dataSnapshot.getValue(HighScore.class);
                if (mHighScores != null && highScore != null) {
                    mHighScores.add(highScore);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            // Errors are ignored, and the list stays as it is; setHighScoreText keeps retrying
            // every three seconds while it is empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make sure that the runnable isn't already scheduled.
        if (mHandler != null) {
            // Clearing with a null token removes every pending post on this handler, so a repeated
            // onStart cannot start a second update loop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(updateTask, 2000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove any scheduled runnable.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop reading high scores, they are read anew when the view is created.
        mFirebase.removeEventListener(mFirebaseListener);
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            setHighScoreText();
        }
    };

    /**
     * Called first by updateTask and afterwards from the end of each fade-out. While no scores are
     * loaded, or no slot holds a message, it reschedules itself through the handler after three
     * seconds.
     */
    private void setHighScoreText() {

        if (mHighScores != null && mHighScores.size() > 0) {

            // Sort first on time second on score
            // The last operation is the most important hence first we sort on time
            HighScore.sortTime(mHighScores);

            HighScore.sortScore(mHighScores);

            // Get the new index
            mHighScoreIndex++;
            if (mHighScoreIndex > mTopHighScores.length - 1)
                mHighScoreIndex = 0;

            // Get the different top highscores
            for (int i = 0; i < mTopHighScores.length; i++) {
                for (HighScore highScore : mHighScores) {

                    // Get the all time top high score
                    if (i == FCConstants.HIGHSCORE.SCORE_ALL_TIME) {

                        mTopHighScores[i] = getString(R.string.best_all_time_high_score,
                                highScore.getName(), highScore.getScore());
                        break;
                    }
                    // Get the month top high score
                    else if (i == FCConstants.HIGHSCORE.SCORE_30_DAYS) {

                        // Times are compared as epoch milliseconds. For example, a score ten days
                        // old fails this 30-day test only at 30 days or more, so it qualifies
                        // here, but it is skipped by the seven-day and 24-hour checks below.
                        if (System.currentTimeMillis() - highScore.getTime() >= TimeUnit.DAYS.toMillis(30))
                            continue;

                        mTopHighScores[i] = getString(R.string.best_30_days_high_score,
                                highScore.getName(), highScore.getScore());
                        break;
                    }
                    // Get the week top high score
                    else if (i == FCConstants.HIGHSCORE.SCORE_7_DAYS) {

                        if (System.currentTimeMillis() - highScore.getTime() >= TimeUnit.DAYS.toMillis(7))
                            continue;

                        mTopHighScores[i] = getString(R.string.best_7_days_high_score,
                                highScore.getName(), highScore.getScore());
                        break;
                    }
                    // Get the 24 hours top high score
                    else if (i == FCConstants.HIGHSCORE.SCORE_24_HOURS) {

                        if (System.currentTimeMillis() - highScore.getTime() >= TimeUnit.DAYS.toMillis(1))
                            continue;

                        mTopHighScores[i] = getString(R.string.best_24_hours_high_score,
                                highScore.getName(), highScore.getScore());
                        break;
                    }
                }
            }

            // The top highscore for each category has been set
            // Find out which one to display.
            String message = null;
            // Try a few times to display an item if others are blank.
            for (int j = 0; j < 4; j++) {
                if (mTopHighScores[mHighScoreIndex] != null) {

                    message = mTopHighScores[mHighScoreIndex];
                    break;
                }
                else {
                    mHighScoreIndex++;
                    if (mHighScoreIndex > mTopHighScores.length - 1)
                        mHighScoreIndex = 0;
                }
            }

            // One message takes about four seconds: a one-second fade-in, a two-second start
            // offset, then a one-second fade-out.
            if (message != null) {

                mHighScoreView.setText(message);

                // Fade in
                AlphaAnimation fade = new AlphaAnimation(0, 1);
                fade.setDuration(1000);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Fade out
                        AlphaAnimation fade = new AlphaAnimation(1, 0);
                        fade.setDuration(1000);
                        fade.setStartOffset(2000);
                        fade.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Chains the next rotation directly from the animation, so no
                                // handler post is needed while messages exist.
                                setHighScoreText();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mHighScoreView.startAnimation(fade);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mHighScoreView.startAnimation(fade);
            }
            else
                // Try again
                mHandler.postDelayed(updateTask, 3000);
        }
        else
            // Wait 3 seconds before a new reading
            mHandler.postDelayed(updateTask, 3000);
    }

    /**
     * The listener receives the back-arrow clicks; passing null turns them off.
     */
    public void setOnBackPressListener(OnBackPressListener onListener) {
        mOnBackPressListener = onListener;
    }

    public interface OnBackPressListener {
        void backPressed();
    }
}
