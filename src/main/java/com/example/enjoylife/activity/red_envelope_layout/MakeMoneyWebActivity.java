/*
 * Shows a web page in an embedded WebView, with a back button and a title bar that follows the
 * page. initView sets up the status bar and binds the views. initData then reads the "url" extra,
 * applies the WebView settings through initState, starts loading, and attaches a chrome client
 * that copies each non-empty page title into tv_title. Links whose scheme is neither http nor
 * https are not loaded in place but handed to other apps as a view intent.
 */
package com.example.enjoylife.activity.red_envelope_layout;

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

public class MakeMoneyWebActivity extends BaseActivity {

    private WebView mainWeb;
    private TextView tv_title;

    @Override
    protected int initLayout() {
        return R.layout.activity_make_money_web;
    }

    @Override
    protected void initView() {

        // Paints the status bar white and lets the library switch the bar's icons to dark
        // automatically; fitsSystemWindows keeps the content out from under the bar.
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")   //状态栏颜色，不写默认透明色
                .autoStatusBarDarkModeEnable(true, 0.2f)//自动状态栏字体和图标变色，必须指定状态栏颜色才可以自动变色哦
                .fitsSystemWindows(true)
                .init();

        mainWeb = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(v->finish());
    }

    @Override
    protected void initData() {
        // Relies on initView having already assigned mainWeb and tv_title. A missing "url" key
        // falls back to an empty string.
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url", "");

        // Settings and the link handler are applied before loadUrl so that the first request
        // already uses them.
        initState();
        mainWeb.loadUrl(url);
        mainWeb.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //标题不为空时显示网页标题
                if(!BaseUtil.isEmpty(title)){
                    tv_title.setText(title);
                }
            }
        });
    }

    @Override
    protected String setActivityName() {
        return "赚钱教程";
    }

    private void initState() {
        mainWeb.canGoBack();
        mainWeb.canGoForward();

        WebSettings webSetting = mainWeb.getSettings();
        //设置是否支持 Javascript
        webSetting.setJavaScriptEnabled(true);
        //设置是否支持 viewport 标签指定的宽度
        webSetting.setUseWideViewPort(true);
        //设置 WebView 是否以概览模式加载页面，即缩小内容以适应屏幕宽度
        webSetting.setLoadWithOverviewMode(true);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // File access is off, including file URLs reading other files or content from other
        // origins.
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        //设置是否允许 JavaScript 执行打开新窗口的操作
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否应该自动加载图像资源
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");

        mainWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //非 http/https 链接交给外部应用处理
                if (!url.startsWith("http:") && !url.startsWith("https:")){
                    // If no app can take the link, the exception is swallowed and the link still
                    // counts as handled, so the page stays where it is.
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves the intent to implicit
                        // resolution, and the BROWSABLE category limits targets to activities that
                        // accept links opened from a browser.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }catch (Exception e){
                    }
                    return true;
                }
                return false;
            }
        });
    }

}
