package cn.jpush.android.action;

import android.content.Context;

/**
 * Which push message brought a downloaded package, kept by package name until it is installed.
 */
public final class DownloadRecords {

    static final String PREFS = "push_download_records";

    public static void add(Context context, PushMessage message, String packageName, String displayName) {
        // One record per package: a later download of it overwrites the message id. commit writes
        // at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(packageName, message.messageId).commit();
    }
}
