/*
 * Stand-in for Firebase Realtime Database: a node of the in-process tree. A value written with
 * setValue or removed with removeValue is reported to the listeners on the node's parent until
 * they are removed, and a new listener first gets every child that is already there. Callbacks
 * run on the main thread after the calling code has returned, as Firebase's do.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private static final String TAG = "DatabaseReference";

    private final DatabaseReference mParent;
    private final Map<String, DatabaseReference> mChildren = new LinkedHashMap<>();
    private final ArrayList<ChildEventListener> mListeners = new ArrayList<>();
    private Object mValue;

    DatabaseReference(DatabaseReference parent) {
        mParent = parent;
    }

    public DatabaseReference child(String key) {
        DatabaseReference child = mChildren.get(key);
        if (child == null) {
            child = new DatabaseReference(this);
            mChildren.put(key, child);
        }
        return child;
    }

    /**
     * A null value here is stored and reported as an added or changed child, while Firebase treats
     * setValue(null) as removing the value.
     */
    public void setValue(Object value) {
        final boolean added = mValue == null;
        Log.i(TAG, "setValue: " + value);
        mValue = value;
        final DataSnapshot snapshot = new DataSnapshot(value);
        for (final ChildEventListener listener : new ArrayList<>(mParent.mListeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mParent.mListeners.contains(listener)) {
                        return;
                    }
                    if (added) {
                        // previousChildName is always null in this stub; Firebase passes the key
                        // of the preceding sibling, and null only for the first child.
                        listener.onChildAdded(snapshot, null);
                    } else {
                        listener.onChildChanged(snapshot, null);
                    }
                }
            });
        }
    }

    public void removeValue() {
        if (mValue == null) {
            return;
        }
        final DataSnapshot snapshot = new DataSnapshot(mValue);
        Log.i(TAG, "removeValue: " + mValue);
        mValue = null;
        for (final ChildEventListener listener : new ArrayList<>(mParent.mListeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mParent.mListeners.contains(listener)) {
                        return;
                    }
                    listener.onChildRemoved(snapshot);
                }
            });
        }
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                mListeners.add(listener);
                for (DatabaseReference child : new ArrayList<>(mChildren.values())) {
                    if (child.mValue != null) {
                        listener.onChildAdded(new DataSnapshot(child.mValue), null);
                    }
                }
            }
        });
        return listener;
    }

    public void removeEventListener(final ChildEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                mListeners.remove(listener);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
