/*
 * Turns game events into pilot radio calls that are queued and played one after another. Each call
 * is built from pre-recorded clips loaded into a single SoundPool, and a text line is built
 * alongside it and returned to the caller. Event methods build a RadioMessage and pass it to
 * addNewMessage, which queues it. The game must call update() repeatedly: the head of the queue
 * becomes the active message and plays clip by clip under a looping background noise. Clip timing
 * comes from hard-coded millisecond lengths checked against the wall clock, not from playback
 * events, so muting silences clips while the queue still advances on schedule. All system alerts
 * except systemNewHostile skip the queue and play at once.
 */
package com.tellerex.fightercontrol.aircraft;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one queue of pending messages and at most one active message; update() is the only place
 * where a queued message becomes active.
 */
public class RadioVoice {
    private static final String TAG = "RadioVoice";

    /**
     * Gets a whole-number percentage once per SoundPool load callback, worked out against
     * SOUND_FILE_NO.
     */
    public interface OnLoadCompleteListener {
        void loadComplete(int loadPercent);
    }

    /**
     * Silent lead-in in milliseconds before a message's first clip: the short one when more
     * messages are waiting, the long one otherwise.
     */
    private final long SHORT_START_DELAY = 200;
    private final long LONG_START_DELAY = 500;
    /**
     * Extra wait in milliseconds added after a message's last clip, so the next message does not
     * start right away.
     */
    private final long END_DELAY = 200;

    /**
     * Marks a RadioFile that plays nothing and only takes up time; used for the spacer entries and
     * for the start delay.
     */
    private final int NO_RADIO_FILE = -1;

    /**
     * How RadioMessage.add treats an index: INSERT_VOICE queues the clip and its length,
     * INSERT_TEXT appends the matching string, and INSERT_BOTH does both.
     */
    private final int INSERT_BOTH = 0;
    private final int INSERT_VOICE = 1;
    private final int INSERT_TEXT = 2;

    /**
     * Number of load callbacks expected: 34 sounded clips per pilot (36 entries minus the two
     * silent spacers) times 2 pilots, plus 1 background noise, plus 7 system clips, gives 68 + 1 +
     * 7 = 76.
     */
    private final int SOUND_FILE_NO = 76;

    /**
     * Read by loadSoundFiles, so the constructor sets it before calling init().
     */
    Context mContext;
    private OnLoadCompleteListener mOnLoadCompleteListener;
    private int mLoadingSoundFileCounter;
    /**
     * Set to null by release(); update() checks for that, but every other method that plays or
     * stops a sound needs it to be non-null.
     */
    private SoundPool mSoundPool;
    /**
     * Indexed as [pilot index][clip index]; the clip indices are the same numbers used with
     * FCConstants.RADIO.STRINGS for the text.
     */
    private RadioFile[][] mRadioFiles;
    private RadioFile[] mSystemRadioFiles;
    /**
     * SoundPool sample ID of the looping noise; mBackgroundNoiseStreamId is the stream that is
     * playing it, and 0 when none is playing.
     */
    private int mBackgroundNoise;
    private int mBackgroundNoiseStreamId;
    private int mVoiceStreamId;
    /**
     * Pending messages in play order; index 0 plays next.
     */
    private ArrayList<RadioMessage> mRadioMessages;
    private RadioMessage mActiveRadioMessage;
    /**
     * Wall-clock time at which setPause last paused; used on resume to push back the active clip's
     * end time.
     */
    private long mPauseTime;
    private boolean mMute;
    private boolean mPause;


    //****************************************************************************
    //
    // RadioFile
    //
    //****************************************************************************

    private class RadioFile {
        // Each RadioFile contains a file and its length.

        private int mFile;
        private long mLength;

        /**
         * mFile holds a SoundPool sample ID or NO_RADIO_FILE; mLength is in milliseconds and sets
         * how long playNextRadioFile waits before the next clip.
         */
        RadioFile(int file, long length) {
            this.mFile = file;
            this.mLength = length;
        }
    }


    //****************************************************************************
    //
    // Pilot
    //
    //****************************************************************************

    public static class Pilot {
        // One of the two existing pilots.  A negative index picks one at
        // random.
        int mIndex;
        float mLeftVolume;
        float mRightVolume;

        /**
         * The index chooses the row of mRadioFiles, so only 0 and 1 are valid. For a negative id,
         * Math.random() * 2 lies in [0, 2) and truncates to 0 or 1.
         */
        public Pilot(int pilotId) {
            if (pilotId < 0) {
                this.mIndex = (int) (Math.random() * 2);
            } else {
                this.mIndex = pilotId;
            }

            // Each volume falls in [0.5, 1.5). These volumes only set the background noise level
            // (scaled by 0.4); voice clips always play at 1.
            mLeftVolume = (float) (0.5 + Math.random());
            mRightVolume = (float) (0.5 + Math.random());
        }

        public int getIndex() {
            return mIndex;
        }

        public float getLeftVolume() {
            return mLeftVolume;
        }

        public float getRightVolume() {
            return mRightVolume;
        }
    }


    //****************************************************************************
    //
    // RadioMessage
    //
    //****************************************************************************

    private class RadioMessage {
        /**
         * Clips still to play; playNextRadioFile removes from the front, and update() clears the
         * list when the aircraft drops out.
         */
        private ArrayList<RadioFile> mMessageRadioFiles = new ArrayList<>();
        private long mLength = 0;
        private Pilot mPilot;
        private Aircraft mAircraft;
        /**
         * The clip or start delay that is playing now; null before the first update and after the
         * message is cut.
         */
        private RadioFile mActiveRadioFile = null;
        /**
         * Wall-clock millisecond time at which the active clip counts as done; setPause moves it
         * forward by the time spent paused.
         */
        private long mRadioFileEndTime = 0;
        /**
         * False until the first playNextRadioFile call, which starts the background noise and the
         * lead-in delay rather than a clip.
         */
        private boolean mStarted = false;
        /**
         * Built only from INSERT_TEXT and INSERT_BOTH entries; returned through toString to the
         * event methods.
         */
        private String mText = "";
        /**
         * Priority messages are put at the front of the queue, and addNewMessage does not remove
         * them when the same pilot sends another message.
         */
        private boolean mPriorityMessage;


        //----------------------------------------------------------------------
        // RadioMessage
        //----------------------------------------------------------------------

        RadioMessage(Pilot pilot, Aircraft aircraft) {
            this.mPilot = pilot;
            this.mAircraft = aircraft;
        }


        //----------------------------------------------------------------------
        // add
        //----------------------------------------------------------------------

        private void add(int pFile, int insertMode) {
            if (insertMode == INSERT_VOICE || insertMode == INSERT_BOTH) {
                // The pilot's index picks the voice, so the same clip index sounds different for
                // pilot 0 and pilot 1.
                mMessageRadioFiles.add(mRadioFiles[mPilot.getIndex()][pFile]);
                mLength = mLength + mRadioFiles[mPilot.getIndex()][pFile].mLength;
            }

            if (insertMode == INSERT_TEXT || insertMode == INSERT_BOTH) {
                // Text-only entries do not change timing; turnToHeading uses this to show the
                // heading digits without speaking them.
                mText = mText + FCConstants.RADIO.STRINGS[pFile];
            }
        }


        //----------------------------------------------------------------------
        // addSystemMessage
        //----------------------------------------------------------------------

        private void addSystemMessage(int pFile) {
            mMessageRadioFiles.add(mSystemRadioFiles[pFile]);
            mLength = mLength + mSystemRadioFiles[pFile].mLength;
        }


        //----------------------------------------------------------------------
        // update
        //----------------------------------------------------------------------

        private boolean update() {
            // This is called frequently to check if a new radio file should
            // start.

            if (mPilot != null && (mAircraft == null || mAircraft.getStatus() <= FCConstants.STATUS.READY)) {
                // Drop the rest of the message when the aircraft is missing
                // or its status is 2 or lower.

                mActiveRadioFile = null;
                // Clearing both the active clip and the remaining list skips the wait check below,
                // so playNextRadioFile ends the message on this same call. This check is skipped
                // when mPilot is null, so system messages are never cut this way.
                mMessageRadioFiles = new ArrayList<>();
            }

            // Do nothing while the active radio file has not finished.
            if (mActiveRadioFile != null) {
                // Timing depends only on the stored length, not on whether the sound really
                // finished or was played at all.
                if (mRadioFileEndTime >= System.currentTimeMillis()) {
                    return true;
                }
            }

            // Runs only after the active clip's end time has passed, or when no clip is active
            // yet.
            playNextRadioFile();

            return true;
        }


        //----------------------------------------------------------------------
        // playNextRadioFile
        //----------------------------------------------------------------------

        private void playNextRadioFile() {
            // Runs once the last clip's end time, including END_DELAY, has passed; it ends the
            // message so the outer update() can take the next one from the queue.
            if (mRadioFiles == null || mMessageRadioFiles.size() <= 0) {
                mSoundPool.stop(mBackgroundNoiseStreamId);

                Log.i(TAG, "playNextRadioFile: stop background, mBackgroundNoiseStreamId: "+ mBackgroundNoiseStreamId);
                mBackgroundNoiseStreamId = 0;
                mVoiceStreamId = 0;

                // Clearing this is what lets RadioVoice.update() start the next queued message on
                // its next call.
                mActiveRadioMessage = null;
                return;
            }

            // The first call plays no clip: it starts the noise and sets a silent lead-in, and
            // clips begin on later calls.
            if (!mStarted) {
                if (mPilot != null && !mMute) {
                    Log.i(TAG, "playNextRadioFile: start background, mBackgroundNoise: "+mBackgroundNoise);
                    // With a pilot volume of 1.2, the noise plays at 1.2 × 0.4 = 0.48 on that
                    // side; the range is 0.2 to 0.6.
                    float rightVolume = mPilot.getRightVolume()*0.4f;
                    float leftVolume = mPilot.getLeftVolume()*0.4f;
                    // Loop value -1 repeats the noise until the stop in the branch above, or in
                    // clearAllMessages.
                    mBackgroundNoiseStreamId = mSoundPool.play(mBackgroundNoise, leftVolume, rightVolume, 1, -1, 1);
                    Log.i(TAG, "playNextRadioFile, mBackgroundNoiseStreamId: "+ mBackgroundNoiseStreamId);
                }
                mStarted = true;
                // This message has already been taken off the queue, so a size above 0 means
                // others are waiting and the 200 ms lead-in is used instead of 500 ms.
                if (mRadioMessages.size() > 0) {
                    mActiveRadioFile = new RadioFile(NO_RADIO_FILE, SHORT_START_DELAY);
                } else {
                    mActiveRadioFile = new RadioFile(NO_RADIO_FILE, LONG_START_DELAY);
                }
                mRadioFileEndTime = System.currentTimeMillis() + mActiveRadioFile.mLength;
                return;
            }

            // Clips come off in the order they were added; a NO_RADIO_FILE spacer becomes active
            // like any clip and only takes up time.
            mActiveRadioFile = mMessageRadioFiles.remove(0);
            mRadioFileEndTime = System.currentTimeMillis() + mActiveRadioFile.mLength;
            Log.i(TAG, "playNextRadioFile, mMessageRadioFiles.size(): "+mMessageRadioFiles.size());
            // Only the last clip gets END_DELAY: a 420 ms final clip started at time T ends at T +
            // 620.
            if (mMessageRadioFiles.size() == 0) {
                mRadioFileEndTime += END_DELAY;
                Log.i(TAG, "playNextRadioFile: END_DELAY");
            }

            // While muted, mRadioFileEndTime is still set above, so the message keeps its timing
            // with no sound.
            if (mActiveRadioFile.mFile != NO_RADIO_FILE && !mMute) {
                mVoiceStreamId = mSoundPool.play(mActiveRadioFile.mFile, 1f, 1f, 1, 0, 1f);
            }
            Log.i(TAG, "playNextRadioFile: ");
        }

        public boolean isPriorityMessage() {
            return mPriorityMessage;
        }

        public void setPriorityMessage(boolean priorityMessage) {
            this.mPriorityMessage = priorityMessage;
        }

        @Override
        public String toString() {
            return mText;
        }
    }


    //##########################################################################
    //                        PUBLIC
    //##########################################################################

    //----------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------

    public RadioVoice(Context context) {
        // mMute is read before init() because the system methods and playNextRadioFile check it
        // from the first call on.
        mMute = Appdata.getMuteSound(context);
        mPause = false;

        mContext = context;

        init();
    }


    //----------------------------------------------------------------------
    // update
    //----------------------------------------------------------------------

    public void update() {
        // After release(), or while paused, nothing advances; the paused time is added back to the
        // active clip in setPause.
        if (mSoundPool == null || mPause) {
            return;
        }

        // At most one message is active; new messages wait in mRadioMessages until this one sets
        // mActiveRadioMessage to null.
        if (mActiveRadioMessage != null) {
            mActiveRadioMessage.update();

        } else if (mRadioMessages != null && mRadioMessages.size() > 0) {
            Log.i(TAG, "update: Play new Radio Message");
            // The taken message calls update() right away, which starts its background noise and
            // lead-in on the same call.
            mActiveRadioMessage = mRadioMessages.remove(0);
            mActiveRadioMessage.update();
        }
    }


    //----------------------------------------------------------------------
    // clearAllMessages
    //----------------------------------------------------------------------

    public void clearAllMessages() {
        // Stops the background noise of the active message and throws away both the active message
        // and the queue.
        mSoundPool.stop(mBackgroundNoiseStreamId);
        mActiveRadioMessage = null;
        mRadioMessages = new ArrayList<>();
    }


    //----------------------------------------------------------------------
    // addNewMessage
    //----------------------------------------------------------------------

    private void addNewMessage(RadioMessage newRadioMessage) {
        // mRadioMessages is null only before init() has run.
        if (mRadioMessages == null) {
            return;
        }

        // Walks backwards so removing an entry does not shift entries that are still to be
        // checked. Pilots are compared by reference, so two Pilot objects with the same index
        // count as different speakers. Queued system messages have a null pilot, so a new system
        // message replaces any queued non-priority one.
        for (int i = mRadioMessages.size() - 1; i >= 0; i--) {
            if (mRadioMessages.get(i).mPilot == newRadioMessage.mPilot && !mRadioMessages.get(i).isPriorityMessage()) {
                mRadioMessages.remove(i);
            }
        }

        // Priority messages go ahead of everything queued, but not ahead of the message that is
        // already playing, which is outside this list.
        if (newRadioMessage.isPriorityMessage()) {
            mRadioMessages.add(0, newRadioMessage);
        } else {
            mRadioMessages.add(newRadioMessage);
        }
    }


    //----------------------------------------------------------------------
    // airborne
    //----------------------------------------------------------------------

    public String airborne(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        // The gap is chosen when the message is built: short if another message is playing at that
        // moment, long otherwise. The constant is used as a clip index, so it must name one of the
        // silent spacer entries.
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // MAGIC is voice-only; the returned text holds only the AIRBORNE string.
        newRadioMessage.add(FCConstants.RADIO.MAGIC, INSERT_VOICE);
        // Both random tests must pass, so a greeting is tried with probability 0.90 × 0.1 = 0.09,
        // and only when nothing is playing.
        if (mActiveRadioMessage == null && Math.random() < 0.90 && Math.random() < 0.1) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Hours 4 to 9 give the morning greeting, 17 to 23 the evening one, and hours 0 to 3
            // and 10 to 16 give none.
            if (hour >= 4 && hour < 10) {
                newRadioMessage.add(FCConstants.RADIO.GOOD_MORNING, INSERT_VOICE);
            } else if (hour >= 17) {
                newRadioMessage.add(FCConstants.RADIO.GOOD_EVENING, INSERT_VOICE);
            }
        }
        newRadioMessage.add(space, INSERT_VOICE);
        addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        newRadioMessage.add(space, INSERT_VOICE);
        // Spoken order: MAGIC, optional greeting, gap, full callsign, gap, AIRBORNE.
        newRadioMessage.add(FCConstants.RADIO.AIRBORNE, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        // Returns the text even if the message is later dropped by a newer one from the same
        // pilot.
        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // checkingIn
    //----------------------------------------------------------------------

    public String checkingIn(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        // Same build as airborne, with the CHECKING_IN clip and text at the end.
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);

        newRadioMessage.add(FCConstants.RADIO.MAGIC, INSERT_VOICE);
        if (mActiveRadioMessage == null && Math.random() < 0.90 && Math.random() < 0.1) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 4 && hour < 10) {
                newRadioMessage.add(FCConstants.RADIO.GOOD_MORNING, INSERT_VOICE);
            } else if (hour >= 17) {
                newRadioMessage.add(FCConstants.RADIO.GOOD_EVENING, INSERT_VOICE);
            }
        }
        newRadioMessage.add(space, INSERT_VOICE);
        addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        newRadioMessage.add(space, INSERT_VOICE);
        // The only text entry, so the returned string is the CHECKING_IN string alone.
        newRadioMessage.add(FCConstants.RADIO.CHECKING_IN, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // RTB
    //----------------------------------------------------------------------

    public String RTB(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        // Here the report comes first and the callsign after it, unlike airborne and checkingIn.
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        newRadioMessage.add(FCConstants.RADIO.RTB, INSERT_BOTH);
        newRadioMessage.add(space, INSERT_VOICE);
        // While another message is playing, only callsign parts 1 and 2 are spoken, which keeps
        // the call shorter.
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // c2Push
    //----------------------------------------------------------------------

    public String c2Push(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        // Same pattern as airborne without the greeting.
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        newRadioMessage.add(FCConstants.RADIO.MAGIC, INSERT_VOICE);
        newRadioMessage.add(space, INSERT_VOICE);
        addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        newRadioMessage.add(space, INSERT_VOICE);
        newRadioMessage.add(FCConstants.RADIO.PUSHING_C2, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // turnToHeading
    //----------------------------------------------------------------------

    public String turnToHeading(Callsign callsign, int heading, boolean hardTurn,
                                Pilot pilot, Aircraft aircraft) {
        // A single 360 is added, so -90 becomes 270.
        if (heading < 0) {
            heading = 360 + heading;
        }

        // Splits the heading into digits: 275 gives hundreds 2, tens (275 - 200) / 10 = 7, ones
        // 275 - 200 - 70 = 5.
        int hundreds = heading / 100;
        int tens = (heading - hundreds*100) / 10;
        int ones = heading - hundreds*100 - tens*10;

        Log.i(TAG, "turnToHeading: "+hundreds+", "+tens+", "+ones);
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);

        // Soft turns vary the reply: below 0.5 the TURNING clip is spoken (50%), 0.5 to 0.7 says
        // COPY (20%), and otherwise ROGER (30%). In the last two cases TURNING appears only in the
        // text.
        if (!hardTurn) {
            double random = Math.random();
            if (random < 0.5) {
                newRadioMessage.add(FCConstants.RADIO.TURNING, INSERT_BOTH);
            } else if (random < 0.7) {
                newRadioMessage.add(FCConstants.RADIO.COPY, INSERT_VOICE);
                newRadioMessage.add(FCConstants.RADIO.TURNING, INSERT_TEXT);
            } else {
                newRadioMessage.add(FCConstants.RADIO.ROGER, INSERT_VOICE);
                newRadioMessage.add(FCConstants.RADIO.TURNING, INSERT_TEXT);
            }
        } else {
            newRadioMessage.add(FCConstants.RADIO.TURNING_HARD, INSERT_BOTH);
        }

        // The digits are text-only indices into STRINGS, so the heading is shown but never spoken.
        newRadioMessage.add(hundreds, INSERT_TEXT);
        newRadioMessage.add(tens, INSERT_TEXT);
        newRadioMessage.add(ones, INSERT_TEXT);

        // Always the long gap here, whatever else is playing.
        newRadioMessage.add(FCConstants.RADIO.LONG_SPACE, INSERT_VOICE);

        // The callsign comes after the command, full when nothing is playing and shortened
        // otherwise.
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // engaging
    //----------------------------------------------------------------------

    public String engaging(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // Report first, then the gap and the callsign, as in RTB.
        newRadioMessage.add(FCConstants.RADIO.ENGAGING, INSERT_BOTH);
        newRadioMessage.add(space, INSERT_VOICE);
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // fireGuns
    //----------------------------------------------------------------------

    public String fireGuns(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // Only GUNS, with no callsign, so it is short enough to fit into a busy channel.
        newRadioMessage.add(FCConstants.RADIO.GUNS, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // fireMissile
    //----------------------------------------------------------------------

    public String fireMissile(Callsign callsign, Pilot pilot, Aircraft aircraft,
                              boolean fireAllMissiles) {
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // FOX and THREE are both added with INSERT_BOTH, so each adds a clip and its string to the
        // text.
        newRadioMessage.add(FCConstants.RADIO.FOX, INSERT_BOTH);
        newRadioMessage.add(FCConstants.RADIO.THREE, INSERT_BOTH);
        // SHORT_SPACE is also added with INSERT_BOTH, so its STRINGS entry becomes part of the
        // text between the two words.
        if (fireAllMissiles) {
            newRadioMessage.add(FCConstants.RADIO.SHORT_SPACE, INSERT_BOTH);
            newRadioMessage.add(FCConstants.RADIO.WINCHESTER, INSERT_BOTH);
        }

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // kill call
    //----------------------------------------------------------------------

    public String killCall(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // SPLASH followed by ONE, both spoken and shown.
        newRadioMessage.add(FCConstants.RADIO.SPLASH, INSERT_BOTH);
        newRadioMessage.add(FCConstants.RADIO.ONE, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // spiked
    //----------------------------------------------------------------------

    public String spiked(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // A single clip with no callsign.
        newRadioMessage.add(FCConstants.RADIO.SPIKED, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // targetLost
    //----------------------------------------------------------------------

    public String targetLost(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // A single clip with no callsign.
        newRadioMessage.add(FCConstants.RADIO.TARGET_LOST, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // noWeapons
    //----------------------------------------------------------------------

    public String noWeapons(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // Priority: it goes to the front of the queue and later same-pilot messages do not replace
        // it.
        newRadioMessage.setPriorityMessage(true);
        // Here the callsign comes first and the report after it.
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }
        // The gap between callsign and WINCHESTER follows the same busy check as the callsign
        // length.
        newRadioMessage.add(space, INSERT_VOICE);
        newRadioMessage.add(FCConstants.RADIO.WINCHESTER, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // bingoFuel
    //----------------------------------------------------------------------

    public String bingoFuel(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // Same build as noWeapons, ending in BINGO_FUEL.
        newRadioMessage.setPriorityMessage(true);
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }
        newRadioMessage.add(space, INSERT_VOICE);
        newRadioMessage.add(FCConstants.RADIO.BINGO_FUEL, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // requestRTB
    //----------------------------------------------------------------------

    public String requestRTB(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        int space = mActiveRadioMessage != null ? FCConstants.RADIO.SHORT_SPACE : FCConstants.RADIO.LONG_SPACE;

        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        // A priority call with the full MAGIC, callsign and request order used by checkingIn.
        newRadioMessage.setPriorityMessage(true);
        newRadioMessage.add(FCConstants.RADIO.MAGIC, INSERT_VOICE);
        newRadioMessage.add(space, INSERT_VOICE);
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }
        newRadioMessage.add(space, INSERT_VOICE);
        newRadioMessage.add(FCConstants.RADIO.REQUEST_RTB, INSERT_BOTH);

        addNewMessage(newRadioMessage);

        return newRadioMessage.toString();
    }


    //----------------------------------------------------------------------
    // copyMessage
    //----------------------------------------------------------------------

    private void copyMessage(Callsign callsign, Pilot pilot, Aircraft aircraft) {
        // Builds and queues a callsign followed by COPY but returns no text, unlike the public
        // event methods.
        RadioMessage newRadioMessage = new RadioMessage(pilot, aircraft);
        if (mActiveRadioMessage == null) {
            addCallsign(newRadioMessage, callsign, INSERT_VOICE);
        } else {
            addShortCallsign(newRadioMessage, callsign, INSERT_VOICE);
        }
        newRadioMessage.add(FCConstants.RADIO.COPY, INSERT_BOTH);

        addNewMessage(newRadioMessage);
    }


    //----------------------------------------------------------------------
    // addCallsign
    //----------------------------------------------------------------------

    private void addCallsign(RadioMessage radioMessage, Callsign callsign, int insertMode) {
        // Each Integer from getRadioCallsign is used as a clip index, so every part must be a
        // valid column of mRadioFiles and, when text is added, of STRINGS.
        for (Integer callsignPart : callsign.getRadioCallsign()) {
            radioMessage.add(callsignPart, insertMode);
        }
    }


    //----------------------------------------------------------------------
    // addShortCallsign
    //----------------------------------------------------------------------

    private void addShortCallsign(RadioMessage radioMessage, Callsign callsign, int insertMode) {
        // With fewer than 3 parts nothing is added, so the message has no callsign at all.
        if (callsign.getRadioCallsign().size() >= 3) {
            radioMessage.add(callsign.getRadioCallsign().get(1), insertMode);
            radioMessage.add(callsign.getRadioCallsign().get(2), insertMode);
        }
    }


    //**************************************************************************
    //                          SYSTEM MESSAGES
    //**************************************************************************

    //----------------------------------------------------------------------
    // systemFighterLost
    //----------------------------------------------------------------------

    public void systemFighterLost() {
        // Plays at once on a fresh stream, bypassing the queue, the pause state and the background
        // noise, so it can overlap a pilot message; mSoundPool must not be released.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_FIGHTER_LOST].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //----------------------------------------------------------------------
    // systemRadarFailure
    //----------------------------------------------------------------------

    public void systemRadarFailure() {
        // Same immediate path as systemFighterLost, with the radar failure clip.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_RADAR_FAILURE].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //----------------------------------------------------------------------
    // systemGameOver
    //----------------------------------------------------------------------

    public void systemGameOver() {
        // Same immediate path, with the game over clip.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_GAME_OVER].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //----------------------------------------------------------------------
    // systemBeepBeep
    //----------------------------------------------------------------------

    public void playSystemBeepBeep() {
        // Same immediate path, with the beep clip.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_BEEP_BEEP].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //----------------------------------------------------------------------
    // systemNewHostile
    //----------------------------------------------------------------------

    public void systemNewHostile() {
        // The only system alert that is queued; its null pilot and aircraft mean no background
        // noise and no status-based cut.
        RadioMessage newRadioMessage = new RadioMessage(null, null);
        newRadioMessage.addSystemMessage(FCConstants.RADIO.SYSTEM_NEW_HOSTILE);
        // Not marked priority, so it waits behind queued pilot messages and replaces an earlier
        // queued null-pilot message.
        addNewMessage(newRadioMessage);
    }


    //----------------------------------------------------------------------
    // systemAirBaseUnderAttack
    //----------------------------------------------------------------------

    public void systemAirBaseUnderAttack() {
        // Plays at once, like systemFighterLost.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_AIR_BASE_UNDER_ATTACK].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //----------------------------------------------------------------------
    // systemRadarUnderAttack
    //----------------------------------------------------------------------

    public void systemRadarUnderAttack() {
        // Plays at once, like systemFighterLost.
        if (!mMute) {
            mSoundPool.play(mSystemRadioFiles[FCConstants.RADIO.SYSTEM_RADAR_UNDER_ATTACK].mFile, 1f, 1f, 1, 0, 1f);
        }
    }


    //**************************************************************************
    //                          TECHNICAL STUFF
    //**************************************************************************


    //----------------------------------------------------------------------
    // init
    //----------------------------------------------------------------------

    public void init() {
        // Speech content with game usage, for the pool that plays every clip and the noise.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        // Up to 10 streams at once, covering the background noise, a voice clip and overlapping
        // system alerts.
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(10)
                .build();

        // SoundPool.load returns sample IDs right away and loads in the background; the IDs are
        // stored in the RadioFile tables even before loading finishes.
        loadSoundFiles();

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Counts every load callback, whatever its status, so failed loads still move
                // progress toward 100.
                mLoadingSoundFileCounter++;
                // After 38 of 76 callbacks, 38 × 100 / 76.0 = 50; after the last one it reaches
                // 100.
                int progress = (int)(mLoadingSoundFileCounter*100/(float) SOUND_FILE_NO);
                Log.i(TAG, "onLoadComplete, progress: "+progress);
                if (mOnLoadCompleteListener != null) {
                    mOnLoadCompleteListener.loadComplete(progress);
                }
            }
        });

        // Calling init() again starts a new pool and empties both the queue and the active
        // message.
        mRadioMessages = new ArrayList<>();
        mActiveRadioMessage = null;
    }


    //----------------------------------------------------------------------
    // release
    //----------------------------------------------------------------------

    public void release() {
        // After this, update() returns at once, but every other method that touches the pool needs
        // init() to be run first.
        mSoundPool.release();
        mSoundPool = null;
    }


    //----------------------------------------------------------------------
    // setMute
    // Mutes or unmutes the voice.  Muting pauses all playing sounds.
    //----------------------------------------------------------------------

    public void setMute(boolean mute) {
        this.mMute = mute;
        // Muting pauses every stream, noise included. Unmuting resumes nothing here; clips queued
        // after it play again because mMute is checked before each play.
        if (mute) {
            mSoundPool.autoPause();
        }
    }


    //----------------------------------------------------------------------
    // setPause
    //----------------------------------------------------------------------

    public void setPause(boolean pause) {
        // Acts only on a change from running to paused; repeated calls with the same value change
        // nothing.
        if (!mPause && pause) {
            mSoundPool.autoPause();
            mPauseTime = System.currentTimeMillis();
        }

        // On resume, sounds come back only when not muted, but the timing fix below always
        // applies.
        if (mPause && !pause) {
            if (!mMute) {
                mSoundPool.autoResume();
            }
            // mPauseTime stays 0 until the first pause, which prevents adding the whole clock
            // value.
            if (mPauseTime != 0 && mActiveRadioMessage != null) {
                long timeDelta = System.currentTimeMillis() - mPauseTime;
                // Moves the end time forward by the paused time: a clip ending at 10,000 ms,
                // paused at 9,800 and resumed at 12,800, now ends at 13,000, keeping its remaining
                // 200 ms.
                mActiveRadioMessage.mRadioFileEndTime = mActiveRadioMessage.mRadioFileEndTime + timeDelta;
                Log.i(TAG, "setPause, timeDelta: "+timeDelta+" : "+ (mActiveRadioMessage.mRadioFileEndTime > System.currentTimeMillis()));
            }
        }

        // Stored last so the two checks above compare against the previous state.
        mPause = pause;
    }


    //----------------------------------------------------------------------
    // loadSoundFiles
    //----------------------------------------------------------------------

    private void loadSoundFiles() {
        // Progress restarts from 0, matching SOUND_FILE_NO for this new set of loads.
        mLoadingSoundFileCounter = 0;
        // Row is the pilot index (0 or 1), and the column must match the FCConstants.RADIO clip
        // indices. Each length is that clip's playing time in milliseconds, which controls when
        // the next clip starts.
        mRadioFiles = new RadioFile[2][36];
        mRadioFiles[0][0] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_zero, 1), 402);
        mRadioFiles[0][1] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_one, 1), 175);
        mRadioFiles[0][2] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_two, 1), 202);
        mRadioFiles[0][3] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_three, 1), 210);
        mRadioFiles[0][4] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_four, 1), 238);
        mRadioFiles[0][5] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_five, 1), 286);
        mRadioFiles[0][6] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_six, 1), 343);
        mRadioFiles[0][7] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_seven, 1), 277);
        mRadioFiles[0][8] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_eight, 1), 169);
        mRadioFiles[0][9] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_nine, 1), 290);
        // Columns 10 and 11 in each row are silent spacers of 20 and 100 ms; they load nothing and
        // so are not counted in SOUND_FILE_NO.
        mRadioFiles[0][10] = new RadioFile(NO_RADIO_FILE, 20);
        mRadioFiles[0][11] = new RadioFile(NO_RADIO_FILE, 100);
        mRadioFiles[0][12] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_spider, 1), 377);
        mRadioFiles[0][13] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_viper, 1), 298);
        mRadioFiles[0][14] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_ghost, 1), 292);
        mRadioFiles[0][15] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_hammer, 1), 261);
        mRadioFiles[0][16] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_magic, 1), 323);
        mRadioFiles[0][17] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_good_morning, 1), 514);
        mRadioFiles[0][18] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_good_evening, 1), 498);
        mRadioFiles[0][19] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_airborne, 1), 420);
        mRadioFiles[0][20] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_checking_in, 1), 501);
        mRadioFiles[0][21] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_copy, 1), 315);
        mRadioFiles[0][22] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_turning, 1), 287);
        mRadioFiles[0][23] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_turning_hard, 1), 512);
        mRadioFiles[0][24] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_roger, 1), 398);
        mRadioFiles[0][25] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_rtb, 1), 889);
        mRadioFiles[0][26] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_bingo_fuel, 1), 684);
        mRadioFiles[0][27] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_request_rtb, 1), 1211);
        mRadioFiles[0][28] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_pushing_c2, 1), 869);
        mRadioFiles[0][29] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_engaging, 1), 481);
        mRadioFiles[0][30] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_target_lost, 1), 641);
        mRadioFiles[0][31] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_guns_guns, 1), 611);
        mRadioFiles[0][32] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_fox, 1), 245);
        mRadioFiles[0][33] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_winchester, 1), 586);
        mRadioFiles[0][34] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_splash, 1), 518);
        mRadioFiles[0][35] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot1_spiked, 1), 283);

        // Pilot 1's row uses the same column order as pilot 0, with lengths for its own
        // recordings.
        mRadioFiles[1][0] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_zero, 1), 406);
        mRadioFiles[1][1] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_one, 1), 315);
        mRadioFiles[1][2] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_two, 1), 293);
        mRadioFiles[1][3] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_three, 1), 299);
        mRadioFiles[1][4] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_four, 1), 221);
        mRadioFiles[1][5] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_five, 1), 262);
        mRadioFiles[1][6] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_six, 1), 385);
        mRadioFiles[1][7] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_seven, 1), 400);
        mRadioFiles[1][8] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_eight, 1), 132);
        mRadioFiles[1][9] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_nine, 1), 358);
        mRadioFiles[1][10] = new RadioFile(NO_RADIO_FILE, 20);
        mRadioFiles[1][11] = new RadioFile(NO_RADIO_FILE, 100);
        mRadioFiles[1][12] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_spider, 1), 446);
        mRadioFiles[1][13] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_viper, 1), 352);
        mRadioFiles[1][14] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_ghost, 1), 321);
        mRadioFiles[1][15] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_hammer, 1), 337);
        mRadioFiles[1][16] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_magic, 1), 310);
        mRadioFiles[1][17] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_good_morning, 1), 584);
        mRadioFiles[1][18] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_good_evening, 1), 573);
        mRadioFiles[1][19] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_airborne, 1), 468);
        mRadioFiles[1][20] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_checking_in, 1), 551);
        mRadioFiles[1][21] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_copy, 1), 365);
        mRadioFiles[1][22] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_turning, 1), 394);
        mRadioFiles[1][23] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_turning_hard, 1), 576);
        mRadioFiles[1][24] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_roger, 1), 385);
        mRadioFiles[1][25] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_rtb, 1), 846);
        mRadioFiles[1][26] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_bingo_fuel, 1), 678);
        mRadioFiles[1][27] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_request_rtb, 1), 1146);
        mRadioFiles[1][28] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_pushing_c2, 1), 932);
        mRadioFiles[1][29] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_engaging, 1), 518);
        mRadioFiles[1][30] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_target_lost, 1), 670);
        mRadioFiles[1][31] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_guns_guns, 1), 542);
        mRadioFiles[1][32] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_fox, 1), 352);
        mRadioFiles[1][33] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_winchester, 1), 565);
        mRadioFiles[1][34] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_splash, 1), 506);
        mRadioFiles[1][35] = new RadioFile(mSoundPool.load(mContext, R.raw.pilot2_spiked, 1), 389);

        // Only the sample ID is kept, with no length, since the noise loops until it is stopped.
        mBackgroundNoise = mSoundPool.load(mContext, R.raw.background_noise, 1);

        // Index order must match the FCConstants.RADIO.SYSTEM_* constants used by the system
        // methods; these clips are pilot-independent.
        mSystemRadioFiles = new RadioFile[7];
        mSystemRadioFiles[0] = new RadioFile(mSoundPool.load(mContext, R.raw.system_fighter_lost, 1), 808);
        mSystemRadioFiles[1] = new RadioFile(mSoundPool.load(mContext, R.raw.system_radar_failure, 1), 1038);
        mSystemRadioFiles[2] = new RadioFile(mSoundPool.load(mContext, R.raw.system_game_over, 1), 661);
        mSystemRadioFiles[3] = new RadioFile(mSoundPool.load(mContext, R.raw.system_beep_beep, 1), 529);
        mSystemRadioFiles[4] = new RadioFile(mSoundPool.load(mContext, R.raw.system_new_hostile, 1), 1158);
        mSystemRadioFiles[5] = new RadioFile(mSoundPool.load(mContext, R.raw.system_air_base_attack, 1), 1403);
        mSystemRadioFiles[6] = new RadioFile(mSoundPool.load(mContext, R.raw.system_radar_attack, 1), 1302);
    }

    public boolean isMute () {
        return mMute;
    }

    /**
     * Replaces any earlier listener; loads that finish before it is set are counted but not
     * reported to it.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener l) {
        mOnLoadCompleteListener = l;
    }
}
