package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The download service's handler on the main thread.
 */
final class ServiceHandler extends Handler {

    final DownloadService service;

    ServiceHandler(DownloadService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }
}
