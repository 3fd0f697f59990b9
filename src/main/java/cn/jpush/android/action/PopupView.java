package cn.jpush.android.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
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
    private static final String[] strings;
    private WebView webView;
    Bitmap iconBitmap;
    Bitmap bannerBitmap;
    private Bitmap ratingBitmap = null;
    private Bitmap ratingAltBitmap = null;
    private int ratingPatternIndex = 0;
    int[][] ratingPatterns = new int[][] { new int[] {
        0, 0
    }, new int[] {
        1, 1
    }, new int[] {
        0, 1
    }
    };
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
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 90 : 62 : 126 : 88 : 110));
                        keyIndex++;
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
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.density = this.context.getResources().getDisplayMetrics().density;
        try {
            try (InputStream rating = this.context.getAssets().open(strings[8])) {
                this.ratingBitmap = BitmapFactory.decodeStream(rating);
            }
            try (InputStream ratingAlt = this.context.getAssets().open(strings[10])) {
                this.ratingAltBitmap = BitmapFactory.decodeStream(ratingAlt);
            }
        } catch (IOException ex) {}
        this.ratingPatternIndex = new Random().nextInt(this.ratingPatterns.length);
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-1, -1);
        this.setLayoutParams(layout);
        this.setOrientation(1);
        this.setPadding(5, 5, 5, 5);
        this.rootLayout = new LinearLayout(this.context);
        this.rootLayout.setOrientation(1);
        this.rootLayout.setGravity(17);
        this.rootLayout.setPadding(1, 1, 1, 1);
        this.rootLayout.setBackgroundColor(Color.rgb(117, 117, 117));
        this.addView(this.rootLayout, layout);
        final LinearLayout.LayoutParams linearLayout$LayoutParams = new LinearLayout.LayoutParams(-1, 75);
        this.headerLayout = new LinearLayout(this.context);
        this.headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
        this.headerLayout.setPadding(5, 5, 5, 5);
        this.headerLayout.setOrientation(0);
        this.headerLayout.setGravity(17);
        this.rootLayout.addView(this.headerLayout, linearLayout$LayoutParams);
        final LinearLayout.LayoutParams linearLayout$LayoutParams2 = new LinearLayout.LayoutParams(72, 72);
        this.iconView = new ImageView(this.context);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        try (InputStream icon = this.context.getAssets().open(strings[6])) {
            final Bitmap decodeStream = BitmapFactory.decodeStream(icon);
            if (decodeStream != null) {
                this.iconView.setImageBitmap(decodeStream);
            }
        } catch (IOException ex2) {}
        this.headerLayout.addView(this.iconView, linearLayout$LayoutParams2);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.titleView = new TextView(this.context);
        this.titleView.setMaxEms(10);
        this.titleView.setMaxLines(1);
        this.titleView.setSingleLine(true);
        this.titleView.setTextColor(-16777216);
        this.titleView.setPadding(15, 0, 0, 0);
        this.titleView.setTextSize(20.0f);
        this.headerLayout.addView(this.titleView, layoutParams);
        final LinearLayout.LayoutParams linearLayout$LayoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        this.scrollView = new ScrollView(this.context);
        linearLayout$LayoutParams3.weight = 1.0f;
        this.rootLayout.addView(this.scrollView, linearLayout$LayoutParams3);
        final LinearLayout.LayoutParams linearLayout$LayoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        this.contentLayout = new LinearLayout(this.context);
        this.contentLayout.setOrientation(1);
        this.scrollView.addView(this.contentLayout, linearLayout$LayoutParams4);
        final LinearLayout.LayoutParams linearLayout$LayoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        linearLayout$LayoutParams5.setMargins(0, 1, 0, 0);
        this.infoHeaderView = new TextView(this.context);
        this.infoHeaderView.setPadding(20, 5, 0, 5);
        this.infoHeaderView.setBackgroundColor(Color.rgb(229, 229, 229));
        this.infoHeaderView.setText(strings[7]);
        this.infoHeaderView.setTextColor(-16777216);
        this.infoHeaderView.setTextSize(15.0f);
        this.contentLayout.addView(this.infoHeaderView, linearLayout$LayoutParams5);
        final LinearLayout.LayoutParams linearLayout$LayoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        linearLayout$LayoutParams6.setMargins(0, 1, 0, 0);
        final LinearLayout infoRow = new LinearLayout(this.context);
        infoRow.setBackgroundColor(Color.rgb(247, 248, 249));
        infoRow.setGravity(17);
        this.contentLayout.addView(infoRow, linearLayout$LayoutParams6);
        final LinearLayout.LayoutParams linearLayout$LayoutParams7 = new LinearLayout.LayoutParams(-2, -2);
        final LinearLayout.LayoutParams linearLayout$LayoutParams8 = new LinearLayout.LayoutParams(-2, -2);
        linearLayout$LayoutParams8.weight = 1.0f;
        final LinearLayout infoColumn = new LinearLayout(this.context);
        infoColumn.setOrientation(1);
        infoRow.addView(infoColumn, linearLayout$LayoutParams8);
        this.firstInfoView = new TextView(this.context);
        this.firstInfoView.setPadding(20, 10, 5, 5);
        this.firstInfoView.setTextColor(-16777216);
        this.firstInfoView.setTextSize(12.0f);
        infoColumn.addView(this.firstInfoView, linearLayout$LayoutParams7);
        this.secondInfoView = new TextView(this.context);
        this.secondInfoView.setPadding(20, 5, 5, 5);
        this.secondInfoView.setTextColor(-16777216);
        this.secondInfoView.setTextSize(12.0f);
        infoColumn.addView(this.secondInfoView, linearLayout$LayoutParams7);
        this.thirdInfoView = new TextView(this.context);
        this.thirdInfoView.setPadding(20, 5, 5, 10);
        this.thirdInfoView.setTextColor(-16777216);
        this.thirdInfoView.setTextSize(12.0f);
        infoColumn.addView(this.thirdInfoView, linearLayout$LayoutParams7);
        final LinearLayout.LayoutParams linearLayout$LayoutParams9 = new LinearLayout.LayoutParams(-2, -2);
        linearLayout$LayoutParams9.weight = 1.0f;
        (this.ratingLayout = new LinearLayout(this.context)).setOrientation(1);
        this.ratingLayout.setGravity(17);
        this.ratingLayout.setPadding(0, 0, 100, 0);
        infoRow.addView(this.ratingLayout, linearLayout$LayoutParams9);
        this.addRatingRow(this.ratingLayout);
        this.descriptionHeaderView = new TextView(this.context);
        this.descriptionHeaderView.setBackgroundColor(Color.rgb(229, 229, 229));
        this.descriptionHeaderView.setTextSize(15.0f);
        this.descriptionHeaderView.setPadding(20, 5, 5, 5);
        this.descriptionHeaderView.setTextColor(-16777216);
        this.descriptionHeaderView.setText(strings[9]);
        this.contentLayout.addView(this.descriptionHeaderView, linearLayout$LayoutParams5);
        final LinearLayout.LayoutParams linearLayout$LayoutParams10 = new LinearLayout.LayoutParams(-1, -2);
        linearLayout$LayoutParams10.setMargins(0, 1, 0, 0);
        (this.descriptionView = new TextView(this.context)).setBackgroundColor(Color.rgb(247, 248, 249));
        this.descriptionView.setTextSize(12.0f);
        this.descriptionView.setPadding(20, 20, 20, 20);
        this.descriptionView.setTextColor(-16777216);
        this.contentLayout.addView(this.descriptionView, linearLayout$LayoutParams10);
        final LinearLayout.LayoutParams linearLayout$LayoutParams11 = new LinearLayout.LayoutParams(-1, -2);
        (this.previewLayout = new LinearLayout(this.context)).setOrientation(1);
        this.previewLayout.setGravity(17);
        this.previewLayout.setPadding(0, 20, 0, 0);
        this.contentLayout.addView(this.previewLayout, linearLayout$LayoutParams11);
        final LinearLayout.LayoutParams linearLayout$LayoutParams12 = new LinearLayout.LayoutParams((int)(220.0f * this.density), (int)(300.0f * this.density));
        this.previewImageView = new ImageView(this.context);
        this.previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try (InputStream preview = this.context.getAssets().open(strings[4])) {
            final Bitmap decodeStream2 = BitmapFactory.decodeStream(preview);
            if (decodeStream2 != null) {
                this.previewImageView.setImageBitmap(decodeStream2);
            }
        } catch (IOException ex3) {}
        this.previewLayout.addView(this.previewImageView, linearLayout$LayoutParams12);
        final LinearLayout.LayoutParams linearLayout$LayoutParams13 = new LinearLayout.LayoutParams(-1, -2);
        (this.buttonBar = new LinearLayout(this.context)).setBackgroundColor(Color.rgb(0, 160, 200));
        this.buttonBar.setPadding(5, 5, 5, 5);
        this.buttonBar.setOrientation(0);
        this.buttonBar.setGravity(17);
        this.rootLayout.addView(this.buttonBar, linearLayout$LayoutParams13);
        final LinearLayout.LayoutParams linearLayout$LayoutParams14 = new LinearLayout.LayoutParams(this.screenWidth / 2, -2);
        (this.leftButton = new Button(this.context)).setText(strings[5]);
        this.buttonBar.addView(this.leftButton, linearLayout$LayoutParams14);
        (this.actionButton = new Button(this.context)).setText(strings[3]);
        this.buttonBar.addView(this.actionButton, linearLayout$LayoutParams14);
    }

    private void addRatingRow(final LinearLayout parent) {
        final LinearLayout.LayoutParams linearLayout$LayoutParams = new LinearLayout.LayoutParams(-2, -2);
        final LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(17);
        parent.addView(linearLayout, linearLayout$LayoutParams);
        if (this.ratingBitmap != null) {
            for (int i = 0; i < 3; ++i) {
                final ImageView imageView = new ImageView(this.context);
                imageView.setImageBitmap(this.ratingBitmap);
                linearLayout.addView(imageView, linearLayout$LayoutParams);
            }
        }
        final int[] array = this.ratingPatterns[this.ratingPatternIndex];
        if (array.length == 2) {
            final ImageView imageView2 = new ImageView(this.context);
            imageView2.setImageBitmap((array[0] == 0) ? this.ratingBitmap : this.ratingAltBitmap);
            linearLayout.addView(imageView2, linearLayout$LayoutParams);
            final ImageView imageView3 = new ImageView(this.context);
            imageView3.setImageBitmap((array[1] == 0) ? this.ratingBitmap : this.ratingAltBitmap);
            linearLayout.addView(imageView3, linearLayout$LayoutParams);
        }
        else {
            for (int i = 0; i < 2; ++i) {
                final ImageView imageView4 = new ImageView(this.context);
                imageView4.setImageBitmap(this.ratingAltBitmap);
                linearLayout.addView(imageView4, linearLayout$LayoutParams);
            }
        }
        final Random random = new Random();
        final TextView textView = new TextView(this.context);
        textView.setPadding(10, 5, 5, 5);
        textView.setTextSize(15.0f);
        textView.setText(new StringBuilder(String.valueOf(random.nextInt(2000) + 200)).append(strings[11]).toString());
        parent.addView(textView, linearLayout$LayoutParams);
    }

    public final void destroyWebView() {
        if (this.webView != null) {
            this.webView.destroy();
        }
    }

    public final void setOnActionClickListener(final View.OnClickListener onClickListener) {
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(onClickListener);
        }
    }

    public final void showWebPage(final String str, final boolean b, final boolean b2) {
        new StringBuilder(strings[1]).append(str).toString();
        PushLogger.log();
        if (this.contentLayout != null) {
            this.headerLayout.setVisibility(8);
            this.contentLayout.removeAllViews();
            final LinearLayout.LayoutParams linearLayout$LayoutParams = new LinearLayout.LayoutParams(-1, -2);
            linearLayout$LayoutParams.weight = 1.0f;
            (this.webView = new WebView(this.context)).clearCache(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDefaultTextEncodingName(strings[0]);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setCacheMode(2);
            this.webView.addJavascriptInterface(new JsInterface(this.context, this.message), strings[2]);
            this.webView.setWebViewClient(new PushWebViewClient(this.message));
            this.webView.loadUrl(str);
            this.webView.requestFocus();
            this.contentLayout.addView(this.webView, linearLayout$LayoutParams);
            this.leftButton.setVisibility(8);
            this.actionButton.setVisibility(0);
        }
    }

    @Override
    protected final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
    }

    @Override
    protected final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
    }
}
