/*
 * A service that can't be bound, whose static fields hold push settings. Setters in this class
 * write them and other classes read them, such as heartbeatSeconds for the heartbeat alarm. The
 * registration's string and time are read from ConfigStore, with defaults for when nothing is
 * stored.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.util.ConfigStore;

/**
 * Stand-in for the push service's connection to the push server, which can't be had: it opens no
 * network. It holds the settings the server sends (ConfigStore applies them) and the
 * registration's stored id string and time.
 */
public class PushService extends Service {

    /**
     * ConfigStore keys read by getStoredString and getStoredTime.
     */
    static final String STORED_STRING = "push_stored_string";
    static final String STORED_TIME = "push_stored_time";

    public static boolean debugMode;
    /** The lowest android.util.Log level that PushLogger writes. */
    public static int retryMode = Log.DEBUG;
    public static boolean vibrateOn;
    public static boolean soundEnabled;
    public static boolean soundOn = true;
    public static boolean lightOn = true;
    public static boolean notificationEnabled = true;
    /**
     * ServiceInterface.restartHeartbeat multiplies this by 1000L, so 290 gives a repeating alarm
     * every 290000 ms of elapsed realtime.
     */
    public static int heartbeatSeconds = 290;
    public static String serverHost;
    public static int serverPort;
    public static int hostIndex;
    public static String serviceMode;
    public static long sessionDuration;

    /**
     * These are package-private, so other packages change them only through the public setters
     * below.
     */
    static boolean reportEnabled = true;
    static boolean statisticsEnabled = true;
    static boolean locationEnabled;
    static boolean wakeLockEnabled = true;
    static int reconnectInterval;
    static String backupHosts;
    static String reportHost;
    static String statisticsHost;
    static int statisticsPort;
    static int reportInterval;

    public static void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public static void setStatisticsEnabled(boolean enabled) {
        statisticsEnabled = enabled;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setWakeLockEnabled(boolean enabled) {
        wakeLockEnabled = enabled;
    }

    public static void setReconnectInterval(int seconds) {
        reconnectInterval = seconds;
    }

    public static void updateServerHost(String host) {
        serverHost = host;
    }

    public static void updateServerPort(int port) {
        serverPort = port;
    }

    public static void setBackupHosts(String hosts) {
        backupHosts = hosts;
    }

    public static void setReportHost(String host) {
        reportHost = host;
    }

    public static void setStatisticsHost(String host) {
        statisticsHost = host;
    }

    public static void setStatisticsPort(int port) {
        statisticsPort = port;
    }

    public static void setReportInterval(int seconds) {
        reportInterval = seconds;
    }

    /** The service keeps itself awake with the heartbeat alarm. */
    public static boolean isAlarmEnabled() {
        // This follows the wake lock setting rather than a flag of its own, so
        // setWakeLockEnabled(false) also turns the heartbeat check off.
        return wakeLockEnabled;
    }

    public static String getStoredString(Context context) {
        return ConfigStore.getString(context, STORED_STRING, "");
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getStoredTime(Context context) {
        return ConfigStore.getLong(context, STORED_TIME, 0L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind, and reach the service only through
        // startService.
        return null;
    }
}
