/*
 * Hosts the landscape start screen of the app and wires its parts together at creation. It resets
 * the stored build type and shows the app version. It keeps a persistent random player id, counts
 * app starts and may show a dialog on some starts. It puts a start-screen fragment in the
 * container, which swaps in one of two game-setup fragments. While the activity is started, a
 * main-thread Handler loop redraws the animated background every frame time, and a banner ad is
 * requested once at creation.
 */
package com.tellerex.fightercontrol;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellerex.fightercontrol.game.BackgroundView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Created during construction on the main thread, so its posts run on the main looper; onStop
     * clears every message it holds.
     */
    private  Handler mHandler = new Handler();
    /**
     * Self-reposting redraw loop built in onCreate; it must exist before onStart posts it.
     */
    private  Runnable updateTask;

    private BackgroundView mBackgroundView;
    /**
     * Counts redraw ticks since creation and decides when the background flashes.
     */
    private int mFlashingCounter;

    /**
     * Each game fragment is created once per activity instance and reused on every switch to it.
     */
    private StartGameFragment mStartFightsOnFragment;
    private StartGameFragment mStartDefendGotlandFragment;
    private StartScreenFragment mStartScreenFragment;

    private AdView mAdView;

    /**
     * Package-private so MainActivityClosure can change its label after a tap.
     */
    TextView mBuildTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Runs on every creation, so a build type picked by tapping the label lasts only until the
        // activity is created again.
        Appdata.saveBuildType(this, FCConstants.BUILD_TYPE.PRODUCTION);

        mBuildTextView = findViewById(R.id.build_type);
        // Tapping the label steps the stored build type to its next value.
        mBuildTextView.setOnClickListener(new MainActivityClosure(this));

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionTextView = findViewById(R.id.version);
            versionTextView.setText("v " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the version view keeps whatever text the layout gives it.
            e.printStackTrace();
        }

        // The id is generated only when none is stored, so one random UUID is kept across
        // launches.
        if (Appdata.getPlayerId(this) == null) {
            String uniqueID = UUID.randomUUID().toString();
            Appdata.savePlayerId(this, uniqueID);
        }

        // Read before it is incremented below, so the first launch sees 0.
        int startAppCounter = Appdata.getPlayerStartAppCounter(this);
        String locale = Locale.getDefault().getCountry();
        int highScore = Appdata.getPlayerBestHighScore(this);
        int counterRemainder = startAppCounter%3;
        Log.i(TAG, "onCreate, \n startAppCounter: " + startAppCounter + "\n startAppCounter % 3: " + counterRemainder + "\n Country: " + locale +
                "\n Appdata.getShowLinkToAirForceDialog(this): " + Appdata.getShowLinkToAirForceDialog(this));
        // The dialog shows only if the stored flag allows it, the device country is SE, the high
        // score is over 200 and the count before this launch leaves remainder 1 mod 3; counts 1, 4
        // and 7 are the second, fifth and eighth launches.
        if (Appdata.getShowLinkToAirForceDialog((this)) &&
                locale.equals("SE") &&
                counterRemainder == 1 &&
                highScore > 200) {
            FragmentManager fm = getSupportFragmentManager();
            LinkToAirForceDialog linkToAirForceDialog = LinkToAirForceDialog.newInstance();
            linkToAirForceDialog.show(fm, null);
        }
        // Pre-increment, so the saved value is one higher than the value tested above.
        Appdata.savePlayerStartAppCounter(this, ++startAppCounter);

        mStartScreenFragment = new StartScreenFragment();
        // The listener reads the game fragment fields at click time, so they are assigned below
        // before any click can arrive.
        mStartScreenFragment.setOnButtonClickedListener(new StartScreenFragment.OnButtonClickedListener() {
            @Override
            public void buttonClicked(int which) {
                // Any value other than the two known game types is ignored.
                if (which == FCConstants.GAME.FIGHTS_ON) {
                    Log.i(TAG, "buttonClicked: " + FCConstants.GAME.TYPE[which]);
                    changeFragment(mStartFightsOnFragment);
                } else if (which == FCConstants.GAME.DEFEND_GOTLAND) {
                    Log.i(TAG, "buttonClicked: " +  FCConstants.GAME.TYPE[which]);
                    changeFragment(mStartDefendGotlandFragment);
                }
            }
        });

        mStartFightsOnFragment = StartGameFragment.newInstance(FCConstants.GAME.FIGHTS_ON);
        mStartFightsOnFragment.setOnBackPressListener(new StartGameFragment.OnBackPressListener() {
            @Override
            public void backPressed() {
                // Routes the fragment's back request through the activity, which pops the back
                // stack entry added by changeFragment and returns to the start screen.
                MainActivity.this.onBackPressed();
            }
        });
        mStartDefendGotlandFragment = StartGameFragment.newInstance(FCConstants.GAME.DEFEND_GOTLAND);
        mStartDefendGotlandFragment.setOnBackPressListener(new StartGameFragment.OnBackPressListener() {
            @Override
            public void backPressed() {
                MainActivity.this.onBackPressed();
            }
        });

        // Logs only; the add below still targets this id.
        if (findViewById(R.id.fragment_container) == null) {
            Log.i(TAG, "onCreate: findViewById(R.id.fragment_container) == null");
        }

        // After recreation the fragment manager restores the old start screen, so removing it by
        // tag keeps the add below from stacking a second copy.
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate: savedInstanceState != null");
            Fragment oldFragment = getSupportFragmentManager().
                    findFragmentByTag("start_screen");
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }

        // Added without a back stack entry, so it is the base that back presses return to.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mStartScreenFragment,
                "start_screen").commit();

        mBackgroundView = findViewById(R.id.background_view);
        mFlashingCounter = 0;

        updateTask = new Runnable() {
            public void run() {

                if (mBackgroundView != null) {
                    mBackgroundView.invalidate();
                    mFlashingCounter++;
                    // The background flashes on every 10th tick, e.g. ticks 10, 20 and 30, giving
                    // a flash period of ten frame times.
                    if (mFlashingCounter%10 == 0) {
                        mBackgroundView.flashing();
                    }
                }

                // Reposting from inside run keeps the loop going until onStop clears the handler.
                mHandler.postDelayed(this, FCConstants.FRAME_TIME);
            }
        };


        mAdView = findViewById(R.id.adView);
        // The completion callback is empty, and the ad request below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Replaces the container's current fragment with slide animations and a back stack entry, so
     * back returns to the previous fragment.
     */
    public void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first redraw comes half a second after the activity starts; each onStart restarts
        // the loop that onStop cleared.
        mHandler.postDelayed(updateTask, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes all callbacks and messages, which stops the self-reposting
        // updateTask so it neither runs while stopped nor runs twice after the next onStart.
        mHandler.removeCallbacksAndMessages(null);
    }
}
