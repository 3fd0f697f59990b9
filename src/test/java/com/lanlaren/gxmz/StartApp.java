/*
 * Manual entry run as a single test: it opens the screen named by the activity property with the
 * shareUrl property, pumps the main looper for up to 30 seconds until the share bar shows, then
 * prints what the screen did: the url its WebView last loaded, its parsed text field, the pictures
 * saved under ImageDownloader and the labels of three bar buttons. It asserts nothing and starts
 * no server, so shareUrl must point at one already running.
 */
package com.lanlaren.gxmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part for one screen, as the shop page would open it.
 * mvn -q test -Dtest=StartApp -Dactivity=ShareTwoActivity -DshareUrl=http://127.0.0.1:8000/article.html
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Defaults to ShareTwoActivity; a name that is no Activity in this package makes forName
        // or asSubclass throw.
        Class<?> screen = Class.forName("com.lanlaren.gxmz." + System.getProperty("activity", "ShareTwoActivity"));
        Activity activity = ShopTestBase.open(screen.asSubclass(Activity.class), System.getProperty("shareUrl"));
        if (activity.isFinishing()) {
            System.out.println("finished at once: shareUrl is no http or https page");
            return;
        }
        View bar = activity.findViewById(R.id.rl_titile_bar_right);
        // Unlike ShopTestBase.waitFor, running out of time is no failure here: the loop stops and
        // the report shows whether the bar appeared.
        for (long end = System.currentTimeMillis() + 30000; bar.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WebView page = activity.findViewById(R.id.activity_buy_share_webview);
        // Robolectric renders nothing, so the shadow's last loaded url is what shows whether the
        // page was requested.
        System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
        for (String name : new String[] {"kDescription", "shareMap"}) {
            try {
                // getDeclaredField looks only at the screen class itself, so a field inherited
                // from a superclass counts as missing.
                Field field = screen.getDeclaredField(name);
                field.setAccessible(true);
                System.out.println("text parsed: " + field.get(activity));
            } catch (NoSuchFieldException e) {
                // each screen keeps its parsed text in one of these
            }
        }
        String[] saved = new File(Environment.getExternalStorageDirectory(), "ImageDownloader").list();
        // list gives null when the folder does not exist; sorting makes the printed order stable.
        if (saved != null) {
            Arrays.sort(saved);
        }
        System.out.println("pictures saved in ImageDownloader/: " + (saved == null ? "none" : Arrays.toString(saved)));
        System.out.println("share bar shown: " + (bar.getVisibility() == View.VISIBLE));
        for (int id : new int[] {R.id.btnBack, R.id.img_look_up2, R.id.img_look_up3}) {
            // Each label is taken as the second child of the button's parent, so that layout shape
            // must stay or the TextView cast fails.
            View word = ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(1);
            System.out.println("button " + activity.getResources().getResourceEntryName(id) + " shows: "
                    + ((TextView) word).getText() + (word.isShown() ? "" : " (hidden)"));
        }
    }
}
