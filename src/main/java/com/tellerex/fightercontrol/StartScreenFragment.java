/*
 * Builds the main menu. Two game buttons report the chosen game type to an
 * OnButtonClickedListener, the settings and about buttons open dialogs, and a tool tip line shows
 * a random entry from a string array. On each onStart the screen fades in over one second, a new
 * tip is picked, and a hint view fades in after five seconds and fades out four seconds later.
 * Tapping the tip fades it out, swaps the text and fades it back in. In debug builds two extra
 * links open the mission builder and radio test activities.
 */
package com.tellerex.fightercontrol;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellerex.fightercontrol.mission.MissionBuilderActivity;

import java.util.Random;

public class StartScreenFragment extends Fragment {

    private static final String TAG = "StartScreenFragment";

    private Button mFightsOn, mDefendGotland, mSettings, mAbout;

    private TextView mToolTips, mToolTipsHint;

    /**
     * Set by the hosting code; while it is null the game buttons only log.
     */
    private OnButtonClickedListener mOnButtonClickedListener;

    /**
     * Index of the tip shown last, so that the next pick can differ from it. It is reset to 0 on
     * each view creation, so the first pick also tries to avoid tip 0.
     */
    private int mLastToolTipNo;

    private View mStartScreenView;


    public StartScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_start_screen, container, false);

        // View that is faded in when the fragment starts
        mStartScreenView = root.findViewById(R.id.start_screen);

        mFightsOn = root.findViewById(R.id.fights_on);
        mFightsOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick: " + mOnButtonClickedListener);
                if (mOnButtonClickedListener != null)
                    mOnButtonClickedListener.buttonClicked(FCConstants.GAME.FIGHTS_ON);
            }
        });

        mDefendGotland = root.findViewById(R.id.defend_gotland);
        mDefendGotland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick: " + mOnButtonClickedListener);
                if (mOnButtonClickedListener != null)
                    mOnButtonClickedListener.buttonClicked(FCConstants.GAME.DEFEND_GOTLAND);
            }
        });

        mSettings = root.findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager =
                        getActivity().getSupportFragmentManager();

                SettingsDialog dialog = SettingsDialog.newInstance();
                dialog.show(fragmentManager, null);
            }
        });

        mAbout = root.findViewById(R.id.about);
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager =
                        getActivity().getSupportFragmentManager();

                AboutDialog dialog = AboutDialog.newInstance();
                dialog.show(fragmentManager, null);
            }
        });

        mToolTips = root.findViewById(R.id.tool_tips);
        mToolTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1000);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The text is replaced only after the fade-out ends, while the view is
                        // transparent, so the change is not seen before the fade-in.
                        setNewToolTipsText();

                        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setDuration(1000);
                        mToolTips.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                mToolTips.startAnimation(fadeOut);
            }
        });
        mLastToolTipNo = 0;

        mToolTipsHint = root.findViewById(R.id.tool_tips_hint);

        // Mission builder test
        TextView missionBuilderActivity = root.findViewById(R.id.mission_builder_activity);
        // The listener and the visibility are set only in debug builds; other builds leave the
        // view as the layout defines it.
        if (Appdata.getBuildType(getActivity()) == FCConstants.BUILD_TYPE.DEBUG) {
            missionBuilderActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),
                            MissionBuilderActivity.class);
                    startActivity(intent);
                }
            });
            missionBuilderActivity.setVisibility(View.VISIBLE);
        }

        // Radio test
        TextView radioTestActivity = root.findViewById(R.id.radio_test_activity);
        if (Appdata.getBuildType(getActivity()) == FCConstants.BUILD_TYPE.DEBUG) {
            radioTestActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),
                            RadioTestActivity.class);
                    startActivity(intent);
                }
            });
            radioTestActivity.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fade in the start screen
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        mStartScreenView.startAnimation(fadeIn);

        // Change the tool tips.
        setNewToolTipsText();

        animateToolTipsHintView();
    }

    /**
     * Runs once per onStart. The fade-in starts after a five-second offset and ends at about six
     * seconds; the fade-out follows four seconds later, so the hint is gone at about eleven
     * seconds.
     */
    private void animateToolTipsHintView() {

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset(5000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Display the view that is currently invisible
                mToolTipsHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1000);
                fadeOut.setStartOffset(4000);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Set this view to be invisible after it's animation is run.
                        mToolTipsHint.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mToolTipsHint.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mToolTipsHint.startAnimation(fadeIn);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Draws random indexes until one differs from mLastToolTipNo, giving up after ten draws. With
     * a single tip every draw is 0, so the loop stops at ten draws and repeats it. The array needs
     * at least one entry, because nextInt requires a positive bound.
     */
    private void setNewToolTipsText() {

        String[] toolTips = getResources().getStringArray(R.array.tool_tips);

        int i = 0;
        int index = 0;
        do {
            i++;
            Random rand = new Random();
            index = rand.nextInt(toolTips.length);
        } while (index == mLastToolTipNo && i < 10);

        mLastToolTipNo = index;
        mToolTips.setText(toolTips[index]);
    }

    /**
     * Implemented by the host to learn which game button was pressed.
     */
    public interface OnButtonClickedListener {
        void buttonClicked(int buttonId);
    }

    public OnButtonClickedListener getOnButtonClickedListener() {
        return mOnButtonClickedListener;
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onListener) {
        mOnButtonClickedListener = onListener;
    }
}
