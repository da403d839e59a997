/*
 * Stand-in for Firebase Realtime Database: the value of one child, as a listener gets it.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // No conversion: a mismatched type gives null.
        return valueType.isInstance(mValue) ? valueType.cast(mValue) : null;
    }
}
