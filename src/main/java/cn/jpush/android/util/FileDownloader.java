/*
 * Downloads the resource at a URL into a directory and reports the outcome to a DownloadCallback,
 * as a Runnable meant for a worker thread. run sends one HTTP GET and accepts only status 200. It
 * takes the file name from the text after the URL's last slash and refuses names that do not
 * resolve directly inside saveDir. An existing file whose size matches the response's content
 * length is reused without reading the body; otherwise the file is recreated and the body is
 * copied into it in 1 KB chunks. Streams are closed in finally whether the copy succeeds or
 * throws.
 */
package cn.jpush.android.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class FileDownloader implements Runnable {
    final String url;
    final String saveDir;
    final DownloadCallback callback;

    FileDownloader(final String url, final String saveDir, DownloadCallback callback) {
        this.url = url;
        this.saveDir = saveDir;
        this.callback = callback;
    }

    @Override
    public final void run() {

        DefaultHttpClient httpClient = HttpSender.newHttpClient();
        HttpGet httpGet = new HttpGet(url);

        InputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Any other code, including 206 or 304, counts as failure, and the callback gets false
            // with an empty path.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                callback.onResult(false, "");
                return;
            }

            // Apache HttpEntity gives a negative length when the server sends none, which no file
            // length can equal, so the reuse check below never fires in that case.
            final long contentLength = response.getEntity().getContentLength();

            final int lastSlash = url.lastIndexOf("/");
            String fileName = url.substring(lastSlash + 1);
            File file = new File(saveDir, fileName);
            if (!isDirectChild(file)) {
                callback.onResult(false, "");
                return;
            }
            if (file.exists()) {
                // Reuse an existing file of the expected size
                if (file.length() == contentLength && contentLength != 0) {
                    callback.onResult(true, file.getAbsolutePath());
                    return;
                }
                // A file of any other size is removed so the download starts from an empty file.
                file.delete();
            } else {
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            file.createNewFile();

            in = response.getEntity().getContent();
            bis = new BufferedInputStream(in);
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream; each pass writes len bytes, which may be
            // fewer than 1024.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.flush();
            callback.onResult(true, file.getAbsolutePath());
        } catch (Exception e) {
            PushLogger.noop7();
            callback.onResult(false, "");
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the
            // others; the file stream is closed first so the written file is released.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Compares the canonical parent of the target with the canonical form of its plain parent, so
     * a name such as .. or a path through a symbolic link that lands outside that directory
     * returns false.
     */
    private static boolean isDirectChild(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        File canonicalParent = file.getCanonicalFile().getParentFile();
        return parent != null && canonicalParent != null
                && canonicalParent.equals(parent.getCanonicalFile());
    }
}
