/*
 * Tests JsonFileCache's file reads and writes, event upload and trimming under Robolectric. The
 * context answers the empty service name with connectivity, so the network counts as connected.
 * Before each test the static cache and ConfigStore's cached preferences are cleared, so no test
 * sees another's events.
 */
package cn.jpush.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsonFileCacheTest {

    private final Context online = new HiddenServiceContext(RuntimeEnvironment.getApplication(), Context.CONNECTIVITY_SERVICE);

    @Before
    public void emptyCache() {
        JsonFileCache.cache = null;
        ReflectionHelpers.setStaticField(ConfigStore.class, "prefs", null);
    }

    private static JSONObject event(int i) throws Exception {
        // Each event carries 1000 characters of padding, so 300 of them make about 300 KB of JSON,
        // above the 200 KiB limits used below.
        return new JSONObject().put("n", i).put("pad", "p".repeat(1000));
    }

    @Test
    public void theHiddenCharsetKeepsFilesFromBeingWrittenOrRead() throws Exception {
        assertFalse(JsonFileCache.writeFile(online, "report.json", new JSONObject().put("a", 1)));
        assertNull(JsonFileCache.readFile(online, "report.json"));
        assertFalse(JsonFileCache.writeFile(online, "", new JSONObject()));
        assertNull(JsonFileCache.readFile(online, ""));
    }

    @Test
    public void anUploadSplitsNoChunksSinceNoEventCanBeMeasured() throws Exception {
        ConfigStore.putLong(online, "push_stored_time", 1700000000L);
        assertTrue(DeviceUtils.isNetworkConnected(online));
        try (MockWebServer server = new MockWebServer()) {
            JsonFileCache.setCachePath(server.url("/report").toString());
            JsonFileCache.uploadEvents(online, new JSONArray().put(event(1)).put(event(2)), null);
            assertEquals(0, server.getRequestCount());
            assertNull(JsonFileCache.cache);
        }
    }

    @Test
    public void trimmingClearsTheCacheOnlyPastItsLimit() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 300; i++) {
            items.put(event(i));
        }
        JsonFileCache.cache = new JSONObject().put("", items);
        // The cache's size is measured in the hidden charset, which fails: it counts as empty.
        JsonFileCache.trimCache(online, 200 * 1024 - 1);
        assertEquals(300, JsonFileCache.cache.getJSONArray("").length());

        JsonFileCache.trimCache(online, 200 * 1024);
        assertNull(JsonFileCache.cache);
    }
}
