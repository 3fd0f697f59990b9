package com.lanlaren.gxmz;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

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
            assertEquals(60, BitmapFactory.decodeFile(savedPicture("shareImage_7" + i + ".jpg").getPath()).getHeight());
        }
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
