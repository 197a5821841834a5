/*
 * Hosts a WebView that opens the "url" extra with JavaScript enabled and shows each page's title
 * in the header. Links with an http or https scheme load inside the view, and any other scheme is
 * handed to the system as an ACTION_VIEW intent.
 */
package com.example.enjoylife.activity.discount_layout;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

public class SaveMoneyWebActivity extends BaseActivity {

    private WebView mainWeb;
    private TextView tv_title;

    @Override
    protected int initLayout() {
        return R.layout.activity_save_money_web;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true,0.2f)
                .fitsSystemWindows(true)
                .init();
        mainWeb = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        // A missing "url" key gives an empty string.
        String url=getIntent().getExtras().getString("url","");
        // Settings and the WebViewClient are applied before loadUrl, so the first page already
        // uses them.
        initState();
        mainWeb.loadUrl(url);
        // Empty titles are ignored, so the header keeps its last text.
        mainWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(!BaseUtil.isEmpty(title)){
                    tv_title.setText(title);
                }
            }
        });
    }

    private void initState(){
        boolean can_back= mainWeb.canGoBack();
        boolean can_forward = mainWeb.canGoForward();
        WebSettings webSettings = mainWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Cached resources are used even when expired; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置mainWeb客户端
        mainWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非 http(s) 链接交给系统打开，其余在当前webView中加载
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {

                    }
                    return true;
                } else {
                    // Returning false lets the WebView load the http(s) link itself.
                    return false;
                }
            }
        });

    }

    @Override
    protected String setActivityName() {
        return "省钱教程";
    }
}
