package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Tells the user, on the main thread, why the download service can't download: message 0, no
 * external storage.
 */
final class NotificationHandler extends Handler {

    private final Context context;

    NotificationHandler(DownloadService service, Context context) {
        // Main looper, because the Toast must be shown on a looper thread.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 0) {
            Toast.makeText(context, "没有可用的存储卡，无法下载", Toast.LENGTH_LONG).show();
        }
    }
}
