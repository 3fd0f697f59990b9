package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.action.PushMessage;
import cn.jpush.android.util.ConfigStore;
import cn.jpush.android.util.JsonFileCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls the push part makes on its push service: starting it, heartbeat, message hand-over,
 * status reports (kept in the report cache) and the server's retry and silence settings.
 */
public final class ServiceInterface {

    static final String STOPPED = "push_stopped";

    /**
     * Set from the server's settings; 0 and null until then.
     */
    static int retryCount;
    static int retryInterval;
    static String silenceStart;
    static String silenceEnd;

    public static boolean isStopped(Context context) {
        // Only a stored 1 means stopped; a missing value reads 0, running.
        return ConfigStore.getInt(context, STOPPED, 0) == 1;
    }

    /** Starts the push service after a delay in milliseconds. */
    public static void start(final Context context, int delayMillis) {
        // Posted to the main looper, so it works from any thread and waits delayMillis first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, PushService.class));
            }
        }, delayMillis);
    }

    /** Starts the push service with an event for the server, such as a package added or removed. */
    public static void start(Context context, Bundle event) {
        context.startService(new Intent(context, PushService.class).putExtras(event));
    }

    public static void refresh(Context context) {
        start(context, 0);
    }

    public static void onConnected(Context context) {
        restartHeartbeat(context);
    }

    public static void onDisconnected(Context context) {
        // Same component and request code 0 as restartHeartbeat, so it matches and cancels that
        // alarm.
        heartbeatAlarm(context).cancel(heartbeatIntent(context));
    }

    /** Wakes AlarmReceiver every PushService.heartbeatSeconds. */
    public static void restartHeartbeat(Context context) {
        // Long math so a large heartbeatSeconds can't overflow int; 290 gives 290000 ms. The first
        // beat comes one interval from now.
        long interval = PushService.heartbeatSeconds * 1000L;
        heartbeatAlarm(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, heartbeatIntent(context));
    }

    private static AlarmManager heartbeatAlarm(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent heartbeatIntent(Context context) {
        // One shared PendingIntent, so restarting replaces the alarm instead of adding a second.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Hands a message to the download service. */
    public static void sendMessage(Context context, PushMessage message) {
        // PushMessage is Serializable, so the whole message travels in the intent.
        context.startService(new Intent(context, DownloadService.class).putExtra(DownloadService.strings[1], message));
    }

    /** Keeps a message's status code in the report cache, which uploads it. */
    public static void reportStatus(String messageId, int status, Context context) {
        try {
            // Time in seconds since the epoch.
            JsonFileCache.save(context, new JSONObject().put("messageId", messageId).put("status", status)
                    .put("time", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            // the three fields always fit
        }
    }

    public static void reportAction(String messageId, int action, Context context) {
        // Actions share the status cache; an action code is stored just like a status code.
        reportStatus(messageId, action, context);
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }

    public static void setRetryInterval(int seconds) {
        retryInterval = seconds;
    }

    public static void setSilenceStart(String time) {
        silenceStart = time;
    }

    public static void setSilenceEnd(String time) {
        silenceEnd = time;
    }
}
