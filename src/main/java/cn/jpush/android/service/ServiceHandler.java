package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The download service's handler on the main thread.
 */
final class ServiceHandler extends Handler {

    ServiceHandler(DownloadService service) {
        // Main looper, so posted work runs on the UI thread whoever creates the handler.
        super(Looper.getMainLooper());
    }
}
