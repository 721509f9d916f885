/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob;

/**
 * Error codes a connection listener receives.
 */
public class EMError {

    /** The same account logged in somewhere else. */
    public static final int CONNECTION_CONFLICT = -1014;

    /** The account was removed from the service. */
    public static final int USER_REMOVED = -1023;
}
