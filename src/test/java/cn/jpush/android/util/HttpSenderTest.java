/*
 * Tests HttpSender's string, byte, download and JSON-post calls against a MockWebServer on this
 * machine, which is closed after each test. Queued responses are taken one per request, so each
 * test's enqueue order matches the order of its calls. getRequestCount shows how many requests
 * were actually sent.
 */
package cn.jpush.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpSender and FileDownloader against a lenient server on this machine (it takes the hidden "" header). */
@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void getStringAnswersAMarkerOrNull() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(400));
        server.enqueue(new MockResponse().setResponseCode(403));
        String url = server.url("/text").toString();
        // The hidden charset name can't decode a body, and the markers are hidden: each is "".
        assertEquals("", HttpSender.getString(url, 1, 200));
        assertEquals("", HttpSender.getString(url, 1, 200));
        assertTrue(HttpSender.isInvalid(""));
        // The third queued response, 403, makes getString answer null rather than a marker.
        assertNull(HttpSender.getString(url, 1, 200));
    }

    @Test
    public void getStringTriesFiveTimesWhenNothingAnswers() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a local port that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        long start = System.currentTimeMillis();
        assertEquals("", HttpSender.getString("http://127.0.0.1:" + port + "/", 1, 200));
        // Five tries 200 ms apart make four waits, so at least 800 ms pass.
        assertTrue(System.currentTimeMillis() - start >= 4 * 200);
    }

    @Test
    public void getBytesTakesAWholeBodyThatComesWithoutContentLength() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Four responses are queued, but the single request count proves the whole chunked
            // body was taken on the first try.
            server.enqueue(new MockResponse().setChunkedBody("bytes", 2));
        }
        assertArrayEquals("bytes".getBytes(), HttpSender.getBytesWithRetry(server.url("/b").toString(), 1, 0, 0));
        assertEquals(1, server.getRequestCount());
    }

    private static String[] download(String url, File dir) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[2];
        // downloadFile reports through a callback that may run on another thread. The latch and
        // array carry its result back, and await caps the wait at ten seconds.
        HttpSender.downloadFile(url, dir.getPath(), (ok, path) -> {
            result[0] = String.valueOf(ok);
            result[1] = path;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void downloadsIntoTheFolderReusesACompleteFileAndRefusesNamesLeavingIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("again"));
        server.enqueue(new MockResponse().setBody("other"));

        String[] saved = download(server.url("/files/app.apk").toString(), dir);
        assertEquals("true", saved[0]);
        assertEquals(new File(dir, "app.apk").getAbsolutePath(), saved[1]);
        assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(saved[1]).toPath()));

        // The file still holds "first" afterwards, so the existing complete file was kept and not
        // overwritten with "again".
        assertEquals("true", download(server.url("/files/app.apk").toString(), dir)[0]);
        assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(saved[1]).toPath()));

        // A file name of ".." would point at the folder's parent, and the download reports false.
        assertEquals("false", download("http://127.0.0.1:" + server.getPort() + "/files/..", dir)[0]);
        assertEquals(3, server.getRequestCount());
        assertEquals("false", download("", dir)[0]);
    }

    @Test
    public void postJsonFindsNoUrlBehindTheHiddenHost() throws Exception {
        JsonFileCache.setCachePath(server.url("/report").toString());
        assertEquals(-1, HttpSender.postJson(RuntimeEnvironment.getApplication(), new JSONObject().put("a", 1), true));
        assertEquals(0, server.getRequestCount());
    }
}
