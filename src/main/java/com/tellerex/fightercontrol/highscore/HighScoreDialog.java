/*
 * Shows the high-score screen either as a name form for uploading a just-earned score or as a
 * ranked list hosted in a child HighScoreFragment. Arguments from newInstance seed the state.
 * onCreateView then binds the views, adds the child fragment once and calls initiate to choose the
 * visible page. Uploading writes the entry, rewrites the arguments so a rebuilt view opens on the
 * list, and switches to the list scrolled to the new entry. The time toggle cycles the frame shown
 * by the title and the child fragment, and onStop reports to the close listener when the fragment
 * is removed.
 */
package com.tellerex.fightercontrol.highscore;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.LinkToAirForceDialog;
import com.tellerex.fightercontrol.R;

import java.util.Locale;

public class HighScoreDialog extends DialogFragment {

    // Arguments
    private static final String ARG_ADD_HIGH_SCORE = "add_high_score";
    private static final String ARG_GAME_TYPE = "game_type";
    private static final String ARG_SCORE = "score";
    private static final String ARG_HIGH_SCORE_TIME_FRAME = "high_score_time_frame";
    /**
     * Never set by newInstance, so it reads false until an upload stores true; this keeps the flag
     * when the view is rebuilt.
     */
    private static final String ARG_NEW_HIGH_SCORE_ADDED = "new_high_score_added";

    // Class Logging
    private final String TAG = "HighScoreDialog";

    /**
     * Told on removal whether a score was uploaded; it is held only in this field.
     */
    private OnCloseListener mOnCloseListener;

    /**
     * Set once an upload is made; drives both the close callback and the follow-up dialog check in
     * onStop.
     */
    private boolean mNewHighScoreAdded;
    private boolean mAddHighScore;
    private int mGameType;
    private int mScore;
    /**
     * One of the FCConstants.HIGHSCORE frame values; the toggle cycles it and
     * updateHighScoreTimeFrame renders it.
     */
    private int mHighScoreTimeFrame;

    private String mPlayerName;

    private HighScoreFragment mHighScoreFragment;

    private View mView, mAddHighScoreView, mHighScoreView, mCloseButton, mToggleTimePeriodButton;
    private ImageView mToggleTimePeriodImageView;
    private TextView mUploadButton, mToggleTimePeriodTextView;
    private TextView mTimePeriodTitle, mTimePeriodHintView;
    private EditText mEditName;
    private TextView mInfo;

    private Toast mToast;

    /**
     * @param addHighScore      if AddHighScore view is shown
     * @param gameType          game type
     * @param score             player score
     * @param highScoreFrame    time frame of high score to show
     * @return  a new HighScoreDialog
     */
    public static HighScoreDialog newInstance(boolean addHighScore, int gameType, int score, int highScoreFrame) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_ADD_HIGH_SCORE, addHighScore);
        bundle.putInt(ARG_GAME_TYPE, gameType);
        bundle.putInt(ARG_SCORE, score);
        bundle.putInt(ARG_HIGH_SCORE_TIME_FRAME, highScoreFrame);
        HighScoreDialog frag = new HighScoreDialog();
        // Created with showsDialog false, so the view from onCreateView is placed like an ordinary
        // fragment view rather than inside a dialog window.
        frag.setShowsDialog(false);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        // If the arguments are missing, getArguments() returns null and the resulting
        // NullPointerException is caught here, after which the dialog is dismissed.
        try {
            mAddHighScore = getArguments().getBoolean(ARG_ADD_HIGH_SCORE);
            mGameType = getArguments().getInt(ARG_GAME_TYPE);
            mScore = getArguments().getInt(ARG_SCORE);
            mHighScoreTimeFrame = getArguments().getInt(ARG_HIGH_SCORE_TIME_FRAME);
            mNewHighScoreAdded = getArguments().getBoolean(ARG_NEW_HIGH_SCORE_ADDED);
        }catch (NullPointerException e){
            Log.e(TAG, "onCreateDialog: ", e);
            Toast.makeText(getActivity(), "Fail to create High Score Dialog", Toast.LENGTH_SHORT).show();
            dismiss();
        }

        // Inflated without a parent; the returned view becomes the fragment's content.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_high_score, null);

        mAddHighScoreView = mView.findViewById(R.id.add_high_score_view);
        mHighScoreView = mView.findViewById(R.id.high_score_container);
        mTimePeriodTitle = mView.findViewById(R.id.time_period_title);
        mEditName = mView.findViewById(R.id.name);
        mInfo  = mView.findViewById(R.id.info);
        mToggleTimePeriodButton = mView.findViewById(R.id.time_period_toggle_frame);
        mToggleTimePeriodImageView = mView.findViewById(R.id.time_period_toggle_imageview);
        mToggleTimePeriodTextView = mView.findViewById(R.id.time_period_toggle_textview);
        mTimePeriodHintView = mView.findViewById(R.id.time_period_hint);
        // In right-to-left locales the tooltip uses a background whose pointer sits at the top
        // right.
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL){
            mTimePeriodHintView.setBackground(getResources().getDrawable(R.drawable.tooltip_top_right));
        }
        mCloseButton = mView.findViewById(R.id.close_frame);
        mUploadButton = mView.findViewById(R.id.upload);

        // Get player name
        if(Appdata.getBuildType(getActivity()) == FCConstants.BUILD_TYPE.RECRUITMENT){
            mPlayerName = "";
        }else{
            mPlayerName = Appdata.getPlayerName(getActivity());
        }

        mToast = new Toast(getActivity());

        // Create high score fragment, or get reference if already exists.
        FragmentManager fm = getChildFragmentManager();
        // After re-creation the child fragment manager already holds the list fragment, so it is
        // reused rather than added a second time.
        mHighScoreFragment = (HighScoreFragment) fm.findFragmentById(R.id.high_score_container);

        if(mHighScoreFragment == null) {
            mHighScoreFragment = HighScoreFragment.newInstance(mGameType, mHighScoreTimeFrame);

            fm.beginTransaction()
                    .add(R.id.high_score_container, mHighScoreFragment)
                    .commit();
        }

        // Both need every view looked up above, and initiate sets the visible page before any
        // listener can change it.
        initiate();
        setListeners();

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog's content is set, so it is applied to the
        // dialog straight from super.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStop(){
        super.onStop();

        // Only when the dialog closes, not when the app goes to the background.
        if (!isRemoving()) {
            return;
        }

        //Execute callback
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose(mNewHighScoreAdded);
        }

        // Show link to AirForce dialog if a new high score above the threshold was added,
        // this is the Free version and the show dialog marker is true.
        int upLoadHighScoreThreshold;
        // For example, a score of 150 passes the FIGHTS_ON threshold of 100 but not the 200 used
        // for every other game type.
        if(mGameType == FCConstants.GAME.FIGHTS_ON){
            upLoadHighScoreThreshold = 100;
        }else {
            upLoadHighScoreThreshold = 200;
        }

        // All four must hold: an upload in this session, a score above the threshold, the stored
        // show flag, and a production build.
        if(mNewHighScoreAdded && (mScore > upLoadHighScoreThreshold)
                && Appdata.getShowLinkToAirForceDialog(getActivity())
                && Appdata.getBuildType(getActivity()) == FCConstants.BUILD_TYPE.PRODUCTION){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LinkToAirForceDialog
                    .newInstance()
                    .show(fm, null);
        }
    }

    private void initiate(){
        // Switches between the two pages; it is called again after an upload to move from the form
        // to the list.
        if(mAddHighScore){

            // Show add high score page.
            mAddHighScoreView.setVisibility(View.VISIBLE);
            mHighScoreView.setVisibility(View.GONE);
            mUploadButton.setVisibility(View.VISIBLE);
            mToggleTimePeriodButton.setVisibility(View.GONE);
            mTimePeriodTitle.setVisibility(View.GONE);

            // Set player name in the view
            if(mPlayerName != null) {
                mEditName.setText(mPlayerName);
            }

            // Set congratulations and show score in text view.
            mInfo.setText(getString(R.string.new_high_score, mScore));
        }else{
            // Don't allow add high score page.
            mAddHighScoreView.setVisibility(View.GONE);
            mHighScoreView.setVisibility(View.VISIBLE);
            mUploadButton.setVisibility(View.GONE);
            mToggleTimePeriodButton.setVisibility(View.VISIBLE);
            mTimePeriodTitle.setVisibility(View.VISIBLE);
            animateTimePeriodHintView();
        }

        // Runs in both branches so the title and toggle icon always match the current frame.
        updateHighScoreTimeFrame();
    }

    private void setListeners(){

        mToggleTimePeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next frame value and wraps to SCORE_ALL_TIME once it passes
                // SCORE_24_HOURS, so the cycle follows the numeric order of the constants.
                mHighScoreTimeFrame++;
                if(mHighScoreTimeFrame > FCConstants.HIGHSCORE.SCORE_24_HOURS){
                    mHighScoreTimeFrame = FCConstants.HIGHSCORE.SCORE_ALL_TIME;
                }

                if(mHighScoreFragment != null){
                    mHighScoreFragment.setTimeFrame(mHighScoreTimeFrame);
                }

                updateHighScoreTimeFrame();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditName.getText().toString();

                // An empty name stops the upload with a toast; no other check is made on the text.
                if(name.length() < 1){
                    Toast.makeText(getActivity(), R.string.name_to_short, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Saved before the HighScore is built, because that constructor reads the player
                // name from Appdata.
                Appdata.savePlayerName(getActivity(), name);

                // Create new High score with the current time and upload HighScore.
                HighScore highScore = new HighScore(getActivity(), mScore);
                // The database path joins the build type's data prefix with the game type name,
                // both indexed by their int values, and the entry is stored beneath it under its
                // id.
                HighScore.uploadHighScore(highScore,
                        FCConstants.BUILD_TYPE.DATA[Appdata.getBuildType(getActivity())]
                        + FCConstants.GAME.TYPE[mGameType]);

                Toast.makeText(getActivity(), R.string.high_score_uploaded, Toast.LENGTH_LONG).show();

                mNewHighScoreAdded = true;

                // Don't add high score next time user opens dialog, nor when the view is made anew.
                mAddHighScore = false;
                // Writing to the arguments keeps these values when the view is rebuilt, since
                // onCreateView reads them again.
                getArguments().putBoolean(ARG_ADD_HIGH_SCORE, false);
                getArguments().putBoolean(ARG_NEW_HIGH_SCORE_ADDED, true);

                // A negative frame falls back to all time before the list is refreshed.
                if(mHighScoreTimeFrame < 0){
                    mHighScoreTimeFrame = FCConstants.HIGHSCORE.SCORE_ALL_TIME;
                }

                if(mHighScoreFragment != null){
                    Log.i(TAG, "onClick: mHighScoreFragment != null");
                    mHighScoreFragment.setTimeFrame(mHighScoreTimeFrame);
                }

                // Re-runs the page setup, now with mAddHighScore false, so the list, title and
                // toggle become visible.
                initiate();

                if(mHighScoreFragment != null){
                    // Uses the id of the entry just built, which matches the child key it was
                    // written under.
                    mHighScoreFragment.scrollToHighScore(highScore.getId());
                }

                animateTimePeriodHintView();

            }
        });
    }

    /**
     * Create and show a new toast
     *
     * @param text Text to show in Toast
     */
    private void createToast (String text) {
        // Cancels any toast still on screen, so repeated calls replace it instead of queuing.
        if(mToast == null){
            mToast = new Toast(getActivity());
        }
        mToast.cancel();
        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Shows the time period title based on mHighScoreTimeFrame
     */
    private void updateHighScoreTimeFrame(){
        String title, s;
        // Any value not matched here, including SCORE_ALL_TIME, falls to the all-time title with
        // an empty count.
        if(mHighScoreTimeFrame == FCConstants.HIGHSCORE.SCORE_30_DAYS){
            title = "Last 30 days";
            s = "30";
        }else if(mHighScoreTimeFrame == FCConstants.HIGHSCORE.SCORE_7_DAYS){
            title = "Last 7 days";
            s = "7";
        }else if(mHighScoreTimeFrame == FCConstants.HIGHSCORE.SCORE_24_HOURS){
            title = "Last 24 hours";
            s = "24";
        }else{
            title = "All time";
            s = "";
        }
        mTimePeriodTitle.setText(title);
        mToggleTimePeriodTextView.setText(s);

        // All time shows the icon; a limited frame shows its number (30, 7 or 24) as text instead.
        if (mHighScoreTimeFrame == FCConstants.HIGHSCORE.SCORE_ALL_TIME) {
            mToggleTimePeriodImageView.setVisibility(View.VISIBLE);
            mToggleTimePeriodTextView.setVisibility(View.GONE);
        }else{
            mToggleTimePeriodImageView.setVisibility(View.GONE);
            mToggleTimePeriodTextView.setVisibility(View.VISIBLE);
        }
    }

    private void animateTimePeriodHintView(){
        // The hint fades in after a 2 s delay over 1 s, holds for 3 s, then fades out over 1 s and
        // hides, about 7 s in all.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset(2000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the fade-in actually starts, so the hint stays hidden
                // during the start offset.
                mTimePeriodHintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1000);
                fadeOut.setStartOffset(3000);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Set to GONE after the fade, so the hint no longer occupies layout space.
                        mTimePeriodHintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mTimePeriodHintView.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mTimePeriodHintView.startAnimation(fadeIn);
    }

    private void updateUI() {
    }

    /**
     * Implemented by the host to learn, on removal, whether this dialog uploaded a score.
     */
    public interface OnCloseListener {
        void onClose(boolean newHighScoreAdded);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }
}
