/*
 * Builds the Bundle that ServiceInterface.start(Context, Bundle) hands to the push service as
 * extras: an event type under "event" and the package name under "package".
 */
package cn.jpush.android.service;

import android.os.Bundle;

/**
 * The events for the push server that a package broadcast brings.
 */
public final class IntentDataParser {

    public static Bundle parseAdded(String packageName) {
        return event("package_added", packageName);
    }

    public static Bundle parseRemoved(String packageName) {
        return event("package_removed", packageName);
    }

    private static Bundle event(String type, String packageName) {
        Bundle event = new Bundle();
        event.putString("event", type);
        event.putString("package", packageName);
        return event;
    }
}
