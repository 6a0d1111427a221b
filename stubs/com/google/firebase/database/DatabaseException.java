// Stand-in for com.google.firebase.database.DatabaseException of the Firebase Realtime Database.
package com.google.firebase.database;

/** Thrown for a value the database can't store or a malformed url. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
