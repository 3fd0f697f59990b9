package cn.jpush.android.service;

import cn.jpush.android.action.PushMessage;

/**
 * Where NetworkState reports a download of the download service: its finish, or a status for
 * the status notification.
 */
final class DownloadCallback {

    final DownloadService service;
    final boolean needDownload;
    final int notificationId;

    DownloadCallback(DownloadService service, boolean needDownload, int notificationId) {
        this.service = service;
        this.needDownload = needDownload;
        this.notificationId = notificationId;
    }

    void onFinished(PushMessage message) {
        // Removed from pending before the finish handler runs, so it sees the task gone.
        DownloadService.pendingTasks.remove(message);
        DownloadService.onDownloadFinished(service, message);
    }

    /**
     * Every status of this download goes under the same notificationId.
     */
    void onStatus(PushMessage message, int status) {
        DownloadService.showDownloadStatusNotification(service, notificationId, message, status);
    }
}
