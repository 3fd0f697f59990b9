/*
 * Shows a web page given by an intent extra in a WebView and lets the user share it through
 * ShareSDK's one-key share dialog. Once the page load starts, a handler message shows a progress
 * dialog and starts a background task. That task fetches the same URL again with htmlparser to
 * collect a title, an image URL and a text snippet into shareMap. When it finishes, the share
 * button is revealed, and tapping it passes shareMap to showShare. Link taps inside the WebView
 * are swallowed, so the view stays on the first page.
 */
package com.lanlaren.gxmz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.util.HashMap;
import java.util.Map;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.Span;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;

@SuppressLint("JavascriptInterface")
public class ShareTwoActivity extends Activity {

    /**
     * Static so that the static showShare can read it; onCreate overwrites it from the intent, and
     * every instance shares the one value.
     */
    private static String shareUrl = "https://www.shop.example/index.php?app=agent&id=1111111119&act=new_articles&appid=1";

    private WebView webview;
    private LinearLayout rl_titile_bar_right;
    private ProgressDialog progressDialog = null;

    /**
     * Filled by the background parse and read by the share button; it stays empty if parsing fails
     * before any assignment.
     */
    private Map<String, String> shareMap = new HashMap<String, String>();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        progressDialog = new ProgressDialog(this);
        //设置消息
        progressDialog.setMessage("请耐心等待...");

        // A missing extra yields null, which isWebUrl rejects, so the activity closes before any
        // view is touched.
        shareUrl = this.getIntent().getStringExtra("shareUrl");
        if (!isWebUrl(shareUrl)) {
            finish();
            return;
        }

        webview = (WebView) findViewById(R.id.activity_buy_share_webview);
        rl_titile_bar_right = (LinearLayout) findViewById(R.id.rl_titile_bar_right);

        rl_titile_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(ShareTwoActivity.this, shareMap, null, false);
            }
        });

        ImageView btnback = (ImageView) findViewById(R.id.btnBack);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });

        //把ShareSDK初始化到该项目中
        ShareSDK.initSDK(this);

        /** 下面的代码都是基础的设置   */
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The later setCacheMode call below replaces this one, so LOAD_DEFAULT is the mode in
        // effect.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webview.loadUrl(shareUrl);
        // The page is parsed separately from the WebView load: the parser issues its own request
        // to shareUrl.
        handler.sendEmptyMessage(1);

        //拦截页面内的链接跳转
        webview.setWebViewClient(new MyWebViewClient());

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // What 1 is the only message handled; it shows the dialog before the task starts so
            // the dialog covers the whole parse.
            if(msg.what == 1){
                progressDialog.show();
                new ParsePageTask().execute();
            }
        }
    };

    /**
     * Ignores its params and writes into the activity's shareMap as well as returning it.
     */
    class ParsePageTask extends AsyncTask<String, String, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(String... params) {

            try {
                // If the parser throws, the trace is printed and shareMap keeps whatever it held
                // before.
                shareMap = parserDwPost();
            } catch (org.htmlparser.util.ParserException e) {
                e.printStackTrace();
            }

            return shareMap;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            progressDialog.dismiss();

            // The share button becomes visible only here, so a tap cannot happen before the parse
            // has completed or failed.
            rl_titile_bar_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds three optional keys: "headTitle" from the page's title element, plus "imageURL" and
     * "titleString" from the first div whose class attribute is "article_text". Each Parser
     * fetches the URL itself, so the page is downloaded twice.
     */
    private Map<String, String> parserDwPost() throws org.htmlparser.util.ParserException {

        Map<String, String> returnMap = new HashMap<String, String>();

        Parser parser;
        parser = new Parser(shareUrl);
        parser.setEncoding("UTF-8");
        HtmlPage pageVisitor = new HtmlPage(parser);
        parser.visitAllNodesWith(pageVisitor);
        //标题在页面《title》
        returnMap.put("headTitle", pageVisitor.getTitle());


        Parser parserDiv = new Parser(shareUrl);
        parserDiv.setEncoding("UTF-8");
        // HasAttributeFilter compares the whole class value, so a div with class "article_text
        // main" would not match.
        NodeFilter divFilter = new AndFilter(new TagNameFilter("div"),new HasAttributeFilter("class", "article_text"));
        NodeList nodeListRelen = parserDiv.extractAllNodesThatMatch(divFilter);
        if (null != nodeListRelen && nodeListRelen.size() > 0) {
            //通过 div 获取
            NodeList childList = nodeListRelen.elementAt(0).getChildren();

            NodeList pNodelist = childList.extractAllNodesThatMatch(new TagNameFilter("P"), true);
            if (null != pNodelist && pNodelist.size() > 0) {
                //只看前三个段落
                for(int l = 0; l < 3 && l < pNodelist.size(); l++){
                     NodeList pChildren = pNodelist.elementAt(l).getChildren();
                     if (pChildren == null) {
                         continue;
                     }
                     // The search is recursive, so a span nested deeper inside the paragraph still
                     // counts; only the first match is used.
                     NodeList arrNodelist = pChildren.extractAllNodesThatMatch(new NodeClassFilter(Span.class),true);
                     if (arrNodelist.size() == 0) {
                         continue;
                     }

                     NodeList spanChildren = arrNodelist.elementAt(0).getChildren();
                     // An img anywhere under the span wins over the span's text; only when none
                     // exists is the text taken.
                     NodeList imgList = spanChildren == null ? null : spanChildren.extractAllNodesThatMatch(new NodeClassFilter(ImageTag.class), true);
                     if (null != imgList && imgList.size() > 0) {
                         ImageTag divImageTag = (ImageTag) imgList.elementAt(0);
                         //解析出图片URL
                         returnMap.put("imageURL", divImageTag.getImageURL());
                     } else {
                         if (null != arrNodelist && arrNodelist.size() > 0){
                             Span pspan = (Span) arrNodelist.elementAt(0);
                             returnMap.put("titleString", pspan.toPlainTextString());
                         }
                     }
                }

             }
        }
        return returnMap;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 启动分享GUI
    public static void showShare(Context context, Map<String, String> map, String platform, boolean silent) {
        // A null platform leaves the platform unset, so the user picks one from the dialog; silent
        // is passed straight to OnekeyShare.
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // Keys the parse did not produce give null, and these nulls are passed as-is to the share
        // setters below.
        String headTitle = map.get("headTitle");
        String titleString = map.get("titleString");
        String imageUrl = map.get("imageURL");
        // title标题，印象笔记、邮箱、信息使用
        oks.setTitle(headTitle);
        // titleUrl是标题的网络链接，QQ和QQ空间使用
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(titleString);
        oks.setImageUrl(imageUrl);

        oks.setUrl(shareUrl);
        //comment是我对这条分享的评论
        oks.setComment("今天就注册，使用我们的免费服务。");
        //site是分享此内容的网站名称
        oks.setSite("好宅汇");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("好宅汇");
        oks.setVenueDescription(titleString);
        //自定义图标，点击不做任何处理
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher),
            "好宅汇", new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        // 启动分享GUI
        oks.show(context);
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * 拦截页面内所有链接跳转，WebView 停留在当前页面
         * @param view
         * @param url
         * @return true 拦截
         */

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true also keeps the URL from being handed to another app, so tapped links
            // have no effect at all.
            return true;
        }

    }
}
