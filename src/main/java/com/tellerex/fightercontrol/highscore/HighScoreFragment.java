/*
 * Shows a live leaderboard for one game type from a Firebase child listener. The listener's path
 * is built from the build type and the game type. Each incoming score is checked against the
 * current time window and appended to mHighScores; updateUI then re-sorts the list and sets a new
 * adapter. setTimeFrame narrows the window by pruning the list in place, or widens it by clearing
 * the list and subscribing again. Two buttons scroll to the top row or to the player's best row,
 * and each is shown only while its target row is off screen. scrollToHighScore records an id, and
 * updateUI scrolls to it the next time it runs.
 */
package com.tellerex.fightercontrol.highscore;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class HighScoreFragment extends Fragment {

    private final String TAG = "HighScoreFragment";
    private static final String GAME_TYPE = "game_type";
    private static final String TIME_FRAME = "time_frame";
    
    // Fields
    private View mView;

    private ArrayList<HighScore> mHighScores;
    private HighScoreAdapter mHighScoreAdapter;
    private RecyclerView mHighScoreRecyclerView;

    private int mGameType;
    /**
     * Larger values mean shorter windows, and setTimeFrame relies on that order when it chooses
     * between pruning and reloading.
     */
    private int mTimeFrame = 0; // 0 = all time, 1 = 30 days, 2 = 7 days, 3 = 1 day

    private DatabaseReference mFirebase;
    private ChildEventListener mFirebaseListener;
    private String mFirebasePath;
    /**
     * Maximum age of a shown score in milliseconds, where 0 means no limit; for example, 7 days is
     * 604,800,000 ms.
     */
    private long mTimeFilter;

    private Button mPersonalBestButton;
    private Button mTopBestButton;
    /**
     * Index of the current player's first entry in the sorted list, or -1 when the player has
     * none.
     */
    private int mPersonalBestPosition;

    private int mBuildType;

    private boolean mResetViewPosition = true;
    private boolean mAddedNewHighScore = false;
    private String mAddedNewHighScoreId;

    public Activity mActivity;

    public HighScoreFragment() {
        // Required empty public constructor
    }

    /**
     * Both values travel in the arguments bundle and are only read back in onCreateView.
     */
    public static HighScoreFragment newInstance(int gameType, int timeFrame) {
        HighScoreFragment fragment = new HighScoreFragment();
        Bundle args = new Bundle();
        args.putInt(GAME_TYPE, gameType);
        args.putInt(TIME_FRAME, timeFrame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_high_score, container, false);
        Log.d(TAG, "onCreateView");
        // mTimeFrame is reset to 0 and the requested frame is held in a local, so the setTimeFrame
        // call at the end sees a change and computes mTimeFilter; without arguments the NPE is
        // caught and both game type and frame stay 0.
        int timeFrame = 0;
        Bundle args = getArguments();
        mTimeFrame = 0;
        try {
            mGameType = args.getInt(GAME_TYPE);
            timeFrame = args.getInt(TIME_FRAME);
        } catch (NullPointerException npe) {
            Log.i(TAG, "onCreateView: " + npe.getMessage());
        }

        mBuildType = Appdata.getBuildType(getActivity());
        // Both values index constant arrays, so the build type and game type must be valid indices
        // or this line throws.
        mFirebasePath = FCConstants.BUILD_TYPE.DATA[mBuildType] + FCConstants.GAME.TYPE[mGameType];

        mHighScoreRecyclerView = mView.findViewById(R.id.high_score_recycler_view);
        mHighScoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTopBestButton = mView.findViewById(R.id.top_best);
        mTopBestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHighScoreRecyclerView.smoothScrollToPosition(0);
            }
        });
        mPersonalBestButton = mView.findViewById(R.id.my_score_indicator);
        mPersonalBestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPersonalBestPosition != -1) {
                    mHighScoreRecyclerView.smoothScrollToPosition(mPersonalBestPosition);
                }
            }
        });
        mHighScoreRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showHideButtons();
            }
        });

        // The list must exist before getHighScore, which returns early without it, and
        // setTimeFrame runs last because it may prune this list or replace it and subscribe again.
        mHighScores = new ArrayList<>();
        getHighScore();

        updateUI();

        setTimeFrame(timeFrame);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands the currently loaded scores and their database path to the old-score cleanup
        // whenever the fragment stops.
        HighScore.checkToDeleteOldHighScore(mHighScores, mFirebasePath);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so that later child events do not append to the list or touch
        // views that no longer exist.
        mFirebase.removeEventListener(mFirebaseListener);
    }

    /**
     * Runs after every added child and every time-frame change; it rebuilds the adapter around the
     * same list object rather than a copy.
     */
    private void updateUI() {
        if (mHighScores == null || mHighScoreRecyclerView == null) {
            return;
        }
        // Sorting by time first means time decides the order among equal scores, provided
        // sortScore keeps the order of equal elements.
        HighScore.sortTime(mHighScores);
        HighScore.sortScore(mHighScores);
        mHighScoreAdapter = new HighScoreAdapter(mHighScores);
        mHighScoreRecyclerView.setAdapter(mHighScoreAdapter);
        mView.findViewById(R.id.loading).setVisibility(View.GONE);

        // Show 'go to my best' button.
        mPersonalBestPosition = getPersonalBestPosition();
        showHideButtons();

        // The pending id is consumed on the first update after scrollToHighScore, even if that
        // score has not arrived yet, in which case no scroll happens later.
        if (mAddedNewHighScore) {
            try {
                int position = getHighScorePosition(mAddedNewHighScoreId);
                mHighScoreRecyclerView.smoothScrollToPosition(position);
            } catch (IllegalArgumentException iae) {
                Log.i(TAG, "updateUI: " + iae.getMessage());
            }
            mAddedNewHighScore = false;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Firebase replays every existing child through onChildAdded when a listener is attached, so a
     * fresh subscription rebuilds the whole list from scratch.
     */
    private void getHighScore() {
        if (mFirebasePath == null || mHighScores == null) {
            return;
        }
        // Only one listener at a time, it adds to the current list.
        if (mFirebase != null) {
            mFirebase.removeEventListener(mFirebaseListener);
        }
        mFirebase = FirebaseDatabase.getInstance().getReference(mFirebasePath);
        mFirebaseListener = mFirebase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                HighScore highScore = snapshot.getValue(HighScore.class);
                if (highScore != null) {
                    // A score exactly mTimeFilter old is excluded; with the 24-hour filter, a
                    // score 25 hours old gives a difference of 90,000,000, which is at least
                    // 86,400,000, so it is skipped.
                    if (mTimeFilter != 0 && System.currentTimeMillis() - highScore.getTime() >= mTimeFilter) {
                        return;
                    }
                    mHighScores.add(highScore);
                    // The list is re-sorted and a new adapter is set once per arriving child, not
                    // once per batch.
                    updateUI();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // The removed child is matched by id against the local list, so scores already
                // filtered out by the time window are silently ignored.
                HighScore highScore = snapshot.getValue(HighScore.class);
                if (highScore != null && highScore.getId() != null) {
                    int position = getHighScorePosition(highScore.getId());
                    if (position != -1) {
                        mHighScores.remove(position);
                        mHighScoreAdapter.notifyItemRemoved(position);
                        // Rows after the removed one shift up, and rebinding them refreshes the
                        // rank text, which is derived from position + 1.
                        mHighScoreAdapter.notifyItemRangeChanged(position, mHighScores.size());
                        mPersonalBestPosition = getPersonalBestPosition();
                    }
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public void setTimeFrame(int timeFrame) {
        // Repeating the current frame returns early, so the list is neither pruned nor reloaded.
        if (timeFrame == mTimeFrame) {
            Log.i(TAG, "setTimeFrame: timeFrame == mTimeFrame");
            return;
        }
        int oldTimeFrame = mTimeFrame;
        mTimeFrame = timeFrame;
        Log.i(TAG, "setTimeFrame, oldTimeFrame: " + oldTimeFrame + ", mTimeFrame: " + mTimeFrame);
        if (mTimeFrame == FCConstants.HIGHSCORE.SCORE_30_DAYS) { // month
            // The long literal keeps the product in long arithmetic; as int, 30 days
            // (2,592,000,000 ms) would overflow past 2,147,483,647.
            mTimeFilter = 30L * 24 * 60 * 60 * 1000;
        } else if (mTimeFrame == FCConstants.HIGHSCORE.SCORE_7_DAYS) { // week
            mTimeFilter = 7L * 24 * 60 * 60 * 1000;
        } else if (mTimeFrame == FCConstants.HIGHSCORE.SCORE_24_HOURS) { // day
            mTimeFilter = 24L * 60 * 60 * 1000;
        } else { // all
            mTimeFilter = 0;
        }
        // Moving to a higher frame value always shortens the window, so every needed score is
        // already loaded and only too-old ones are dropped; the loop runs backwards so removals do
        // not shift indices still to be visited.
        if (timeFrame > oldTimeFrame) {
            Log.i(TAG, "setTimeFrame: timeFrame > oldTimeFrame");
            for (int i = mHighScores.size() - 1; i >= 0; i--) {
                if (System.currentTimeMillis() - mHighScores.get(i).getTime() >= mTimeFilter) {
                    Log.i(TAG, "setTimeFrame, removes: " + mHighScores.get(i).toString());
                    mHighScores.remove(i);
                }
            }
        } else {
            // A wider window needs scores that were filtered out earlier, so the list is replaced
            // and the listener re-attached to replay every child under the new filter.
            mHighScores = new ArrayList<>();
            getHighScore();
        }
        updateUI();
    }

    /**
     * Linear scan that returns -1 when the id is absent; an entry with a null id would throw here.
     */
    private int getHighScorePosition(String highScoreId) {
        for (int i = 0; i < mHighScores.size(); i++) {
            if (mHighScores.get(i).getId().equals(highScoreId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Because the list is sorted, the first index matching the stored player id is taken as the
     * player's best. This reads mActivity, which onAttach sets.
     */
    private int getPersonalBestPosition() {
        String playerId = Appdata.getPlayerId(mActivity);
        if (playerId == null) {
            return -1;
        }
        for (int i = 0; i < mHighScores.size(); i++) {
            if (mHighScores.get(i).getPlayerId().equals(playerId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cast relies on the LinearLayoutManager set in onCreateView; with no visible rows both
     * bounds are NO_POSITION (-1), so position 0 counts as off screen.
     */
    private boolean isVisual(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mHighScoreRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        return position >= firstVisibleItemPosition && position <= lastVisibleItemPosition;
    }

    private void showHideButtons() {
        if (isVisual(0)) {
            mTopBestButton.setVisibility(View.GONE);
        } else {
            mTopBestButton.setVisibility(View.VISIBLE);
        }

        // The personal-best button appears only when the player has an entry and that row is
        // currently off screen.
        if (mPersonalBestPosition != -1 && !isVisual(mPersonalBestPosition)) {
            mPersonalBestButton.setVisibility(View.VISIBLE);
        } else {
            mPersonalBestButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only records the id; the actual scroll happens in updateUI once the list is next refreshed.
     */
    public void scrollToHighScore(String highScoreId) {
        if (highScoreId == null) {
            return;
        }
        mAddedNewHighScore = true;
        mAddedNewHighScoreId = highScoreId;
    }

    // Classes needed by the Recycler View.
    private class HighScoreAdapter extends RecyclerView.Adapter<HighScoreHolder> {
        /**
         * This is the fragment's own list object, so removals in onChildRemoved are visible here
         * before the notify calls.
         */
        private ArrayList<HighScore> mHighScoreList;

        public HighScoreAdapter(ArrayList<HighScore> highScoreList) {
            mHighScoreList = highScoreList;
        }

        @NonNull
        @Override
        public HighScoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new HighScoreHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull HighScoreHolder holder, int position) {
            HighScore highScore = mHighScoreList.get(position);
            holder.bind(highScore, position);
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            return mHighScoreList != null ? mHighScoreList.size() : 0;
        }
    }

    private class HighScoreHolder extends RecyclerView.ViewHolder {

        private View mListView;
        private TextView mName, mTime, mScore;
        private ImageView mMyScoreIndicator, mDelete;

        private int mPosition;
        /**
         * True only while the bound row belongs to the current player; it gates the delete icon
         * toggle.
         */
        private boolean mDeleteButton = false;

        public HighScoreHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.list_high_score, container, false));
            mListView = itemView.findViewById(R.id.list_view);
            mName = itemView.findViewById(R.id.name);
            mTime = itemView.findViewById(R.id.time);
            mScore = itemView.findViewById(R.id.high_score);
            mMyScoreIndicator = itemView.findViewById(R.id.my_score_indicator);
            mDelete = itemView.findViewById(R.id.delete_button);
        }

        public void bind(HighScore highScore, int position) {
            final HighScore thisHighScore;
            // A null entry is replaced by an empty HighScore so the text setters below still have
            // an object to read.
            if (highScore == null) {
                thisHighScore = new HighScore();
            } else {
                thisHighScore = highScore;
            }

            final String id = thisHighScore.getId();
            mListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row toggles the delete icon for the player's own rows; for other
                    // rows it only ever hides it.
                    if (mDeleteButton && mDelete.getVisibility() == View.GONE) {
                        mDelete.setVisibility(View.VISIBLE);
                    } else {
                        mDelete.setVisibility(View.GONE);
                    }
                    HighScore.checkToDeleteOldHighScore(mHighScores, mFirebasePath);
                }
            });
            // Ranks are 1-based and follow the adapter position, so they shift whenever the list
            // is re-sorted or a row is removed.
            mName.setText(getString(R.string.high_score_name, position + 1, thisHighScore.getName()));
            mTime.setText(thisHighScore.getTimeAgo());
            mScore.setText(Integer.toString(thisHighScore.getScore()));
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_high_score);
                    builder.setMessage(R.string.delete_high_score_question);
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            R.string.button_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the database entry is deleted here; the row leaves the
                                    // screen when the listener's onChildRemoved handles the
                                    // change.
                                    HighScore.deleteHighScore(mFirebasePath, id);
                                }
                            });
                    builder.setNegativeButton(
                            R.string.button_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            });

            // Make sure it's not visual at first.
            mDelete.setVisibility(View.GONE);

            // Holders are recycled, so every bind resets both the indicator and the delete flag
            // for the row now shown.
            if (thisHighScore.getPlayerId() != null && thisHighScore.getPlayerId().equals(Appdata.getPlayerId(getActivity()))) {
                mMyScoreIndicator.setVisibility(View.VISIBLE);
                mDeleteButton = true;
            } else {
                mMyScoreIndicator.setVisibility(View.GONE);
                mDeleteButton = false;
            }
        }
    }
}
