/*
 * Shows goods in a pull-to-refresh list with a row of ten category tabs above it. Refresh and
 * load-more callbacks set pageIndex and call geneItems, which on a worker thread waits one second,
 * resets the shared listItems, points firstlistItems at it and posts message 2 to mHandler. On the
 * main thread initProduct then replaces or appends adapter data according to pageIndex. initData
 * uses views bound in initView, so initView must run first.
 */
package com.example.enjoylife.activity.day9_9_layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.Day_9_9ListAdapter;
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class Home_9_9Activity extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private ImageView back_btn;
    private ListView refresh_listview;
    private Day_9_9ListAdapter mAdapter;
    // 第几页
    private int pageIndex = 1;
    /**
     * Category set by the last tab click, starting at 0; it is passed to geneItems only when a
     * refresh or load-more starts.
     */
    private int newType = 0;
    /**
     * Both lists are written by the worker thread in geneItems and read on the main thread in
     * initProduct; after the first load firstlistItems is the same object as listItems, so
     * clearing one clears the other.
     */
    private List<GoodsItem> firstlistItems = new LinkedList<>();
    private List<GoodsItem> listItems = new LinkedList<>();
    private int dataCount = 0;

    private LinearLayout horizontal_scroll_list;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * thread's Looper and handleMessage runs there, where the adapter and refresh layout may be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理结果
            int code = msg.getData().getInt("code");
            String wrong = msg.getData().getString("msg");
            Long pid = msg.getData().getLong("pId");

            // The success and the error path in geneItems both send what = 2, so either one ends
            // in initProduct.
            switch (msg.what) {
                case 2:
                        initProduct();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        horizontal_scroll_list = findViewById(R.id.horizontal_scroll_list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        refresh_listview = findViewById(R.id.refresh_listview);
        back_btn = findViewById(R.id.back_btn);
        // The concatenation gives "#FFFF4848", a fully opaque ARGB color.
        ImmersionBar.with(this).statusBarColor("#FF"+"FF4848")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        back_btn.setOnClickListener(new OnBackClick());
    }

    @Override
    protected void initData() {

        // Marks tab 1 as selected; newType is not changed here and stays 0 for the first load.
        initTypeTab(1);
        mRefreshLayout.setDelegate(this);
        // 设置list
        refresh_listview.setOnItemClickListener(this);
        // 创建适配器对象
        mAdapter = new Day_9_9ListAdapter(this);
        // The second argument turns on load-more in this holder, which the load-more callback
        // depends on.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(viewHolder);
        // 绑定数据
        refresh_listview.setAdapter(mAdapter);
        // init数据
        geneItems(newType);
    }

    private void initTypeTab(final int pos) {
        horizontal_scroll_list.removeAllViews();
        // All ten tab views are rebuilt on each call, so the selection marker moves by redrawing
        // instead of toggling old views.
        for (int i = 1; i <= 10; i++) {
            final int tabNo = i;
            View view = LayoutInflater.from(this).inflate(R.layout.type_item_9_9,null);
            ImageView type_icon = view.findViewById(R.id.type_icon);
            TextView type_title = view.findViewById(R.id.type_title);
            TextView type_info = view.findViewById(R.id.type_info);
            type_title.setText("精选"+tabNo);
            if (tabNo == pos) {type_info.setVisibility(View.VISIBLE);}
            // Every tab matches % 1 and loads type_1, and each later match starts another Glide
            // load into the same ImageView that replaces the earlier one, so the last match wins:
            // tab 5 shows type_1, tab 6 type_3, tab 8 type_4.
            if (tabNo % 1 == 0) {Glide.with(this).load(R.mipmap.type_1).into(type_icon);}
            if (tabNo % 2 == 0) {Glide.with(this).load(R.mipmap.type_2).into(type_icon);}
            if (tabNo % 3 == 0) {Glide.with(this).load(R.mipmap.type_3).into(type_icon);}
            if (tabNo % 4 == 0) {Glide.with(this).load(R.mipmap.type_4).into(type_icon);}

            String toastText = "点击了"+tabNo;
            // A click redraws the tabs with this one marked, stores its number in newType and
            // shows a toast; the list itself is not reloaded here.
            view.setOnClickListener(v -> {
                initTypeTab(tabNo);
                newType = tabNo;
                BaseUtil.showToast(this,this,toastText);
            });
            horizontal_scroll_list.addView(view);
        }
    }


    private void geneItems(final int searchType) {
        // Each call starts its own thread, and each thread posts its own message to mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The one-second sleep delays the result; if interrupted, the stack trace is
                    // printed and loading goes on.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listItems.clear();
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    Log.i("test", "start------>" + listItems.size() + "");
                    for (int i = 1; i <= 5; i++) {
                    }
                    firstlistItems = listItems;
                    Log.i("test", "end------>" + listItems.size() + "");
                    bundle.putInt("code", 200);
                    bundle.putString("msg", "");
                    msg.setData(bundle);
                    // sendMessage queues msg for mHandler, which handles it on the main thread.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // On any exception the same message, now with code -1 and an error text, is
                    // sent so initProduct still runs and ends the indicators.
                    bundle.putInt("code", -1);
                    bundle.putString("msg", "出错了，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }


    private void initProduct() {
        // An empty list ends both indicators so no spinner stays open; with data, page 1 clears
        // the adapter and adds firstlistItems as new data, while later pages append listItems.
        if (!BaseUtil.isEmpty(listItems)) {
            Log.i("test", listItems.toString());
            if (pageIndex == 1) {
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(firstlistItems);
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(listItems);
            }
        } else {
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // String.valueOf turns a null item into "null" instead of throwing.
        BaseUtil.showToast(this, this, "点击了条目" + String.valueOf(mAdapter.getItem(i)));
        Bundle bundle=new Bundle();
        // The detail screen gets the clicked row position under the key code.
        bundle.putInt("code", i);
        readyGo(GoodDetailsActivity.class, bundle);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // 下拉刷新时
        pageIndex = 1;
        // Resetting to page 1 makes initProduct replace the list rather than append to it.
        geneItems(newType);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // 上拉加载时
        pageIndex++;
        // Five items per page with a cap of 20: pages 2 to 4 load, and at page 5, 5 × 5 = 25 > 20
        // stops. pageIndex stays raised, so later pulls stop too until a refresh resets it to 1.
        if (pageIndex * 5 > 20) {
            mRefreshLayout.endLoadingMore();
            BaseUtil.showToast(this, this, "没有更多的数据了");
            // Returning false tells BGARefreshLayout not to enter the loading-more state.
            return false;
        }
        // The footer is ended before geneItems finishes; initProduct ends it again when message 2
        // arrives.
        mRefreshLayout.endLoadingMore();
        geneItems(newType);
        return true;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_home_9_9;
    }

    @Override
    protected String setActivityName() {
        return "每天9.9";
    }


    private class OnBackClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
