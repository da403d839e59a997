/*
 * Runs a landscape, fullscreen screen for assembling a mission, where aircraft created through
 * NewAircraftDialog are shown in a RecyclerView list. onCreate binds the views, wires the three
 * buttons and then starts a background Ticker that asks the builder view to redraw every frame.
 * The Ticker keeps going until onDestroy clears the shared volatile mRunning flag. Each aircraft
 * returned by the dialog is appended to mAircraft, and the list is redisplayed by giving it a new
 * adapter over that same list. Static helpers animate a view's size open or shut at a given speed,
 * and format a millisecond time as minutes:seconds text.
 */
package com.tellerex.fightercontrol.mission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Callsign;

import java.util.ArrayList;

public class MissionBuilderActivity extends AppCompatActivity {
    private static final String TAG = "MissionBuilderActivity";

    private Ticker myTicker = new Ticker();
    /**
     * Written on the UI thread by startTicking and stopTicking and read by the ticker thread's
     * loop, so volatile makes a stop visible to that thread.
     */
    private volatile boolean mRunning = false;

    private MissionBuilderView mMissionBuilderView;

    private TextView mAddButton;
    private TextView mEditButton;
    private TextView mSaveButton;

    private boolean mFlashing;

    private Toast mToast;

    private RecyclerView mAircraftRecyclerView;
    private AircraftAdapter mAircraftAdapter;
    private ArrayList<MissionAircraft> mAircraft;

    private Mission mMission;

    /**
     * Must be set before any AircraftHolder is built, because each holder copies it when
     * constructed.
     */
    private int mDefaultTextColor;

    public static Intent newInstance(Context context) {
        return new Intent(context, MissionBuilderActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_builder);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The order matters: setListeners needs the buttons found in initVariables, and the ticker
        // must start last because its thread dereferences mMissionBuilderView.
        initVariables();
        setListeners();
        myTicker.startTicking();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, for example after
        // a dialog closes, so the bars stay hidden.
        if (hasFocus) {
            if (mMissionBuilderView != null) {
                final int FULLSCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                mMissionBuilderView.setSystemUiVisibility(FULLSCREEN);
            }
        }
    }

    private void initVariables() {
        mMissionBuilderView = findViewById(R.id.build_view);
        mDefaultTextColor = Color.rgb(80, 80, 80);
        mAircraftRecyclerView = findViewById(R.id.aircraft_recycler_view);
        mAircraftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAircraft = new ArrayList<>();
        mAddButton = findViewById(R.id.add_aircraft);
        mEditButton = findViewById(R.id.edit_aircraft);
        mSaveButton = findViewById(R.id.save);
        // A placeholder, so createToast always has a toast it can cancel on the first call.
        mToast = new Toast(this);
    }

    private void setListeners() {
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createToast("Add aircraft button pressed");
                FragmentManager fragmentManager = getSupportFragmentManager();
                final NewAircraftDialog dialog = NewAircraftDialog.newInstance();
                dialog.show(fragmentManager, null);

                // The callback parameter shadows the activity's list field, so the outer list is
                // reached through MissionBuilderActivity.this.
                dialog.setOnCloseDialogListener(new NewAircraftDialog.OnCloseDialogListener() {
                    @Override
                    public void onClose(MissionAircraft mAircraft) {
                        MissionBuilderActivity.this.mAircraft.add(mAircraft);
                        updateAircraftList();
                    }
                });
            }
        });
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createToast("Edit aircraft button pressed");
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createToast("Save button pressed");
            }
        });
    }

    /**
     * The previous toast is cancelled before a new one is shown, so rapid button presses replace
     * the message instead of queueing several.
     */
    private void createToast(String message) {
        if (mToast == null) {
            mToast = new Toast(this);
        }
        mToast.cancel();
        mToast = Toast.makeText(MissionBuilderActivity.this, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Builds a new adapter over the same list on every call and attaches it, so every row is bound
     * again.
     */
    private void updateAircraftList() {
        mAircraftAdapter = new AircraftAdapter(mAircraft);
        mAircraftRecyclerView.setAdapter(mAircraftAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myTicker.stopTicking();
    }

    /**
     * Grows v from 1 pixel to its measured size along one axis at speed dp per millisecond. The
     * view must already have a parent, because the parent's width is read for measuring.
     */
    public static void expandView(final View v, final boolean vertical, final double speed, final boolean useParentWidth) {
        // With a zero speed the duration division would be infinite, so the method returns before
        // changing the view at all.
        if (speed == 0) {
            Log.d(TAG, "expandView: Animation not moving because speed is 0");
            return;
        }

        // Height is measured UNSPECIFIED to find the natural wrapped size. With useParentWidth the
        // width is fixed to the parent's; otherwise both axes are left unspecified.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (useParentWidth) {
            v.measure(widthSpec, heightSpec);
        } else {
            v.measure(heightSpec, heightSpec);
        }

        final int targetHeight = v.getMeasuredHeight();
        final int targetWidth = v.getMeasuredWidth();
        // Only the animated axis starts at 1 pixel. The other axis is pinned to its measured size
        // for the whole animation.
        if (vertical) {
            v.getLayoutParams().height = 1;
            v.getLayoutParams().width = targetWidth;
        } else {
            v.getLayoutParams().height = targetHeight;
            v.getLayoutParams().width = 1;
        }
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(vertical) {
                    // The size is linear in time; for example, a target of 200 at time 0.5 gives
                    // 100. On the last frame it switches to WRAP_CONTENT so the view can still
                    // follow later content changes.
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

        // Density converts dp per ms into pixels per ms, so the duration in ms is the distance
        // divided by speed. For example, 300 px at speed 0.5 and density 2 gives 1.0 px/ms and 300
        // ms.
        double speedInDp;
        if (vertical) {
            speedInDp = speed * v.getContext().getResources().getDisplayMetrics().density;
            a.setDuration((int) (targetHeight / speedInDp));
        } else {
            speedInDp = speed * v.getContext().getResources().getDisplayMetrics().density;
            a.setDuration((int) (targetWidth / speedInDp));
        }

        v.startAnimation(a);
    }

    /**
     * Shrinks v from its last measured size to nothing along one axis, using the same speed units
     * as expandView, then hides it.
     */
    public static void collapseView(final View v, final boolean vertical, final double speed) {
        if (speed == 0) {
            Log.d(TAG, "expandView: Animation not moving because speed is 0");
            return;
        }
        // These are the last measured sizes, so v must already have been laid out; otherwise both
        // are 0 and the duration is 0.
        final int initialHeight = v.getMeasuredHeight();
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame sets GONE instead of a zero size, so the layout params keep the
                // last partial value and must be reset before the view is shown again.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    if (vertical) {
                        // The size shrinks linearly; for example, a height of 200 at time 0.25
                        // gives 200 - 50 = 150.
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

        double speedInDp;
        if (vertical) {
            speedInDp = speed * v.getContext().getResources().getDisplayMetrics().density;
            a.setDuration((int)(initialHeight / speedInDp));
        } else {
            speedInDp = speed * v.getContext().getResources().getDisplayMetrics().density;
            a.setDuration((int)(initialWidth / speedInDp));
        }

        v.startAnimation(a);
    }

    /**
     * time is in milliseconds. Whole minutes come first, and the remainder divided by 1000 gives
     * whole seconds, with any leftover milliseconds dropped. Each part is padded to two digits, so
     * 3 minutes 7 seconds gives "03:07". Minutes are not wrapped, so a large time can give three
     * or more digits.
     */
    public static String convertTimeToText(long time) {
        int mins = (int) (time / FCConstants.TIME.MINUTE);
        int secs = (int) ((time - (mins * FCConstants.TIME.MINUTE)) / 1000);

        String output = "";

        if (mins < 10) output = output + "0";
        output = output + mins + ":";

        if (secs < 10) output = output + "0";
        output = output + secs;

        return output;
    }

    /**
     * Runs on its own thread and calls postInvalidate, which queues the redraw on the UI thread.
     * stopTicking only clears the flag, so the thread ends after its current sleep. Calling
     * startTicking twice would start two threads sharing the same flag.
     */
    private class Ticker implements Runnable {

        public void startTicking() {
            mRunning = true;
            new Thread(this).start();
        }

        public void stopTicking() {
            mRunning = false;
        }

        @Override
        public void run() {
            while (mRunning) {
                try{
                    Thread.sleep(FCConstants.FRAME_TIME); //Redraw the builder view every 50 ms
                    mMissionBuilderView.postInvalidate();
                }
                catch(Exception e){
                    Log.e(TAG, "run: ", e);
                }
            }
        }
    }

    /**
     * Holds one list row's views and the aircraft bound to it. A holder is reused for different
     * aircraft as the list scrolls.
     */
    private class AircraftHolder extends RecyclerView.ViewHolder {
        private MissionAircraft mThisAircraft = null;
        private View mListView;
        private TextView mType;
        private TextView mCallsign;
        private TextView mStatus;

        private int mTextColor = mDefaultTextColor;

        private AircraftHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.list_mission_aircraft, parent, false));
            mListView = itemView.findViewById(R.id.list_view);
            mType = itemView.findViewById(R.id.type);
            mCallsign = itemView.findViewById(R.id.callsign);
            mStatus = itemView.findViewById(R.id.status);

            mListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * The callsign colour is reset on every bind because a recycled holder may carry an
         * earlier row's styling. Type and status are used directly as array indexes, so a value
         * outside FCConstants.TRACK.TYPE or STATUS_MESSAGE throws. A null aircraft leaves the
         * previous row's texts in place.
         */
        private void bind(MissionAircraft aircraft, int position) {
            mThisAircraft = aircraft;
            mCallsign.setTextColor(mDefaultTextColor);
            if (mThisAircraft != null) {
                mType.setText(FCConstants.TRACK.TYPE[mThisAircraft.getType()]);
                Callsign callsign = mThisAircraft.getCallsign();
                if (callsign != null) {
                    mCallsign.setText(callsign.getFull());
                } else {
                    mCallsign.setText("");
                }
                mStatus.setText(FCConstants.STATUS_MESSAGE[mThisAircraft.getStatus()]);
            }

            setHooked();
        }

        private void setHooked() {
        }
    }

    /**
     * Keeps a reference to the list it is given, so aircraft added to mAircraft are visible to it
     * once it is rebound.
     */
    private class AircraftAdapter extends RecyclerView.Adapter<AircraftHolder> {
        private ArrayList<MissionAircraft> mAircraftArrayList;

        private AircraftAdapter(ArrayList<MissionAircraft> aircraftList) {
            mAircraftArrayList = aircraftList;
        }

        @Override
        public AircraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates rows with the activity as context, so row views use the activity's theme.
            LayoutInflater layoutInflater = LayoutInflater.from(MissionBuilderActivity.this);
            return new AircraftHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(AircraftHolder holder, int position) {
            MissionAircraft aircraft = mAircraftArrayList.get(position);
            holder.bind(aircraft, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as an empty list, so the RecyclerView shows no rows instead of
            // failing.
            if (mAircraftArrayList != null) {
                return mAircraftArrayList.size();

            } else {
                return 0;
            }
        }
    }
}
