/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob;

/**
 * One event of the chat service: a new message or a new command message, with the message as data.
 */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventNewCMDMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
