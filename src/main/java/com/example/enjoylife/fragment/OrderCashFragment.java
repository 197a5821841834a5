/*
 * Fills a list of orders shown inside OrderInfoActivity, which owns the refresh spinners, so this
 * fragment casts its host to that class to stop them. geneItems waits one second on a background
 * thread, rebuilds listItems with five orders whose titles depend on pageIndex, and sends what 2
 * to mHandler, which calls initProduct on the main thread. No service is called; the items are
 * built in place. Refresh resets pageIndex to 1 and replaces the list, while load-more moves to
 * the next page and appends, up to four pages.
 */
package com.example.enjoylife.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.adapter.OrderCashAdapter;
import com.example.enjoylife.bean.OrderChase;
import com.example.enjoylife.util.BaseUtil;

import java.util.LinkedList;

public class OrderCashFragment extends BaseFragment implements AdapterView.OnItemClickListener,BGARefreshLayout.BGARefreshLayoutDelegate{

    private ListView mDataLv;
    private OrderCashAdapter mAdapter;
    /**
     * After each build it refers to the same list object as listItems, so both names see the same
     * five items.
     */
    private LinkedList<OrderChase> firstlistItems = new LinkedList<OrderChase>();
    private LinkedList<OrderChase> listItems = new LinkedList<OrderChase>();

    /**
     * Count of items through the current page, at five per page.
     */
    private int dataCount = 0;
    private int pageIndex = 1;
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String resultMsg = msg.getData().getString("msg");
            long packId = msg.getData().getLong("pId");
            switch (msg.what) {
                case 2:
                    initProduct();
                    break;
            }
        }
    };
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_order_cash);
        mDataLv = (ListView) findViewById(R.id.data);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDataLv.setOnItemClickListener(this);
        mAdapter = new OrderCashAdapter(getContext());
        mDataLv.setAdapter(mAdapter);
        // Starts a build as soon as the adapter is attached.
        geneItems();
    }

    /**
     * 只会加载一次
     */
    @Override
    protected void onLazyLoadOnce() {
        geneItems();
    }
    private void geneItems() {
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared on the worker thread, so each build starts from an empty list and adds
                // exactly five orders.
                listItems.clear();
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    Log.i("test","start------>"+listItems.size());
                    for (int i = 1; i <= 5; i++) {
                        OrderChase item = new OrderChase();
                        item.setImgPath("https://img.zcool.cn/community/011ad05e27a173a801216518a5c505.jpg");
                        // The title number is pageIndex times i; page 2, for example, gives 2, 4,
                        // 6, 8 and 10.
                        item.setTitle("爱奇艺黄金VIP年卡++"+ (pageIndex * i) +"||");
                        item.setPrice("付款金额：￥198");
                        item.setOrderCode("订单号：yy202003160458551289");
                        // Status runs from 1 to 5, one per item.
                        item.setStatus(i);
                        listItems.add(item);
                    }
                    firstlistItems = listItems;
                    Log.i("test","end------>"+listItems.size());
                    bundle.putInt("code", 200);
                    bundle.putString("msg", "");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);

                }catch (Exception e){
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
        // The screen may be gone when the answer arrives.
        if (getActivity() == null) return;
        // Page 1 clears the adapter and stops the refresh spinner; later pages stop the load-more
        // spinner and append.
        if (!BaseUtil.isEmpty(listItems)) {
            Log.i("test",listItems.toString());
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
        return null ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the tapped order's title in a short toast.
        Toast.makeText(getContext(), "点击了条目 " + mAdapter.getItem(position).getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageIndex =1;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        pageIndex +=1;
        // Example: pages 2, 3 and 4 give counts of 10, 15 and 20 and load; the next pull makes
        // page 5 and a count of 25, which is over 20, so loading stops and a toast says there is
        // no more data.
        dataCount = pageIndex * 5;
        if (dataCount>20){
            ((OrderInfoActivity)getActivity()).endLoadingMore();
            Toast.makeText(getContext(),"没有更多数据了",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            geneItems();
            return true;
        }
    }
}
