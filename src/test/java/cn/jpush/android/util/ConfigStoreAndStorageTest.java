/*
 * Exercises ConfigStore's typed get and put, its sequence counter and its server settings, and
 * StorageUtil's folders, against Robolectric's app. Before each test the cached prefs field is
 * reset by reflection, so values written in one test do not leak into the next.
 */
package cn.jpush.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jpush.android.service.PushService;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push settings (ConfigStore) and the push part's folders (StorageUtil), with the hidden keys and names. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreAndStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSettings() {
        ReflectionHelpers.setStaticField(ConfigStore.class, "prefs", null);
    }

    @Test
    public void storesValuesAndCountsSequenceNumbersUpToAShort() {
        ConfigStore.putInt(app, "count", 3);
        // 1L << 40 is beyond int range, which checks that longs are stored whole.
        ConfigStore.putLong(app, "time", 1L << 40);
        ConfigStore.putString(app, "name", "gxmz");
        assertEquals(3, ConfigStore.getInt(app, "count", 0));
        assertEquals(1L << 40, ConfigStore.getLong(app, "time", 0));
        assertEquals("gxmz", ConfigStore.getString(app, "name", null));
        assertEquals("none", ConfigStore.getString(app, "missing", "none"));

        // The sequence's key is hidden ("").
        ConfigStore.putInt(app, "", 100);
        // Each nextSequence adds one to the stored value and returns it: 100 gives 101, then 102.
        assertEquals(101, ConfigStore.nextSequence(app));
        assertEquals(102, ConfigStore.nextSequence(app));
        ConfigStore.putInt(app, "", 32766);
        // From 32766 the next value would be 32767, Short.MAX_VALUE; the counter gives 0 instead.
        assertEquals(0, ConfigStore.nextSequence(app));
    }

    @Test
    public void serverSettingsUnderOtherKeysChangeNothing() throws Exception {
        int heartbeat = PushService.heartbeatSeconds;
        // saveSettings acts on neither heartbeat nor ip, so nothing is stored under heartbeat and
        // the static heartbeat stays as it was.
        ConfigStore.saveSettings(app, new JSONObject().put("heartbeat", 60).put("ip", "10.0.0.1"));
        assertEquals(heartbeat, PushService.heartbeatSeconds);
        assertEquals(-1, ConfigStore.getInt(app, "heartbeat", -1));

        // A string under the hidden key makes the int settings clash; initialize swallows it.
        ConfigStore.putString(app, "", "true");
        ConfigStore.initialize(app);
        assertEquals(heartbeat, PushService.heartbeatSeconds);
    }

    @Test
    public void makesItsFoldersInternallyWithoutStorageAndKeepsTenDownloads() throws Exception {
        assertTrue(new File(StorageUtil.getInternalDir(app, "push")).isDirectory());
        // The hidden mounted state never matches, so the external folders are not used.
        assertEquals("", StorageUtil.getFirstExternalDir(app));
        assertEquals("", StorageUtil.getSecondExternalDir(app));

        // The download root is the app's files folder plus baseDir.
        File downloads = new File(app.getFilesDir() + StorageUtil.baseDir);
        for (int i = 0; i < 11; i++) {
            File old = new File(downloads, "m" + i);
            assertTrue(old.mkdirs());
            assertTrue(new File(old, "file").createNewFile());
            // Ages the folders so m0 is the oldest (1,000,000 ms) and m10 the newest (11,000,000
            // ms).
            old.setLastModified(1000000L * (i + 1));
        }
        // Asking for m11 must delete m0, the oldest, keep m1, and place the new folder directly
        // under the download root.
        File dir = new File(StorageUtil.getPackageSubDir(app, "m11"));
        assertTrue(dir.isDirectory());
        assertEquals(downloads.getCanonicalFile(), dir.getParentFile().getCanonicalFile());
        assertFalse(new File(downloads, "m0").exists());
        assertTrue(new File(downloads, "m1").exists());
    }
}
