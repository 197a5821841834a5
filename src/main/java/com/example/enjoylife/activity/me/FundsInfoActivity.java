/*
 * Shows the user's fund summary and a paged income list with pull-to-refresh and load-more under
 * two tabs, where newType records the active tab. getIncome and the two list loaders each run a
 * CapitalService call on a worker thread, store the results in fields (incomeData, listItems,
 * firstlistItems, isPageEnd), then send mHandler message 1 for the summary or 2 for the list.
 * mHandler runs on the main thread, fills the summary views or calls initProduct, which replaces
 * the adapter's rows on page 1 and appends them on later pages. pageIndex is the shared paging
 * cursor: refresh and tab switches set it to 1, load-more raises it, and the handler lowers it
 * after a failed page.
 */
package com.example.enjoylife.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.ApiClient.CapitalService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.FundsListAdapter;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.IncomeInfoResp;
import com.example.enjoylife.bean.result.IncomeItem;
import com.example.enjoylife.bean.result.IncomeResp;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class FundsInfoActivity extends BaseActivity  implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ListView refresh_listview;
    private FundsListAdapter mAdapter;
    /**
     * Starts as an empty response so the field is never null; only a successful summary response
     * replaces it.
     */
    private IncomeInfoResp incomeData = new IncomeInfoResp();
    private TextView balance_value,income_value,cash_value,ordinary_income,rebate_income;
    /**
     * Points at the same list as listItems after each successful non-empty page; initProduct shows
     * it when pageIndex is 1.
     */
    private List<IncomeItem> firstlistItems = new LinkedList<>();
    private List<IncomeItem> listItems = new LinkedList<>();
    /**
     * 1 selects the ordinary income tab and 2 the rebate tab; refresh and load-more pick the
     * loader from it.
     */
    private int newType = 1;
    /**
     * One-based page number, sent with a page size of 30.
     */
    private int pageIndex = 1;
    /**
     * Set once a page comes back NO_CONTENT; load-more is declined while it is true, and each
     * loader resets it before requesting.
     */
    private boolean isPageEnd = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_funds_info;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .init();
        ordinary_income = findViewById(R.id.ordinary_income);
        rebate_income = findViewById(R.id.rebate_income);
        findViewById(R.id.btn_back).setOnClickListener(v->{finish();});
        findViewById(R.id.btn_withdraw).setOnClickListener(v->{readyGo(WithdrawActivity.class);});
        findViewById(R.id.btn_withdraw_info).setOnClickListener(v->{readyGo(WithdrawListActivity.class);});
        mRefreshLayout = findViewById(R.id.refreshLayout);
        refresh_listview = findViewById(R.id.refresh_listview);
        balance_value = findViewById(R.id.balance_value);
        income_value = findViewById(R.id.income_value);
        cash_value = findViewById(R.id.cash_value);
        ordinary_income.setOnClickListener(new OnTabClick());
        rebate_income.setOnClickListener(new OnTabClick());
    }

    @Override
    protected void initData() {
        getIncome();
        mRefreshLayout.setDelegate(this);
        mAdapter = new FundsListAdapter(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this,true));
        refresh_listview.setAdapter(mAdapter);
        // The list is requested after the adapter is set, so mAdapter exists when the result
        // reaches initProduct.
        geneIncomeList();
    }

    private void getIncome() {
        new Thread() {
            @Override
            public void run() {
                //需要发送的消息 (先配置好消息的标示)
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    IncomeInfoResp resp = CapitalService.incomeInfo();
                    data.putInt("code", resp.getStatus().getValue());
                    // The status label is sent as the message so a non-success status is toasted
                    // with it.
                    data.putString("msg", resp.getStatus().getLabel());
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        // incomeData is written on the worker thread, and message 1 makes the
                        // handler read it only after this write.
                        incomeData = resp;
                    }
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取收益信息失败");
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    private void geneIncomeList() {
        // Emptying the list before the request means a failed or empty response leaves nothing for
        // initProduct to show.
        isPageEnd=false;
        listItems.clear();
        new Thread() {
            @Override
            public void run() {
                //需要发送的消息 (先配置好消息的标示)
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                try {
                    IncomeResp resp = CapitalService.incomeDetail(pageIndex, 30);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS && resp.getItems().size() > 0) {
                        // The list is replaced by this page's items, not appended; pages build up
                        // in the adapter through addMoreData.
                        listItems = resp.getItems();
                        firstlistItems = listItems;
                    }
                    // NO_CONTENT ends paging. On later pages the loading indicators are also
                    // stopped here.
                    if (resp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        if(pageIndex>1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    data.putInt("code", resp.getStatus().getValue());
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取收益明细信息失败");
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Refresh and load-more call this instead of geneIncomeList when newType is 2; it makes the
     * same incomeDetail(pageIndex, 30) request and handles the response the same way.
     */
    private void geneRebateList() {
        isPageEnd=false;
        listItems.clear();
        new Thread() {
            @Override
            public void run() {
                //需要发送的消息 (先配置好消息的标示)
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                try {
                    IncomeResp resp = CapitalService.incomeDetail(pageIndex, 30);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS && resp.getItems().size() > 0) {
                        listItems = resp.getItems();
                        firstlistItems = listItems;
                    }
                    if (resp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        if(pageIndex>1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    data.putInt("code", resp.getStatus().getValue());
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取收益明细信息失败");
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            msg.getData().getLong("pId");
            switch (msg.what) {
                case 1: {
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        balance_value.setText(BaseUtil.changeF2Y(incomeData.getAvailableValue(),true));
                        income_value.setText(BaseUtil.changeF2Y(incomeData.getTotalValue(),true));
                        cash_value.setText(BaseUtil.changeF2Y(incomeData.getFrozenValue(),true));
                    } else {
                        BaseUtil.showToast(FundsInfoActivity.this,FundsInfoActivity.this,message);
                    }
                    break;
                }
                case 2: {
                    // A failed load-more steps the page back, so the next load-more asks for it again.
                    if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) {
                        pageIndex--;
                    }
                    // Only a successful non-empty page changes the list; a failure or an empty page
                    // leaves listItems empty, so initProduct only ends the indicators.
                    initProduct();
                    break;
                }
            }
        }
    };

    /**
     * Page 1 clears the adapter and shows firstlistItems, for example the 30 rows of a fresh
     * refresh; page 2 or later appends listItems after the rows already shown. With no items it
     * only stops the refresh and load-more indicators.
     */
    private void initProduct() {
        BaseUtil.log("listItems--->" + listItems);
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


    @Override
    protected String setActivityName() {
        return "资金管理";
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts the active tab at page 1, and the loader clears isPageEnd so
        // load-more works again.
        pageIndex=1;
        if (newType == 1) {
            geneIncomeList();
        } else if(newType == 2){
            geneRebateList();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines the load-more, so no request is made after the last page.
        if (isPageEnd) {
            return false;
        }
        // The page is raised before the request; the handler lowers it again if the request fails.
        pageIndex++;
        if (newType == 1) {
            geneIncomeList();
        } else if(newType == 2){
            geneRebateList();
        }
        return true;
    }


    /**
     * Switching to the other tab clears the adapter, resets to page 1 and loads that tab; clicking
     * the tab already active reloads nothing and only sets the backgrounds again.
     */
    private class OnTabClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ordinary_income: {//接单收益
                    if (newType == 2) {
                        mAdapter.clear();
                        pageIndex = 1;
                        geneIncomeList();
                    }
                    newType=1;
                    ordinary_income.setBackgroundResource(R.drawable.funds_tab_ordinary);
                    // Resource 0 removes the inactive tab's background so only the selected tab is
                    // highlighted.
                    rebate_income.setBackgroundResource(0);
                    break;
                }
                case R.id.rebate_income: {//返佣收益
                    if (newType == 1) {
                        mAdapter.clear();
                        pageIndex = 1;
                        geneRebateList();
                    }
                    newType=2;
                    rebate_income.setBackgroundResource(R.drawable.funds_tab_rebate);
                    ordinary_income.setBackgroundResource(0);
                    break;
                }
            }
        }
    }
}
