/*
 * Loads a page whose URL arrives in the "shareUrl" intent extra, reads its description and up to
 * nine gallery image URLs, saves those images into a folder on external storage, and then offers
 * several ways to share them. ParsePageTask parses off the main thread and passes each URL to
 * saveImage, which fills the shared files list and bitmaps array slot by slot and shows the
 * right-hand title bar once its done count reaches the total. Every later action goes through the
 * handler's message codes: 1 starts parsing, 2 builds one collage in ProcessShareImageTask, 3 puts
 * the files into the gallery and copies the text, and the others hand the images to a chosen app.
 * The pop-up and dialog set intentType before sending a code, and case 3 reads it to chain into
 * case 4.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import com.lanlaren.gxmz.easypop.CustomerPopUpView;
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

import org.htmlparser.Node;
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
 * Screen that turns one page's gallery into shareable local images; the handler, both AsyncTasks
 * and the Glide callbacks all share the fields below.
 */
@SuppressLint("JavascriptInterface")
public class ShareActivity extends Activity 
{
  /**
   * Folder name under the external storage root; every saved or composed image must resolve inside
   * it, which isInsideDir checks.
   */
  private static final String SAVE_DIR = "ImageDownloader";
  private WebView webview;
  private FinalHttp fh;
  private Parser htmlParser;
  private Parser metaParser;
  private ProgressDialog progressDialog = null;
  /**
   * Text after "dy_id=" in shareUrl, set in onCreate and used in every saved file name.
   */
  private String dyString = null;
  private String shareUrl =null;
  private ImageView btnBack;
  /**
   * Naming index for the next downloaded image; ParsePageTask resets it to 0 and saveImage raises
   * it once per call, even when the path check fails.
   */
  private int imageNumber = 0;
  /**
   * Count of image slots finished, whether from disk, a download or a failed load; compared
   * against a total to decide when loading is over.
   */
  private int fileCount = 0;
  /**
   * One entry per image URL, in page order; ParsePageTask fills it with placeholders first so
   * saveImage and downloadDone can set slots by position.
   */
  private List<File> files;
  /**
   * Share text, replaced by the page's Description meta content when parsing finds one; copied to
   * the clipboard and put into share intents.
   */
  private String kDescription="演示商店";
  /**
   * Last share choice made in the pop-up or dialog; only the value 4 changes handler behaviour, in
   * cases 3 and 4.
   */
  private int intentType=0;
  private ImageView img_look_up2;
  private ImageView img_look_up3;
  private LinearLayout rl_titile_bar_right;
  private CustomerPopUpView customerPopUpView;
  /**
   * Decoded images indexed like files; a slot stays null if its download failed, which case 4
   * filters out.
   */
  private Bitmap bitmaps[];

  /**
   * Runs on the main thread, so the dialog, views and startActivity calls inside it are allowed
   * here.
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      Intent intent=new Intent();
      // Codes above 4 all need the same multi-image send intent, so it is built once before the
      // switch; codes 4 and below leave it unused.
      if(msg.what>4) {
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, kDescription);
        intent.putExtra(Intent.EXTRA_TEXT, kDescription);
        ArrayList<Uri> imageUris = new ArrayList<>();
        for(File f : files)
        {
          Uri mUri;
          if (Build.VERSION.SDK_INT >= 23){
            //需要FileProvider获取URI
            mUri =  FileProvider.getUriForFile(ShareActivity.this, "com.lanlaren.gxmz.fileprovider", f);
            ContentResolver cR = getContentResolver();
            if(mUri!=null&&mUri.toString().length()>0){
              String type = cR.getType(mUri);
              if(type.length()>0){
                if(type.contains("video/")){
                  mUri  = getVideoContentUri(ShareActivity.this,f);
                }else if(type.contains("image/")){
                  mUri  = getImageContentUri(ShareActivity.this,f);
                }else if(type.contains("audio/")){
                  mUri  = getAudioContentUri(ShareActivity.this,f);
                }
              }
            }
            // A file with no MediaStore row that no longer exists on disk gets a null URI and is
            // left out of the share list instead of sent as null.
            if(mUri==null){
              continue;
            }
            Log.d("***uri***",mUri.toString());
          }else{
            mUri = Uri.fromFile(f);
          }
          imageUris.add(mUri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // The description also goes to the clipboard, because many receiving apps ignore
        // EXTRA_TEXT when images are attached; the user can paste it.
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label",kDescription);
        cm.setPrimaryClip(mClipData);
      }
      switch (msg.what)
      {
        case 1:
          progressDialog.show();
          // Parsing makes network calls, so it runs in an AsyncTask; its result comes back on the
          // main thread in onPostExecute.
          new ParsePageTask().execute();
          break;
        case 2:
          new ProcessShareImageTask().execute();
          break;
        case 10:/*微博*/
          // Each app case sends the shared intent only if the package is installed, and otherwise
          // shows a short toast asking the user to install the matching app.
          if(isAppInstalled("com.sina.weibo")){
            intent.setPackage("com.sina.weibo");
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 11:/*龙拍客*/
          if(isAppInstalled("com.truedian.dragon")){
            intent.putExtra("Kdescription",kDescription);
            intent.setPackage("com.truedian.dragon");
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 12:/*微视*/
          if(isAppInstalled("com.tencent.weishi")){
            intent.setPackage("com.tencent.weishi");
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 4:/*微信朋友圈*/
          // When reached from case 3 with intentType 4, the images are already in the gallery and
          // the text on the clipboard, so only the target app's launcher activity is opened and
          // the helper share is skipped.
          if(intentType==4) {
            String rComponet = "com.tencent.mm";
            Intent shareIntent = new Intent(Intent.ACTION_MAIN);
            shareIntent.setComponent(new ComponentName(rComponet, "com.tencent.mm.ui.LauncherUI"));
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
            return;
          }
          progressDialog.show();
          Options options = new Options();
          // The progress dialog stays up while the helper gets ready and is dismissed in this
          // callback; onResume, onStart and onRestart dismiss it too when the user comes back.
          options.setOnPrepareOpenWXListener(new Options.OnPrepareOpenWXListener() {
            @Override
            public void onPrepareOpenWX() {
              progressDialog.dismiss();
            }
          });
          options.setText(kDescription);
          Log.d("getSize=**=>",String.valueOf(bitmaps.length));
          ArrayList<Bitmap> loaded = new ArrayList<>();
          // Slots whose download failed hold null; dropping them keeps the array the helper gets
          // free of nulls, so five slots with one failure give four bitmaps.
          for(Bitmap bitmap : bitmaps){
            if(bitmap!=null){
              loaded.add(bitmap);
            }
          }
          WXShareMultiImageHelper.shareToTimeline(ShareActivity.this,loaded.toArray(new Bitmap[0]),options);
          break;
        case 5:
          if(isAppInstalled("com.wuma.teamphoto")){
            intent.setPackage("com.wuma.teamphoto");
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 6:/*直接分享*/
          // No isAppInstalled check is made in this case, so startActivity is called even if the
          // package is missing.
          intent.putExtra("Kdescription",kDescription);
          intent.setPackage("com.tencent.mm");
          startActivity(intent);
          break;
        case 3:
          // The scan broadcast asks the media scanner to index each saved file so it shows up in
          // the gallery; the URI rules match the ones used for sharing above.
          for(File f : files)
          {
            Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri mUri;
            if (Build.VERSION.SDK_INT >= 23){
              //需要FileProvider获取URI
              mUri =  FileProvider.getUriForFile(ShareActivity.this, "com.lanlaren.gxmz.fileprovider", f);
              ContentResolver cR = getContentResolver();
              if(mUri!=null&&mUri.toString().length()>0){
                String type = cR.getType(mUri);
                if(type.length()>0){
                  if(type.contains("video/")){
                    mUri  = getVideoContentUri(ShareActivity.this,f);
                  }else if(type.contains("image/")){
                    mUri  = getImageContentUri(ShareActivity.this,f);
                  }else if(type.contains("audio/")){
                    mUri  = getAudioContentUri(ShareActivity.this,f);
                  }
                }
              }
              if(mUri==null){
                continue;
              }
              Log.d("***uri***",mUri.toString());
            }else{
              mUri = Uri.fromFile(f);
            }
            intentBroadcast.setData(mUri);
            sendBroadcast(intentBroadcast);
          }
          ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData mClipData = ClipData.newPlainText("Label", kDescription);
          cm.setPrimaryClip(mClipData);
          Toast.makeText(getApplicationContext(), "图片已保存到相册,文字已复制", Toast.LENGTH_SHORT).show();
          // intentType 4 is set only by the dialog's first button, which chains the save step into
          // case 4; the pop-up's save entry sets 0 and stops here.
          if(intentType==4){
            handler.sendEmptyMessage(4);
          }
          break;
        case 7:/*抖音*/
          if(isAppInstalled("com.ss.android.ugc.aweme")){
            intent.putExtra("Kdescription",kDescription);
            intent.setPackage("com.ss.android.ugc.aweme");
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 8:/*快手*/
          if(isAppInstalled("com.smile.gifmaker")){
            String component = "com.smile.gifmaker";
            // This case starts the app's home activity with no images attached; the images reach
            // it only if the user picks them from the gallery.
            Intent shareIntent = new Intent(Intent.ACTION_MAIN);
            shareIntent.setComponent(new ComponentName(component, "com.yxcorp.gifshow.HomeActivity"));
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 9:/*小红书*/
          if(isAppInstalled("com.xingin.xhs")){
            Intent shareIntent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.xingin.xhs", "com.xingin.xhs.routers.RouterPageActivity"));
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }else{
            ToastUtils.showShort("请安装对应的手机应用");
          }
          break;
        case 13:
          // Code 13 only closes the progress dialog; none of the code shown here sends it.
          progressDialog.dismiss();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 检查手机上是否安装了指定的软件
   * @param packageName：应用包名
   */
  public boolean isAppInstalled(String packageName) {
    // Scans every installed package instead of asking for one by name, so a missing package means
    // a false result, not an exception.
    PackageManager pm = getPackageManager();
    boolean ok = false;
    //获取所有已安装程序的包信息
    List<PackageInfo> pinfos = pm.getInstalledPackages(0);
    //用于存储所有已安装程序的包名
    List<String> pName = new ArrayList<String>();
    //从pinfo中将包名字逐一取出，压入pName list中
    if(pinfos != null){
      for(int i = 0; i < pinfos.size(); i++){
        String pn = pinfos.get(i).packageName;
        // Installed names are lower-cased before comparing, so the argument must be lower case to
        // match; "com.example.App" would never be found.
        pName.add(pn.toLowerCase(Locale.ENGLISH));
      }
    }
    if (pName != null){
      ok = pName.contains(packageName);
    }
    return ok;
  }
  @Override
  @SuppressLint("SetJavaScriptEnabled")
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    /* 如果存储卡存在的话， */
    if (hasSdcard())
    {
      /* SD卡目录 + ImageDownloader 目录 */
      String savefiledir = Environment.getExternalStorageDirectory()+ File.separator + SAVE_DIR;
      File file = new File(savefiledir);
      /* 判断存储目录是否存在 */
      if (!file.isDirectory())
        file.mkdir();
    }
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("请耐心等待...");
    progressDialog.setCancelable(true);
    shareUrl = getIntent().getStringExtra("shareUrl");
    // shareUrl must contain "dy_id=", or index 1 does not exist and this throws; for a URL ending
    // in "dy_id=42" the result is "42".
    String[] paramsStrings =shareUrl.split("dy_id=");
    dyString=paramsStrings[1];
    webview = (WebView) findViewById(R.id.activity_buy_share_webview);
    rl_titile_bar_right = (LinearLayout) findViewById(R.id.rl_titile_bar_right);
    img_look_up2 = (ImageView) findViewById(R.id.img_look_up2);
    img_look_up3 = (ImageView) findViewById(R.id.img_look_up3);
    img_look_up2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.sendEmptyMessage(2);
      }
    });
    img_look_up3.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        customerPopUpView.showAtLocation(img_look_up3, Gravity.BOTTOM,0,0);
      }
    });
    btnBack = (ImageView) findViewById(R.id.btnBack);
    btnBack.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        finish();
      }
    });
    final WebSettings settings = webview.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    // Page scripts can call window.android.showSource(html) to log the page markup.
    webview.addJavascriptInterface(new InJavaScriptLocalObj(),"android");
    webview.loadUrl(shareUrl);
    files = new ArrayList<>();
    // Parsing is started through the handler rather than called directly, so it runs after
    // onCreate has finished setting up the views.
    handler.sendEmptyMessage(1);
    // Set after loadUrl, but the client still handles all later navigation, since it only acts on
    // link clicks.
    webview.setWebViewClient(new MyWebViewClient());

    initCustomerView();
  }
  private void initCustomerView(){
    //分享到
    customerPopUpView = CustomerPopUpView.create(this);
    customerPopUpView.setOnOkClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The pop-up is closed first so the chosen action, whether dialog or app launch, does not
        // open under it.
        if(customerPopUpView.isShowing()){
          customerPopUpView.dismiss();
        }
        // The pop-up has two lists told apart by adapter type: the AnimationAdapter list maps
        // positions 0 to 3 to the share dialog, code 6, code 3 and code 5; the other maps 0 to 4
        // to codes 7 to 11.
        if(adapter instanceof AnimationAdapter){
          if(position==0){
            showShareDialog();
          }else if(position==1){
            intentType=6;
            handler.sendEmptyMessage(6);
          }else if(position==2){
            intentType=0;
            handler.sendEmptyMessage(3);
          }else if(position==3){
            intentType=5;
            handler.sendEmptyMessage(5);
          }
        }else {
          if(position==0){
            intentType=7;
            handler.sendEmptyMessage(7);
          }else if(position==1){
            intentType=8;
            handler.sendEmptyMessage(8);
          }else if(position==2){
            intentType=9;
            handler.sendEmptyMessage(9);
          }else if(position==3){
            intentType=10;
            handler.sendEmptyMessage(10);
          }else if(position==4){
            intentType=11;
            handler.sendEmptyMessage(11);
          }
        }
      }
    });
    customerPopUpView.apply();
  }
  private void showShareDialog(){
    final DialogPlus dialog = DialogPlus.newDialog(this)
            .setGravity(Gravity.CENTER)
            .setContentBackgroundResource(android.R.color.transparent)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHolder(new ViewHolder(R.layout.orderconfirm_dialog_layout))
            .setExpanded(false)
            .create();
    View dialogView = dialog.getHolderView();
    View morder_confirm_btn1 = dialogView.findViewById(R.id.morder_confirm_btn1);
    morder_confirm_btn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        intentType=4;
        // First button: save to the gallery and copy the text (code 3), then, because intentType
        // is 4, open the target app directly.
        handler.sendEmptyMessage(3);
      }
    });
    View morder_confirm_btn2  = dialogView.findViewById(R.id.morder_confirm_btn2);
    morder_confirm_btn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        intentType=0;
        // Second button: skip the gallery step and send the decoded bitmaps through the
        // multi-image helper, with intentType 0 so case 4 does not just launch the app.
        handler.sendEmptyMessage(4);
      }
    });
    dialog.show();
  }
  @Override
  public void onResume() {
    super.onResume();
    // Coming back from a share target resumes this screen, so any spinner left from case 4 is
    // cleared here.
    if(progressDialog.isShowing()){
      progressDialog.dismiss();
    }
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
    if(progressDialog.isShowing()){
      progressDialog.dismiss();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if(progressDialog.isShowing()){
      progressDialog.dismiss();
    }
  }

  /**
   * Runs on a background thread from ParsePageTask and makes network requests, so it must not be
   * called on the main thread.
   */
  private List<String> parserDwPost()throws ParserException{
    List<String> imglist = new ArrayList<String>();
    // Two parsers load the same URL, because extractAllNodesThatMatch walks a parser's whole
    // input; one is used for the meta tag and the other for the gallery.
    metaParser = new Parser(shareUrl);
    metaParser.setEncoding("utf-8");
    htmlParser = new Parser(shareUrl);
    htmlParser.setEncoding("utf-8");
    NodeList titleNode = metaParser.extractAllNodesThatMatch(new AndFilter(
            new TagNameFilter("meta"), new HasAttributeFilter("name",
            "Description")));
    // Only the first meta tag named Description is used; if the tag is missing kDescription keeps
    // its default text.
    MetaTag linkTag = (MetaTag)titleNode.elementAt(0);
    if(linkTag!=null){
      kDescription=linkTag.getMetaContent();
    }
    NodeList nodeList = htmlParser.extractAllNodesThatMatch(new AndFilter(
            new TagNameFilter("div"), new HasAttributeFilter("class",
            "my-gallery")));
    if(nodeList!=null){
      if(nodeList.size()>0){
        Node dydiv = nodeList.elementAt(0);
        // The search is recursive, so images nested at any depth inside the first "my-gallery" div
        // are found, in document order.
        NodeList imagNode = dydiv.getChildren().extractAllNodesThatMatch(new NodeClassFilter(ImageTag.class),true);
        for (int i = 0; i < imagNode.size(); i++) {
          if (imagNode != null) {
            if(imagNode.size()>0){
              // At most nine URLs are kept, which fits the largest 3 by 3 collage; a gallery of
              // twelve images yields its first nine.
              if(imglist.size()<9){
                ImageTag link = (ImageTag) imagNode.elementAt(i);
                String imgSrc = link.getImageURL();
                System.out.println(imgSrc);
                imglist.add(imgSrc);
              }
            }
          }
        }
      }
    }
    return imglist;
  }
  public boolean hasSdcard()
  {
    // True only when external storage is mounted read-write; read-only storage counts as absent.
    if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED))
      return true;
    else
      return false;
  }

  /**
   * position is the slot in files and bitmaps; the file name comes from dyString and imageNumber,
   * so with dyString "42" and imageNumber 3 the file is shareImage_423.jpg.
   */
  private void saveImage(final String getUrl, final int position){
    //这是保存到相册
    String savefiledir = Environment.getExternalStorageDirectory()+ File.separator + SAVE_DIR;
    String filename = "shareImage_"+dyString+imageNumber+".jpg";
    final String saveFileName =savefiledir + File.separator + filename;//保存路径  文件夹   文件名
    final File file = new File(saveFileName);
    // The canonical-path check keeps a dyString containing "../" from placing the file outside the
    // save folder; such a slot is skipped but still advances the naming index.
    if(!isInsideDir(new File(savefiledir), file)){
      imageNumber++;
      return;
    }
    // A file left from an earlier run is reused instead of downloaded, and its slot is finished
    // right away against files.size().
    if(file.exists()){
      files.set(position, file);
      FileInputStream fis;
      Bitmap bitmap;
      try {
        fis = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(fis);
        fis.close();
        bitmaps[position]=bitmap;
        Log.d("getByteCount=**=>",String.valueOf(bitmap.getByteCount()));
      } catch (IOException e) {
        e.printStackTrace();
      }
      fileCount++;
      if(fileCount==files.size()){
        progressDialog.dismiss();
        rl_titile_bar_right.setVisibility(View.VISIBLE);
      }
    }else{
      // Glide downloads and encodes the image to bytes; the callbacks come later on the main
      // thread, so this method returns before the slot is filled.
      Glide.with(this).load(getUrl).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
        @Override
        public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
          Bitmap bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
          bitmaps[position]=bitmap;
          // The raw bytes are written to disk unchanged, so the saved file keeps the encoding
          // Glide produced and is not decoded and compressed again.
          try (InputStream is = new ByteArrayInputStream(resource);
               FileOutputStream os = new FileOutputStream(file)) {
            byte[] b = new byte[1024];
            int len;
            while((len = is.read(b))>0){
              os.write(b, 0, len);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          downloadDone(position, file);
        }
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
          // A failed download still finishes its slot so the counter can reach the total; the slot
          // keeps the placeholder file and a null bitmap.
          downloadDone(position, file);
        }
      });
    }
    // Runs for both branches, so after the loop in ParsePageTask imageNumber equals the number of
    // URLs that passed the path check.
    imageNumber++;
  }
  /** A download ended, saved or failed: its file takes its slot, and the bar shows after the last. */
  private void downloadDone(int position, File file){
    files.set(position, file);
    fileCount++;
    // Finishes only when the done count equals imageNumber, the number of saveImage calls that
    // passed the path check; with four URLs the bar appears after the fourth download ends.
    if(fileCount==imageNumber){
      progressDialog.dismiss();
      rl_titile_bar_right.setVisibility(View.VISIBLE);
    }
  }

  private static boolean isInsideDir(File dir, File file) {
    try {
      // The separator is appended so a sibling such as ImageDownloaderX does not pass as inside
      // ImageDownloader; any IOException counts as outside.
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }
  public static Uri getImageContentUri(Context context, File imageFile) {
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { filePath }, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/images/media");
      return Uri.withAppendedPath(baseUri, "" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      // When no row exists yet, one is inserted with just the path and the new row's URI is
      // returned; a file that is missing from disk gives null.
      if (imageFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }

  /**
   * Same lookup-or-insert as getImageContentUri, done against the video table.
   */
  public static Uri getVideoContentUri(Context context, File videoFile) {
    String filePath = videoFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Video.Media._ID },
            MediaStore.Video.Media.DATA + "=? ",
            new String[] { filePath }, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/video/media");
      return Uri.withAppendedPath(baseUri, "" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (videoFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        return context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }
  /**
   * Same lookup-or-insert as getImageContentUri, done against the audio table.
   */
  public static Uri getAudioContentUri(Context context, File audioFile) {
    String filePath = audioFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Audio.Media._ID },
            MediaStore.Audio.Media.DATA + "=? ",
            new String[] { filePath }, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/audio/media");
      return Uri.withAppendedPath(baseUri, "" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (audioFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, filePath);
        return context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }
  @SuppressLint("NewApi")
  class ParsePageTask extends AsyncTask<String, String, List<String> >
  {
    /**
     * Starts as an empty list, so a ParserException makes doInBackground return no URLs, which
     * onPostExecute treats as nothing to load.
     */
    private List<String> imageUrlList = new ArrayList<String>();
    protected List<String>  doInBackground(String... params)
    {
      try {
        imageUrlList= parserDwPost();
      } catch (ParserException e) {
        e.printStackTrace();
      }
      return imageUrlList;
    }
    @Override
    protected void onPostExecute(List<String> imageList)
    {
      // Counters are reset before the loop because saveImage and downloadDone use them to name
      // files and to detect the last finished slot.
      imageNumber=0;
      fileCount = 0;
      //这是保存到相册
      String savefiledir = Environment.getExternalStorageDirectory()+ File.separator + SAVE_DIR;
      String filename = "shareImage_"+dyString+imageNumber+".jpg";
      String saveFileName =savefiledir + File.separator + filename;//保存路径  文件夹   文件名
      File file = new File(saveFileName);
      // The array is sized to the URL count before any download starts, so every position passed
      // to saveImage has a slot.
      bitmaps = new Bitmap[imageList.size()];
      if(!isInsideDir(new File(savefiledir), file)){
        progressDialog.dismiss();
        return;
      }
      if(imageList!=null){
        if(imageList.size()>0){
          for(String s : imageList){
            // Each URL first gets a placeholder entry so files has one slot per position;
            // saveImage and downloadDone later replace it with that image's own file.
            files.add(file);
          }
          for(int i=0;i<imageList.size();i++){
            String getUrl =imageList.get(i);
            saveImage(getUrl,i);
          }
        }else{
          // With no gallery images there is nothing to wait for, so the spinner is closed here and
          // the title bar stays hidden.
          progressDialog.dismiss();
        }
      }
    }
  }
  /**
   * 拦截网页跳转，tel: 链接直接拨号
   */
  private class MyWebViewClient extends WebViewClient
  {
    @SuppressLint("MissingPermission")
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
      // Every URL returns true, so the WebView never follows a link; only tel: links act, by
      // starting a call.
      if(url.startsWith("tel:")){
        Long tel = -1L;
        String[] paramsStrings =url.split("tel:");
        try
        {
          // Only a number that parses as a long is dialled: "tel:12345" calls 12345, while
          // "tel:123-456" fails parsing, keeps -1 and does nothing.
          tel = Long.parseLong(paramsStrings[1]);
        } catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
        if (tel == -1L)
        {
          return true;
        } else
        {
          // ACTION_CALL dials straight away without showing the dialer, which needs the call
          // permission to be granted at run time.
          Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                  + paramsStrings[1]));
          startActivity(myIntent);
        }
      }
      return true;
    }
  }

  final class InJavaScriptLocalObj {
    @JavascriptInterface
    public void showSource(String html) {
      Log.d("---HTML----", html);
    }
  }

  class ProcessShareImageTask extends AsyncTask<String, String, String> {
    /**
     * Builds one collage from 600 by 600 tiles laid out by image count, writes it as a JPEG and
     * returns its path, or null if the path check or the write fails.
     */
    protected String doInBackground(String... params){
      Bitmap imgBitmap = null;
      // One to three images go in a single row, so three images make an 1800 by 600 picture.
      if(files.size()<4){
        imgBitmap = Bitmap.createBitmap(600*files.size(),600,Bitmap.Config.ARGB_8888);
        for(int i=0;i<files.size();i++){
          Bitmap tmpBitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
          Canvas canvas = new Canvas(imgBitmap);
          if(tmpBitmap!=null){
            // Passing null as the source rect scales the whole image into its tile, so pictures of
            // any size or aspect are squeezed to 600 by 600.
            canvas.drawBitmap(tmpBitmap, null, new Rect(i*600, 0, i*600+600, 600), null);
          }
        }
      }else if(files.size()==4){
        // Four images form a 2 by 2 grid: column is i%2 and row is i/2, so image 3 lands at
        // (600,600) to (1200,1200).
        imgBitmap = Bitmap.createBitmap(1200,1200,Bitmap.Config.ARGB_8888);
        for(int i=0;i<files.size();i++){
          Bitmap tmpBitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
          Canvas canvas = new Canvas(imgBitmap);
          if(tmpBitmap!=null){
            canvas.drawBitmap(tmpBitmap, null, new Rect(i%2*600, i/2*600, i%2*600+600, i/2*600+600), null);
          }
        }
      }else if(files.size()>4&&files.size()<7){
        // Five or six images use three columns and two rows; image 4 sits at column 1, row 1, the
        // rectangle (600,600) to (1200,1200), and a sixth slot stays blank with five.
        imgBitmap = Bitmap.createBitmap(1800,1200,Bitmap.Config.ARGB_8888);
        for(int i=0;i<files.size();i++){
          Bitmap tmpBitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
          Canvas canvas = new Canvas(imgBitmap);
          if(tmpBitmap!=null){
            canvas.drawBitmap(tmpBitmap, null, new Rect(i%3*600, i/3*600, i%3*600+600, i/3*600+600), null);
          }
        }
      }else if(files.size()>=7){
        // Seven to nine images fill a 3 by 3 grid; parserDwPost keeps at most nine URLs, so no
        // tile lands outside the 1800 by 1800 picture.
        imgBitmap = Bitmap.createBitmap(1800,1800,Bitmap.Config.ARGB_8888);
        for(int i=0;i<files.size();i++){
          Bitmap tmpBitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath());
          Canvas canvas = new Canvas(imgBitmap);
          if(tmpBitmap!=null){
            canvas.drawBitmap(tmpBitmap, null, new Rect(i%3*600, i/3*600, i%3*600+600, i/3*600+600), null);
          }
        }
      }
      //这是保存到相册
      String savefiledir = Environment.getExternalStorageDirectory()+ File.separator + SAVE_DIR;
      // The underscore and imageNumber+1 keep this name apart from the downloaded ones; with
      // dyString "42" and imageNumber 6 it is shareImage_42_7.jpg.
      String filename = "shareImage_"+dyString+"_"+(imageNumber+1)+".jpg";
      String saveFileName =savefiledir + File.separator + filename;//保存路径  文件夹   文件名
      File file = new File(saveFileName);
      if(!isInsideDir(new File(savefiledir), file)){
        return null;
      }
      try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
        // Quality 100 is the least lossy JPEG setting; the stream is closed by try-with-resources
        // even when compression fails.
        imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
      return saveFileName;
    }
    @Override
    protected void onPostExecute(String saveFileName) {
      // Called on the main thread after doInBackground, so the dialog and startActivity are used
      // from there.
      progressDialog.dismiss();
      if(saveFileName!=null){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, kDescription);
        File f = new File(saveFileName);
        ArrayList<Uri> imageUris = new ArrayList<>();
        Uri mUri;
        if (Build.VERSION.SDK_INT >= 23){
          //需要FileProvider获取URI
          mUri =  FileProvider.getUriForFile(ShareActivity.this, "com.lanlaren.gxmz.fileprovider", f);
          ContentResolver cR = getContentResolver();
          if(mUri!=null&&mUri.toString().length()>0){
            String type = cR.getType(mUri);
            if(type.length()>0){
              if(type.contains("video/")){
                mUri  = getVideoContentUri(ShareActivity.this,f);
              }else if(type.contains("image/")){
                mUri  = getImageContentUri(ShareActivity.this,f);
              }else if(type.contains("audio/")){
                mUri  = getAudioContentUri(ShareActivity.this,f);
              }
            }
          }
          Log.d("***uri***",mUri.toString());
        }else{
          mUri = Uri.fromFile(f);
        }
        imageUris.add(mUri);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,imageUris);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No package is set, so the system lets the user pick any app that accepts several images.
        startActivity(intent);
      }
    }
  }
}
