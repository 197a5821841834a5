/*
 * Shows the user's cash-back applications in a ListView inside a BGARefreshLayout whose pull-down
 * refresh is disabled. geneItems queries LoanBackService on a background thread and posts the
 * status to mHandler, whose success case calls initProduct to fill CashListAdapter. pageIndex
 * decides whether results replace the adapter data or are appended, and a begin-refresh callback
 * resets it to 1. Tapping a row opens CashResultActivity with that row's applyStatus.
 */
package com.example.enjoylife.activity.loan_layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.loan.CashListAdapter;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.LoanBackApplyItem;
import com.example.enjoylife.bean.result.LoanBackApplyResp;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class CashListActivity extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private ListView refresh_listview;
    private CashListAdapter mAdapter;

    /**
     * initProduct replaces the adapter data when this is 1 and appends otherwise.
     */
    private int pageIndex = 1;//每页若干条，第几页
    /**
     * Holds the latest non-empty result and supplies the first page's data.
     */
    private List<LoanBackApplyItem> firstlistItems = new LinkedList<>();
    private List<LoanBackApplyItem> listItems = new LinkedList<>();
    /**
     * Set when the service reports NO_CONTENT and cleared by a refresh.
     */
    private boolean isPageEnd = false;
    /**
     * Bound to the main thread's Looper when the activity is constructed, so initProduct runs
     * where it may update the adapter and layout.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            int code =data.getInt("code");
            String desc =data.getString("msg");
            switch (msg.what)
            {
                case 1:
                    if(code== EnumResultStatus.SUCCESS.getValue())
                    {
                        initProduct();
                    }else {
                        BaseUtil.showToast(CashListActivity.this,CashListActivity.this,desc);
                    }
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_cash_list;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true,0.2f)
                .fitsSystemWindows(true).init();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        refresh_listview = findViewById(R.id.refresh_listview);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void initData() {
        // The delegate receives the layout's begin-refresh and begin-load-more callbacks.
        mRefreshLayout.setDelegate(this);
        refresh_listview.setOnItemClickListener(this);
        mAdapter = new CashListAdapter(this);

        // 自定义下拉刷新样式
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // With pull-down turned off, the initial list comes from the geneItems call below.
        mRefreshLayout.setPullDownRefreshEnable(false);
        refresh_listview.setAdapter(mAdapter);
        geneItems();
    }

    private void geneItems() {
        // Cleared before the request, so a successful response without items leaves it empty and
        // initProduct only stops the indicators.
        listItems.clear();
        new Thread(){
            public void run() {
                Message msg =new Message();
                msg.what=1;
                Bundle bundle =new Bundle();
                try {
                    LoanBackApplyResp resp=LoanBackService.queryLoanBackApply(null);
                    if(resp.getStatus()==EnumResultStatus.SUCCESS&&!BaseUtil.isEmpty(resp.getItems()))
                    {
                        listItems=resp.getItems();
                        firstlistItems =listItems;
                    }
                    // NO_CONTENT marks the end of the data. For pages after the first, the
                    // indicators are stopped here as well.
                    if(resp.getStatus()==EnumResultStatus.NO_CONTENT){
                        isPageEnd=true;
                        if(pageIndex>1){
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        }
                    }
                    // Only code is set on this path, so on a non-success status the handler reads
                    // a missing "msg".
                    bundle.putInt("code",resp.getStatus().getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","获取返现记录信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread after a SUCCESS status. A non-empty listItems fills or extends the
     * adapter, and otherwise both indicators are stopped.
     */
    private void initProduct() {
        if(!BaseUtil.isEmpty(listItems)){
            if(pageIndex==1){
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(firstlistItems);
            }else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(listItems);
            }
        }else {
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, so no further page is requested.
        return false;
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets to the first page so the fresh results replace the adapter contents.
        pageIndex=1;
        isPageEnd=false;
        geneItems();
    }
    @Override
    protected String setActivityName() {
        return "贷款返现记录";
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle=new Bundle();
        // Passes the tapped item's apply status value under the applyStatus key, the same key
        // CashBackActivity uses.
        bundle.putInt("applyStatus",mAdapter.getItem(i).getApplyStatus().getValue());
        readyGo(CashResultActivity.class,bundle);
    }
}
