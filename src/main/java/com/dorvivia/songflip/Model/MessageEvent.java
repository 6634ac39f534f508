/*
 * Pairs a required event type with an optional Bundle payload. The bundle stays null when the
 * one-argument constructor is used.
 */
package com.dorvivia.songflip.Model;

import android.os.Bundle;

public class MessageEvent {

    public Bundle bundle;

    public final MessageEventType eventType;

    public MessageEvent(MessageEventType eventType) {
        this.eventType = eventType;
    }

    public MessageEvent(MessageEventType eventType, Bundle bundle) {
        this.eventType = eventType;
        this.bundle = bundle;
    }
}
