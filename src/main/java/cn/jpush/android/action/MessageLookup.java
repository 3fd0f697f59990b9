package cn.jpush.android.action;

import android.content.Context;

public final class MessageLookup {

    /** The record DownloadRecords.add kept for a package, or null. */
    public static String lookup(Context context, String packageName) {
        // Reads the file DownloadRecords writes; both must keep using DownloadRecords.PREFS.
        return context.getSharedPreferences(DownloadRecords.PREFS, Context.MODE_PRIVATE).getString(packageName, null);
    }
}
