package com.dorvivia.songflip;

import java.lang.reflect.Field;

import app.core.AppState;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * Application: this starts the app's state again on the current one, as the app's start does.
 */
public final class TestApp {
    public static AppState restartState() throws Exception {
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppState.getInstance();
    }
}
