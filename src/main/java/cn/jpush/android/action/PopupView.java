/*
 * Builds a popup screen in code, with no XML layout. It has a bordered root column, a coloured
 * header holding an icon and a title, a weighted scroll area and a bottom bar with two buttons.
 * The scroll area holds an info section with three text rows beside a rating row, a description
 * section and a preview image. Images are read from app assets named in the decoded string table,
 * and any asset that fails to load leaves its view empty. showWebPage can later swap the scroll
 * content for a JavaScript-enabled WebView tied to the same PushMessage, and destroyWebView
 * releases it.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.JsInterface;
import cn.jpush.android.ui.PushWebViewClient;
import cn.jpush.android.util.PushLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class PopupView extends LinearLayout {
    /**
     * Twelve entries decoded once in the static block: asset file names, section header texts,
     * button labels, the WebView text encoding, the JavaScript interface name and the suffix for
     * the rating count.
     */
    private static final String[] strings;
    private WebView webView;
    Bitmap iconBitmap;
    Bitmap bannerBitmap;
    private Bitmap ratingBitmap = null;
    private Bitmap ratingAltBitmap = null;
    /**
     * Set in the constructor to a random row of ratingPatterns before addRatingRow reads it.
     */
    private int ratingPatternIndex = 0;
    /**
     * Each row picks the images for the last two rating icons: 0 uses ratingBitmap and 1 uses
     * ratingAltBitmap.
     */
    int[][] ratingPatterns = new int[][] { new int[] {
        0, 0
    }, new int[] {
        1, 1
    }, new int[] {
        0, 1
    }
    };
    /**
     * Created with this view as its argument, so it can reach the package-visible image fields.
     */
    Handler handler = new PopupViewHandler(this);
    private Context context;
    private PushMessage message;
    private int screenWidth;
    private float density;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    ImageView iconView;
    private TextView titleView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView infoHeaderView;
    private TextView firstInfoView;
    private TextView secondInfoView;
    private TextView thirdInfoView;
    private LinearLayout ratingLayout;
    private TextView descriptionHeaderView;
    private TextView descriptionView;
    private LinearLayout previewLayout;
    ImageView previewImageView;
    private LinearLayout buttonBar;
    private Button leftButton;
    private Button actionButton;

    // Decodes the XOR-obfuscated string table.
    static {
        // The stages run in order: default (stage -1) fills slot 0, case 0 fills slot 1 and so on,
        // up to case 9, which fills slot 10 and sets slot 11. Case 10 stores the last string and
        // publishes the array.
        String[] decoded = new String[12];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = keyIndex % 5;
                        // The XOR key cycles by position modulo 5 through 110, 88, 126, 62 and 90.
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 90 : 62 : 126 : 88 : 110));
                        keyIndex++;
                        // When chars is non-empty, this inner loop transforms exactly one
                        // character per pass before control returns to the length check.
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            continue outer;
                        case 1:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            continue outer;
                        case 2:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            continue outer;
                        case 3:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            continue outer;
                        case 4:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            continue outer;
                        case 5:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 6;
                            slot = 7;
                            continue outer;
                        case 6:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 7;
                            slot = 8;
                            continue outer;
                        case 7:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 8;
                            slot = 9;
                            continue outer;
                        case 8:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 9;
                            slot = 10;
                            continue outer;
                        case 9:
                            decoded[slot] = text;
                            slot = 11;
                            encoded = "";
                            stage = 10;
                            continue outer;
                        case 10:
                            decoded[slot] = text;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[slot] = text;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                pending = 1;
            }
        }
    }

    public PopupView(final Context context, final PushMessage message) {
        super(context, null);
        PushLogger.log();
        this.context = context;
        this.message = message;
        // The pixel width later sizes each bottom button at half the screen, and density scales
        // the preview image from dp to pixels.
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.density = this.context.getResources().getDisplayMetrics().density;
        // Both rating images share one try, so a failure opening the first asset skips the second.
        // Either field can stay null, and addRatingRow then shows empty image views.
        try {
            try (InputStream rating = this.context.getAssets().open(strings[8])) {
                this.ratingBitmap = BitmapFactory.decodeStream(rating);
            }
            try (InputStream ratingAlt = this.context.getAssets().open(strings[10])) {
                this.ratingAltBitmap = BitmapFactory.decodeStream(ratingAlt);
            }
        } catch (IOException ex) {}
        // nextInt(3) yields an index from 0 to 2, one per row of ratingPatterns.
        this.ratingPatternIndex = new Random().nextInt(this.ratingPatterns.length);
        // The same params object serves this view and rootLayout, so both fill their parents.
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layout);
        this.setOrientation(VERTICAL);
        this.setPadding(5, 5, 5, 5);
        this.rootLayout = new LinearLayout(this.context);
        this.rootLayout.setOrientation(VERTICAL);
        this.rootLayout.setGravity(Gravity.CENTER);
        // The 1-pixel padding over the grey background draws a thin border around the whole popup.
        this.rootLayout.setPadding(1, 1, 1, 1);
        this.rootLayout.setBackgroundColor(Color.rgb(117, 117, 117));
        this.addView(this.rootLayout, layout);
        // Header height is a fixed 75 pixels and is not scaled by density.
        final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 75);
        this.headerLayout = new LinearLayout(this.context);
        this.headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        this.headerLayout.setPadding(5, 5, 5, 5);
        this.headerLayout.setOrientation(HORIZONTAL);
        this.headerLayout.setGravity(Gravity.CENTER);
        this.rootLayout.addView(this.headerLayout, headerParams);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(72, 72);
        this.iconView = new ImageView(this.context);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // try-with-resources closes the asset stream. A null decode result or an IOException
        // leaves the icon unset without failing construction.
        try (InputStream icon = this.context.getAssets().open(strings[6])) {
            final Bitmap decodeStream = BitmapFactory.decodeStream(icon);
            if (decodeStream != null) {
                this.iconView.setImageBitmap(decodeStream);
            }
        } catch (IOException ex2) {}
        this.headerLayout.addView(this.iconView, iconParams);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.titleView = new TextView(this.context);
        this.titleView.setMaxEms(10);
        this.titleView.setMaxLines(1);
        this.titleView.setSingleLine(true);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setPadding(15, 0, 0, 0);
        this.titleView.setTextSize(20.0f);
        this.headerLayout.addView(this.titleView, layoutParams);
        final LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.scrollView = new ScrollView(this.context);
        // Weight 1 lets the scroll area take the height left between the header and the button
        // bar.
        scrollParams.weight = 1.0f;
        this.rootLayout.addView(this.scrollView, scrollParams);
        final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.contentLayout = new LinearLayout(this.context);
        this.contentLayout.setOrientation(VERTICAL);
        this.scrollView.addView(this.contentLayout, contentParams);
        // Shared by both section headers. The 1-pixel top margin leaves a gap where the grey root
        // background shows through as a divider.
        final LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sectionParams.setMargins(0, 1, 0, 0);
        this.infoHeaderView = new TextView(this.context);
        this.infoHeaderView.setPadding(20, 5, 0, 5);
        this.infoHeaderView.setBackgroundColor(Color.rgb(229, 229, 229));
        this.infoHeaderView.setText(strings[7]);
        this.infoHeaderView.setTextColor(Color.BLACK);
        this.infoHeaderView.setTextSize(15.0f);
        this.contentLayout.addView(this.infoHeaderView, sectionParams);
        final LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoRowParams.setMargins(0, 1, 0, 0);
        final LinearLayout infoRow = new LinearLayout(this.context);
        infoRow.setBackgroundColor(Color.rgb(247, 248, 249));
        infoRow.setGravity(Gravity.CENTER);
        this.contentLayout.addView(infoRow, infoRowParams);
        final LinearLayout.LayoutParams infoTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams infoColumnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // infoColumn and ratingLayout both carry weight 1, so they split the row's spare width
        // equally.
        infoColumnParams.weight = 1.0f;
        final LinearLayout infoColumn = new LinearLayout(this.context);
        infoColumn.setOrientation(VERTICAL);
        infoRow.addView(infoColumn, infoColumnParams);
        this.firstInfoView = new TextView(this.context);
        this.firstInfoView.setPadding(20, 10, 5, 5);
        this.firstInfoView.setTextColor(Color.BLACK);
        this.firstInfoView.setTextSize(12.0f);
        infoColumn.addView(this.firstInfoView, infoTextParams);
        this.secondInfoView = new TextView(this.context);
        this.secondInfoView.setPadding(20, 5, 5, 5);
        this.secondInfoView.setTextColor(Color.BLACK);
        this.secondInfoView.setTextSize(12.0f);
        infoColumn.addView(this.secondInfoView, infoTextParams);
        this.thirdInfoView = new TextView(this.context);
        this.thirdInfoView.setPadding(20, 5, 5, 10);
        this.thirdInfoView.setTextColor(Color.BLACK);
        this.thirdInfoView.setTextSize(12.0f);
        infoColumn.addView(this.thirdInfoView, infoTextParams);
        final LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingParams.weight = 1.0f;
        (this.ratingLayout = new LinearLayout(this.context)).setOrientation(VERTICAL);
        this.ratingLayout.setGravity(Gravity.CENTER);
        this.ratingLayout.setPadding(0, 0, 100, 0);
        infoRow.addView(this.ratingLayout, ratingParams);
        // This must run after the rating bitmaps and ratingPatternIndex are set above, because
        // addRatingRow reads all three.
        this.addRatingRow(this.ratingLayout);
        this.descriptionHeaderView = new TextView(this.context);
        this.descriptionHeaderView.setBackgroundColor(Color.rgb(229, 229, 229));
        this.descriptionHeaderView.setTextSize(15.0f);
        this.descriptionHeaderView.setPadding(20, 5, 5, 5);
        this.descriptionHeaderView.setTextColor(Color.BLACK);
        this.descriptionHeaderView.setText(strings[9]);
        this.contentLayout.addView(this.descriptionHeaderView, sectionParams);
        final LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionParams.setMargins(0, 1, 0, 0);
        (this.descriptionView = new TextView(this.context)).setBackgroundColor(Color.rgb(247, 248, 249));
        this.descriptionView.setTextSize(12.0f);
        this.descriptionView.setPadding(20, 20, 20, 20);
        this.descriptionView.setTextColor(Color.BLACK);
        this.contentLayout.addView(this.descriptionView, descriptionParams);
        final LinearLayout.LayoutParams previewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        (this.previewLayout = new LinearLayout(this.context)).setOrientation(VERTICAL);
        this.previewLayout.setGravity(Gravity.CENTER);
        this.previewLayout.setPadding(0, 20, 0, 0);
        this.contentLayout.addView(this.previewLayout, previewLayoutParams);
        // Converts 220 by 300 dp to pixels. For example, density 2.0 gives 440 by 600 pixels.
        final LinearLayout.LayoutParams previewImageParams = new LinearLayout.LayoutParams((int)(220.0f * this.density), (int)(300.0f * this.density));
        this.previewImageView = new ImageView(this.context);
        this.previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try (InputStream preview = this.context.getAssets().open(strings[4])) {
            final Bitmap decodeStream2 = BitmapFactory.decodeStream(preview);
            if (decodeStream2 != null) {
                this.previewImageView.setImageBitmap(decodeStream2);
            }
        } catch (IOException ex3) {}
        this.previewLayout.addView(this.previewImageView, previewImageParams);
        final LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        (this.buttonBar = new LinearLayout(this.context)).setBackgroundColor(Color.rgb(0, 160, 200));
        this.buttonBar.setPadding(5, 5, 5, 5);
        this.buttonBar.setOrientation(HORIZONTAL);
        this.buttonBar.setGravity(Gravity.CENTER);
        this.rootLayout.addView(this.buttonBar, buttonBarParams);
        // One params object serves both buttons, so each is half the screen width. For example, a
        // 1080-pixel screen gives each button 540 pixels.
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(this.screenWidth / 2, LayoutParams.WRAP_CONTENT);
        (this.leftButton = new Button(this.context)).setText(strings[5]);
        this.buttonBar.addView(this.leftButton, buttonParams);
        (this.actionButton = new Button(this.context)).setText(strings[3]);
        this.buttonBar.addView(this.actionButton, buttonParams);
    }

    /**
     * Adds a horizontal row of rating images and then, below it, a text view with a count. The
     * parent is vertical, so the count sits under the images.
     */
    private void addRatingRow(final LinearLayout parent) {
        final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout row = new LinearLayout(this.context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        parent.addView(row, wrapParams);
        // The first three images always use ratingBitmap and are skipped entirely when it failed
        // to load.
        if (this.ratingBitmap != null) {
            for (int i = 0; i < 3; ++i) {
                final ImageView imageView = new ImageView(this.context);
                imageView.setImageBitmap(this.ratingBitmap);
                row.addView(imageView, wrapParams);
            }
        }
        // The chosen pattern sets the last two images. {0,0} gives five ratingBitmap images, {1,1}
        // gives three plus two ratingAltBitmap, and {0,1} gives four plus one.
        final int[] array = this.ratingPatterns[this.ratingPatternIndex];
        if (array.length == 2) {
            final ImageView imageView2 = new ImageView(this.context);
            imageView2.setImageBitmap((array[0] == 0) ? this.ratingBitmap : this.ratingAltBitmap);
            row.addView(imageView2, wrapParams);
            final ImageView imageView3 = new ImageView(this.context);
            imageView3.setImageBitmap((array[1] == 0) ? this.ratingBitmap : this.ratingAltBitmap);
            row.addView(imageView3, wrapParams);
        }
        else {
            for (int i = 0; i < 2; ++i) {
                final ImageView imageView4 = new ImageView(this.context);
                imageView4.setImageBitmap(this.ratingAltBitmap);
                row.addView(imageView4, wrapParams);
            }
        }
        final Random random = new Random();
        final TextView textView = new TextView(this.context);
        textView.setPadding(10, 5, 5, 5);
        textView.setTextSize(15.0f);
        // nextInt(2000) + 200 yields a number from 200 to 2199, which is then followed by
        // strings[11].
        textView.setText(new StringBuilder(String.valueOf(random.nextInt(2000) + 200)).append(strings[11]).toString());
        parent.addView(textView, wrapParams);
    }

    /**
     * Only acts once showWebPage has created a WebView. The field is not cleared afterwards.
     */
    public final void destroyWebView() {
        if (this.webView != null) {
            this.webView.destroy();
        }
    }

    /**
     * Only actionButton receives the listener. The constructor always creates the button, so the
     * null check only matters if it is called during construction.
     */
    public final void setOnActionClickListener(final View.OnClickListener onClickListener) {
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Turns the popup into a web page view. It hides the header, removes every child of
     * contentLayout (the info, description and preview sections), and adds a new WebView that
     * takes the freed space.
     */
    public final void showWebPage(final String str, final boolean b, final boolean b2) {
        new StringBuilder(strings[1]).append(str).toString();
        PushLogger.log();
        if (this.contentLayout != null) {
            this.headerLayout.setVisibility(View.GONE);
            this.contentLayout.removeAllViews();
            final LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            webViewParams.weight = 1.0f;
            (this.webView = new WebView(this.context)).clearCache(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDefaultTextEncodingName(strings[0]);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Scripts on the loaded page can call the JsInterface under the name held in
            // strings[2]. The interface carries this popup's context and message.
            this.webView.addJavascriptInterface(new JsInterface(this.context, this.message), strings[2]);
            // PushWebViewClient receives the same message, so navigation handling is tied to this
            // push.
            this.webView.setWebViewClient(new PushWebViewClient(this.message));
            this.webView.loadUrl(str);
            this.webView.requestFocus();
            // The WebView is added after loadUrl and requestFocus. Each call replaces the field
            // with a fresh WebView.
            this.contentLayout.addView(this.webView, webViewParams);
            // Only the action button stays visible in web mode, which pairs with
            // setOnActionClickListener.
            this.leftButton.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to LinearLayout unchanged.
     */
    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Delegates to LinearLayout unchanged, so the measured size follows the children and their
     * weights.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
