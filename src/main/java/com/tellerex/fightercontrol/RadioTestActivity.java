/*
 * Test screen where each button plays one RadioVoice call for a fixed in-flight friendly fighter.
 * The pilot voice can be toggled, and the two-digit callsign number is typed by the user. A
 * background Ticker thread calls the voice's update once per frame time from creation until
 * destruction, sharing only the volatile running flag with the UI thread. Loading progress
 * reported by the voice is shown in a text view. onDestroy stops and joins the ticker before
 * releasing the voice.
 */
package com.tellerex.fightercontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellerex.fightercontrol.aircraft.Aircraft;
import com.tellerex.fightercontrol.aircraft.Callsign;
import com.tellerex.fightercontrol.aircraft.FriendFighter;
import com.tellerex.fightercontrol.aircraft.RadioVoice;

import java.util.ArrayList;

public class RadioTestActivity extends AppCompatActivity {

    private RadioVoice mRadioVoice;
    private TextView mLoadingTextView;
    private Callsign mCallsign;
    private Aircraft mAircraft;
    /**
     * 0 selects the male voice and 1 the female one; the pilot label's click handler toggles
     * between them.
     */
    private int mPilotVoice = 0;
    private RadioVoice.Pilot mPilot;
    private TextView mPilotTextView;
    private Ticker myTicker;
    /**
     * Written by the UI thread and read by the ticker loop; volatile so the loop sees a stop
     * request.
     */
    private volatile boolean mRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_test);

        myTicker = new Ticker();

        mRadioVoice = new RadioVoice(this);
        mLoadingTextView = findViewById(R.id.loading);
        mRadioVoice.setOnLoadCompleteListener(new RadioVoice.OnLoadCompleteListener() {
            @Override
            public void loadComplete(int percent) {
                mLoadingTextView.setText("Loading..." + percent + "%");
                // Any value of 100 or more marks loading as finished by turning the text green.
                if (percent >= 100) {
                    mLoadingTextView.setTextColor(Color.GREEN);
                }
            }
        });
        // Starts as number 12, the same value the text watcher falls back to when the typed text
        // cannot be parsed.
        mCallsign = new Callsign(FCConstants.RADIO.SPIDER, 1, 2);
        mPilot = new RadioVoice.Pilot(mPilotVoice);
        // Every radio call below is made for this one aircraft, set to in-flight status.
        mAircraft = new FriendFighter(new ArrayList<>(), new ArrayList<>());
        mAircraft.setStatus(FCConstants.STATUS.IN_FLIGHT);

        mPilotTextView = findViewById(R.id.pilot);
        mPilotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles 0, 1, 0; a new Pilot is built on each tap instead of changing the
                // current one.
                mPilotVoice++;
                if (mPilotVoice > 1) {
                    mPilotVoice = 0;
                }
                mPilot = new RadioVoice.Pilot(mPilotVoice);
                if (mPilotVoice == 0) {
                    mPilotTextView.setText("Male");
                } else {
                    mPilotTextView.setText("Female");
                }
            }
        });

        EditText callsign_nr = findViewById(R.id.callsin_nr);
        callsign_nr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or non-numeric text makes valueOf throw, so nr stays 12.
                int nr = 12;
                try {
                    nr = Integer.valueOf(editable.toString());
                } catch (Exception e) {}
                // The number is split into digits, e.g. 37 gives tens 3 and ones 7, while 123
                // gives tens 12 and ones 3.
                int tens = nr/10;
                int ones = nr - tens*10;
                mCallsign = new Callsign(FCConstants.RADIO.SPIDER, tens, ones);
            }
        });

        // Each button plays one call with the current callsign, pilot and aircraft; the fields are
        // read at click time, so later edits apply.
        findViewById(R.id.radio_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.airborne(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.checkingIn(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.RTB(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.c2Push(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean turnRight = false;
                // Both turn buttons use heading 90; only the direction flag differs.
                mRadioVoice.turnToHeading(mCallsign, 90, turnRight, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_06).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean turnRight = true;
                mRadioVoice.turnToHeading(mCallsign, 90, turnRight, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_07).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.engaging(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_08).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.fireGuns(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_09).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean radarGuided = false;
                // The two missile buttons differ only in the radarGuided flag.
                mRadioVoice.fireMissile(mCallsign, mPilot, mAircraft, radarGuided);
            }
        });

        findViewById(R.id.radio_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean radarGuided = true;
                mRadioVoice.fireMissile(mCallsign, mPilot, mAircraft, radarGuided);
            }
        });

        findViewById(R.id.radio_11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.killCall(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.spiked(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.noWeapons(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.bingoFuel(mCallsign, mPilot, mAircraft);
            }
        });

        findViewById(R.id.radio_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioVoice.requestRTB(mCallsign, mPilot, mAircraft);
            }
        });

        // Started after all listeners are set; the loop runs until onDestroy stops it.
        myTicker.startTicking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and joining the ticker first means update cannot run after the voice is
        // released on the next line.
        myTicker.stopTicking();
        mRadioVoice.release();
    }


    /**
     * Each start runs a new thread whose loop checks the outer mRunning flag.
     */
    private class Ticker implements Runnable {
        private Thread mThread;

        public void startTicking() {
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        public void stopTicking() {
            mRunning = false;
            // Wait for the last update, the radio voice is released next.
            try {
                // Blocks the UI thread until the loop sees the cleared flag, at most about one
                // frame time plus one update.
                mThread.join();
            } catch (InterruptedException e) {
                // ignore
            }
        }

        @Override
        public void run() {
            while (mRunning) {
                // Any exception from sleep or update is swallowed, and the loop keeps going while
                // mRunning stays true.
                try {
                    // Sleep comes before update, so the first update happens one frame time after
                    // start, and the flag is checked once per pass.
                    Thread.sleep(FCConstants.FRAME_TIME);

                    mRadioVoice.update();

                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
