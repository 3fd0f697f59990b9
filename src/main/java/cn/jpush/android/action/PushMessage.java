/*
 * A serializable push message that ServiceInterface.sendMessage passes to the download service as
 * an intent extra. Its public fields are filled by whoever builds it, and the query methods only
 * read them.
 */
package cn.jpush.android.action;

import cn.jpush.android.util.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A message from the push server, handed between the receiver and the download service.
 */
public class PushMessage implements Serializable {

    public String messageId;
    public String title;
    public String content;
    public String contentType;
    public String extras;
    public String payload;
    /** Url of the file the message brings. */
    public String attachment;
    public String appPackage;
    public String key;
    public String value;
    public String tag;
    public String filePath;
    public int downloadState;
    public boolean internal;
    public boolean ongoing;
    public boolean downloadable;
    public boolean sendDirectly;
    public boolean cancelled;
    public boolean needsReport;

    public boolean isInternal() {
        return internal;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Decided by runtime type, not by a field, so any BaseNotification or subclass of it counts.
     */
    public boolean isNotification() {
        return this instanceof BaseNotification;
    }

    public boolean hasAttachment() {
        return !StringUtils.isEmpty(attachment);
    }

    public String getFilePath() {
        return filePath;
    }

    /** The downloaded file is there. */
    public boolean isReady() {
        // An empty path is not ready, and neither is a path to a directory or to a file that has
        // since been deleted.
        return !StringUtils.isEmpty(filePath) && new File(filePath).isFile();
    }
}
