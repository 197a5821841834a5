/*
 * Shows the progress of one system download while offering up to three loan products to tap. A
 * self-rescheduling runnable polls DownloadManager for the download's percentage and updates the
 * bar until it reaches 100 or onDestroy removes it. Products come from the shared lists in
 * Constant: pending items in productItems, already-tapped ones in isClickListItems, with a
 * background page fetch when neither list can be shown. A tap first records pId, pUrl and pTitle,
 * then reports the click on a worker thread. Only a 200 reply lets mHandler call gotoWebView,
 * which moves the item between the shared lists and opens the detail or web screen.
 */
package com.example.enjoylife.activity.loan_layout;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.loan.RespCommon;
import com.example.enjoylife.bean.loan.RespProductList;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

import java.io.File;
import java.util.LinkedList;

public class DownloadProgressActivity extends BaseActivity {

    private ProgressBar dow_progress_bar;
    private int progress=0;
    private ImageView dow_colose_btn;
    private ConstraintLayout dow_item_layout1,dow_item_layout2,dow_item_layout3;
    private ImageView dow_gobtn,dow_item_img1,dow_item_img2,dow_item_img3;
    private TextView dow_item_name1,dow_item_name2,dow_item_name3,
                     dow_item_price1,dow_item_price2,dow_item_price3,
                     dow_list_passingrate1,dow_list_passingrate2,dow_list_passingrate3,
                     dow_interest_rate1,dow_interest_rate2,dow_interest_rate3,
                     dow_tag_text_one1,dow_tag_text_one2,dow_tag_text_one3,
                     dow_tag_text_two1,dow_tag_text_two2,dow_tag_text_two3,
                     dow_orde_num1,dow_orde_num2,dow_orde_num3;
    /**
     * downloadId names the DownloadManager entry to poll. pId, pUrl and pTitle start from the
     * extras, but every tap overwrites them before the click report, and gotoWebView reads them
     * once the report returns.
     */
    private long downloadId,pId;
    private String pUrl,pTitle;
    private DownloadManager downloadManager;

    @Override
    protected void initView() {
        dow_progress_bar = findViewById(R.id.dow_progress_bar);
        dow_colose_btn = findViewById(R.id.dow_colose_btn);
        dow_gobtn = findViewById(R.id.dow_gobtn);
        dow_item_layout1 = findViewById(R.id.dow_item_layout1);
        dow_item_layout2 = findViewById(R.id.dow_item_layout2);
        dow_item_layout3 = findViewById(R.id.dow_item_layout3);
        dow_item_img1 = findViewById(R.id.dow_item_img1);
        dow_item_img2 = findViewById(R.id.dow_item_img2);
        dow_item_img3 = findViewById(R.id.dow_item_img3);
        dow_item_name1 = findViewById(R.id.dow_item_name1);
        dow_item_name2 = findViewById(R.id.dow_item_name2);
        dow_item_name3 = findViewById(R.id.dow_item_name3);
        dow_item_price1 = findViewById(R.id.dow_item_price1);
        dow_item_price2 = findViewById(R.id.dow_item_price2);
        dow_item_price3 = findViewById(R.id.dow_item_price3);
        dow_list_passingrate1 = findViewById(R.id.dow_list_passingrate1);
        dow_list_passingrate2 = findViewById(R.id.dow_list_passingrate2);
        dow_list_passingrate3 = findViewById(R.id.dow_list_passingrate3);
        dow_interest_rate1 = findViewById(R.id.dow_interest_rate1);
        dow_interest_rate2 = findViewById(R.id.dow_interest_rate2);
        dow_interest_rate3 = findViewById(R.id.dow_interest_rate3);
        dow_tag_text_one1 = findViewById(R.id.dow_tag_text_one1);
        dow_tag_text_one2 = findViewById(R.id.dow_tag_text_one2);
        dow_tag_text_one3 = findViewById(R.id.dow_tag_text_one3);
        dow_tag_text_two1 = findViewById(R.id.dow_tag_text_two1);
        dow_tag_text_two2 = findViewById(R.id.dow_tag_text_two2);
        dow_tag_text_two3 = findViewById(R.id.dow_tag_text_two3);
        dow_orde_num1 = findViewById(R.id.dow_orde_num1);
        dow_orde_num2 = findViewById(R.id.dow_orde_num2);
        dow_orde_num3 = findViewById(R.id.dow_orde_num3);

        Bundle bundle = getIntent().getExtras();
        // Missing numeric extras fall back to 0, and missing strings to null.
        downloadId = bundle.getLong("downloadId",0);
        pId = bundle.getLong("pId",0);
        pUrl = bundle.getString("pUrl");
        pTitle = bundle.getString("pTitle");

        // The first poll runs 100 ms after the views are bound; after that progressUpdater
        // reschedules itself.
        progressHandler.postDelayed(progressUpdater, 100);
    }

    @Override
    protected void initData() {
        initListData();
    }

    Handler progressHandler = new Handler();

    // Polls the download progress every 500ms until it reaches 100% or the screen is destroyed
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // This runs on the main thread through progressHandler, so the bar can be set
            // directly.
            progress =  getDownloadPercent(downloadId);
            dow_progress_bar.setProgress(progress);
            if(progress < 100){
                progressHandler.postDelayed(this, 500);
            }
        }
    };

    private int getDownloadPercent(long DownloadId) {
        downloadManager =
                (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(DownloadId);
        Cursor cursor = downloadManager.query(query);
        // When the id matches no download the method returns 0, so the poller keeps rescheduling
        // every 500 ms until onDestroy stops it.
        if (cursor.moveToFirst()) {
            String downloadFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (!BaseUtil.isEmpty(downloadFilePath)) {
                Uri uri = Uri.parse(downloadFilePath);
                File downloadFile = new File(uri.getPath());
            }
            // Bytes received so far and the total size both come from the same cursor row, the one
            // that matches downloadId.
            long bytes_downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Multiplying by 100 before dividing keeps the whole-number percent: 2,500,000 * 100 /
            // 10,000,000 = 25, where dividing first would give 0. An unknown total reads as 0.
            int downloadpercent = totalSize > 0 ? (int) (bytes_downloaded * 100l / totalSize) : 0;
            cursor.close();
            return downloadpercent;
        }
        cursor.close();
        return 0;
    }

    private void initListData() {
        initProgressData();
        dow_gobtn.setOnClickListener(v -> {
            // The go button takes the head of productItems, and falls back to the head of
            // isClickListItems. With both lists empty the tap does nothing.
            if (Constant.productItems.size()>0){
                pId = Constant.productItems.get(0).getId();
                pUrl = Constant.productItems.get(0).getUrl();
                pTitle = Constant.productItems.get(0).getName();
                goWebNextItemAction(Constant.productItems.get(0).getId());
            }else if (Constant.isClickListItems.size()>0){
                pId = Constant.isClickListItems.get(0).getId();
                pUrl = Constant.isClickListItems.get(0).getUrl();
                pTitle = Constant.isClickListItems.get(0).getName();
                goWebNextItemAction(Constant.isClickListItems.get(0).getId());
            }
        });

        dow_colose_btn.setOnClickListener(v -> {
            finish();
        });
    }

    private void initProgressData() {
        // Pending products are shown first. When there are none, the sum below is just the clicked
        // count: 40 clicked gives 40 % 20 == 0 and fetches page 40/20+1 = 3, 0 clicked fetches
        // page 1, and 25 clicked is not a multiple of 20, so the clicked items are shown instead.
        if (Constant.productItems.size()>0) {
            showData(Constant.productItems);
        }else if ((Constant.isClickListItems.size()+Constant.productItems.size())%20 == 0){
            int pageIndex = (Constant.isClickListItems.size()+Constant.productItems.size())/20+1;
            // The fetch is asynchronous; the list is drawn later from mHandler's what=3 case.
            geneMoreItems(pageIndex);
        }else if (Constant.isClickListItems.size()>0){
            showData(Constant.isClickListItems);
        }
    }

    private void showData(LinkedList<ProductItem> list) {
        // Only indexes 0 to 2 fill the three fixed slots, and later entries are skipped. A slot
        // with no entry keeps its layout state, including any earlier visibility.
        for (int i = 0; i < list.size(); i++) {
            String stringPrice = list.get(i).getMin_amount() + "~" + list.get(i).getMax_amount() + "元";
            String interestRate = list.get(i).getInterest_rate() + "%";
            // The listeners below need an effectively final copy of the index to read the tapped
            // entry when the click happens.
            int finalI = i;
            //判断赋值给第几个itemview
            if (i == 0) {
                dow_item_layout1.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(list.get(i).getLogo())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this, 10f))))
                        .into(dow_item_img1);
                dow_item_name1.setText(list.get(i).getName());
                dow_item_price1.setText(stringPrice);
                dow_list_passingrate1.setText("通过率" + list.get(i).getPass_rate() + "%");
                dow_interest_rate1.setText(list.get(i).getInterest_rate_type() + interestRate);
                if (!BaseUtil.isEmpty(list.get(i).getTags())) {
                    // Tags are comma-separated, and only the first two fill the two tag views; for
                    // example "a,b,c" shows "a" and "b".
                    String[] tagString = list.get(i).getTags().split(",");
                    for (int j = 0; j < tagString.length; j++) {
                        if (j == 0) {
                            dow_tag_text_one1.setVisibility(View.VISIBLE);
                            dow_tag_text_one1.setText(tagString[j]);
                        }
                        if (j == 1) {
                            dow_tag_text_two1.setVisibility(View.VISIBLE);
                            dow_tag_text_two1.setText(tagString[j]);
                        }
                    }
                }
                // Math.random() is in [0,1). Multiplied by 5001, shifted by 5000 and truncated, it
                // gives an integer from 5000 to 10000 inclusive, drawn again each time showData
                // runs.
                int random = (int) (Math.random() * (10000 - 5000 + 1) + 5000);
                dow_orde_num1.setText(random + "人已下款");
                dow_item_layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped entry's fields are stored before the click report, so
                        // gotoWebView opens this entry once the report succeeds.
                        pId = list.get(finalI).getId();
                        pUrl = list.get(finalI).getUrl();
                        pTitle = list.get(finalI).getName();
                        goWebNextItemAction(list.get(finalI).getId());
                    }
                });
            } else if (i == 1) {
                dow_item_layout2.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(list.get(i).getLogo())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this, 10f))))
                        .into(dow_item_img2);
                dow_item_name2.setText(list.get(i).getName());
                dow_item_price2.setText(stringPrice);
                dow_list_passingrate2.setText("通过率" + list.get(i).getPass_rate() + "%");
                dow_interest_rate2.setText(list.get(i).getInterest_rate_type() + interestRate);
                if (!BaseUtil.isEmpty(list.get(i).getTags())) {
                    String[] tagString = list.get(i).getTags().split(",");
                    for (int j = 0; j < tagString.length; j++) {
                        if (j == 0) {
                            dow_tag_text_one2.setVisibility(View.VISIBLE);
                            dow_tag_text_one2.setText(tagString[j]);
                        }
                        if (j == 1) {
                            dow_tag_text_two2.setVisibility(View.VISIBLE);
                            dow_tag_text_two2.setText(tagString[j]);
                        }
                    }
                }
                int random = (int) (Math.random() * (10000 - 5000 + 1) + 5000);
                dow_orde_num2.setText(random + "人已下款");
                dow_item_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as slot 1: record the entry, then report the click.
                        pId = list.get(finalI).getId();
                        pUrl = list.get(finalI).getUrl();
                        pTitle = list.get(finalI).getName();
                        goWebNextItemAction(list.get(finalI).getId());
                    }
                });
            } else if (i == 2) {
                dow_item_layout3.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(list.get(i).getLogo())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this, 10f))))
                        .into(dow_item_img3);
                dow_item_name3.setText(list.get(i).getName());
                dow_item_price3.setText(stringPrice);
                dow_list_passingrate3.setText("通过率" + list.get(i).getPass_rate() + "%");
                dow_interest_rate3.setText(list.get(i).getInterest_rate_type() + interestRate);
                if (!BaseUtil.isEmpty(list.get(i).getTags())) {
                    String[] tagString = list.get(i).getTags().split(",");
                    for (int j = 0; j < tagString.length; j++) {
                        if (j == 0) {
                            dow_tag_text_one3.setVisibility(View.VISIBLE);
                            dow_tag_text_one3.setText(tagString[j]);
                        }
                        if (j == 1) {
                            dow_tag_text_two3.setVisibility(View.VISIBLE);
                            dow_tag_text_two3.setText(tagString[j]);
                        }
                    }
                }
                int random = (int) (Math.random() * (10000 - 5000 + 1) + 5000);
                dow_orde_num3.setText(random + "人已下款");
                dow_item_layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as slot 1: record the entry, then report the click.
                        pId = list.get(finalI).getId();
                        pUrl = list.get(finalI).getUrl();
                        pTitle = list.get(finalI).getName();
                        goWebNextItemAction(list.get(finalI).getId());
                    }
                });
            }
        }
    }

    private void geneMoreItems(int pageIndex) {
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                message.what = 3;
                Bundle bundle = new Bundle();

                try {
                    // A page size of 20 matches the % 20 and / 20 that initProgressData uses to
                    // pick the page.
                    RespProductList list = ApiHelp.productList(pageIndex,20);
                    // The code stays -1 unless the API answers 200 with a non-empty page, so an
                    // empty page makes the handler show isClickListItems instead.
                    bundle.putInt("code",-1);
                    if (list.getCode()==200){
                        ProductItem[] productItems = list.getItems();
                        if (!BaseUtil.isEmpty(productItems)){
                            bundle.putInt("code",200);
                            for (int i = 0; i < productItems.length; i++) {
                                // Items are appended to the shared list on this worker thread
                                // before the message is sent, so the handler's showData sees them.
                                Constant.productItems.add(productItems[i]);
                            }
                        }
                    }
                    bundle.putString("msg",list.getMsg());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    bundle.putInt("code",-1);
                    bundle.putString("msg","出错了，请稍后重试！");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    Log.e("appOut","异常:"+e);
                }
            }
        }.start();
    }

    private void goWebNextItemAction(long id) {
        new Thread(){
            @Override
            public void run(){
                Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                try {

                    // Reports a click for this id. The handler opens the product only on a 200
                    // reply, and any other code or an exception shows the toast.
                    RespCommon respCommon = ApiHelp.productClick(id,1);
                    bundle.putInt("code",respCommon.getCode());
                    bundle.putString("msg",respCommon.getMsg());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    Log.e("appOut","异常:"+e);
                    bundle.putInt("code",-1);
                    bundle.putString("msg","出错了，请稍后重试！");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread. what=3 answers geneMoreItems and what=4 answers
     * goWebNextItemAction; other values are ignored.
     */
    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");

            switch (msg.what){
                case 3:
                    if (code==200){
                        showData(Constant.productItems);
                    }else {
                        showData(Constant.isClickListItems);
                    }
                    break;
                case 4:
                    if (code==200){
                        gotoWebView();
                    }else {
                        BaseUtil.showToast(DownloadProgressActivity.this,DownloadProgressActivity.this,"没有更多的数据了");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves the tapped product (pId) from the pending list to the clicked list. It then opens
     * LoanDetailsActivity with only the id when Constant.isJump is "1", or WebViewActivity with id,
     * url and title otherwise, so the next visit shows the products still pending.
     */
    private void gotoWebView() {
        final Intent intent = new Intent();
        ProductItem tapped = null;
        // The last entry whose id equals pId wins. With no match, tapped stays null and
        // isClickListItems is left unchanged.
        for (ProductItem item : Constant.productItems) if (item.getId() == pId) tapped = item;
        if (tapped != null){
            Constant.isClickListItems.add(tapped);
        }
        // Each entry matching pId is appended again and then removed from its old index, so it
        // ends up at the end of rm_productItems with the size unchanged.
        for (int i = 0; i < Constant.rm_productItems.size(); i++) {
            if (Constant.rm_productItems.get(i).getId() == pId){
                Constant.rm_productItems.add(Constant.rm_productItems.get(i));
                Constant.rm_productItems.remove(i);
            }
        }

        // The emptiness check runs before equals, so isJump is only compared when BaseUtil.isEmpty
        // says it holds a value.
        if (!BaseUtil.isEmpty(Constant.isJump)&&Constant.isJump.equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putLong("pId",pId);
            readyGoThenKill(LoanDetailsActivity.class,bundle);
        }else {
            Bundle bundle = new Bundle();
            bundle.putLong("pId",pId);
            bundle.putString("pUrl",pUrl);
            bundle.putString("pTitle",pTitle);
            readyGoThenKill(WebViewActivity.class,bundle);
        }
        //每点击跳转一次商品，要将对应的itemview取消
        Constant.productItems.remove(tapped);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller so it no longer reschedules or sets the bar after the activity is
        // destroyed.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button: it finishes this screen.
        finish();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_download_progress;
    }

    @Override
    protected String setActivityName() {
        return "下载贷款页面";
    }
}
