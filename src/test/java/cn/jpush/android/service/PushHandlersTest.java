/*
 * Drives PushReceiver and DownloadService under Robolectric as Android would. Broadcasts are sent
 * ordered to the receiver, and the main looper is idled so their work runs; started services,
 * shared preferences and toasts then show what happened. Each test begins with the stopped flag
 * cleared and the wake lock enabled, and the first test relies on that to see the push service
 * start. The last test runs a real download against a local MockWebServer through NetworkState and
 * the service's callback.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.action.PushMessage;
import cn.jpush.android.util.ConfigStore;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PushReceiver and DownloadService as Android delivers to them, with the hidden strings as they are. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startedPushPart() {
        // Writing 0 under STOPPED marks the push part as running; a test that needs it stopped
        // overwrites this with 1.
        ConfigStore.putInt(app, ServiceInterface.STOPPED, 0);
        PushService.setWakeLockEnabled(true);
    }

    private void broadcast(String action, String messageId) {
        // The message id goes in the extra keyed by "".
        Intent intent = new Intent(app, PushReceiver.class).setAction(action).putExtra("", messageId);
        app.sendOrderedBroadcast(intent, null);
        // Idling the main looper for a second lets the receiver, and anything it posts, run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theFirstActionLoadsSettingsCleansUpAndStartsThePushService() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.xml");
        assertTrue(kept.createNewFile());
        broadcast("", null);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PushService.setWakeLockEnabled(false);
        broadcast("", null);
        assertNull(shadowOf(app).getNextStartedService());
        // The hidden clean-up pattern is empty: it matches no file name.
        assertTrue(kept.exists());
    }

    @Test
    public void aStoppedPushPartReturnsAtOnce() {
        ConfigStore.putInt(app, ServiceInterface.STOPPED, 1);
        broadcast("", null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anyOtherActionShowsANotificationOncePerMessageInTheSilentPeriod() {
        // With an empty silence setting, m1 is not recorded in the shown-notifications
        // preferences.
        ConfigStore.putString(app, "", "");
        broadcast("cn.jpush.other", "m1");
        assertFalse(app.getSharedPreferences("push_shown_notifications", 0).contains("m1"));

        // A silence setting that the hidden separators can't split counts as silent.
        ConfigStore.putString(app, "", "x");
        broadcast("cn.jpush.other", "m1");
        assertTrue(app.getSharedPreferences("push_shown_notifications", 0).getBoolean("m1", false));
    }

    @Test
    public void theDownloadServiceChecksForAMessageThenForStorage() {
        Intent noMessage = new Intent(app, DownloadService.class);
        // Calling onHandleIntent directly runs it on the test thread; an intent without a message
        // must post no toast.
        Robolectric.buildIntentService(DownloadService.class, noMessage).create().get().onHandleIntent(noMessage);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        PushMessage message = new PushMessage();
        message.messageId = "m2";
        Intent withMessage = new Intent(app, DownloadService.class).putExtra("", message);
        // startCommand hands the intent to the IntentService's worker thread. The loop idles the
        // main looper for up to ten seconds until the toast posted from that thread arrives.
        Robolectric.buildIntentService(DownloadService.class, withMessage).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("没有可用的存储卡，无法下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadFinishesThroughTheServicesCallback() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("apk bytes"));
            DownloadService service = Robolectric.buildIntentService(DownloadService.class).create().get();
            PushMessage message = new PushMessage();
            message.messageId = "m3";
            message.attachment = server.url("/files/app.apk").toString();
            // The message is queued first so the test can check that a finished download takes it
            // off pendingTasks.
            DownloadService.pendingTasks.offer(message);

            // The asserts right after construction rely on the download having finished and set
            // message.filePath before the constructor returns.
            new NetworkState(service, message, null, new DownloadCallback(service, true, 7), 200);

            assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(new File(message.filePath).toPath())));
            assertTrue(message.isReady());
            assertFalse(DownloadService.pendingTasks.contains(message));
        }
    }
}
