/*
 * Shows the user-agreement web page whose address comes from the "url" intent extra, with a back
 * button that closes the screen. The title bar follows the page's own title. initView binds the
 * views; initData then configures the WebView through initState before loading the URL and
 * attaching the title listener.
 */
package com.example.enjoylife.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

//用户协议详情
public class AgreementLinkActivity extends BaseActivity {

    private WebView mainWeb;
    private TextView tv_title;


    @Override
    protected int initLayout() {
        return R.layout.activity_agreement_link;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarColor("#FFFFFF").autoStatusBarDarkModeEnable(true,0.2f).fitsSystemWindows(true).init();
        mainWeb = findViewById(R.id.webview);
        tv_title= findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // An absent extra loads an empty address, but getExtras() itself must not be null.
        String url = extras.getString("url","");
        initState();
        mainWeb.loadUrl(url);
        // The load finishes asynchronously on the main thread, so this listener, set just after
        // loadUrl, still receives the title for that load.
        mainWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null or empty page title leaves the previous title text in place.
                if (!BaseUtil.isEmpty(title))tv_title.setText(title);
            }
        });
    }

    @Override
    protected String setActivityName() {
        return "用户协议";
    }

    private void initState(){
        mainWeb.canGoBack();
        mainWeb.canGoForward();
        WebSettings webSettings = mainWeb.getSettings();
        //支持js的调用
        webSettings.setJavaScriptEnabled(true);
        //缩放操作
        webSettings.setUseWideViewPort(true);//使用viewport meta标签的宽度
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // LOAD_NO_CACHE means the agreement is fetched fresh on every visit.
        mainWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        //WebviewClient接收网页加载各个阶段的回调
        mainWeb.setWebViewClient(new WebViewClient() {
            // http and https links stay inside the WebView. Other schemes go to an ACTION_VIEW
            // intent and never load here. It returns true even when no app handles them and the
            // exception is swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理https://和http://开头的url.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    //返回false表示，不接管这个url的构造,由webview自行处理
                    return false;
                }
                //如果不是http开头的，可以理解为非常规的url
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        });
    }
}
