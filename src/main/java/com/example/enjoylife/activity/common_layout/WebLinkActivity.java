/*
 * Loads the address from the "url" intent extra into a WebView and puts the page's title in the
 * header. initData applies the settings in initState before loading the page. A chrome client
 * replaces the header text whenever the page reports a non-empty title. Links whose scheme is not
 * http: or https: are handed to another app instead of being loaded.
 */
package com.example.enjoylife.activity.common_layout;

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

/**
 * @Description:    处理网页跳转
 */
public class WebLinkActivity extends BaseActivity {

    private WebView mainWeb;
    private TextView tv_title;

    
    @Override
    protected void initView() {
        findViewById(R.id.btn_back).setOnClickListener((v) -> {
            finish();
        });

        // 沉浸状态栏
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true,0.2f)
                .fitsSystemWindows(true)
                .init();

        mainWeb = findViewById(R.id.webview);
        tv_title = findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // 获取链接
        String url = getIntent().getExtras().getString("url", "");

        // 加载网页
        initState();
        mainWeb.loadUrl(url);
        mainWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the header keeps its previous text.
                if(!BaseUtil.isEmpty(title)){
                    tv_title.setText(title);
                }
            }
        });
    }


    private void initState() {
        mainWeb.canGoBack();
        mainWeb.canGoForward();

        WebSettings webSettings = mainWeb.getSettings();// 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 设置默认加载的可视范围是大视图
        webSettings.setLoadWithOverviewMode(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 禁止访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置打开的网页处理
        mainWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                // Returning true stops the WebView from loading the link, and returning false lets
                // it load http and https pages itself. A link such as tel:123 is sent to
                // ACTION_VIEW. If no app can handle it, the exception is swallowed and the link
                // does nothing.
                if(!(url.startsWith("http:") || url.startsWith("https:") ) ) {

                    try {
                        // 非http链接交给外部应用打开
                        final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        startActivity(intent);

                    } catch (Exception e) {
                        // 防止没有安装的情况
                    }

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_web_link;
    }

    @Override
    protected String setActivityName() {
        return "站内链接";
    }
}
