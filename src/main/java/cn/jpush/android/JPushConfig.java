package cn.jpush.android;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

/**
 * The push part's global settings.
 */
public final class JPushConfig {

    public static Context appContext;
    /**
     * Small icon of every notification ActionDispatcher.buildNotification makes.
     */
    public static int defaultIconRes = android.R.drawable.stat_sys_download_done;
    public static String deviceTag;
    public static String metaValue;
    public static boolean skipActivityCheck;

    /** Keeps the application context; false while the push part is stopped. */
    public static boolean isEnabled(Context context) {
        // Set before the stopped check, so appContext is updated even when this returns false.
        appContext = context;
        return !ServiceInterface.isStopped(context);
    }
}
