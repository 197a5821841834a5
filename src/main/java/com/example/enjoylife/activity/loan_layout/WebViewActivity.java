/*
 * Shows a loan product's landing page in a WebView and lets the user step on to the next product
 * from a shared queue. The product id, URL and title come from the launching intent. Page
 * downloads are resolved to a file name on a worker thread, queued with the system
 * DownloadManager, reported as a click of type 3, and then handed to DownloadProgressActivity.
 * Back always opens a dialog; its "next" choice either takes the head of Constant.productItems or
 * first fetches another page of 20 items. Network calls run on plain threads and post results to
 * mHandler, which runs the follow-up step on the main thread.
 */
package com.example.enjoylife.activity.loan_layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.loan.RespCommon;
import com.example.enjoylife.bean.loan.RespProductList;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//贷款落地页
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ImageView webview_back_btn;
    private TextView webview_title;
    private ProgressBar web_progressBar;
    /**
     * Set once in initView and forwarded unchanged with every download. goNextItem changes the
     * page and the title view but not these fields, so later downloads still carry the first
     * product's id and title.
     */
    private long pId;
    private String pUrl;
    private String pTitle;
    private int progress = 0;
    /**
     * Static, so one reference is shared by every instance of this activity; it is reassigned on
     * each download.
     */
    private static DownloadManager downloadManager;
    private long downloadId;
    /**
     * Created on the activity's thread, so handleMessage runs on the main thread, where the UI and
     * the shared Constant lists are touched. A message without "code" reads as 0 and falls into
     * the no-more-data toast branch.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String msgStr = msg.getData().getString("msg");
            switch (msg.what){
                // Result of geneMoreItems. Code 200 means at least one item was just appended to
                // Constant.productItems, so the new head can be reported and shown.
                case 1:
                    if (code == 200) {
                        goNextItemAction();
                    } else {
                        BaseUtil.showToast(WebViewActivity.this, WebViewActivity.this, "没有更多的数据了");
                    }
                    break;
                // Result of goNextItemAction's click report. Only when the report succeeds is the
                // head product shown and dequeued.
                case 2://点击
                    if (code == 200) {
                        goNextItem();
                    } else {
                        BaseUtil.showToast(WebViewActivity.this, WebViewActivity.this, "没有更多的数据了");
                    }
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarColor("#FFFFFF").autoDarkModeEnable(true).keyboardEnable(true).fitsSystemWindows(true).init();
        webView = findViewById(R.id.webview_container);
        webview_back_btn = findViewById(R.id.webview_back_btn);
        webview_title = findViewById(R.id.webview_title);
        webview_back_btn.setOnClickListener(v -> alertDialog());
        web_progressBar = findViewById(R.id.web_progressBar);
        // getExtras() must not be null here. A missing pId becomes 0, and missing strings stay
        // null.
        Bundle extras = getIntent().getExtras();
        pId = extras.getLong("pId", 0);
        pUrl = extras.getString("pUrl");
        pTitle = extras.getString("pTitle");
        webview_title.setText(pTitle);
    }

    @Override
    protected void initData() {
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Always fetch from the network, so each landing page is loaded fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        //WebviewClient接收网页加载各个阶段的回调
        webView.setWebViewClient(new WebViewClient() {
            // http and https links load inside the WebView. Any other scheme is handed to an
            // ACTION_VIEW intent and the WebView never loads it. It returns true even when no app
            // can open the link and startActivity throws.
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
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100; any later progress below that shows it
                // again.
                if (newProgress == 100)
                    web_progressBar.setVisibility(View.GONE);
                else {
                    web_progressBar.setVisibility(View.VISIBLE);
                    web_progressBar.setProgress(newProgress);
                }
            }
        });
        //添加下载监听
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Log.i("appOut","开始下载");
            //系统下载器只下载http和https地址
            String scheme = Uri.parse(url).getScheme();
            // Only http and https reach DownloadManager; any other download link is dropped
            // without telling the user.
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return;
            }
            //使用系统下载器下载
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //指示媒体扫描器扫描该文件，以便它立即可供用户使用
            request.allowScanningByMediaScanner();
            //下载时及下载完成后显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The download does not appear in the system Downloads list, only in the notification.
            request.setVisibleInDownloadsUi(false);
            //允许漫游时下载
            request.setAllowedOverRoaming(true);

            new Thread() {
                public void run() {
                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request req = new Request.Builder()
                                .url(url)
                                .build();
                        Call call = client.newCall(req);
                        Response response = call.execute();
                        HttpUrl real = response.request().url();
                        Log.i("appOut","real:"+real);
                        if (real!=null){
                            // If the final URL ends in a slash, the name is null, and the fallback
                            // guess from the original URL, Content-Disposition and MIME type is
                            // used instead.
                            String name = lastSegmentName(real.toString());
                            if (name == null) {
                                name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                            }
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

                            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            // The id returned here is the only handle DownloadProgressActivity
                            // gets for tracking this download.
                            downloadId = downloadManager.enqueue(request);
                            //埋点
                            downloadProductClick();
                            //跳转下载显示页面
                            Bundle bundle = new Bundle();
                            bundle.putLong("downloadId", downloadId);
                            bundle.putLong("pId", pId);
                            bundle.putString("pUrl", pUrl);
                            bundle.putString("pTitle", pTitle);
                            // pUrl and pTitle go along so the progress screen knows which product
                            // the download belongs to.
                            readyGo(DownloadProgressActivity.class, bundle);
                        }
                    } catch (IOException e) {
                        // If the request fails, nothing is enqueued and no click is reported; the
                        // user sees nothing, and only this log line records it.
                        Log.i("appOut","Get File Name:error"+e);
                    }
                }
            }.start();

        });
        webView.loadUrl(pUrl);
    }

    /**
     * Resolves the same redirect-followed last path segment as the download listener, but returns
     * it. It returns null for an empty address, a failed request, or a URL with no usable segment.
     * It blocks on execute(), so it must not run on the main thread.
     */
    private String getFileName(String auth_url){
        String fileName=null;
        if(!BaseUtil.isEmpty(auth_url)) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(auth_url)
                        .build();
                Call call = client.newCall(request);
                Response response = call.execute();
                HttpUrl real = response.request().url();
                Log.i("appOut","real:"+real);
                if (real!=null){
                    fileName=lastSegmentName(real.toString());
                }
            } catch (IOException e) {
                Log.i("appOut","Get File Name:error"+e);
            }
        }
        Log.i("appOut","fileName--->"+fileName);
        return fileName;
    }

    private static String lastSegmentName(String address) {
        String name = address.substring(address.lastIndexOf("/") + 1);
        name = new java.io.File(name).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    //下载产品的时候埋点（3）（点击--下载）
    private void downloadProductClick() {
        // Reports click type 3 for pId on its own thread. A failure is only logged and is never
        // retried.
        new Thread(){
            @Override
            public void run() {
                try{
                    ApiHelp.productClick(pId, 3);
                } catch (Exception e) {
                    Log.i("appOut",""+e);
                }
            }
        }.start();
    }

    //退出提示dialog
    private void alertDialog() {
        // A new dialog is built on every back press. Being non-cancelable, neither back nor an
        // outside tap closes it, so one of its three buttons must.
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_back_toast, null);
        dialog.setContentView(dialogView);
        //设置点击外围不消失
        dialog.setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes only the dialog and leaves the current page in place.
        dialogView.findViewById(R.id.loan_view_close).setOnClickListener(v -> dialog.dismiss());//关闭
        dialogView.findViewById(R.id.backmsg_quit_btn).setOnClickListener( v -> {//放弃
            // Leaves the landing page.
            finish();
            dialog.dismiss();
        });//放弃
        dialogView.findViewById(R.id.msgnet_btn).setOnClickListener(v -> {//稍等片刻
            // A queued product is shown as soon as its click report succeeds.
            if (Constant.productItems.size() > 0) {
                goNextItemAction();
            } else {
                // Pages hold 20 items, so a count of clicked plus queued items that is a multiple
                // of 20 means another page may exist. For example, 40 items requests page 40/20+1
                // = 3, and 0 requests page 1. A count of 37 means the last page was short, so
                // nothing more is fetched.
                if ((Constant.isClickListItems.size() + Constant.productItems.size()) % 20 == 0) {
                    geneMoreItems((Constant.isClickListItems.size() + Constant.productItems.size()) / 20 + 1);
                } else {
                    BaseUtil.showToast(this, this, "没有更多的数据了");
                }
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    //查询更多的Items
    private void geneMoreItems(int pageIndex) {
        // Fetches the page on a worker thread, appends its items to Constant.productItems there,
        // then posts what=1. Code is 200 only if the response was 200 and held items; an empty
        // page sends -1 and leads to the no-more-data toast.
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    RespProductList respProductList = ApiHelp.productList(pageIndex, 20);
                    bundle.putInt("code", -1);
                    if (respProductList.getCode() == 200) {
                        ProductItem[] items = respProductList.getItems();
                        if (!BaseUtil.isEmpty(items)) {
                            bundle.putInt("code", 200);

                            for (int i = 0; i < items.length; i++) {
                                Constant.productItems.add(items[i]);
                            }
                        }
                    }
                    bundle.putString("msg", respProductList.getMsg());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, including a null response, is reported as -1 with a generic
                    // retry message.
                    bundle.putInt("code", -1);
                    bundle.putString("msg", "出错了，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    //直接点击下一个
    private void goNextItemAction() {
        // Requires Constant.productItems to be non-empty, and the head's id is what gets reported.
        // Every entry in Constant.rm_productItems with the same id is moved to the end of that
        // list.
        final long id = Constant.productItems.get(0).getId();
        for (int i = 0; i < Constant.rm_productItems.size(); i++) {
            if (Constant.rm_productItems.get(i).getId() == id) {
                Constant.rm_productItems.add(Constant.rm_productItems.get(i));
                Constant.rm_productItems.remove(i);
            }
        }

        // Reports click type 1 for the head. mHandler's what=2 case shows that product only if the
        // report returns 200.
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    RespCommon respCommon=ApiHelp.productClick(id, 1);
                    bundle.putInt("code", respCommon.getCode());
                    bundle.putString("msg", respCommon.getMsg());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("appOut", "异常:" + e);
                    bundle.putInt("code", -1);
                    bundle.putString("msg", "出错了，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //点击下一个 (2) (点击)
    private void goNextItem() {
        //点击增加一条已经点击过了
        Constant.isClickListItems.add(Constant.productItems.get(0));
        Intent intent = new Intent();
        // When Constant.isJump is "1", the head product opens LoanDetailsActivity by its id;
        // otherwise its URL and name replace the current page and title here. In both cases the
        // head was first recorded in isClickListItems, which counts toward the paging total in
        // alertDialog.
        if (!BaseUtil.isEmpty(Constant.isJump) && Constant.isJump.equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putLong("pId", Constant.productItems.get(0).getId());
            readyGo(LoanDetailsActivity.class, bundle);
        } else {
            webView.loadUrl(Constant.productItems.get(0).getUrl());
            webview_title.setText(Constant.productItems.get(0).getName());
        }
        // The head is removed only after every read of index 0 above, so they all refer to the
        // same product.
        Constant.productItems.remove(0);
    }

    @Override
    protected String setActivityName() {
        return "贷款落地页";
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it always goes through the exit dialog.
        alertDialog();
    }

}
