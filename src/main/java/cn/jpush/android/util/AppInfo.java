package cn.jpush.android.util;

/**
 * An installed app, as DeviceUtils.getInstalledAppsJson lists it.
 */
final class AppInfo {

    /**
     * Package-private fields, filled and read only inside cn.jpush.android.util.
     */
    String label;
    String packageName;
    String versionName;
    int versionCode;
}
