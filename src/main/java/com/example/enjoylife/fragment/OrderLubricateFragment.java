/*
 * Fills a list of OrderChase rows built locally instead of fetched from a service, inside an
 * OrderInfoActivity whose refresh and load-more indicators it stops. Each load in geneItems sleeps
 * one second on a worker thread, refills the shared listItems with five items whose titles embed
 * pageIndex times the item number, and posts message 2 to mHandler. The handler calls initProduct,
 * which replaces the rows for page 1 or appends them for later pages. Loading starts from
 * onLazyLoadOnce or a refresh, and load-more stops after four pages; tapping a row shows its title
 * in a toast.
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
import com.example.enjoylife.adapter.OrderLubricateAdapter;
import com.example.enjoylife.bean.OrderChase;
import com.example.enjoylife.util.BaseUtil;

import java.util.LinkedList;

public class OrderLubricateFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView mDataLv;
    private OrderLubricateAdapter mAdapter;
    private int dataCount = 0;

    private LinkedList<OrderChase> firstlistItems = new LinkedList<>();
    private LinkedList<OrderChase> listItems = new LinkedList<>();
    /**
     * 已加载页码
     */
    private int pageIndex = 1;

    /**
     * Only message 2 is acted on; geneItems sends it on both its success and failure paths, so
     * initProduct runs either way.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int code = b.getInt("code");
            String resultMsg = b.getString("msg");
            long pId = b.getLong("pId");


            switch (msg.what) {
                case 2:
                    initProduct();
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_order_lubricate);
        mDataLv = (ListView) findViewById(R.id.data);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDataLv.setOnItemClickListener(this);
        mAdapter = new OrderLubricateAdapter(getContext());
        // Unlike initData in similar screens, no load starts here; the first rows come from
        // onLazyLoadOnce.
        mDataLv.setAdapter(mAdapter);
    }


    /**
     * 懒加载：Fragment对用户可见时回调
     */
    @Override
    protected void onLazyLoadOnce() {
        geneItems();
    }

    private void geneItems() {
        new Thread() {
            @Override
            public void run() {

                try {
                    // Pauses one second before building rows; an interruption is only printed and
                    // the load goes on.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The clear happens on the worker thread after the pause, and firstlistItems is
                // the same list object after the first load.
                listItems.clear();
                Message msg = new Message();
                msg.what = 2;
                Bundle b = new Bundle();

                try {
                    Log.i("test", "start------>" + listItems.size());
                    // Five items per page; the title number is pageIndex times i, so page 2 gives
                    // 2, 4, 6, 8 and 10, and status takes i from 1 to 5.
                    for (int i = 1; i <= 5; i++) {
                        OrderChase item = new OrderChase();
                        item.setImgPath("https://img.zcool.cn/community/011ad05e27a173a801216518a5c505.jpg");
                        item.setTitle("爱奇艺黄金VIP年卡++" + pageIndex * i + "||");
                        item.setPrice("￥198");
                        item.setOrderCode("订单号：yy202003160458551289");
                        item.setStatus(i);
                        listItems.add(item);
                    }
                    firstlistItems = listItems;
                    Log.i("test", "end------>" + listItems.size());
                    b.putInt("code", 200);
                    b.putString("msg", "");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // On failure the code is -1 and a retry text is set, but listItems may still
                    // hold items added before the exception.
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);//这里查看异常信息
                }

            }
        }.start();
    }

    /**
     * 更新视图（ listItems or firstlistItems）
     */
    private void initProduct() {
        // The screen may be gone when the answer arrives.
        if (getActivity() == null) return;
        if (!BaseUtil.isEmpty(listItems)) {
            Log.i("test", listItems.toString());
            // Page 1 clears the adapter and adds firstlistItems, which is the same list as
            // listItems.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(getContext(), "点击了条目 " + mAdapter.getItem(position).getTitle(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // There is no end flag here; resetting pageIndex alone lets load-more run again up to four
        // pages.
        pageIndex = 1;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        pageIndex++;
        // Trace: pageIndex 2, 3 and 4 give 10, 15 and 20, which load; 5 gives 25, so load-more is
        // declined, and pageIndex keeps rising on each later try until a refresh resets it.
        if ((pageIndex * 5) > 20) {//模拟最多加载20个条目（4页）
            ((OrderInfoActivity)getActivity()).endLoadingMore();
            Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            return false;
        }
        geneItems();
        return true;
    }

}
