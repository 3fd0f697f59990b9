/*
 * Drives a screen that shows a goods page in a WebView and shares that item's images and text with
 * other apps. On start it fetches the item detail. It downloads each gallery image into an
 * external-storage folder, or reads it from there if already cached, and keeps the file list and
 * decoded bitmaps in slots indexed by image position. When every image has finished, saved or
 * failed, it reveals the share buttons. Each button or popup choice sets intentType and posts a
 * code to the handler, which runs on the main thread and either saves and scans the files, builds
 * a grid composite, or sends the files to a chosen package.
 */
package com.lanlaren.gxmz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanlaren.gxmz.adapter.AnimationAdapter;
import com.lanlaren.gxmz.data.DynamicData;
import com.lanlaren.gxmz.easypop.CustomerPopUpView;
import com.lanlaren.gxmz.network.ApiConfig;
import com.lanlaren.gxmz.network.AppNetworkUtils;
import com.lanlaren.gxmz.network.NetworkCallback;
import com.lanlaren.gxmz.network.NetworkResultUtils;
import com.lanlaren.gxmz.network.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.sch.share.Options;
import com.sch.share.WXShareMultiImageHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * The activity's fields are shared by the handler, the AsyncTasks' main-thread callbacks and the
 * Glide callbacks, so an image batch's state lives only here and is reset at the start of each
 * batch.
 */
@SuppressLint("JavascriptInterface")
public class DynamicActivity extends Activity {

    private ProgressDialog progressDialog = null;
    /**
     * Comes from the launching intent's "shareUrl" extra and is also used as the URL that the page
     * parser reads.
     */
    private String shareUrl = null;

    /**
     * The part of shareUrl after "goods="; it is the detail request key and is part of every image
     * file name.
     */
    private String dyString = null;
    private WebView webview;
    /**
     * Loaded with "#" plus shareUrl appended, so the shared page's address travels as the URL
     * fragment.
     */
    private String indexurl = "http://h5.shop.example/";
    /**
     * Counts saveImage calls started in the current batch; it also numbers the cached file names
     * and is the target that downloadDone compares fileCount with.
     */
    private int imageNumber = 0;
    /**
     * Counts images that have finished, read from disk, downloaded or failed; when it reaches its
     * target, the progress dialog closes and the share bar appears.
     */
    private int fileCount = 0;
    /**
     * One slot per image URL, in URL order; a slot stays null if its decode fails or its download
     * fails.
     */
    private Bitmap[] bitmaps;
    /**
     * Replaced by the fetched detail content or by the page's meta description, then used as share
     * text and clipboard text.
     */
    private String kDescription = "示例店铺";
    private ImageView btnBack;
    private Parser htmlParser;
    private Parser metaParser;
    private FinalHttp fh;
    private ImageView img_look_up2;
    private ImageView img_look_up3;
    private LinearLayout rl_titile_bar_right;
    private CustomerPopUpView customerPopUpView;
    /**
     * Slot list parallel to bitmaps; it must already hold one entry per URL before saveImage runs,
     * because saveImage and downloadDone overwrite entries with files.set(position, ...).
     */
    private List<File> files;
    /**
     * Set by the popup and dialog before a message is posted; cases 3 and 4 read it, and the value
     * 4 makes a save (case 3) go on to the launcher jump in case 4.
     */
    private int intentType = 0;

    @SuppressLint({"InlinedApi", "MissingPermission", "HandlerLeak"})
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            final Intent intent = new Intent();
            // Codes 5 and up all need the same multi-file send intent, so it is built once here
            // before the switch. For example, three saved files give three stream URIs, or fewer
            // if some get no media URI.
            if (msg.what > 4) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
                intent.setType("image/*");//设置分享内容的类型
                intent.putExtra(Intent.EXTRA_SUBJECT, kDescription);
                intent.putExtra(Intent.EXTRA_TEXT, kDescription);
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (File imageFile : files) {
                    Uri fileUri;
                    // From API 23 up, a FileProvider URI is made first only so its MIME type can
                    // pick a MediaStore table. The URI that is sent is then replaced by a media
                    // content URI for that file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fileUri = FileProvider.getUriForFile(DynamicActivity.this, "com.lanlaren.gxmz.fileprovider", imageFile);
                        ContentResolver cR = DynamicActivity.this.getContentResolver();
                        if (fileUri != null && fileUri.toString().length() > 0) {
                            String type = cR.getType(fileUri);
                            if (type.length() > 0) {
                                if (type.contains("video/")) {
                                    fileUri = getVideoContentUri(DynamicActivity.this, imageFile);
                                } else if (type.contains("image/")) {
                                    fileUri = getImageContentUri(DynamicActivity.this, imageFile);
                                } else if (type.contains("audio/")) {
                                    fileUri = getAudioContentUri(DynamicActivity.this, imageFile);
                                }
                            }
                        }
                        // A null media URI means the file is not in the media store and could not
                        // be inserted, usually because a failed download left no file, so that
                        // file is left out of the list.
                        if (fileUri == null) continue;
                        Log.d("***uri***", fileUri.toString());
                    } else fileUri = Uri.fromFile(imageFile);
                    imageUris.add(fileUri);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//设置要分享的文件
                // The text goes to the clipboard as well as into EXTRA_TEXT, so it is on hand in
                // the target app even if that app ignores the extra.
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("Label", kDescription);
                copy.setPrimaryClip(textCd);
            }
            switch (msg.what) {
                case 1:
                    progressDialog.show();
                    // The detail call is keyed by dyString, which onCreate parses before posting
                    // this message.
                    NetworkUtils.fetchInfo(AppNetworkUtils.initHeadersRetrofitApi().getDynamicDetail(dyString), new NetworkCallback<DynamicData>() {
                        @Override
                        public void onSuccess(DynamicData dynamicData) {
                            if (NetworkResultUtils.successed(dynamicData)) {
                                DynamicData.DetailData detailData = dynamicData.getData();
                                if (detailData != null) {
                                    kDescription = detailData.getContent();
                                    List<String> imageUrlList = detailData.getGallary_array();
                                    // Resets both counters so this batch's file names start at 0,
                                    // and so the counters track only this batch's completions.
                                    imageNumber = fileCount = 0;
                                    // Every slot first gets the same index-0 file, which only
                                    // fills the list to the right size; saveImage then sets each
                                    // slot to its own file.
                                    String path = Environment.getExternalStorageDirectory() + File.separator + "ImageDownloader" + File.separator + "shareImage_" + dyString + imageNumber + ".jpg";
                                    File file = new File(path);
                                    bitmaps = new Bitmap[imageUrlList.size()];
                                    if (imageUrlList.size() > 0) {
                                        for (String imageUrl : imageUrlList) {
                                            files.add(file);
                                        }
                                        for (int i = 0; i < imageUrlList.size(); i++) {
                                            // Gallery entries are relative, so the image host
                                            // prefix is added before the download; ParsePageTask
                                            // instead passes page URLs unchanged.
                                            String imageUrl = ApiConfig.IMAGE_PATH + imageUrlList.get(i);
                                            saveImage(imageUrl, i);
                                        }
                                    } else progressDialog.dismiss();
                                } else progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(DynamicActivity.this, dynamicData.getInfo(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            progressDialog.dismiss();
                            Toast.makeText(DynamicActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 2:
                    new ProcessShareImageTask().execute();
                    break;
                case 3:
                    // Case 3 asks the media scanner to index each saved file, so the images show
                    // up in the gallery before the text is copied.
                    for (File imageFile : files) {
                        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            fileUri = FileProvider.getUriForFile(DynamicActivity.this, "com.lanlaren.gxmz.fileprovider", imageFile);
                            ContentResolver cR = DynamicActivity.this.getContentResolver();
                            if (fileUri != null && fileUri.toString().length() > 0) {
                                String type = cR.getType(fileUri);
                                if (type.length() > 0) {
                                    if (type.contains("video/")) {
                                        fileUri = getVideoContentUri(DynamicActivity.this, imageFile);
                                    } else if (type.contains("image/")) {
                                        fileUri = getImageContentUri(DynamicActivity.this, imageFile);
                                    } else if (type.contains("audio/")) {
                                        fileUri = getAudioContentUri(DynamicActivity.this, imageFile);
                                    }
                                }
                            }
                            if (fileUri == null) continue;
                            Log.d("***uri***", fileUri.toString());
                        } else fileUri = Uri.fromFile(imageFile);
                        mediaScanIntent.setData(fileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textCd = ClipData.newPlainText("Label", kDescription);
                    copy.setPrimaryClip(textCd);
                    Toast.makeText(getApplicationContext(), "图片已保存到相册,文字已复制", Toast.LENGTH_SHORT).show();
                    // intentType 4 comes only from the first dialog button, so save-then-open
                    // happens only on that path; popup position 2 sets 0 and stops after saving.
                    if (intentType == 4) {
                        handler.sendEmptyMessage(4);
                    }
                    break;
                case 4:
                    // With intentType 4, this only opens the launcher activity of the named
                    // package. Otherwise the loaded bitmaps and text go to the share helper, which
                    // closes the dialog through its prepare callback.
                    if (intentType == 4) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        i.setComponent(cn);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        progressDialog.show();
                        Options options = new Options();
                        options.setOnPrepareOpenWXListener(new Options.OnPrepareOpenWXListener() {
                            @Override
                            public void onPrepareOpenWX() {
                                progressDialog.dismiss();
                            }
                        });
                        options.setText(kDescription);
                        Log.d("getSize=**=>", String.valueOf(bitmaps.length));
                        // Null slots are dropped, so for example five images with the third failed
                        // give four bitmaps to share.
                        ArrayList<Bitmap> loaded = new ArrayList<Bitmap>();
                        for (Bitmap bitmap : bitmaps) {
                            if (bitmap != null) loaded.add(bitmap);
                        }
                        WXShareMultiImageHelper.shareToTimeline(DynamicActivity.this, loaded.toArray(new Bitmap[0]), options);
                    }
                    break;
                case 5://WUTUGAO
                    // Cases 5 to 12 reuse the intent built above the switch. All except case 6
                    // first check that the target package is installed and show a short toast if
                    // it is not.
                    if (isAppInstalled("com.wuma.teamphoto")) {
                        intent.setPackage("com.wuma.teamphoto");
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 6://WECHAT_FRIENDS
                    intent.putExtra("Kdescription", kDescription);
                    intent.setPackage("com.tencent.mm");
                    startActivity(intent);
                    break;
                case 7://TIKTOK
                    if (isAppInstalled("com.ss.android.ugc.aweme")) {
                        intent.putExtra("Kdescription", kDescription);
                        intent.setPackage("com.ss.android.ugc.aweme");
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 8://KUAISHOU
                    if (isAppInstalled("com.smile.gifmaker")) {
                        // This case opens the named home activity in a new task and does not pass
                        // the prepared image intent.
                        Intent i8 = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn8 = new ComponentName("com.smile.gifmaker", "com.yxcorp.gifshow.HomeActivity");
                        i8.setComponent(cn8);
                        i8.addCategory(Intent.CATEGORY_LAUNCHER);
                        i8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i8);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 9://REDNOTE
                    if (isAppInstalled("com.xingin.xhs")) {
                        Intent i9 = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn9 = new ComponentName("com.xingin.xhs", "com.xingin.xhs.routers.RouterPageActivity");
                        intent.setComponent(cn9);
                        i9.addCategory(Intent.CATEGORY_LAUNCHER);
                        i9.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 10://WEIBO
                    if (isAppInstalled("com.sina.weibo")) {
                        intent.setPackage("com.sina.weibo");
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 11://DRAGON
                    if (isAppInstalled("com.truedian.dragon")) {
                        intent.putExtra("Kdescription", kDescription);
                        intent.setPackage("com.truedian.dragon");
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 12://WEISHI
                    if (isAppInstalled("com.tencent.weishi")) {
                        intent.setPackage("com.tencent.weishi");
                        startActivity(intent);
                    } else ToastUtils.showShort("请安装对应的手机应用");
                    break;
                case 13:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scans every installed package name, lowercased with the English locale, for an exact match,
     * so a mixed-case argument such as "Com.Example" never matches.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager mPackageManager = getPackageManager();
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packName.toLowerCase(Locale.ENGLISH).equals(packageName))
                    return true;
            }
        }
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "RestrictedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Creates only the last folder level, and only when external storage is mounted; every
        // image and composite path below points into this folder.
        if (hasSdcard()) {
            String savePath = Environment.getExternalStorageDirectory() + File.separator + "ImageDownloader";
            File savedir = new File(savePath);
            if (!savedir.isDirectory()) {
                savedir.mkdir();
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请耐心等待...");
        progressDialog.setCancelable(true);
        Intent shareIntent = getIntent();
        shareUrl = shareIntent.getStringExtra("shareUrl");
        // The extra must be present and contain "goods=", or this throws. For example,
        // ".../detail?goods=123" gives "123".
        String[] dys = shareUrl.split("goods=");
        dyString = dys[1];
        webview = (WebView) findViewById(R.id.activity_buy_share_webview);
        rl_titile_bar_right = (LinearLayout) findViewById(R.id.rl_titile_bar_right);
        img_look_up2 = (ImageView) findViewById(R.id.img_look_up2);
        img_look_up3 = (ImageView) findViewById(R.id.img_look_up3);
        // The first title button builds the composite grid, and the second opens the share-target
        // popup that initCustomerView sets up.
        img_look_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2);
            }
        });
        img_look_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerPopUpView.showAtLocation(img_look_up3, Gravity.BOTTOM, 0, 0);
            }
        });
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webview.loadUrl(indexurl + "#" + shareUrl);
        // The list must exist before the detail callback fills it. The posted message 1 only runs
        // after onCreate returns, because sendEmptyMessage only queues it.
        files = new ArrayList<File>();
        handler.sendEmptyMessage(1);
        webview.setWebViewClient(new MyWebViewClient());
        // The popup has to be built here, because the second title button shows it.
        initCustomerView();
    }

    /**
     * Maps popup choices to handler codes. In the AnimationAdapter list, position 0 opens the
     * dialog, and 1, 2 and 3 send 6, 3 and 5. In the other list, positions 0 to 4 send 7 to 11.
     * intentType is set to match each time.
     */
    private void initCustomerView() {
        customerPopUpView = CustomerPopUpView.create(this);
        customerPopUpView.setOnOkClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (customerPopUpView.isShowing()) {
                    customerPopUpView.dismiss();
                }

                if (adapter instanceof AnimationAdapter) {
                    if (position == 0) {
                        showShareDialog();
                    } else if (position == 1) {
                        intentType = 6;
                        handler.sendEmptyMessage(6);
                    } else if (position == 2) {
                        intentType = 0;
                        handler.sendEmptyMessage(3);
                    } else if (position == 3) {
                        intentType = 5;
                        handler.sendEmptyMessage(5);
                    }
                } else  if (position == 0) {
                    intentType = 7;
                    handler.sendEmptyMessage(7);
                } else if (position == 1) {
                    intentType = 8;
                    handler.sendEmptyMessage(8);
                } else if (position == 2) {
                    intentType = 9;
                    handler.sendEmptyMessage(9);
                } else if (position == 3) {
                    intentType = 10;
                    handler.sendEmptyMessage(10);
                } else if (position == 4) {
                    intentType = 11;
                    handler.sendEmptyMessage(11);
                }
            }
        });
        customerPopUpView.apply();
    }

    /**
     * The first button saves the images and then opens the named launcher, via intentType 4 and
     * message 3. The second button sets intentType 0 and sends message 4, which goes to the
     * multi-image timeline share.
     */
    private void showShareDialog() {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHolder(new ViewHolder(R.layout.orderconfirm_dialog_layout))
                .setExpanded(false)
                .create();
        View holderView = dialog.getHolderView();
        holderView.findViewById(R.id.morder_confirm_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                intentType = 4;
                handler.sendEmptyMessage(3);
            }
        });
        holderView.findViewById(R.id.morder_confirm_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                intentType = 0;
                handler.sendEmptyMessage(4);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen comes back, for example after the share helper or another app opened,
        // any progress dialog still showing is closed so it does not block the page.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @SuppressLint("NewApi")
    class ParsePageTask extends AsyncTask<String, String, List<String>> {
        private List<String> imageUrlList = new ArrayList<String>();

        @Override
        protected List<String> doInBackground(String... urls) {
            try {
                imageUrlList = parserDwPost();
            } catch (ParserException e) {
                e.printStackTrace();
            }
            return imageUrlList;
        }

        @Override
        protected void onPostExecute(List<String> imageUrlList) {
            // Resets the batch counters and sizes the slot lists the same way as case 1, so
            // saveImage sees one placeholder entry per URL.
            imageNumber = fileCount = 0;
            String path = Environment.getExternalStorageDirectory() + File.separator + "ImageDownloader" + File.separator + "shareImage_" + dyString + imageNumber + ".jpg";
            File file = new File(path);
            bitmaps = new Bitmap[imageUrlList.size()];
            if (imageUrlList != null && imageUrlList.size() > 0) {
                for (String imageUrl : imageUrlList) {
                    files.add(file);
                }
                for (int i = 0; i < imageUrlList.size(); i++) {
                    String imageUrl = imageUrlList.get(i);
                    saveImage(imageUrl, i);
                }
            }
        }
    }

    /**
     * Draws up to nine saved files into one JPEG grid of 600-pixel squares and then shares that
     * single file.
     */
    class ProcessShareImageTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            Bitmap src = null;
            Bitmap newBitmap = null;
            // Under four files, they go in one row: three files give 1800 by 600.
            if (files.size() < 4) {
                newBitmap = Bitmap.createBitmap(files.size() * 600, 600, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < files.size(); i++) {
                    src = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
                    Canvas cv1 = new Canvas(newBitmap);
                    // A file that is missing or cannot be decoded gives a null src, and its cell
                    // is left blank.
                    if (src != null) cv1.drawBitmap(src, null, new Rect(i * 600, 0, i * 600 + 600, 600), null);
                }
            } else if (files.size() == 4) {
                newBitmap = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < files.size(); i++) {
                    src = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
                    Canvas cv1 = new Canvas(newBitmap);
                    if (src != null) cv1.drawBitmap(src, null, new Rect(i % 2 * 600, (i / 2) * 600, i % 2 * 600 + 600, (i / 2) * 600 + 600), null);
                }
            } else if (files.size() > 4 && files.size() < 7) {
                newBitmap = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < files.size(); i++) {
                    src = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
                    Canvas cv1 = new Canvas(newBitmap);
                    if (src != null) cv1.drawBitmap(src, null, new Rect(i % 3 * 600, (i / 3) * 600, i % 3 * 600 + 600, (i / 3) * 600 + 600), null);
                }
            } else if (files.size() >= 7) {
                newBitmap = Bitmap.createBitmap(1800, 1800, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < files.size(); i++) {
                    src = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
                    Canvas cv1 = new Canvas(newBitmap);
                    if (src != null) cv1.drawBitmap(src, null, new Rect(i % 3 * 600, (i / 3) * 600, i % 3 * 600 + 600, (i / 3) * 600 + 600), null);
                }
            }
            // The underscore keeps composites apart from the per-image files. For example,
            // dyString "123" with imageNumber 3 gives "shareImage_123_4.jpg", while the images are
            // named "shareImage_1230.jpg" and so on.
            String path = Environment.getExternalStorageDirectory() + File.separator + "ImageDownloader" + File.separator + "shareImage_" + dyString + "_" + (imageNumber + 1) + ".jpg";
            File file = new File(path);
            // A write error returns null, and then onPostExecute only closes the dialog and shares
            // nothing.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();
            if (path != null) {
                // The one composite file is sent as a one-item ACTION_SEND_MULTIPLE stream, with
                // the item text as EXTRA_TEXT.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
                i.setType("image/*");//设置分享内容的类型
                i.putExtra(Intent.EXTRA_TEXT, kDescription);
                File file = new File(path);
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fileUri = FileProvider.getUriForFile(DynamicActivity.this, "com.lanlaren.gxmz.fileprovider", file);
                    ContentResolver cR = DynamicActivity.this.getContentResolver();
                    if (fileUri != null && fileUri.toString().length() > 0) {
                        String type = cR.getType(fileUri);
                        if (type.length() > 0) {
                            if (type.contains("video/")) {
                                fileUri = getVideoContentUri(DynamicActivity.this, file);
                            } else if (type.contains("image/")) {
                                fileUri = getImageContentUri(DynamicActivity.this, file);
                            } else if (type.contains("audio/")) {
                                fileUri = getAudioContentUri(DynamicActivity.this, file);
                            }
                        }
                    }
                    Log.d("***uri***", fileUri.toString());
                } else fileUri = Uri.fromFile(file);
                imageUris.add(fileUri);
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//设置要分享的文件
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * Fetches shareUrl twice, with one parser per pass. The first pass sets kDescription from the
     * meta tag named Description. The second pass collects the img URLs under the first div with
     * class my-gallery.
     */
    private List<String> parserDwPost() throws ParserException {
        List list = new ArrayList<>();
        metaParser = new Parser(shareUrl);
        metaParser.setEncoding("utf-8");
        htmlParser = new Parser(shareUrl);
        htmlParser.setEncoding("utf-8");
        NodeFilter filter = new AndFilter(new TagNameFilter("meta"), new HasAttributeFilter("name", "Description"));
        //利用过滤器获取所有的节点
        NodeList nodeList = metaParser.extractAllNodesThatMatch(filter);
        //通过节点的索引来获取该meta标签
        MetaTag metaTag = (MetaTag) nodeList.elementAt(0);
        //获取该节点的content属性去该属性的值
        kDescription = metaTag.getMetaContent();
        NodeList nodeList2 = htmlParser.extractAllNodesThatMatch(new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class", "my-gallery")));
        if (nodeList2 != null && nodeList2.size() > 0) {
            NodeList nodeTag2 = nodeList2.elementAt(0).getChildren();

            NodeFilter filter2 = new NodeClassFilter(ImageTag.class);
            NodeList nodeTag3 = nodeTag2.extractAllNodesThatMatch(filter2, true);
            for (int j = 0; j < nodeTag3.size(); j++) {
                ImageTag image = (ImageTag) (nodeTag3
                        .elementAt(j));
                // Keeps at most nine URLs; later images are visited but not added.
                if (nodeTag3 != null && nodeTag3.size() > 0 && list.size() < 9) {
                    String imageurl = image.getImageURL();
                    System.out.println(imageurl);
                    list.add(imageurl);
                }
            }
        }
        return list;
    }

    /**
     * Returning true for every URL means the WebView never navigates away inside itself. Only tel:
     * links lead anywhere.
     */
    private class MyWebViewClient extends WebViewClient {
        @SuppressLint("MissingPermission")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                String[] telArry = url.split("tel:");
                // A number that Long.parseLong rejects, such as "tel:+12" or "tel:12-34", leaves
                // -1, and the link is dropped. "tel:12345" opens the dialer with that number.
                Long tel = Long.valueOf(-1);
                try {
                    tel = Long.parseLong(telArry[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (tel == -1) {
                    return true;
                }
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telArry[1]));
                startActivity(intent);
            }
            return true;
        }
    }

    /**
     * Only the fully mounted state counts; a read-only mount returns false.
     */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private static final String LOG_TAG = "ImageDownloader";

    /**
     * The file name uses the current imageNumber, which goes up after each call. Called for
     * positions 0 to n-1 after a reset, image i is read from or written to
     * "shareImage_<dyString>i.jpg".
     */
    private void saveImage(String url, final int position) {
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "ImageDownloader" + File.separator + "shareImage_" + dyString + imageNumber + ".jpg";
        final File imageFile = new File(imagePath);
        // A cached file is decoded at once and counted against files.size(). Otherwise Glide loads
        // the bytes asynchronously, and downloadDone counts them against imageNumber.
        if (imageFile.exists()) {
            files.set(position, imageFile);
            try (FileInputStream input = new FileInputStream(imageFile)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                bitmaps[position] = bitmap;
                Log.d("getByteCount=**=>", String.valueOf(bitmap.getByteCount()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileCount++;
            // Worked example: with three URLs where only image 0 is cached, this check sees 1 of 3
            // during the loop. The two later Glide callbacks bring fileCount to 3, matching
            // imageNumber 3, and the bar appears.
            if (fileCount == files.size()) {
                progressDialog.dismiss();
                rl_titile_bar_right.setVisibility(View.VISIBLE);
            }
        } else {
            Glide.with(this).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
                @Override
                public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                    // The same bytes fill the memory slot and are written unchanged to the file,
                    // so the next batch finds the image on disk.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    bitmaps[position] = bitmap;
                    try (InputStream input = new ByteArrayInputStream(bytes);
                         FileOutputStream fos = new FileOutputStream(imageFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = input.read(buffer)) > 0) fos.write(buffer, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    downloadDone(position, imageFile);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed load still counts, so the bar can appear. Its slot points at a file
                    // that was never written, so gallery and share lookups find no media URI for
                    // it.
                    downloadDone(position, imageFile);
                }
            });
        }
        // Incremented after the request is made, so a request's file name uses the value from
        // before this step.
        imageNumber++;
    }

    /** A download ended, saved or failed: its file takes its slot, and the bar shows after the last. */
    private void downloadDone(int position, File imageFile) {
        files.set(position, imageFile);
        fileCount++;
        // The target is imageNumber and not the slot count, so completions are measured against
        // the number of requests started in this batch.
        if (fileCount == imageNumber) {
            progressDialog.dismiss();
            rl_titile_bar_right.setVisibility(View.VISIBLE);
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-or-insert as the image version, against the video table; it returns null only
     * when no row exists and the file is missing, or when the insert gives none.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-or-insert as the image version, against the audio table, and the returned URI
     * comes from the audio base path.
     */
    public static Uri getAudioContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (audioFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
