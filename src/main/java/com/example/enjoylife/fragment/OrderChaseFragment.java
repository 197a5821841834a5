/*
 * Shows the signed-in user's goods orders page by page inside an OrderInfoActivity, which owns the
 * pull-to-refresh and load-more indicators that this fragment stops. Each load runs geneItems on a
 * worker thread, which asks OrderService for page pageIndex of 30 items, stores them in the shared
 * listItems and firstlistItems fields and posts message 1 to mHandler. The handler, on the thread
 * that built the fragment, steps pageIndex back on failure and calls initProduct, which replaces
 * the rows for page 1 or appends them for later pages. Refresh restarts at page 1, and load-more
 * moves forward until a NO_CONTENT answer sets isPageEnd.
 */
package com.example.enjoylife.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.me.OrderDetailsChargeActivity;
import com.example.enjoylife.activity.me.OrderDetailsCouponActivity;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.adapter.OrderChaseAdapter;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.GoodsOrderItem;
import com.example.enjoylife.bean.result.GoodsOrderResp;
import com.example.enjoylife.util.BaseUtil;

import java.util.LinkedList;
import java.util.List;

public class OrderChaseFragment extends BaseFragment implements BGAOnItemChildClickListener,
        AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView mDataLv;
    private OrderChaseAdapter mAdapter;
    /** 第一页的订单数据 */
    private List<GoodsOrderItem> firstlistItems = new LinkedList<>();
    /** 用于更新订单数据 */
    private List<GoodsOrderItem> listItems = new LinkedList<>();
    /**
     * One-based page that geneItems requests; refresh resets it to 1, load-more adds one, and the
     * handler takes one back when that page fails.
     */
    private int pageIndex = 1;
    /**
     * Set by a NO_CONTENT answer on any page; while true, load-more is declined, and only a
     * refresh clears it.
     */
    private boolean isPageEnd = false;

    /**
     * Built with no Looper, so it runs on the looper of the thread that constructs the fragment;
     * adapter and activity updates happen there rather than on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int code = b.getInt("code");
            String mes = b.getString("msg");

            // Example: load-more moves pageIndex from 2 to 3, the query throws and FAIL comes
            // back, so pageIndex drops to 2 and the next load-more asks for page 3 again; a
            // failure on page 1 leaves it at 1.
            if (msg.what == 1) {//刷新数据
                // A failed page is asked for again by the next load-more.
                if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) pageIndex--;
                initProduct();
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_order_chase);
        mDataLv = (ListView) findViewById(R.id.data);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDataLv.setOnItemClickListener(this);
        mAdapter = new OrderChaseAdapter(getContext());
        mAdapter.setOnItemChildClickListener(this);
        mDataLv.setAdapter(mAdapter);

        // Starts the first page load; onLazyLoadOnce also calls geneItems, so a second load of the
        // same page can follow.
        geneItems();
    }

    @Override
    protected String setFragmentName() {
        return null;
    }

    /**
     * 懒加载：Fragment对用户可见时回调
     */
    @Override
    protected void onLazyLoadOnce() {
        geneItems();
    }

    /**
     * Clearing before the thread starts means that a non-SUCCESS or empty answer leaves listItems
     * empty, so initProduct only stops both indicators and keeps the rows already shown.
     */
    private void geneItems() {
        listItems.clear();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                try {
                    //获取商品订单。
                    GoodsOrderResp resp = OrderService.queryGoodsOrder(null, pageIndex, 30);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        if(!BaseUtil.isEmpty(resp.getItems())){
                            listItems = resp.getItems();
                            // Both fields point to the same returned list, so page 1 and later
                            // pages add the same items; only pageIndex picks replace or append.
                            firstlistItems = listItems;
                        }
                    }
                    if(resp.getStatus() == EnumResultStatus.NO_CONTENT){
                        isPageEnd = true;
                        // Past page 1 the indicators stop here at once; initProduct then sees the
                        // empty list and stops them again.
                        if(pageIndex>1){
                            ((OrderInfoActivity)getActivity()).endRefreshing();
                            ((OrderInfoActivity)getActivity()).endLoadingMore();
                        }
                    }
                    // Only the status code travels in the bundle on this path, so the handler's
                    // message text is null.
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception, including a null response, reports FAIL, which makes the
                    // handler step pageIndex back.
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取订单数据失败，请刷新或重试");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void initProduct() {
        // The screen may be gone when the answer arrives.
        if (getActivity() == null) return;
        if (!BaseUtil.isEmpty(listItems)) {
            // Page 1 clears the adapter before adding, so a refresh replaces old rows; later pages
            // append to the end.
            if (pageIndex == 1) {
                mAdapter.clear();
                ((OrderInfoActivity)getActivity()).endRefreshing();
                mAdapter.addNewData(firstlistItems);
            } else {
                ((OrderInfoActivity)getActivity()).endLoadingMore();
                mAdapter.addMoreData(listItems);
            }
        } else {
            ((OrderInfoActivity)getActivity()).endRefreshing();
            ((OrderInfoActivity)getActivity()).endLoadingMore();
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {//点击复制按钮
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", mAdapter.getItem(position).getOrderSerial());
        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(mClipData);
        BaseUtil.showToast(getActivity(),getContext(),"复制成功");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        // Only CARD and RECHARGE orders open a detail screen, each given the id under
        // "goodsOrderId"; other goods types do nothing.
        b.putLong("goodsOrderId", mAdapter.getItem(position).getGoodsOrderId());
        if(mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD){
            readyGoActivity(OrderDetailsCouponActivity.class, b);
        } else if(mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
            readyGoActivity(OrderDetailsChargeActivity.class, b);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets both paging fields before loading, so a list that reached its end can be loaded
        // again from page 1.
        pageIndex=1;
        isPageEnd=false;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines the load-more once the last page is known, and pageIndex stays
        // where it is.
        if (isPageEnd){
            return false;
        }
        pageIndex++;
        geneItems();
        return true;
    }
}
