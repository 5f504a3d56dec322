/*
 * Immutable holder for one message string, fixed at construction and returned exactly as given.
 */
package com.torvovo.gps.model;

public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
