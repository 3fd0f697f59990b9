package cn.jpush.android.action;

/**
 * A push message shown as a notification, whose file is an app to install or open.
 */
public class BaseNotification extends PushMessage {

    public boolean hasDisplayName;
    public String displayName;
    public String appPackageName;
    /**
     * Shaped for ActionUtils.tryHandleAction: an intent action and a Uri string.
     */
    public String actionKey;
    public String actionParam;
    public boolean notifyWhenDone;
    public boolean openWhenDone;
}
