/*
 * Drives ShareActivity against the local test shop from ShopTestBase. loaded opens the post page
 * for dy_id 42 and waits for the share bar; tests then tap targets and dialog buttons and check
 * the started intents, saved files, media scans, clipboard and toasts. Most tests use that page,
 * with its nine saved pictures and description. One uses a sale page without a description and
 * with a failing picture. tapTarget picks targets by row and column.
 */
package com.lanlaren.gxmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ShopTestBase {

    /**
     * The post page's text, expected in share intents and on the clipboard.
     */
    private static final String DESCRIPTION = "春季新款连衣裙，今日上新";

    private ShareActivity loaded() throws InterruptedException {
        ShareActivity activity = open(ShareActivity.class, shop.url() + "post.html?dy_id=42");
        waitForShareBar(activity);
        return activity;
    }

    @Test
    public void savesNineOfTheGalleryPicturesThenShowsTheShareBar() throws Exception {
        ShareActivity activity = loaded();
        // The WebView must load exactly the URL the activity was opened with.
        assertEquals(shop.url() + "post.html?dy_id=42", shadowOf((WebView) activity.findViewById(R.id.activity_buy_share_webview)).getLastLoadedUrl());
        for (int i = 0; i < 9; i++) {
            // Names join the dy_id and the index with no separator: 42 and 0 give
            // shareImage_420.jpg. shareImage_429.jpg, a tenth picture, must not exist, so saves
            // stop at nine.
            assertEquals(60, BitmapFactory.decodeFile(savedPicture("shareImage_42" + i + ".jpg").getPath()).getWidth());
        }
        assertFalse(savedPicture("shareImage_429.jpg").exists());
    }

    @Test
    public void aTargetAppThatIsNotInstalledToastsAndOneThatIsGetsThePictures() throws Exception {
        ShareActivity activity = loaded();
        // Row 1, column 0 targets com.ss.android.ugc.aweme; until that package is installed, the
        // tap only toasts.
        tapTarget(activity, 1, 0);
        assertEquals("请安装对应的手机应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.ss.android.ugc.aweme");
        tapTarget(activity, 1, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.aweme", shared.getPackage());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        // The description travels in the Kdescription extra here, while the combined share below
        // uses EXTRA_TEXT.
        assertEquals(DESCRIPTION, shared.getStringExtra("Kdescription"));
        ArrayList<Uri> pictures = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(9, pictures.size());
    }

    @Test
    public void saveToAlbumScansEachPictureAndCopiesTheText() throws Exception {
        ShareActivity activity = loaded();
        // Row 0, column 2 saves to the album, sending one media-scan broadcast per saved picture
        // (nine) and copying the description.
        tapTarget(activity, 0, 2);
        long scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())).count();
        assertEquals(9, scans);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DESCRIPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("图片已保存到相册,文字已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timelineDialogSavesAndOpensWeChatOrSharesAllPictures() throws Exception {
        ShareActivity activity = loaded();
        // Row 0, column 0 opens a dialog. Its first button saves and launches
        // com.tencent.mm.ui.LauncherUI, and its second shares every picture to com.tencent.mm.
        tapTarget(activity, 0, 0);
        activity.findViewById(R.id.morder_confirm_btn1).performClick();
        // Idling runs the work posted by the click before the toast and started activity are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存到相册,文字已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tapTarget(activity, 0, 0);
        activity.findViewById(R.id.morder_confirm_btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", timeline.getComponent().getPackageName());
        assertEquals(DESCRIPTION, timeline.getStringExtra("Kdescription"));
        assertEquals(9, timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void combineDrawsOneGridPictureAndSharesIt() throws Exception {
        ShareActivity activity = loaded();
        activity.findViewById(R.id.img_look_up2).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DESCRIPTION, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Bitmap grid = BitmapFactory.decodeFile(savedPicture("shareImage_42_10.jpg").getPath());
        // The grid is saved as shareImage_42_10.jpg; 1800 px tall means three rows of 600 px cells
        // for nine pictures.
        assertEquals(1800, grid.getHeight());
        // each 60 px picture fills its 600 px cell
        assertEquals(Color.red(grid.getPixel(30, 30)), Color.red(grid.getPixel(570, 570)), 8);
    }

    @Test
    public void aPageWithoutDescriptionAndAPictureThatFailsStillSharesTheRest() throws Exception {
        // The sale page has no description, so the shared text falls back to 演示商店, and only the
        // pictures that downloaded, two here, are shared.
        ShareActivity activity = open(ShareActivity.class, shop.url() + "sale.html?dy_id=5");
        waitForShareBar(activity);
        install("com.ss.android.ugc.aweme");
        tapTarget(activity, 1, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("演示商店", shared.getStringExtra("Kdescription"));
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.img_look_up2).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // 1800 px wide fits three 600 px columns.
        assertEquals(1800, BitmapFactory.decodeFile(savedPicture("shareImage_5_4.jpg").getPath()).getWidth());
    }

    @Test
    public void telLinksDialAndBackFinishes() throws Exception {
        ShareActivity activity = loaded();
        WebView page = activity.findViewById(R.id.activity_buy_share_webview);
        // The page exposes an InJavaScriptLocalObj instance to scripts under the name android.
        assertEquals("InJavaScriptLocalObj", shadowOf(page).getJavascriptInterface("android").getClass().getSimpleName());
        // The client claims tel: links by returning true and starts ACTION_CALL with the same URI
        // instead of loading it in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4001234567"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
