/*
 * Robolectric tests that open ShareTwoActivity on pages of the shop server, wait for its share
 * bar, tap the bar's right button and check the send intent inside the chooser that starts. Per
 * these tests, the shared text is the article text, a newline and the page url, or the url alone
 * when the page has no article text. A file url or a null url leaves the screen finishing right
 * after setup.
 */
package com.lanlaren.gxmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTwoActivityTest extends ShopTestBase {

    /** Opens the page, waits for the share button, taps it: the share intent the chooser offers. */
    private static Intent sharedFrom(String page) throws InterruptedException {
        ShareTwoActivity activity = open(ShareTwoActivity.class, page);
        waitForShareBar(activity);
        activity.findViewById(R.id.rl_titile_bar_right).performClick();
        // Takes the next launch Robolectric recorded; if the click started nothing this is null
        // and getAction throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTheArticlesTitleTextAndPicture() throws Exception {
        String page = shop.url() + "article.html";
        Intent shared = sharedFrom(page);
        assertEquals("新店开业，全场八折", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // For article.html the text is the article sentence, a newline, then the page url itself.
        assertEquals("活动截止到月底。\n" + page, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shop.url() + "img/2.png", shared.getStringExtra("imageUrl"));
    }

    @Test
    public void emptyParagraphsAndSpansAreSkipped() throws Exception {
        String page = shop.url() + "notice.html";
        assertEquals("周末照常营业。\n" + page, sharedFrom(page).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPageWithoutArticleTextSharesItsTitleOnly() throws Exception {
        String page = shop.url() + "post.html?dy_id=1";
        Intent shared = sharedFrom(page);
        assertEquals("动态", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // No article text, so EXTRA_TEXT is just the url, with no leading newline.
        assertEquals(page, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aUrlThatIsNoWebPageFinishesAtOnce() {
        assertTrue(open(ShareTwoActivity.class, "file:///sdcard/article.html").isFinishing());
        // A null shareUrl finishes the screen too.
        assertTrue(open(ShareTwoActivity.class, null).isFinishing());
    }
}
