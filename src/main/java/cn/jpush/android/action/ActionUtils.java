package cn.jpush.android.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.jpush.android.util.StringUtils;

public final class ActionUtils {

    private static final String SHOWN_PREFS = "push_shown_notifications";

    /**
     * Starts the activity for a notification's action (its param as the data), if the action
     * names one; true when it started.
     */
    public static boolean tryHandleAction(String actionKey, String actionParam, Context context) {
        // The key becomes the intent action; null or blank means there is nothing to start.
        if (StringUtils.isEmpty(actionKey)) {
            return false;
        }
        Intent intent = new Intent(actionKey);
        if (!StringUtils.isEmpty(actionParam)) {
            intent.setData(Uri.parse(actionParam));
        }
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The notification of a message id; it needs showing unless it was shown before. */
    public static NotificationData parse(Context context, String messageId, String second, String third) {
        NotificationData data = new NotificationData(messageId);
        // An id never saved reads false, so a new message needs showing.
        data.shown = shownPrefs(context).getBoolean(messageId, false);
        data.needsShow = !data.shown;
        return data;
    }

    public static void save(Context context, NotificationData data) {
        // commit writes at once, so a parse right after sees the flag.
        shownPrefs(context).edit().putBoolean(data.messageId, data.shown).commit();
    }

    private static SharedPreferences shownPrefs(Context context) {
        return context.getSharedPreferences(SHOWN_PREFS, Context.MODE_PRIVATE);
    }
}
