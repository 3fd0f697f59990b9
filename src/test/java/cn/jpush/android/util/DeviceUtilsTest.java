/*
 * Tests DeviceUtils against Robolectric's app: the stored device id, the do-not-disturb and
 * silent-period checks, network type and device JSON, installed-app listing, starting activities
 * by name, and the push setup check. Each test first resets ConfigStore's cached preferences, so
 * ids and windows start empty. The network test wraps the app in HiddenServiceContext, so a
 * system-service request with an empty name reaches the connectivity service.
 */
package cn.jpush.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSettings() {
        ReflectionHelpers.setStaticField(ConfigStore.class, "prefs", null);
    }

    @Test
    public void theDeviceIdIsMadeOnceThenReused() {
        String id = DeviceUtils.getStoredId(app);
        // Parsing the id as a UUID and formatting it back checks that it is a canonical lowercase
        // UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DeviceUtils.getStoredId(app));
        assertEquals(id, DeviceUtils.getOrCreateDeviceId(app));
        // state holds the ordinal of the last RegisterState; once the id is stored, reads report
        // FROM_CONFIG.
        assertEquals(RegisterState.FROM_CONFIG.ordinal(), DeviceUtils.state);
    }

    @Test
    public void windowsOutOfRangeOrUnreadableAreNoQuietTime() {
        assertFalse(DeviceUtils.isInDoNotDisturbWindow(app));
        assertFalse(DeviceUtils.isInSilentPeriod(app));
        // A window value of 24, out of range, and text that isn't JSON both count as no quiet
        // window.
        ConfigStore.putString(app, "", "{\"\": 24}");
        assertFalse(DeviceUtils.isInDoNotDisturbWindow(app));
        ConfigStore.putString(app, "", "not json");
        assertFalse(DeviceUtils.isInDoNotDisturbWindow(app));
    }

    @Test
    public void networkTypeAndDeviceJsonComeFromTheActiveNetwork() throws Exception {
        Context context = new HiddenServiceContext(app, Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 13 is TelephonyManager.NETWORK_TYPE_LTE. The type and subtype names are set by
        // reflection because the shadow's factory does not take them.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf(connectivity).setActiveNetworkInfo(lte);
        // The hidden separator is "".
        assertEquals("MOBILELTE", DeviceUtils.getNetworkType(context));
        // Every key of the device JSON is hidden (""): the last value put wins.
        assertEquals("mine", new JSONObject(DeviceUtils.buildDeviceJson(context, "mine")).getString(""));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", DeviceUtils.getNetworkType(context));
    }

    @Test
    public void listsInstalledAppsAndStartsActivitiesByName() {
        // Counts the packages installed already, so the assert does not depend on Robolectric's
        // defaults.
        int apps = DeviceUtils.getInstalledAppsJson(app).length();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertEquals(apps + 1, DeviceUtils.getInstalledAppsJson(app).length());

        // An empty package or class name is refused. With both names given, the activity starts
        // even though com.missing is not installed.
        assertFalse(DeviceUtils.startActivityByName(app, "", "com.other.Main"));
        assertFalse(DeviceUtils.startActivityByName(app, "com.missing", ""));
        assertTrue(DeviceUtils.startActivityByName(app, "com.missing", "com.missing.Main"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.missing.Main", started.getComponent().getClassName());
    }

    @Test
    public void thePushSetupCheckStopsAtTheHiddenServiceAction() {
        assertFalse(DeviceUtils.checkPushSetup(app));
    }
}
