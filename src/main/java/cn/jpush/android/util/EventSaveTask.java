package cn.jpush.android.util;

import android.content.Context;

import org.json.JSONArray;

/**
 * Saves report events to JsonFileCache's file and uploads them, off the caller's thread.
 */
final class EventSaveTask implements Runnable {

    private final Context context;
    private final JSONArray events;
    private final EventSaveCallback callback;

    EventSaveTask(Context context, JSONArray events, EventSaveCallback callback) {
        this.context = context;
        // The array is kept as given, so changes made to it before run are uploaded too.
        this.events = events;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this task.
        JsonFileCache.uploadEvents(context, events, callback);
    }
}
