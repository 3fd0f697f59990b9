/*
 * Shared helpers for the share screen tests. A ShopServer on a free port is started once before a
 * subclass's tests and stopped after them; open starts a screen through Robolectric with a
 * shareUrl extra, then waitFor and waitForShareBar pump the main looper until background loading
 * shows the share bar. tapTarget, install and savedPicture let a test pick a share target, fake an
 * installed app and find a downloaded picture.
 */
package com.lanlaren.gxmz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import shop.ShopServer;

/** Starts the share screens as the shop page does, against the shop stand-in server. */
public abstract class ShopTestBase {

    static ShopServer shop;

    @BeforeClass
    public static void startShop() throws Exception {
        // Port 0 lets the system choose a free port, read back by url(); the data path is
        // relative, so tests must run from the project root.
        shop = new ShopServer(0, Paths.get("stubs/shop/data"));
    }

    @AfterClass
    public static void stopShop() {
        shop.stop();
    }

    static <T extends Activity> T open(Class<T> screen, String shareUrl) {
        // Set before each launch so code that checks the storage state sees external storage as
        // usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The component is named in the app's package; a null url is still put, as an extra
        // holding null.
        Intent intent = new Intent().setClassName("com.lanlaren.gxmz", screen.getName()).putExtra("shareUrl", shareUrl);
        // setup runs create, start, post-create, resume and visible, so the views are laid out and
        // the activity may already be finishing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds; the condition is checked first, so one that
        // already holds returns without idling the looper.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks background work posted to the main thread, which would otherwise stay
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitForShareBar(Activity activity) throws InterruptedException {
        View bar = activity.findViewById(R.id.rl_titile_bar_right);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    /** Taps a share target: row 0 is WeChat's, row 1 the other apps'. */
    static void tapTarget(Activity activity, int row, int position) {
        // img_look_up3 opens the popup of share targets, which must then be showing.
        activity.findViewById(R.id.img_look_up3).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        ((ViewGroup) rows.getChildAt(row)).getChildAt(position).performClick();
        assertFalse(popup.isShowing());
        // Runs what the tap posted after the popup closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only a package name is registered, enough for lookups asking whether that app is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static File savedPicture(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "ImageDownloader"), name);
    }
}
