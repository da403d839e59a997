/*
 * Runs one game session on a landscape screen. It connects a GameView and its callbacks to the
 * on-screen controls: the score, the title and message, the hooked-track details, the take-off/RTB
 * button, the toggles and a list of friendly fighters. Two loops drive it. A background Ticker
 * thread redraws the view and advances the radio voice every FCConstants.FRAME_TIME ms. A
 * main-thread updateTask runs every 500 ms and handles loading, timed messages, blinking and list
 * status. High-score records for the build type and game mode arrive from the Firebase Realtime
 * Database into mHighScores, and checkHighScoreResult ranks the final score against them at game
 * over.
 */
package com.tellerex.fightercontrol.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.FighterAircraft;
import com.tellerex.fightercontrol.aircraft.FriendFighter;
import com.tellerex.fightercontrol.aircraft.RadioVoice;
import com.tellerex.fightercontrol.aircraft.Track;
import com.tellerex.fightercontrol.highscore.HighScore;
import com.tellerex.fightercontrol.highscore.HighScoreDialog;
import com.tellerex.fightercontrol.map.MapVector;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class GameActivity extends AppCompatActivity {

    /**
     * Extra key under which newInstance stores the game type and onCreate reads it back.
     */
    private static final String KEY_GAME_TYPE = "game_type";

    private static final String TAG = "GameActivity";

    /**
     * How long, in ms, the start title and message stay up before updateTask fades them out. It is
     * checked only on 500 ms ticks, so the fade begins between 5.0 and 5.5 s.
     */
    private final long START_MESSAGE_TIME = 5000;

    /**
     * Loaded interstitial ad, or null while none is ready. The try-again button shows it only when
     * it is non-null, and both full-screen callbacks clear it after one use.
     */
    private InterstitialAd mInterstitialAd;

    private View mLoadingScreen;
    private TextView mLoadingProgress;
    private GameView mGameView;
    private TextView mTitle;
    private TextView mMessage;
    private Button mTryAgain;
    private TextView mScoreView;
    private TextView mDebugButton;
    private RecyclerView mBlueFightersRecyclerView;
    private View mHighScoreButton;
    private View mGameHelperButton;
    private TextView mGameHelperHeader;
    private TextView mGameHelperText;
    private View mSoundToggleButton;
    private View mMissileToggleButton;
    private View mShowLabelToggleButton;
    private ImageView mShowLabelToggleImage;
    private ImageView mSoundToggleImage;
    private ImageView mMissileToggleImage;

    private View mUploadHighScoreButton;
    private TextView mUploadHighScoreBestText;

    private TextView mTakeOffRTB;

    private View mTrackDetails;
    private TextView mTrackNr;
    private TextView mHeading;
    private TextView mSpeed;
    private TextView mAltitude;
    private TextView mType;

    /**
     * True from initVariables until updateTask sees the view and the sound ready and at least 1000
     * ms have passed since mLoadGameAndSoundTimer. While it is true, restartGame leaves the game
     * paused.
     */
    private boolean mLoadingGameAndSound;
    private long mLoadGameAndSoundTimer;

    /**
     * Pending "upload high score?" question. The game-over listener sets the flag, the time frame
     * and the title string, and updateTask opens the dialog once mNewHighScoreQuestionTimer, one
     * second after game over, has passed. Pressing the upload button first clears the flag, so the
     * question then never appears.
     */
    private boolean mNewHighScoreQuestionDialog;
    private long mNewHighScoreQuestionTimer;
    private int mNewHighScoreQuestionTimeFrame;
    private int mNewHighScoreQuestionString;

    private TextView mDragAndDropTextView;
    /**
     * Lifetime of a timed order line in the drag-and-drop text view. mDragAndDropMessageTimer
     * holds the absolute time to clear it, and 0 means the current text stays until it is
     * replaced.
     */
    private final long DRAG_AND_DROP_MESSAGE_TIME = 5000;
    private long mDragAndDropMessageTimer;
    /**
     * Grey rgb(80,80,80) used as the normal text colour for the order line, the fighter rows and
     * the take-off/RTB button.
     */
    private int mDefaultTextColor;

    private RadioVoice mRadioVoice;

    private int mGameType;

    /**
     * Score of the running round, reset by restartGame and raised only through the game view's
     * AddScoreListener.
     */
    private int mScore;
    private boolean mShowStartMessage;
    private long mStartTime;
    /**
     * Currently selected track, set by the game view's hook callback or by tapping a fighter row.
     * The button, the details panel and every list row read it to decide highlighting.
     */
    private Track mHookedTrack;
    /**
     * Friendly fighters of this round, rebuilt by restartGame. The same list object is handed to
     * BlueFightersAdapter, so reordering it in blueFighterDead reorders the rows.
     */
    private ArrayList<FriendFighter> mBlueFighters;

    private Toast mToast;

    /**
     * Run flag shared between the UI thread and the Ticker thread. It is volatile so the ticker
     * loop sees stopTicking's false without further synchronisation.
     */
    private volatile boolean mRunning = false;
    private Ticker myTicker = new Ticker();
    /**
     * Blink phase, inverted on every 500 ms tick of updateTask, so anything that follows it
     * changes colour once a second.
     */
    private boolean mFlashing;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so posted tasks run on the main looper and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Main-thread housekeeping loop that reposts itself every 500 ms. onStart starts it and onStop
     * stops it by clearing the handler queue. Its steps run in a fixed order each tick, and
     * anything it shows or hides is checked only at this rate.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            // Loading gate example: layout finishes at 300 ms and sound reaches 90% at 700 ms, yet
            // the loading screen still waits for the first tick after 1000 ms. If either flag is
            // still false at 5000 ms, both are forced true and the next tick opens the game
            // anyway.
            if (mLoadingGameAndSound) {
                if (mGameViewReady && mSoundReady && mLoadGameAndSoundTimer + 1000 < System.currentTimeMillis()) {
                    mLoadingGameAndSound = false;
                    Log.i(TAG, "run, mGameViewReady && mSoundReady: ");

                    // Only a paused game is activated here. restartGame pauses the view while
                    // loading is still running, so this step is what starts the first round.
                    if (mGameView.getGameState() == GameView.PAUSE) {
                        mGameView.setGameState(GameView.ACTIVE);

                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(1000);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE is set only after the one-second fade ends; the alpha
                                // animation by itself does not take the overlay out of the layout.
                                mLoadingScreen.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mLoadingScreen.startAnimation(animation);
                    }

                } else if (mLoadGameAndSoundTimer + 5000 < System.currentTimeMillis()) {
                    // This fallback is reached only when the ready test fails, so a slow sound
                    // load or a missing layout pass cannot hold the loading screen much past five
                    // seconds.
                    mGameViewReady = true;
                    mSoundReady = true;
                }
            }

            // Keeps the details panel in step with the hooked aircraft and hides it once the
            // track's quality drops to zero.
            updateTrackDetails();

            // mFlashing flips here, before the list rows and buttons below read it.
            mGameView.flashing();
            mFlashing = !mFlashing;

            if (mShowStartMessage && mStartTime + START_MESSAGE_TIME < System.currentTimeMillis()) {
                removeStartMessage();
            }

            // Only rows currently laid out have a holder at their position. Off-screen fighters
            // are refreshed when bind runs for them.
            if (mBlueFighters != null) {
                for (int i = 0; i < mBlueFighters.size(); i++) {
                    BlueFighterHolder temp = (BlueFighterHolder) mBlueFightersRecyclerView.findViewHolderForLayoutPosition(i);
                    if (temp != null) {
                        temp.updateStatus();
                    }
                }
            }

            // A non-zero timer in the past means a timed order line has expired. Clearing it also
            // restores the normal typeface used for untimed lines.
            if (mDragAndDropMessageTimer != 0 && mDragAndDropMessageTimer < System.currentTimeMillis()) {
                mDragAndDropTextView.setText("");
                mDragAndDropTextView.setTypeface(null, Typeface.NORMAL);
                mDragAndDropMessageTimer = 0;
            }

            // The helper and upload frames blink between white and dark borders while they are
            // visible, following mFlashing.
            if (mGameHelperButton.getVisibility() == View.VISIBLE) {
                mGameHelperButton.setBackgroundResource(mFlashing ? R.drawable.background_white_frame : R.drawable.background_dark_frame);
            }

            if (mUploadHighScoreButton.getVisibility() == View.VISIBLE) {
                mUploadHighScoreButton.setBackgroundResource(mFlashing ? R.drawable.background_white_frame : R.drawable.background_dark_frame);
            }

            // The flag is cleared before the dialog is built, so the dialog is shown once even
            // though this block runs on every tick.
            if (mNewHighScoreQuestionDialog && mNewHighScoreQuestionTimer < System.currentTimeMillis()) {
                mNewHighScoreQuestionDialog = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle(mNewHighScoreQuestionString);
                builder.setMessage(R.string.new_high_score_question);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        R.string.button_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FragmentManager fm = getSupportFragmentManager();
                                // Uses the time frame and score captured at game over. The close
                                // listener hides the upload button only when the dialog reports a
                                // successful upload.
                                HighScoreDialog temp = HighScoreDialog.newInstance(true, mGameType, mScore, mNewHighScoreQuestionTimeFrame);

                                temp.setOnCloseListener(new HighScoreDialog.OnCloseListener() {
                                    @Override
                                    public void onClose(boolean uploaded) {
                                        if (uploaded) {
                                            mUploadHighScoreButton.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                temp.show(fm, null);
                            }
                        });

                builder.setNegativeButton(
                        R.string.button_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }

            // Reposting at the end keeps successive runs 500 ms apart after this run's work.
            // onStop removes the pending post.
            mHandler.postDelayed(updateTask, 500);
        }
    };

    /**
     * Readiness flags for the loading gate. They are set by the game view's first global layout
     * and by the radio voice reaching 90% loaded, or forced by the five-second fallback in
     * updateTask.
     */
    private boolean mGameViewReady;
    private boolean mSoundReady;


    /**
     * Database reference and child listener for mFirebasePath, kept so onDestroy can detach the
     * listener.
     */
    private DatabaseReference mFirebase;
    private ChildEventListener mFirebaseListener;
    private String mFirebasePath;

    /**
     * Every high-score record received for this path. The list is only appended to, because
     * changes and removals are ignored.
     */
    private ArrayList<HighScore> mHighScores;

    /**
     * Builds the launch intent carrying the game type in its extras for onCreate to read.
     */
    public static Intent newInstance(Context context, int gameType) {
        Intent intent = new Intent(context, GameActivity.class);

        Bundle args = new Bundle();
        args.putInt(KEY_GAME_TYPE, gameType);
        intent.putExtras(args);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        // The game layout is locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Bundle args = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing from non-null extras, so this FIGHTS_ON
        // default applies only when the intent has no extras bundle.
        mGameType = FCConstants.GAME.FIGHTS_ON;
        if (args != null) {
            mGameType = args.getInt(KEY_GAME_TYPE);
        }

        // Order matters. initVariables finds the views and creates the radio voice that the
        // listeners and the ticker use. setHookedTrack, called with a null track, then hides the
        // details panel and the button.
        initVariables();
        setListeners();
        setHookedTrack();

        AdRequest adRequest = new AdRequest.Builder().build();
        // First interstitial request. Later requests come from loadAds after an ad has been
        // dismissed.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.toString());
            }
        });

        // Started last because the ticker thread immediately calls mGameView and mRadioVoice, both
        // set up in initVariables.
        myTicker.startTicking();
    }

    /**
     * Requests a fresh interstitial after the previous one was dismissed. A failed load only logs,
     * leaving mInterstitialAd null.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.toString());
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The sticky immersive flags are reapplied each time the window regains focus, since
        // dialogs and other windows can bring the system bars back.
        if (hasFocus && mGameView != null) {
            mGameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // First updateTask run comes half a second after the activity becomes visible. onStop
        // cancels it, so the loop runs only while the activity is started.
        mHandler.postDelayed(updateTask, 500);

        // Stored preferences are reapplied on every start so the view and the icons match what the
        // toggles saved.
        showLabels(Appdata.getShowLabels(this));
        muteSound(Appdata.getMuteSound(this));
        showMissiles(Appdata.getShowMissiles(this));

    }

    @Override
    protected void onStop() {
        super.onStop();

        // A null token removes every pending callback and message on this handler, including the
        // self-reposting updateTask.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initVariables() {
        mGameView = findViewById(R.id.game_view);
        mLoadingScreen = findViewById(R.id.loading_screen);
        // The loading overlay covers the game until updateTask fades it out.
        mLoadingScreen.setVisibility(View.VISIBLE);
        mLoadingProgress = findViewById(R.id.loading_progress);

        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mScoreView = findViewById(R.id.score);

        mGameHelperButton = findViewById(R.id.game_helper_button);
        mGameHelperHeader = findViewById(R.id.game_helper_header);
        mGameHelperText = findViewById(R.id.game_helper_text);

        mUploadHighScoreButton = findViewById(R.id.upload_high_score_frame);
        mUploadHighScoreBestText = findViewById(R.id.upload_high_score_best_text);

        mDefaultTextColor = Color.rgb(80, 80, 80);

        mBlueFightersRecyclerView = findViewById(R.id.blue_fighters_recycler_view);
        mBlueFightersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The friendly-fighter panel is hidden in FIGHTS_ON, although restartGame still fills its
        // list.
        if (mGameType == FCConstants.GAME.FIGHTS_ON) {
            findViewById(R.id.blue_fighters).setVisibility(View.GONE);
        }

        mTakeOffRTB = findViewById(R.id.take_off_rtb);

        mTrackDetails = findViewById(R.id.track_details);
        mTrackNr = findViewById(R.id.trackno);
        mHeading = findViewById(R.id.heading);
        mSpeed = findViewById(R.id.speed);
        mAltitude = findViewById(R.id.altitude);
        mType = findViewById(R.id.type);
        mTryAgain = findViewById(R.id.try_again);
        mDebugButton = findViewById(R.id.debug_button);

        mShowLabelToggleImage = findViewById(R.id.show_label);
        mShowLabelToggleButton = findViewById(R.id.show_label_frame);
        mSoundToggleImage = findViewById(R.id.sound);
        mSoundToggleButton = findViewById(R.id.sound_frame);
        mMissileToggleImage = findViewById(R.id.missile);
        mMissileToggleButton = findViewById(R.id.missile_frame);
        mHighScoreButton = findViewById(R.id.highscore_frame);

        // Created up front so createToast has a toast to cancel on its first call.
        mToast = new Toast(this);
        mDragAndDropTextView = findViewById(R.id.drag_and_drop_message);
        mDragAndDropMessageTimer = 0;

        mHookedTrack = null;

        // Starts the loading-gate clock before sound loading begins.
        mLoadingGameAndSound = true;
        mLoadGameAndSoundTimer = System.currentTimeMillis();
        mRadioVoice = new RadioVoice(this);
        mGameView.setRadioVoice(mRadioVoice);
        // The radio voice reports its load progress as a percentage. Reaching 90% is enough to
        // count the sound as ready for the loading gate.
        mRadioVoice.setOnLoadCompleteListener(new RadioVoice.OnLoadCompleteListener() {
            @Override
            public void loadComplete(int percentageLoaded) {
                mLoadingProgress.setText("Loading sound files..." + percentageLoaded + "%");

                if (percentageLoaded >= 90) {
                    mSoundReady = true;
                    Log.i(TAG, "loadComplete: ");
                }
            }
        });


        // Runs once after the first layout pass. The listener removes itself first so later
        // layouts do not restart the game, then it marks the view ready and starts the first
        // round.
        mGameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.i(TAG, "mGameView finished drawing");

                mGameViewReady = true;
                restartGame();
            }
        });

        // The path is the build type's data prefix followed by the game type's name, so each build
        // type and game mode reads its own high-score list.
        int buildType = Appdata.getBuildType(this);
        mFirebasePath = FCConstants.BUILD_TYPE.DATA[buildType] + FCConstants.GAME.TYPE[mGameType];
        mHighScores = new ArrayList<>();
        // Called last, after mFirebasePath and the empty list exist.
        loadHighScore();

    }

    private void setListeners() {
        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ad is shown only in production builds and only when one is loaded. Otherwise
                // the round restarts at once.
                if (mInterstitialAd != null && Appdata.getBuildType(GameActivity.this) == FCConstants.BUILD_TYPE.PRODUCTION) {
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.i(TAG, "onAdDismissedFullScreenContent");

                            // A dismissed ad is used up, so it is cleared and a new one is
                            // requested before the round restarts.
                            mInterstitialAd = null;
                            loadAds();
                            restartGame();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.toString());
                            // On failure the ad is cleared but no new one is requested, so later
                            // retries restart directly until some load succeeds.
                            mInterstitialAd = null;
                            restartGame();
                        }
                    });
                    mInterstitialAd.show(GameActivity.this);
                } else {
                    restartGame();
                }


            }
        });

        mTakeOffRTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hooked track must carry an aircraft. A READY aircraft takes off. An airborne
                // one (status at or above IN_FLIGHT) is sent home, and a five-second RTB order
                // line is shown for it.
                if (mHookedTrack != null && mHookedTrack.getAircraft() != null) {
                    if (mHookedTrack.getAircraft().getStatus() == FCConstants.STATUS.READY) {

                        mGameView.takeOff(mHookedTrack.getAircraft());

                    } else if (mHookedTrack.getAircraft().getStatus() >= FCConstants.STATUS.IN_FLIGHT) {

                        // Both the aircraft and the game view are told about the return to base.
                        mHookedTrack.getAircraft().RTB();
                        mGameView.RTB();

                        // Set Drag and drop message
                        if (mHookedTrack.getAircraft() != null && mHookedTrack.getAircraft().getCallsign() != null) {
                            mDragAndDropTextView.setTextColor(Color.WHITE);
                            String message = mHookedTrack.getAircraft().getCallsign().getFull() + ", RETURN TO BASE";
                            mDragAndDropTextView.setText(message);

                            mDragAndDropMessageTimer = System.currentTimeMillis() + DRAG_AND_DROP_MESSAGE_TIME;
                            mDragAndDropTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                        }

                    }
                    // Refreshes the button label and visibility for the aircraft's new status.
                    setHookedTrack();
                }
            }
        });

        mDebugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The returned value is not used; the game-over listener computes its own when it
                // runs.
                checkHighScoreResult();

                mGameView.gameOver(true);
            }
        });

        mShowLabelToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle reads the stored flag, inverts it, saves it, applies it and toasts
                // the new state. The text names the state just applied: turning labels on shows
                // "Show labels".
                boolean showLabels = !Appdata.getShowLabels(GameActivity.this);
                Appdata.saveShowLabels(GameActivity.this, showLabels);

                showLabels(showLabels);

                String text = "Hide labels";

                if (showLabels) {
                    text = "Show labels";
                }

                createToast(text);
            }
        });

        mSoundToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean muteSound = !Appdata.getMuteSound(GameActivity.this);
                Appdata.saveMute(GameActivity.this, muteSound);

                muteSound(muteSound);

                String text = "Sound on";

                if (muteSound) {
                    text = "Sound off";
                }

                createToast(text);
            }
        });

        mMissileToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showMissiles = !Appdata.getShowMissiles(GameActivity.this);
                Appdata.saveShowMissiles(GameActivity.this, showMissiles);

                showMissiles(showMissiles);

                String text = "Hide missiles";

                if (showMissiles) {
                    text = "Show missiles";
                }

                createToast(text);
            }
        });

        mHighScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Opens the all-time list read-only; the false argument means no upload.
                HighScoreDialog dialog = HighScoreDialog.newInstance(false, mGameType, mScore, FCConstants.HIGHSCORE.SCORE_ALL_TIME);

                dialog.show(fm, null);

            }
        });

        mGameView.setOnHookedTrackListener(new GameView.OnHookedTrackListener() {
            @Override
            public void hookedTrack(Track track) {
                // The view reports a newly hooked track. Hooking anything also dismisses the start
                // message early.
                mHookedTrack = track;
                setHookedTrack();

                if (mShowStartMessage) {
                    removeStartMessage();
                }
            }
        });

        mGameView.setOnDragAndDropMessageChanged(new GameView.OnDragAndDropMessageChanged() {
            @Override
            public void newDragAndDropMessage(boolean showTimedMessage, int updateType, String callsign, String message) {
                // Every order line starts with the callsign. NONE clears the line completely, and
                // an update type outside these cases leaves only the callsign and comma in the
                // previous colour.
                String messageToShow = callsign + ", ";

                switch (updateType) {

                    case FCConstants.MISSION_LINE.ENGAGING:
                        messageToShow += "ENGAGE TARGET " + message;
                        mDragAndDropTextView.setTextColor(Color.YELLOW);
                        break;

                    case FCConstants.MISSION_LINE.NONE:
                        messageToShow = "";
                        break;

                    case FCConstants.MISSION_LINE.RTB:
                        messageToShow += "RETURN TO BASE";
                        mDragAndDropTextView.setTextColor(Color.WHITE);

                        break;

                    case FCConstants.MISSION_LINE.TURNING:
                        messageToShow += "TURN FLAT HEADING " + message;
                        mDragAndDropTextView.setTextColor(mDefaultTextColor);

                        break;

                    case FCConstants.MISSION_LINE.TURNING_MEDIUM:
                        messageToShow += "TURN HEADING " + message;
                        mDragAndDropTextView.setTextColor(mDefaultTextColor);

                        break;

                    case FCConstants.MISSION_LINE.TURNING_HARD:
                        messageToShow += "TURN HARD HEADING " + message;
                        mDragAndDropTextView.setTextColor(mDefaultTextColor);

                        break;
                }

                mDragAndDropTextView.setText(messageToShow);

                // Timed lines are bold italic and are cleared by updateTask after five seconds.
                // Untimed lines use normal type and stay until the next update.
                if (showTimedMessage) {
                    mDragAndDropMessageTimer = System.currentTimeMillis() + DRAG_AND_DROP_MESSAGE_TIME;
                    mDragAndDropTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                } else {
                    mDragAndDropMessageTimer = 0;
                    mDragAndDropTextView.setTypeface(null, Typeface.NORMAL);
                }
            }
        });

        mGameView.setAddScoreListener(new GameView.AddScoreListener() {
            @Override
            public void addScore(int scoreToAdd) {
                // The running score is accumulated here, not in the view.
                mScore += scoreToAdd;
                mScoreView.setText(String.valueOf(mScore));
            }
        });

        mGameView.setOnGameOverListener(new GameView.OnGameOverListener() {
            @Override
            public void gameOver(String message) {
                findViewById(R.id.try_again).setVisibility(View.VISIBLE);
                fadeInTitleAndMessage(500);

                mTitle.setText(R.string.game_over);
                mTitle.setVisibility(View.VISIBLE);

                mMessage.setText(message);
                mMessage.setVisibility(View.VISIBLE);

                // The score is ranked against the records received so far. A negative result means
                // no time frame was beaten.
                int highScoreResult = checkHighScoreResult();
                int highScoreResultString = 0;

                switch (highScoreResult) {
                    case FCConstants.HIGHSCORE.SCORE_ALL_TIME:
                        highScoreResultString = R.string.new_high_score_all_time;
                        break;

                    case FCConstants.HIGHSCORE.SCORE_30_DAYS:
                        highScoreResultString = R.string.new_high_score_30_days;
                        break;

                    case FCConstants.HIGHSCORE.SCORE_7_DAYS:
                        highScoreResultString = R.string.new_high_score_7_days;
                        break;

                    case FCConstants.HIGHSCORE.SCORE_24_HOURS:
                        highScoreResultString = R.string.new_high_score_24_hours;
                        break;

                    default:
                        highScoreResultString = 0;
                }

                // A score of 50 or less never gets the best-score label or the question dialog.
                // Otherwise the question is scheduled one second later through updateTask.
                if (highScoreResult >= 0 && mScore > 50) {
                    mUploadHighScoreBestText.setText(highScoreResultString);
                    mUploadHighScoreBestText.setVisibility(View.VISIBLE);
                    mNewHighScoreQuestionDialog = true;
                    mNewHighScoreQuestionTimer = System.currentTimeMillis() + 1000;
                    mNewHighScoreQuestionTimeFrame = highScoreResult;
                    mNewHighScoreQuestionString = highScoreResultString;
                } else {
                    mUploadHighScoreBestText.setVisibility(View.GONE);
                }

                // The upload button appears for any score above 50, even when no time frame was
                // beaten.
                if (mScore > 50) mUploadHighScoreButton.setVisibility(View.VISIBLE);

                // The locally stored personal best is raised only when it is beaten.
                int playerBestScore = Appdata.getPlayerBestHighScore(GameActivity.this);
                if (mScore > playerBestScore) {
                    Appdata.savePlayerBestHighScore(GameActivity.this, mScore);
                }
            }
        });

        mUploadHighScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels a still-pending question so that dialog does not open alongside the
                // upload dialog.
                mNewHighScoreQuestionDialog = false;
                FragmentManager fm = getSupportFragmentManager();

                int highScoreResult = checkHighScoreResult();

                // With no frame beaten, the upload dialog still opens, labelled with the all-time
                // list.
                if (highScoreResult < 0) {
                    highScoreResult = FCConstants.HIGHSCORE.SCORE_ALL_TIME;
                }

                HighScoreDialog temp = HighScoreDialog.newInstance(true, mGameType, mScore, highScoreResult);

                temp.setOnCloseListener(new HighScoreDialog.OnCloseListener() {
                    @Override
                    public void onClose(boolean uploaded) {
                        if (uploaded) {
                            mUploadHighScoreButton.setVisibility(View.GONE);
                        }
                    }
                });

                temp.show(fm, null);
            }
        });

        mGameView.setOnGameHelperActiveListener(new GameView.OnGameHelperActiveListener() {
            @Override
            public void gameHelperActive(String header, String text, boolean isActive) {
                // The view either turns the helper banner on with its header and text, or hides
                // it.
                if (isActive) {
                    mGameHelperHeader.setText(header);
                    mGameHelperText.setText(text);
                    mGameHelperButton.setVisibility(View.VISIBLE);
                } else {
                    mGameHelperButton.setVisibility(View.GONE);
                }
            }
        });

        mGameHelperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mGameHelperButton.setVisibility(View.GONE);
                // Tapping the banner hides it and calls pauseGame with false.
                mGameView.pauseGame(false);

            }
        });

        // Android marks a view clickable even when the listener passed is null, so taps on the
        // details panel are consumed by it instead of passing through.
        mTrackDetails.setOnClickListener(null);

    }

    /**
     * Cancels the previous toast before showing the new one, so rapid toggling replaces the
     * message instead of queueing several.
     */
    private void createToast(String message) {
        if (mToast == null) {
            mToast = new Toast(this);
        }

        mToast.cancel();
        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

        mToast.show();
    }

    private void showLabels(boolean showLabels) {
        if (showLabels) {
            mGameView.setShowLabels(true);
            mShowLabelToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_label_on));
        } else {
            mGameView.setShowLabels(false);
            mShowLabelToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_label_off));
        }

    }

    /**
     * Does nothing if the icon or the voice does not exist yet.
     */
    private void muteSound(boolean muteSound) {

        if (mSoundToggleImage != null && mRadioVoice != null) {
            if (muteSound) {
                mSoundToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_off));
                mRadioVoice.setMute(true);
            } else {
                mSoundToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_on));
                mRadioVoice.setMute(false);
            }
        }
    }

    private void showMissiles(boolean showMissiles) {
        if (showMissiles) {
            mGameView.setShowMissiles(true);
            mMissileToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.missile));
        } else {
            mGameView.setShowMissiles(false);
            mMissileToggleImage.setImageDrawable(getResources().getDrawable(R.drawable.missile_hide));
        }

    }

    /**
     * Starts a new round. It resets the score and the start banner, clears the hooked track,
     * restarts the view, then builds this mode's friendly fighters and a fresh adapter. The view
     * stays paused while loading is still running, so updateTask can start it later.
     */
    private void restartGame() {

        mScore = 0;
        mScoreView.setText(String.valueOf(mScore));
        mShowStartMessage = true;
        // Start time for the five-second start message checked by updateTask.
        mStartTime = System.currentTimeMillis();
        if (mGameType == FCConstants.GAME.FIGHTS_ON) {
            mTitle.setText("FIGHTS ON!");
            mMessage.setText("Hostile fighters in the air! Stay sharp!");
        } else if (mGameType == FCConstants.GAME.DEFEND_GOTLAND) {
            mTitle.setText("DEFEND GOTLAND");
            mMessage.setText("Incoming enemies! Scramble your fighters!");
        }

        mUploadHighScoreButton.setVisibility(View.GONE);
        fadeInTitleAndMessage(1000);
        mTitle.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.VISIBLE);
        mHookedTrack = null;
        setHookedTrack();

        findViewById(R.id.try_again).setVisibility(View.GONE);
        mGameView.startGame(this, mGameType);

        mBlueFighters = new ArrayList<>();

        if (mGameType == FCConstants.GAME.FIGHTS_ON) {

            FriendFighter temp;

            // FIGHTS_ON starts with one airborne fighter at the airbase position: heading 100,
            // speed 550, altitude 200, radar on, and a check-in call. The other two fighters are
            // only created.
            Callsign squadron1 = new Callsign(FCConstants.RADIO.GHOST, 1, 1);
            temp = mGameView.createNewFighter(squadron1, new RadioVoice.Pilot(0));
            temp.setPos(new MapVector(FCConstants.AIRBASE.POS.x, FCConstants.AIRBASE.POS.y));
            temp.setStatus(FCConstants.STATUS.IN_FLIGHT);
            temp.setHeading(100.0);
            temp.setSpeed(550.0);
            temp.setAltitude(200.0);
            temp.getFighterRadar().setPowerOn(true);
            temp.callCheckIn(1000);

            mBlueFighters.add(temp);
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.GHOST, 1, 2), new RadioVoice.Pilot(1)));
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.GHOST, 1, 3), new RadioVoice.Pilot(-1)));

        } else if (mGameType == FCConstants.GAME.DEFEND_GOTLAND) {
            FriendFighter temp;

            // DEFEND_GOTLAND has eight fighters in four pairs, and only the first pair is launched
            // now.
            temp = mGameView.createNewFighter(new Callsign(FCConstants.RADIO.SPIDER, 1, 1), new RadioVoice.Pilot(0));
            mBlueFighters.add(temp);
            mGameView.takeOff(temp);

            temp = mGameView.createNewFighter(new Callsign(FCConstants.RADIO.SPIDER, 1, 2), new RadioVoice.Pilot(1));
            mBlueFighters.add(temp);
            mGameView.takeOff(temp);

            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.VIPER, 2, 3), new RadioVoice.Pilot(-1)));
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.VIPER, 2, 4), new RadioVoice.Pilot(-1)));

            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.GHOST, 3, 5), new RadioVoice.Pilot(-1)));
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.GHOST, 3, 6), new RadioVoice.Pilot(-1)));
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.HAMMER, 4, 7), new RadioVoice.Pilot(-1)));
            mBlueFighters.add(mGameView.createNewFighter(new Callsign(FCConstants.RADIO.HAMMER, 4, 8), new RadioVoice.Pilot(-1)));
        }

        for (FriendFighter temp:mBlueFighters) {
            temp.setRadioVoice(mRadioVoice);

            // FIGHTS_ON fighters get 1000 missiles and a play time of 1000 * 60 * 60 * 10 =
            // 36,000,000 ms, which is ten hours.
            if (mGameType == FCConstants.GAME.FIGHTS_ON) {
                temp.setMissileStorage(1000);
                temp.setPlayTime(1000 * 60 * 60 * 10);
            }
        }

        // A new adapter each round replaces the rows of the previous list.
        BlueFightersAdapter blueFighterAdapter = new BlueFightersAdapter(mBlueFighters);
        mBlueFightersRecyclerView.setAdapter(blueFighterAdapter);

        // While loading is still running, the round waits paused; updateTask switches it to ACTIVE
        // once the loading gate opens.
        if (mLoadingGameAndSound) {
            mGameView.setGameState(GameView.PAUSE);
        } else {
            mGameView.setGameState(GameView.ACTIVE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the database listener, then stops the ticker thread and waits for it. Only
        // after that is the radio voice released, since the thread was still updating it.
        mFirebase.removeEventListener(mFirebaseListener);
        myTicker.stopTicking();
        mRadioVoice.release();
    }

    /**
     * Refreshes everything tied to the hooked track: the details panel, the take-off/RTB button
     * and the list highlighting.
     */
    private void setHookedTrack() {

        // FIGHTS_ON never shows the details panel or the button.
        if (mGameType == FCConstants.GAME.FIGHTS_ON) {
            mTrackDetails.setVisibility(View.INVISIBLE);
            mTakeOffRTB.setVisibility(View.INVISIBLE);
            return;
        }

        if (mHookedTrack == null) {
            mTrackDetails.setVisibility(View.INVISIBLE);
            mTakeOffRTB.setVisibility(View.INVISIBLE);
        } else {
            mTrackDetails.setVisibility(View.VISIBLE);
            // Assumes that a hooked track has an aircraft.
            setTakeOffRTBButtonVisibility(mHookedTrack.getAircraft().getStatus());

            updateTrackDetails();
        }

        // Only friendly fighters can be given orders, so any other track identity hides the button
        // with GONE.
        if (mHookedTrack != null && mHookedTrack.getId() != FCConstants.TRACK.FRIEND_FIGHTER) {
            mTakeOffRTB.setVisibility(View.GONE);
        }

        // Every laid-out row updates its highlight, and the list scrolls to the row whose track
        // number equals the hooked one.
        if (mBlueFighters != null) {
            for (int i = 0; i < mBlueFighters.size(); i++) {
                BlueFighterHolder temp = (BlueFighterHolder) mBlueFightersRecyclerView.findViewHolderForLayoutPosition(i);
                if (temp != null) {
                    temp.setHooked();
                }

                if (mHookedTrack != null && mBlueFighters.get(i).getTrack() != null) {
                    if (mBlueFighters.get(i).getTrack().getTrackNo().equals(mHookedTrack.getTrackNo())) {
                        mBlueFightersRecyclerView.smoothScrollToPosition(i);
                    }
                }
            }
        }
    }

    /**
     * READY shows the take-off label and in-flight states show the RTB label. RTB is tested first,
     * so a returning fighter gets no button. Whatever the status, the button is hidden unless the
     * game is ACTIVE.
     */
    private void setTakeOffRTBButtonVisibility(int status) {
        if (status == FCConstants.STATUS.READY) {
            mTakeOffRTB.setText(R.string.fighter_takeoff);
            mTakeOffRTB.setVisibility(View.VISIBLE);
        } else if (status == FCConstants.STATUS.RTB) {
            mTakeOffRTB.setVisibility(View.INVISIBLE);
        } else if (status >= FCConstants.STATUS.IN_FLIGHT) {
            mTakeOffRTB.setText(R.string.fighter_rtb);
            mTakeOffRTB.setVisibility(View.VISIBLE);
        } else {
            mTakeOffRTB.setVisibility(View.INVISIBLE);
        }

        if (mGameView.getGameState() != GameView.ACTIVE) {
            mTakeOffRTB.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Fills the panel only while the hooked track's quality is above zero. JAS39 aircraft are
     * named by full callsign and all others by track number, and the number's background shows the
     * track identity. Otherwise it hides the panel and the button; only setHookedTrack shows them
     * again.
     */
    private void updateTrackDetails() {
        if (mHookedTrack != null && mHookedTrack.getQuality() > 0) {
            if (mHookedTrack.getAircraft().getType() == FCConstants.TRACK.JAS39) {
                mTrackNr.setText(mHookedTrack.getAircraft().getCallsign().getFull());
            } else {
                mTrackNr.setText(mHookedTrack.getTrackNo());
            }
            mHeading.setText(mHookedTrack.getAircraft().getHeadingString());
            mSpeed.setText(mHookedTrack.getAircraft().getSpeedString());
            mAltitude.setText(mHookedTrack.getAircraft().getAltitudeString());
            // The aircraft type code indexes FCConstants.TRACK.TYPE directly.
            mType.setText(FCConstants.TRACK.TYPE[mHookedTrack.getAircraft().getType()]);

            switch (mHookedTrack.getId()) {
                case FCConstants.TRACK.UNKNOWN:
                    mTrackNr.setBackgroundColor(getResources().getColor(R.color.unknown));
                    break;

                case FCConstants.TRACK.FRIEND:
                    mTrackNr.setBackgroundColor(getResources().getColor(R.color.friend));
                    break;

                case FCConstants.TRACK.HOSTILE:
                    mTrackNr.setBackgroundColor(getResources().getColor(R.color.hostile));
                    break;

                case FCConstants.TRACK.FRIEND_FIGHTER:
                    mTrackNr.setBackgroundColor(getResources().getColor(R.color.friend_fighter));
                    break;
            }


        } else {
            mTrackDetails.setVisibility(View.INVISIBLE);
            mTakeOffRTB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the flag so updateTask and the hook callback fade the banner only once.
     */
    private void removeStartMessage() {
        fadeOutTitleAndMessage(1000);
        mShowStartMessage = false;
    }

    /**
     * Animates the alpha of the title and the message together from 0 to 1 over the given time;
     * fadeOutTitleAndMessage is the reverse.
     */
    private void fadeInTitleAndMessage(long fadeMilliseconds) {
        ValueAnimator alpha = ValueAnimator.ofFloat(0f, 1f);

        alpha.setDuration(fadeMilliseconds);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mTitle.setAlpha(value);
                mMessage.setAlpha(value);
            }
        });
        alpha.start();
    }

    private void fadeOutTitleAndMessage(long fadeMilliseconds) {
        ValueAnimator alpha = ValueAnimator.ofFloat(1f, 0f);

        alpha.setDuration(fadeMilliseconds);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mTitle.setAlpha(value);
                mMessage.setAlpha(value);
            }
        });
        alpha.start();
    }

    /**
     * Render and audio clock on its own thread. Each loop sleeps FRAME_TIME ms, asks the view to
     * redraw through postInvalidate, which may be called off the main thread, and advances the
     * radio voice.
     */
    private class Ticker implements Runnable {
        private Thread mThread;

        public void startTicking() {
            // mRunning is set before the thread starts so that its loop does not exit at once.
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        public void stopTicking() {
            mRunning = false;
            // Wait for the last update, the radio voice is released next.
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "stopTicking: ", e);
            }
        }

        @Override
        public void run() {

            while (mRunning) {
                try {
                    Thread.sleep(FCConstants.FRAME_TIME);

                    mGameView.postInvalidate();
                    mRadioVoice.update();

                } catch (Exception e) {
                    // Any exception in a frame is logged and the loop continues. An interrupt
                    // during sleep also lands here, so only mRunning ends the thread.
                    Log.e(TAG, "run: ", e);
                }
            }
        }
    }

    /**
     * Binds fighters to rows by position. It holds the activity's own list object, so reorders
     * made by blueFighterDead are reported with notifyItemMoved.
     */
    private class BlueFightersAdapter extends RecyclerView.Adapter<BlueFighterHolder> {

        private ArrayList<FriendFighter> mFighterAircraftArrayList;

        private BlueFightersAdapter(ArrayList<FriendFighter> fighterAircraftArrayList) {
            mFighterAircraftArrayList = fighterAircraftArrayList;
        }

        @NonNull
        @Override
        public BlueFighterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(GameActivity.this);
            return new BlueFighterHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BlueFighterHolder holder, int position) {
            FighterAircraft fighterAircraft = mFighterAircraftArrayList.get(position);
            holder.bind(fighterAircraft, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mFighterAircraftArrayList != null ? mFighterAircraftArrayList.size() : 0;
        }

    }

    /**
     * One fighter row: callsign, status, radio message, and an info section with missiles and play
     * time that expands while the fighter is hooked.
     */
    private class BlueFighterHolder extends RecyclerView.ViewHolder {

        private View mListView;
        private TextView mCallsign;
        private TextView mStatus;
        private TextView mRadioMessages;
        private View mInfo;
        private TextView mMissiles;
        private TextView mPlayTime;

        private FighterAircraft mBlueFighterAircraft = null;
        /**
         * Base colour for the row: white while hooked, grey otherwise. Blink colours fall back to
         * it on non-flashing ticks.
         */
        private int mTextColor = mDefaultTextColor;
        /**
         * True once this row has handled its fighter's death, so blueFighterDead runs only once
         * for that death.
         */
        private boolean mDead;

        private BlueFighterHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.list_blue_fighters, parent, false));

            mListView = itemView.findViewById(R.id.list_view);
            mCallsign = itemView.findViewById(R.id.callsign);
            mStatus = itemView.findViewById(R.id.status);
            mRadioMessages = itemView.findViewById(R.id.messages);
            mInfo = itemView.findViewById(R.id.info);
            mMissiles = itemView.findViewById(R.id.missiles);
            mPlayTime = itemView.findViewById(R.id.play_time);

            // Tapping a row hooks the fighter's track; if the fighter has none, the track is null
            // and the details are hidden. It then tells the game view the track number and centres
            // the map on the fighter unless it is dead.
            mListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mHookedTrack = mBlueFighterAircraft.getTrack();
                    setHookedTrack();

                    if (mHookedTrack != null) mGameView.setHookedTrack(mHookedTrack.getTrackNo());

                    if (mBlueFighterAircraft != null && mBlueFighterAircraft.getStatus() != FCConstants.STATUS.DEAD) {
                            mGameView.setMoveCenterToPosition(mBlueFighterAircraft.getPos());
                    }

                }
            });

        }

        /**
         * mDead is taken from the current status, so a row bound to a fighter that is already dead
         * does not move it again.
         */
        private void bind(FighterAircraft fighterAircraft, int position) {
            mBlueFighterAircraft = fighterAircraft;
            mCallsign.setTextColor(mDefaultTextColor);

            if (mBlueFighterAircraft != null) {
                mCallsign.setText(mBlueFighterAircraft.getCallsign().getFull());
                if (mBlueFighterAircraft.getStatus() == FCConstants.STATUS.DEAD) {
                    mDead = true;
                } else {
                    mDead = false;
                }
            }

            setHooked();
        }

        /**
         * Highlights the row when its fighter's track number equals the hooked one. The info
         * section expands for a live hooked fighter and collapses when the fighter is unhooked. It
         * ends with a status refresh so colours and texts follow.
         */
        private void setHooked() {

            if (mHookedTrack != null && mBlueFighterAircraft != null && mBlueFighterAircraft.getTrack() != null && mBlueFighterAircraft.getTrack().getTrackNo().equals(mHookedTrack.getTrackNo())) {
                mTextColor = Color.WHITE;
                mCallsign.setTextColor(Color.WHITE);
                mStatus.setTextColor(Color.WHITE);
                mRadioMessages.setTextColor(Color.WHITE);

                if (mInfo.getVisibility() == View.GONE && mBlueFighterAircraft.getStatus() != FCConstants.STATUS.DEAD) {
                    expandView(mInfo, true, 0.1, false);
                }
            } else {
                mTextColor = mDefaultTextColor;
                mCallsign.setTextColor(mDefaultTextColor);
                mStatus.setTextColor(mDefaultTextColor);
                mRadioMessages.setTextColor(mDefaultTextColor);

                if (mInfo.getVisibility() == View.VISIBLE) {
                    collapseView(mInfo, true, 0.1);
                }
            }

            updateStatus();
        }

        /**
         * Called from setHooked and from every updateTask tick for rows that are laid out.
         */
        private void updateStatus() {
            if (mBlueFighterAircraft != null) {
                mStatus.setText(FCConstants.STATUS_MESSAGE[mBlueFighterAircraft.getStatus()]);

                // A new radio message expands the message line only when the line is hidden. The
                // line collapses once the aircraft has no message.
                if (mBlueFighterAircraft.getRadioMessage() != null && mRadioMessages.getVisibility() == View.GONE) {
                    mRadioMessages.setText(mBlueFighterAircraft.getRadioMessage());
                    expandView(mRadioMessages, true, 0.1, false);
                }

                if (mBlueFighterAircraft.getRadioMessage() == null && mRadioMessages.getVisibility() != View.GONE) {
                    collapseView(mRadioMessages, true, 0.1);
                }

                // On flashing ticks an airborne fighter shows red for play-time warning 2,
                // otherwise yellow for warning 1. Its missile count shows yellow at 1 and red at
                // 0. On the next tick the other branches restore mTextColor, so the colours blink
                // once a second.
                if (mFlashing && mBlueFighterAircraft.getStatus() >= FCConstants.STATUS.IN_FLIGHT) {
                    if (mBlueFighterAircraft.isPlayTimeWarning2()) {
                        mCallsign.setTextColor(Color.RED);
                        mStatus.setTextColor(Color.RED);
                        mPlayTime.setTextColor(Color.RED);
                        if (mHookedTrack == mBlueFighterAircraft.getTrack()) mTakeOffRTB.setTextColor(Color.RED);
                    } else if (mBlueFighterAircraft.isPlayTimeWarning1()) {
                        mCallsign.setTextColor(Color.YELLOW);
                        mStatus.setTextColor(Color.YELLOW);
                        mPlayTime.setTextColor(Color.YELLOW);
                        if (mHookedTrack == mBlueFighterAircraft.getTrack()) mTakeOffRTB.setTextColor(Color.YELLOW);
                    }

                    if (mBlueFighterAircraft.getMissileStorage() == 1) {
                        mMissiles.setTextColor(Color.YELLOW);
                    } else if (mBlueFighterAircraft.getMissileStorage() == 0) {
                        mMissiles.setTextColor(Color.RED);
                    }

                } else if (mHookedTrack != mBlueFighterAircraft.getTrack() && mBlueFighterAircraft.getStatus() < FCConstants.STATUS.READY) {
                    // Reached on non-flashing ticks or for fighters that are not airborne.
                    // Unhooked fighters with status below READY are greyed, and the hook test here
                    // compares tracks by reference.
                    mCallsign.setTextColor(Color.GRAY);
                    mStatus.setTextColor(Color.GRAY);

                    mMissiles.setTextColor(mTextColor);
                } else {
                    mCallsign.setTextColor(mTextColor);
                    mStatus.setTextColor(mTextColor);
                    mMissiles.setTextColor(mTextColor);
                    mPlayTime.setTextColor(mTextColor);
                }

                String showMissiles = "MISSILES: " + mBlueFighterAircraft.getMissileStorage();
                mMissiles.setText(showMissiles);

                // Play time is shown as minutes:seconds; for example, 36,000,000 ms gives 600
                // minutes.
                String showPlayTime = convertTimeToText(mBlueFighterAircraft.getPlayTime());
                mPlayTime.setText("PLAY TIME: " + showPlayTime);

                // Only the hooked fighter's row drives the take-off/RTB button. Red for warning 2
                // or no missiles takes precedence over yellow for warning 1, and both over the
                // white READY blink.
                if (mBlueFighterAircraft.getTrack() != null && mBlueFighterAircraft.getTrack() == mHookedTrack) {

                    setTakeOffRTBButtonVisibility(mBlueFighterAircraft.getStatus());

                    if (mFlashing && (mBlueFighterAircraft.isPlayTimeWarning2() || mBlueFighterAircraft.getMissileStorage() == 0)) {
                        mTakeOffRTB.setTextColor(Color.RED);
                        mTakeOffRTB.setBackgroundResource(R.drawable.background_red_frame);
                    } else if (mFlashing && mBlueFighterAircraft.isPlayTimeWarning1()) {
                        mTakeOffRTB.setTextColor(Color.YELLOW);
                        mTakeOffRTB.setBackgroundResource(R.drawable.background_yellow_frame);
                    } else if (mFlashing && mBlueFighterAircraft.getStatus() == FCConstants.STATUS.READY) {
                        mTakeOffRTB.setTextColor(Color.WHITE);
                        mTakeOffRTB.setBackgroundResource(R.drawable.background_white_frame);
                    } else {
                        mTakeOffRTB.setTextColor(mDefaultTextColor);
                        mTakeOffRTB.setBackgroundResource(R.drawable.background_dark_frame);
                    }
                }

                // The first tick that sees DEAD moves the fighter to the bottom of the list.
                if (!mDead && mBlueFighterAircraft.getStatus() == FCConstants.STATUS.DEAD) {
                    Log.i(TAG, "updateStatus: dead");
                    blueFighterDead((FriendFighter) mBlueFighterAircraft);
                    mDead = true;
                }
            }

        }

    }

    /**
     * Moves a dead fighter to the end of the list and tells the adapter; with one fighter or fewer
     * nothing moves. Example: with eight fighters and the dead one at index 2, it is removed and
     * appended, and the row moves from 2 to 7.
     */
    private void blueFighterDead(FriendFighter dead) {

        if (dead == null || mBlueFighters == null || mBlueFighters.size() <= 1) {
            return;
        }

        // Put "dead" at last position
        int i = 0;
        // The index stays at the match. Reaching the last index without a match sets it to -1,
        // while a match at the last index breaks on the first test and is kept.
        for (i = 0; i < mBlueFighters.size(); i++) {
            if (mBlueFighters.get(i) == dead) {
                break;
            }
            if (i == mBlueFighters.size() - 1) {
                i = -1;
                break;
            }
        }
        if (i == -1) {
            return;
        }
        // Taken before removal. Removing and re-adding leaves the size unchanged, so this is also
        // the dead fighter's new index.
        int last = mBlueFighters.size() - 1;

        mBlueFighters.remove(dead);
        mBlueFighters.add(dead);

        RecyclerView.Adapter adapter = mBlueFightersRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemMoved(i, last);
        } else {
            Log.w(TAG, "blueFighterDead: Adapter error");
        }

    }

    /**
     * Attaches a child listener at mFirebasePath. The database delivers each existing child
     * through onChildAdded and then each one added later, and every one is appended to
     * mHighScores. Changes, removals and moves are ignored.
     */
    private void loadHighScore() {
        mFirebase = FirebaseDatabase.getInstance().getReference(mFirebasePath);

        mFirebaseListener = mFirebase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                HighScore temp = snapshot.getValue(HighScore.class);

                // Records that cannot be read as a HighScore are skipped.
                if (mHighScores != null && temp != null) {
                    mHighScores.add(temp);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    // Returns 0 (all time), 1 (30 days), 2 (7 days), 3 (24 hours) for the best time frame beaten, -1 otherwise
    private int checkHighScoreResult() {
        // An empty list means any score counts as the all-time best. Otherwise the list is sorted
        // by time, then by score, and the first entry is taken as the all-time mark.
        if (mHighScores != null) {
            Log.i(TAG, "checkHighScoreResult: start");

            if (mHighScores.size() == 0) {
                return FCConstants.HIGHSCORE.SCORE_ALL_TIME;
            }

            HighScore.sortTime(mHighScores);
            HighScore.sortScore(mHighScores);

            if (mScore > mHighScores.get(0).getScore()) {
                return FCConstants.HIGHSCORE.SCORE_ALL_TIME;
            }

            // Each window (30 days, 7 days, one day) compares the score with the first entry, in
            // list order, whose age falls inside it. Beating that entry returns the window, and
            // losing moves on to the next window. A window with no entries counts as beaten.
            // Example list [300 aged 40 days, 150 aged 10 days, 90 aged 3 hours] with score 120:
            // not above 300, loses to 150 in the 30-day window, beats 90 in the 7-day window, so
            // the result is SCORE_7_DAYS.
            boolean found = false;
            for (HighScore value : mHighScores) {
                if (System.currentTimeMillis() - value.getTime() < FCConstants.TIME.DAYS_30) {
                    if (mScore > value.getScore()) {
                        return FCConstants.HIGHSCORE.SCORE_30_DAYS;
                    } else {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return FCConstants.HIGHSCORE.SCORE_30_DAYS;
            }

            found = false;
            for (HighScore value : mHighScores) {
                if (System.currentTimeMillis() - value.getTime() < FCConstants.TIME.DAYS_7) {
                    if (mScore > value.getScore()) {
                        return FCConstants.HIGHSCORE.SCORE_7_DAYS;
                    } else {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return FCConstants.HIGHSCORE.SCORE_7_DAYS;
            }

            found = false;
            for (HighScore value : mHighScores) {
                if (System.currentTimeMillis() - value.getTime() < FCConstants.TIME.DAY) {
                    if (mScore > value.getScore()) {
                        return FCConstants.HIGHSCORE.SCORE_24_HOURS;
                    } else {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return FCConstants.HIGHSCORE.SCORE_24_HOURS;
            }

        } else {
            return -1;
        }

        // Losing in every window returns -1.
        return -1;
    }

    /**
     * Expands a view from 1 px to its measured size. Without matchParentWidth it is measured with
     * unspecified specs, so its natural width is used. The duration is the size in dp divided by
     * speed: a 48 px message on a 2.0-density screen is 24 dp, and speed 0.1 gives 240 ms. Speed 0
     * returns early, before the division.
     */
    public static void expandView(View v, boolean vertical, double speed, boolean matchParentWidth) {
        if (speed == 0) {
            Log.d(TAG, "expandView: Animation not moving because speed is 0");
            return;
        }
        int width = ((View) v.getParent()).getWidth();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        if (matchParentWidth) {
            v.measure(widthSpec, heightSpec);
        } else {
            v.measure(heightSpec, heightSpec);
        }

        final int targetHeight = v.getMeasuredHeight();
        final int targetWidth = v.getMeasuredWidth();

        if (vertical) {
            // The animated dimension starts at 1 px; the other dimension is fixed at its measured
            // value.
            v.getLayoutParams().height = 1;
            v.getLayoutParams().width = targetWidth;
        } else {
            v.getLayoutParams().width = 1;
            v.getLayoutParams().height = targetHeight;
        }
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (vertical) {
                    // The final frame switches to WRAP_CONTENT, so the view follows later content
                    // changes instead of keeping the measured size.
                    v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                } else {
                    v.getLayoutParams().width = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetWidth * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        double duration;

        if (vertical) {
            duration = targetHeight / (v.getContext().getResources().getDisplayMetrics().density);
        } else {
            duration = targetWidth / (v.getContext().getResources().getDisplayMetrics().density);
        }

        a.setDuration((int) (duration / speed));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured size to zero over (size in dp) divided by speed
     * milliseconds. On the final frame it sets the view GONE, leaving its layout size at the last
     * animated value.
     */
    public static void collapseView(final View v, boolean vertical, double speed) {
        if (speed == 0) {
            Log.d(TAG, "expandView: Animation not moving because speed is 0");
            return;
        }

        final int initialHeight = v.getMeasuredHeight();
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of setting a zero size.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    if (vertical) {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    } else {
                        v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    }
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        double duration;

        if (vertical) {
            duration = initialHeight / (v.getContext().getResources().getDisplayMetrics().density);
        } else {
            duration = initialWidth / (v.getContext().getResources().getDisplayMetrics().density);
        }

        a.setDuration((int) (duration / speed));
        v.startAnimation(a);
    }

    /**
     * Formats milliseconds as minutes and seconds, each padded to at least two digits. Minutes are
     * not capped, so ten hours shows as 600 minutes.
     */
    public static String convertTimeToText(long time) {

        String result = "";

        int minutes = (int) (time / (1000 * 60));
        // Seconds are what remains after subtracting the whole minutes, scaled by
        // FCConstants.TIME.MINUTE, then divided down from milliseconds.
        int seconds = (int) ((time - (FCConstants.TIME.MINUTE * minutes)) / 1000);

        if (minutes < 10) {
            result += "0" + minutes + ":";
        } else {
            result += minutes + ":";
        }

        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += seconds;
        }

        return result;

    }

}
