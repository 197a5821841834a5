/*
 * Lists loan products in pages of 50, with pull-to-refresh and load-more. geneItems clears
 * newproductItems, fetches page pageIndex on a worker thread and posts what 1. initProduct then
 * replaces the adapter data on page 1 or appends it on later pages. Tapping a row records the
 * click on a worker and posts what 2, and goDetailsPage then opens either the details screen or a
 * web page depending on Constant.isJump. pageIndex, productCount and newproductItems are shared by
 * the main thread and the workers.
 */
package com.example.enjoylife.activity.loan_layout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.loan.LoanProductAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.loan.RespCommon;
import com.example.enjoylife.bean.loan.RespProductList;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;

public class LoanListActivity extends BaseActivity implements  AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{

    private BGARefreshLayout mRefreshLayout;
    private LoanProductAdapter mAdapter;

    private ListView listview;
    /**
     * Holds only the most recent page. It is cleared before each fetch and read by initProduct
     * once the worker posts.
     */
    private LinkedList<ProductItem> newproductItems = new LinkedList<>();


    /**
     * A 1-based page number. Refresh resets it, load-more raises it, and a failed later page rolls
     * it back.
     */
    private int pageIndex = 1;
    /**
     * The total item count from the last 200 reply, used to stop load-more.
     */
    private int productCount = 0;

    /**
     * pUrl and pTitle hold the last tapped row's values, which the web page receives.
     */
    private String pUrl = "";
    private String pTitle = "贷款特权";


    /**
     * Read from the intent and passed to productList with every page request.
     */
    private long bId;

    private ImageView product_back_btn;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            // "pId" is put only on a successful click reply. Otherwise it reads as 0, and that
            // path shows a toast instead.
            final long pId = msg.getData().getLong("pId");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                default:
                    break;
                case 1:
                    // Runs whatever the code is, so the refresh or loading indicator always ends.
                    initProduct();
                    // A failed load-more page is asked again by the next load-more.
                    if (code != 200 && pageIndex > 1) {
                        pageIndex--;
                    }
                    break;
                case 2:
                    if (code == 200) {
                        goDetailsPage(pId);
                    } else {
                        BaseUtil.showToast(LoanListActivity.this, LoanListActivity.this, message);
                    }
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_loan_list;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarColor("#FFFFFF").autoDarkModeEnable(true).fitsSystemWindows(true).init();
        bId = getIntent().getLongExtra("bId",0);

        product_back_btn = (ImageView) findViewById(R.id.product_back_btn);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.product_list_layout);
        listview = (ListView) findViewById(R.id.product_listview);

        mRefreshLayout.setDelegate(this);

        listview.setOnItemClickListener(this);

        mAdapter = new LoanProductAdapter(this);

        product_back_btn.setOnClickListener(view->
            finish()
        );
    }

    @Override
    protected void initData() {
        initListData();
    }

    public void initListData() {
        // Page 1 makes initProduct replace the adapter data rather than append to it.
        pageIndex = 1;
        geneItems();
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        listview.setAdapter(mAdapter);
    }

    private void geneItems() {
        // Clearing happens on the calling thread before the worker starts filling the list.
        newproductItems.clear();
        new Thread() {
            @Override
            public void run() {
                //往Message中添加数据
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                try {

                    // Page size 50 here must match the 50 in the load-more stop check.
                    RespProductList resp = ApiHelp.productList(pageIndex, 50, 2, bId);

                    if (resp.getCode() == 200) {
                        // Items are added only from a 200 reply, so a failure leaves the list
                        // empty.
                        productCount = resp.getCount();

                        if (!BaseUtil.isEmpty(resp.getItems())) {

                            for (int i = 0; i < resp.getItems().length; i++) {
                                newproductItems.add(resp.getItems()[i]);
                            }

                        }
                    }

                    b.putInt("code", resp.getCode());
                    b.putString("msg", resp.getMsg());
                    m.setData(b);
                    mHandler.sendMessage(m);


                } catch (Exception e) {
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    m.setData(b);
                    mHandler.sendMessage(m);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    private void initProduct() {
        if (!BaseUtil.isEmpty(newproductItems)) {
            if (pageIndex == 1) {
                mRefreshLayout.endRefreshing();
                // Page 1 hands the adapter a new LinkedList copy of the page's items.
                mAdapter.setData(new LinkedList<>(newproductItems));
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(newproductItems);
            }
        } else if (pageIndex == 1) {
            mRefreshLayout.endRefreshing();
        } else {
            mRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // The id, url and name are read now, on the main thread, before the worker starts.
        final long productId = mAdapter.getItem(position).getId();

        pUrl = mAdapter.getItem(position).getUrl();
        pTitle = mAdapter.getItem(position).getName();

        new Thread() {
            @Override
            public void run() {


                Message m = new Message();
                m.what = 2;
                Bundle b = new Bundle();

                try {

                    // A failed request posts without "pId", so the handler falls to the toast.
                    RespCommon resp = ApiHelp.productClick(productId, 1);
                    b.putInt("code", resp.getCode());
                    b.putString("msg", resp.getMsg());
                    b.putLong("pId", productId);
                    m.setData(b);
                    mHandler.sendMessage(m);


                } catch (Exception e) {
                    Log.e("appOut", "异常:" + e);
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }
        }.start();

    }

    private void goDetailsPage(long pId) {


        // When isJump is "1", the details screen opens with pType 1, so its back just finishes.
        // Otherwise the web page opens with the tapped row's url and title.
        if (!BaseUtil.isEmpty(Constant.isJump) && Constant.isJump.equals("1")) {

            Bundle b = new Bundle();
            b.putLong("pId", pId);
            b.putInt("pType", 1);
            readyGo(LoanDetailsActivity.class, b);
        } else {
            Bundle b = new Bundle();
            b.putLong("pId", pId);
            b.putString("pUrl", pUrl);
            b.putString("pTitle", pTitle);
            readyGo(WebViewActivity.class, b);
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A pull refresh resets to page 1, and initProduct then replaces the list.
        pageIndex = 1;
        geneItems();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // For example, with productCount 120, page 2 checks 50 and page 3 checks 100, so both
        // load. Page 4 checks 150 and stops.
        pageIndex++;
        // 50 per page: stop when the pages before this one already hold all productCount items.
        if ((pageIndex - 1) * 50 >= productCount) {
            BaseUtil.showToast(LoanListActivity.this, LoanListActivity.this, "没有更多的数据了");
            return false;
        }
        // Returning true keeps the load-more indicator showing until initProduct calls
        // endLoadingMore.
        geneItems();
        return true;
    }

    @Override
    protected String setActivityName() {
        return "贷款特权列表";
    }

    @Override
    public void onBackPressed() {
        // Always closes the list, unlike the details screen's back rule.
        finish();
    }

}
