/*
 * Stand-in for Firebase Realtime Database: the in-process database never cancels a listener.
 */
package com.google.firebase.database;

public class DatabaseError {
}
