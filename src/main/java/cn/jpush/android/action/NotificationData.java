package cn.jpush.android.action;

/**
 * A notification broadcast to the app: shown once per message id.
 */
public class NotificationData {

    public final String messageId;
    /**
     * needsShow starts as !shown; ActionUtils.save stores shown, not needsShow.
     */
    public boolean needsShow;
    public boolean shown;

    NotificationData(String messageId) {
        this.messageId = messageId;
    }
}
