/*
 * Shows the user's cash-out records in a list with pull-to-refresh and load-more, fetching pages
 * of 30 from CapitalService. geneItems fetches the page named by pageIndex on a worker thread and
 * stores it in listItems. Message 1 then has initProduct either replace the adapter's contents for
 * page 1 or append the rows for later pages. pageIndex and isPageEnd are shared by the refresh
 * callbacks, the worker and the handler: refresh resets both, load-more advances the page unless
 * the end was reached, and a NO_CONTENT reply marks the end.
 */
package com.example.enjoylife.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.ApiClient.CapitalService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.WithdrawListAdapter;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CashOutRecordItem;
import com.example.enjoylife.bean.result.CashOutRecordResp;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class WithdrawListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private ListView refresh_listview;
    private BGARefreshLayout mRefreshLayout;
    private WithdrawListAdapter mAdapter;
    /**
     * A 1-based page number requested by geneItems; pull-to-refresh sets it back to 1.
     */
    private int pageIndex = 1;

    /**
     * After a non-empty successful fetch this holds the same list as listItems, and page 1 is
     * displayed from it.
     */
    private List<CashOutRecordItem> firstlistItems = new LinkedList<>();
    private List<CashOutRecordItem> listItems = new LinkedList<>();
    /**
     * Set by a NO_CONTENT reply and cleared by pull-to-refresh; while it is set, load-more makes
     * no request.
     */
    private boolean isPageEnd = false;

    protected void initView() {

        //初始化沉浸式状态
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true).init();

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        refresh_listview = (ListView) findViewById(R.id.refresh_listview);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    /**
     * Loads page 1 once at start. The delegate set here routes later pull and load-more gestures
     * to the two callbacks below.
     */
    protected void initData() {

        mRefreshLayout.setDelegate(this);
        mAdapter = new WithdrawListAdapter(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        refresh_listview.setAdapter(mAdapter);

        //获取最近的数据
        geneItems();
    }

    /**
     * 定义Handler对象，处理线程回调UI事件
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Failed requests also end in initProduct; a failed load-more first steps the page
                // back, so the next load-more asks for it again.
                case 1:
                    int code = msg.getData().getInt("code");
                    if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) {
                        pageIndex--;
                    }
                    initProduct();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取记录
     */
    private void geneItems() {

        // Cleared before the request so that a failed or empty reply leaves listItems empty, and
        // initProduct then only stops the indicators instead of showing old rows.
        listItems.clear();
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    CashOutRecordResp resp = CapitalService.cashOutRecord(pageIndex, 30);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (resp.getItems().size() > 0) {
                            listItems = resp.getItems();
                            firstlistItems = listItems;
                        }
                    }

                    if (resp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        // On a later page the indicators are stopped at once on the UI thread;
                        // message 1 is still sent afterwards.
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }

                    bundle.putInt("code", resp.getStatus().getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取返现记录信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 初始化数据
     */
    private void initProduct() {

        // Non-empty results: page 1 replaces everything in the adapter, and later pages append.
        // Empty results only stop both indicators.
        if (!BaseUtil.isEmpty(listItems)) {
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

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh starts over from page 1 and allows load-more again.
        pageIndex = 1;
        isPageEnd = false;
        geneItems();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        //没有更多的内容，直接返回false
        if (isPageEnd) {
            return false;
        } else {
            // The page is advanced before the request; if the request fails, the handler steps it
            // back.
            pageIndex++;
            geneItems();
            return true;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_withdraw_list;
    }

    @Override
    protected String setActivityName() {
        return "提现记录页面";
    }
}
