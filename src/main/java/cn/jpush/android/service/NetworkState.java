/*
 * Does all its work in the constructor and blocks the calling thread. It finishes at once, waits
 * for the network, or tries the download up to three times. Each path ends in exactly one callback
 * call. pendingTasks loses the message on every path except the waiting one.
 */
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.action.PushMessage;
import cn.jpush.android.util.HttpSender;
import cn.jpush.android.util.StorageUtil;
import cn.jpush.android.util.StringUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Downloads a message's attachment for the download service, on the service's worker thread,
 * and reports through its DownloadCallback. Statuses: 1 waiting for the network, 2 failed (can
 * be retried), 3 no file to download.
 */
final class NetworkState {

    static final int WAITING = 1;
    static final int FAILED = 2;
    static final int NO_FILE = 3;
    private static final int TRIES = 3;

    /** Whether the device is online, as the connectivity broadcasts tell. */
    static boolean connected = true;

    NetworkState(DownloadService service, PushMessage message, Bundle extras, DownloadCallback callback, int retryDelayMillis) {
        if (!callback.needDownload) {
            callback.onFinished(message);
            return;
        }
        // When offline, the message stays in pendingTasks with sendDirectly set, and nothing is
        // downloaded.
        if (!connected) {
            message.sendDirectly = true;
            callback.onStatus(message, WAITING);
            return;
        }
        if (StringUtils.isEmpty(message.attachment)) {
            DownloadService.pendingTasks.remove(message);
            callback.onStatus(message, NO_FILE);
            return;
        }
        String dir = StorageUtil.getPackageSubDir(service, message.messageId);
        // With retryDelayMillis 2000, a file that never arrives costs three downloads and three
        // 2-second sleeps, because the sleep also follows the last try. An interrupt ends the loop
        // early as a failure.
        for (int i = 0; i < TRIES; i++) {
            String path = download(message.attachment, dir);
            if (path != null) {
                message.filePath = path;
                callback.onFinished(message);
                return;
            }
            try {
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                break;
            }
        }
        DownloadService.pendingTasks.remove(message);
        callback.onStatus(message, FAILED);
    }

    static boolean canRetry(int status) {
        return status == FAILED;
    }

    /** The saved file's path, or null. */
    private static String download(String url, String dir) {
        // HttpSender answers through a callback. The latch turns this into a blocking call that
        // returns only after onResult runs. An interrupt while waiting counts as a failure.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        HttpSender.downloadFile(url, dir, new cn.jpush.android.util.DownloadCallback() {
            @Override
            public void onResult(boolean ok, String path) {
                result[0] = ok ? path : null;
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return null;
        }
        return result[0];
    }
}
