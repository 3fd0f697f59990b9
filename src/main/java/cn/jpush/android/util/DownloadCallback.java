package cn.jpush.android.util;

/**
 * The result of HttpSender.downloadFile: whether it worked, and the saved file's path.
 */
public interface DownloadCallback {

    /**
     * path counts only when ok is true; NetworkState ignores it otherwise.
     */
    void onResult(boolean ok, String path);
}
