package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.ServiceInterface;

import java.util.HashMap;
import java.util.Objects;

public final class ActionDispatcher {

    /** Once the app a message brought is installed, its install notification goes. */
    public static void dispatch(Context context, String messageId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId(messageId, 0));
    }

    /** A message kept while the network was down goes to the download service. */
    public static void dispatchPending(Context context, PushMessage message) {
        // Cleared before the hand-over, so the kept message is sent from here once.
        PushReceiver.pendingMessage = null;
        ServiceInterface.sendMessage(context, message);
    }

    /** The message's notification id for a kind: 0 the task, 1 the download progress. */
    public static int getNotificationId(PushMessage message, int kind) {
        return notificationId(message.messageId, kind);
    }

    private static int notificationId(String messageId, int kind) {
        // Objects.hash(id, kind) is 31*(31+h)+kind, h the id's hashCode (0 for null), so kinds 0
        // and 1 of one message differ by 1.
        return Objects.hash(messageId, kind);
    }

    public static Notification buildNotification(Context context, int id, Intent intent, PushMessage message,
            boolean ongoing, boolean toReceiver) {
        // The id as request code keeps each notification's PendingIntent apart; UPDATE_CURRENT
        // puts the new intent's extras into an existing one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = toReceiver ? PendingIntent.getBroadcast(context, id, intent, flags)
                : PendingIntent.getActivity(context, id, intent, flags);
        return new Notification.Builder(context)
                .setSmallIcon(JPushConfig.defaultIconRes)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }

    /** The int fields of a class (such as an R class) that have the given names. */
    public static HashMap<String, Integer> loadIdMap(String className, String[] names) {
        HashMap<String, Integer> ids = new HashMap<String, Integer>();
        try {
            Class<?> cls = Class.forName(className);
            for (String name : names) {
                ids.put(name, cls.getField(name).getInt(null));
            }
        } catch (Exception e) {
            // A missing or non-static field empties the whole map: all names or none.
            ids.clear();
        }
        return ids;
    }
}
