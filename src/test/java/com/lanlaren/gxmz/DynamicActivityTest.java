/*
 * Drives DynamicActivity against the local test shop from ShopTestBase. Each test opens a post
 * page with its own goods id, waits for the pictures to be saved and the share bar to show, and
 * then checks saved files, started share intents, toasts or the cookie the shop received. Before
 * each test the API base and image path point at the shop; after each, the app cookie is cleared.
 */
package com.lanlaren.gxmz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lanlaren.gxmz.network.ApiConfig;

import java.net.ServerSocket;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest extends ShopTestBase {

    @Before
    public void pointTheApiAtTheShop() {
        // Both the API base and the image path go to the shop, so API calls and picture downloads
        // reach the same local server.
        ApiConfig.BASE_URL = ApiConfig.IMAGE_PATH = shop.url();
    }

    @After
    public void forgetTheCookie() {
        Utils.appCookie = null;
    }

    @Test
    public void savesThePicturesOfTheApiResultThenShowsTheShareBar() throws Exception {
        DynamicActivity activity = open(DynamicActivity.class, shop.url() + "post.html?goods=7");
        waitForShareBar(activity);
        for (int i = 0; i < 3; i++) {
            // Names join shareImage_, the goods id and the index with no separator, so goods 7,
            // picture 0 is shareImage_70.jpg.
            assertEquals(60, BitmapFactory.decodeFile(savedPicture("shareImage_7" + i + ".jpg").getPath()).getHeight());
        }
    }

    @Test
    public void aPictureThatFailsToDownloadIsLeftOutOfTheShares() throws Exception {
        DynamicActivity activity = open(DynamicActivity.class, shop.url() + "post.html?goods=9");
        waitForShareBar(activity);
        install("com.ss.android.ugc.aweme");
        tapTarget(activity, 1, 0);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tapTarget(activity, 0, 0);
        // The dialog's second button also shares only the one saved picture.
        activity.findViewById(R.id.morder_confirm_btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.img_look_up2).performClick();
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // The combined picture puts an underscore before its index, unlike the single pictures.
        assertEquals(1200, BitmapFactory.decodeFile(savedPicture("shareImage_9_3.jpg").getPath()).getWidth());
    }

    @Test
    public void aRefusedResultToastsItsInfo() throws Exception {
        open(DynamicActivity.class, shop.url() + "post.html?goods=8");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("动态已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApiThatCantBeReachedToastsANetworkError() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket closes before the activity opens, so the API port refuses connections and
            // the call fails.
            ApiConfig.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        open(DynamicActivity.class, shop.url() + "post.html?goods=7");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppCookieGoesWithTheApiRequest() throws Exception {
        Utils.appCookie = new BasicClientCookie("sid", "abc123");
        DynamicActivity activity = open(DynamicActivity.class, shop.url() + "post.html?goods=7");
        waitForShareBar(activity);
        assertEquals("sid=abc123", shop.lastCookie);
    }
}
