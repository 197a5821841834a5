/*
 * Shows the user's pack orders page by page inside an OrderInfoActivity, which owns the
 * pull-to-refresh and load-more indicators. geneItems runs on a worker thread, asks OrderService
 * for page pageIndex of 30 pack orders, stores them in listItems and firstlistItems and posts
 * message 1 to mHandler. On the handler's thread, a failed page lowers pageIndex and initProduct
 * then replaces the rows for page 1 or appends them for later ones. A NO_CONTENT answer sets
 * isPageEnd, which blocks load-more until a refresh; tapping a row opens the pack order detail
 * screen.
 */
package com.example.enjoylife.fragment;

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
import com.example.enjoylife.activity.me.OrderDetailsMovableActivity;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.adapter.OrderMovableAdapter;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.PackOrderItem;
import com.example.enjoylife.bean.result.PackOrderResp;
import com.example.enjoylife.util.BaseUtil;

import java.util.LinkedList;
import java.util.List;

public class OrderMovableFragment extends BaseFragment implements BGAOnItemChildClickListener,
        AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{
    private ListView mDataLv;
    private OrderMovableAdapter mAdapter;
    /** 第一页的订单数据 */
    private List<PackOrderItem> firstlistItems = new LinkedList<>();
    /** 用于更新订单数据 */
    private List<PackOrderItem> listItems = new LinkedList<>();
    /**
     * One-based page read by geneItems; refresh sets 1, load-more adds one, and a failed later
     * page takes it back by one.
     */
    private int pageIndex = 1;
    /**
     * Becomes true on NO_CONTENT for any page and is cleared only by a refresh.
     */
    private boolean isPageEnd = false;

    /**
     * Created with no Looper, so messages from the worker thread are handled on the thread that
     * built the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int code = b.getInt("code");
            String mes = b.getString("msg");

            // Example: load-more asks for page 4 and gets FAIL, so pageIndex returns to 3 and the
            // next load-more requests page 4 again; SUCCESS and NO_CONTENT keep the index.
            if (msg.what == 1) {//刷新数据
                // A failed page is asked for again by the next load-more.
                if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) pageIndex--;
                initProduct();
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_order_movable);
        mDataLv = (ListView) findViewById(R.id.data);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDataLv.setOnItemClickListener(this);
        mAdapter = new OrderMovableAdapter(getContext());
        mAdapter.setOnItemChildClickListener(this);
        mDataLv.setAdapter(mAdapter);

        // First load of page 1; onLazyLoadOnce calls geneItems too, so the same page may be
        // fetched twice.
        geneItems();
    }


    /**
     * 懒加载：Fragment对用户可见时回调
     */
    @Override
    protected void onLazyLoadOnce() {
        geneItems();
    }


    private void geneItems() {
        // Emptied before the thread starts, so an answer with no items leads initProduct to stop
        // the indicators without touching existing rows.
        listItems.clear();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                try {
                    //获取礼包订单。
                    PackOrderResp resp = OrderService.queryPackOrder(null, pageIndex, 30);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        if(!BaseUtil.isEmpty(resp.getItems())){
                            // listItems and firstlistItems end up as one list object, so which
                            // adapter call adds it depends only on pageIndex.
                            listItems = resp.getItems();
                            firstlistItems = listItems;
                        }
                    }
                    if(resp.getStatus() == EnumResultStatus.NO_CONTENT){
                        isPageEnd = true;
                        // Beyond page 1 the indicators stop at once here; initProduct stops them
                        // again after the message arrives.
                        if(pageIndex>1){
                            ((OrderInfoActivity)getActivity()).endRefreshing();
                            ((OrderInfoActivity)getActivity()).endLoadingMore();
                        }
                    }
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Exceptions, a null response among them, report FAIL, and the handler then
                    // steps pageIndex back.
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
            // Page 1 clears the adapter first so a refresh replaces old rows; other pages append
            // after them.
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
    protected String setFragmentName() {
        return null;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception while reading the tapped item or starting the screen is swallowed, so such
        // a tap does nothing.
        try {
            Bundle b = new Bundle();
            // The detail screen receives the pack order id under the key "packOrderId".
            b.putLong("packOrderId", mAdapter.getItem(position).getPackOrderId());
            readyGoActivity(OrderDetailsMovableActivity.class, b);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clears the end flag as well, so a finished list can be paged through again from the
        // start.
        pageIndex=1;
        isPageEnd=false;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // After NO_CONTENT, load-more is declined without changing pageIndex.
        if (isPageEnd){
            return false;
        }
        pageIndex++;
        geneItems();
        return true;
    }
}
