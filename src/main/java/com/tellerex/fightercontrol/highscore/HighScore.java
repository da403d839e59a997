/*
 * Models one high-score entry and holds the helpers that store, delete, order and prune entries in
 * a Firebase Realtime Database. Each entry is written under a caller-given path and then under its
 * own id, so the same path plus id later addresses it for deletion. Pruning ties the helpers
 * together: the list is ordered by time, then by score, and entries past the kept count that are
 * more than 30 days old are removed remotely.
 */
package com.tellerex.fightercontrol.highscore;

import android.content.Context;
import android.util.Log;

import com.tellerex.fightercontrol.Appdata;
import com.tellerex.fightercontrol.FCConstants;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class HighScore {
    private static final String TAG = "HighScore";

    /**
     * Unique key of the entry; used as the child name under the upload path and as the key for
     * deletion.
     */
    private String mId;
    private String mPlayerId;
    private String mName;
    private int mScore;
    /**
     * Creation time in epoch milliseconds from System.currentTimeMillis; read by getTimeAgo,
     * sortTime and the 30-day pruning test.
     */
    private long mTime;

    /**
     * Placeholder values; Firebase's object mapping also needs a public no-argument constructor to
     * rebuild entries it reads back.
     */
    public HighScore(){
        mId = "";
        mPlayerId = "";
        mName = "Empty";
        mScore = 0;
        mTime = 0;
    }

    /**
     * Builds a fresh entry for the current player: a random UUID id, the stored player id and
     * name, and the current time.
     */
    public HighScore(Context context, int score){
        mId = UUID.randomUUID().toString();
        mPlayerId = Appdata.getPlayerId(context);
        mName = Appdata.getPlayerName(context);
        mScore = score;
        mTime = System.currentTimeMillis();
    }

    public HighScore(String id, String playerId, String name, int score, long timeInMillis){
        mId = id;
        mPlayerId = playerId;
        mName = name;
        mScore = score;
        mTime = timeInMillis;
    }

    public String getTimeAgo (){
        // Elapsed milliseconds; each branch picks the largest unit the gap has reached and floors
        // the count. For example, a gap of 5,400,000 ms (90 minutes) passes the 24-hour test and
        // gives 5,400,000 / 3,600,000 = 1, so "1 hour ago". Anything under two minutes is "now".
        long diff = System.currentTimeMillis() - mTime;
        if(diff < 2*60*1000){
            return "now";
        }else if(diff < 60*60*1000){
            return diff / (60*1000) + " minutes ago";
        }else if(diff < 24*60*60*1000){
            int count = (int) (diff / (60*60*1000));
            if(count == 1){
                return count + " hour ago";
            }else{
                return count + " hours ago";
            }
        }else if(diff < 7*24*60*60*1000){
            int count = (int) (diff / (24*60*60*1000));
            if(count == 1){
                return count + " day ago";
            }else{
                return count + " days ago";
            }
        }else if(diff < 30*24*60*60*1000L){
            int count = (int) (diff / (7*24*60*60*1000L));
            if(count == 1){
                return count + " week ago";
            }else{
                return count + " weeks ago";
            }
        }else if(diff < 365*24*60*60*1000L){
            int count = (int) (diff / (30*24*60*60*1000L));
            if(count == 1){
                return count + " month ago";
            }else{
                return count + " months ago";
            }
        }else{
            int count = (int) (diff / (365*24*60*60*1000L));
            if(count == 1){
                return count + " year ago";
            }else{
                return count + " years ago";
            }
        }
    }

    @Override
    public String toString(){
        String s = "";
        s += "\nId: " + mId;
        s += "\nPlayerId: " + mPlayerId;
        s += "\nName: " + mName;
        s += "\nScore: " + mScore;
        s += "\nTime: " + mTime + " (" + getTimeAgo() + ")";
        return s;
    }

    /**
     * Upload HighScore to Google Firebase.
     *
     * @param highScore High Score to upload
     * @param path      Path to the HighScore location in Google Firebase
     */
    public static void uploadHighScore(HighScore highScore, String path) {
        // Does nothing when the path, the entry or its id is null; setValue replaces whatever is
        // already stored at path/id.
        if (path != null && highScore != null && highScore.getId() != null) {
            FirebaseDatabase.getInstance().getReference().child(path)
                    .child(highScore.getId()).setValue(highScore);
        }
    }

    /**
     * Delete HighScore from Google Firebase database
     *
     * @param path Firebase path to the High Score
     * @param id   Id of the High Score
     */
    public static void deleteHighScore(String path, String id) {
        if (path != null && id != null) {
            FirebaseDatabase.getInstance().getReference().child(path)
                    .child(id).removeValue();
        }
    }

    /**
     * Sorts HighScore from high to low.
     *
     * @param highScores ArrayList<HighScore> to sort
     */
    public static void sortScore(ArrayList<HighScore> highScores) {
        Collections.sort(highScores, new Comparator<HighScore>() {
            @Override
            public int compare(HighScore o1, HighScore o2) {
                // Comparing o2 against o1 reverses the natural order, so higher scores come first.
                Long score1 = (long) o1.getScore();
                return Long.valueOf(o2.getScore()).compareTo(score1);
            }
        });
    }

    /**
     * Sorts HighScore from oldest to newest
     *
     * @param highScores ArrayList<HighScore> to sort
     */
    public static void sortTime(ArrayList<HighScore> highScores) {
        Collections.sort(highScores, new Comparator<HighScore>() {
            @Override
            public int compare(HighScore o1, HighScore o2) {
                return Long.valueOf(o1.getTime()).compareTo(o2.getTime());
            }
        });
    }

    /**
     * Checks if any old HighScore can be removed from the Google Firebase if List is to long
     *
     * @param highScores        ArrayList<HighScore> to check
     * @param highScorePlatform Path to the HighScores location in Google Firebase
     */
    public static void checkToDeleteOldHighScore(ArrayList<HighScore> highScores, String highScorePlatform) {
        // Nothing is pruned unless the list holds more than MAX_SAVED_HIGH_SCORE entries.
        if (highScores != null && highScores.size() > FCConstants.HIGHSCORE.MAX_SAVED_HIGH_SCORE) {
            // Collections.sort is stable, so sorting by time first and then by score leaves equal
            // scores ordered oldest first.
            sortTime(highScores);
            sortScore(highScores);
            // Walks from the lowest-ranked entry up to index MAX_SAVED_HIGH_SCORE, so the top
            // MAX_SAVED_HIGH_SCORE entries are never touched. For example, with a limit of 10 and
            // 13 entries, indexes 12, 11 and 10 are checked.
            for (int i = highScores.size() - 1; i >= FCConstants.HIGHSCORE.MAX_SAVED_HIGH_SCORE; i--) {
                // Only entries older than 30 days are deleted; younger ones ranked past the limit
                // stay in the database, and the local list itself is not changed.
                if (highScores.get(i) != null &&
                        highScores.get(i).getTime() < System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L) {
                    Log.i(TAG, "checkToDeleteOldHighScore: " + (i + 1) + highScores.get(i).toString());
                    deleteHighScore(highScorePlatform, highScores.get(i).mId);
                }
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public int getScore() {
        return mScore;
    }

    public long getTime() {
        return mTime;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
