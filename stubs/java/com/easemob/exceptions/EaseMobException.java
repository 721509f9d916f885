/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    private static final long serialVersionUID = 1L;

    public EaseMobException(String message) {
        super(message);
    }
}
