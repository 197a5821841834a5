/*
 * Shows the goods of one channel, whose id and name arrive as intent extras. It first asks for the
 * channel's goods types; a non-empty reply selects the first type, starts loading its first page
 * and, through the handler, draws a tab row and a header image. Goods come in pages of 30 from
 * background threads, and the main thread shares pageIndex, isPageEnd and listItems with those
 * threads. mHandler message 3 decides whether a page replaces the adapter's content (page 1) or is
 * appended. Pull-to-refresh, load-more and tab taps each reset or advance pageIndex before calling
 * geneItems for the selected type.
 */
package com.example.enjoylife.activity.home_layout;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.OneGoodsAdapter;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.bean.result.GoodsResp;
import com.example.enjoylife.bean.result.PStringItem;
import com.example.enjoylife.bean.result.TypeResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class GeneralListActivity extends BaseActivity implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private OneGoodsAdapter mAdapter;
    /**
     * One-based page number; 1 means the next reply replaces the list, a larger value means it is
     * appended.
     */
    private int pageIndex = 1;
    private RecyclerView channel_listview;
    private LinearLayout horizontal_scroll_list;
    private ImageView banner_img;
    private HorizontalScrollView horizontal_scroll;

    private long channelId = 0;
    private String channelName = "";

    private List<PStringItem> typeDatas = new LinkedList<>();
    private String headImg = "";
    /**
     * Index into typeDatas of the highlighted tab; selectTypeId holds that type's id for refresh
     * and load-more requests.
     */
    private int selectType = 0;
    private long selectTypeId = 0;

    /**
     * Points at the same list as listItems after a successful page and is what a page-1 reply puts
     * into the adapter.
     */
    private List<GoodsItem> firstlistItems = new LinkedList<>();
    private List<GoodsItem> listItems = new LinkedList<>();
    /**
     * Set when a request returns NO_CONTENT; cleared by a refresh or a tab switch.
     */
    private boolean isPageEnd = false;
    //handle值列表
    // 2 -> 获取频道分类数据，
    // 3 -> 获取商品数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 页面已关闭时不再处理
            if (isFinishing() || isDestroyed()) return;
            int result = msg.getData().getInt("code");
            String resultMsg = msg.getData().getString("msg");
            long resultId = msg.getData().getLong("pId");

            switch (msg.what) {
                case 2:
                    if (result == EnumResultStatus.SUCCESS.getValue()) {
                        // 构造选项卡
                        if (typeDatas.size() > 1) {
                            // A single type needs no tabs, so the row stays as laid out when there
                            // are one or zero types.
                            initTab(selectType);
                        }

                        if (!BaseUtil.isEmpty(headImg)) {
                            Glide.with(GeneralListActivity.this).load(headImg).into(banner_img);
                        }
                    }
                    break;
                case 3:
                    // A failed load-more asks for the same page again next time.
                    if (result != EnumResultStatus.SUCCESS.getValue() && result != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                    // For an empty, no-content or failed page initProduct only ends the indicators.
                    initProduct();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_general_list;
    }

    @Override
    protected void initView() {
        horizontal_scroll_list = findViewById(R.id.horizontal_scroll_list);

        horizontal_scroll = findViewById(R.id.horizontal_scroll);

        banner_img = findViewById(R.id.banner_img);

        mRefreshLayout = findViewById(R.id.channel_refreshLayout);

        channel_listview = findViewById(R.id.channel_listview);

        ImmersionBar.with(this).init();

        findViewById(R.id.btn_back).setOnClickListener(v -> this.finish());

        Bundle mData = getIntent().getExtras();
        // A missing channelId reads as 0 and a missing name as an empty string.
        channelId = mData.getLong("channelId", 0);
        channelName = mData.getString("channelName", "");
    }

    @Override
    protected void initData() {
        // Started before the adapter exists, but its replies reach mHandler only after initData
        // has returned on the main thread, so initProduct never sees a null mAdapter.
        getGoodsType();
        // 设置下拉刷新和上拉加载更多的代理
        mRefreshLayout.setDelegate(this);
        // 初始化适配器
        mAdapter = new OneGoodsAdapter(channel_listview);
        mAdapter.setOnRVItemClickListener(this);

        // 设置RefreshView
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channel_listview.setLayoutManager(linearLayoutManager);
        channel_listview.setNestedScrollingEnabled(false);
        channel_listview.setAdapter(mAdapter);
    }

    @Override
    protected String setActivityName() {
        return "通用列表";
    }

    /**
     * 获取频道下分类数据
     */
    private void getGoodsType() {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                Bundle mData = new Bundle();
                try {
                    // An empty item list leaves the tabs unbuilt and starts no goods request, so
                    // the page shows no goods.
                    TypeResp typeResp = GoodsService.queryGoodsType(channelId);
                    if (typeResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(typeResp.getItems())) {
                            typeDatas = typeResp.getItems();
                            headImg = typeResp.getImgLink();
                            // The first type becomes the selection, matching selectType's initial
                            // 0, and its first page is requested straight from this worker thread.
                            selectTypeId = typeDatas.get(0).getInsertId();
                            geneItems(selectTypeId);
                        }
                    }

                    // Sent after geneItems has started its own thread, so the goods reply may be
                    // handled before or after the tabs are drawn.
                    mData.putInt("code", typeResp.getStatus().getValue());
                } catch (Exception e) {
                    mData.putInt("code", EnumResultStatus.FAIL.getValue());
                    mData.putString("msg", "获取频道分类数据失败");
                }

                message.setData(mData);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 构造选项卡
     */
    private void initTab(int selectType) {
        try {
            // All tabs are rebuilt on every call, so only the index passed in ends up with the
            // selected background and bold text.
            horizontal_scroll_list.removeAllViews();

            for (int i = 0; i < typeDatas.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.chase_channel_tab, null);
                TextView chase_channel_tv = view.findViewById(R.id.chase_channel_tv);
                ViewGroup.LayoutParams layoutParams = chase_channel_tv.getLayoutParams();
                // With fewer than four types the tabs share the screen width. With four or more,
                // the layout's own width is kept and the row scrolls.
                if (typeDatas.size() < 4) {
                    // 设置宽度
                    Display display = getWindowManager().getDefaultDisplay();
                    Point outSize = new Point();
                    display.getSize(outSize);
                    int SCREEN_WIDTH = outSize.x;

                    // Screen width minus 18 dp, minus 20 dp for each gap, split evenly; for 3 tabs
                    // on a 1080-pixel screen where 18 dp and 20 dp are 54 and 60 px, each tab is
                    // (1080 - 54 - 2 × 60) / 3 = 302 px.
                    layoutParams.width = (SCREEN_WIDTH - DisplayUtil.dipToPx(this, 18) - (typeDatas.size() - 1) * DisplayUtil.dipToPx(this, 20)) / typeDatas.size();
                    chase_channel_tv.setLayoutParams(layoutParams);
                }

                chase_channel_tv.setText(typeDatas.get(i).getDataName());

                //选中样式
                if (i == selectType) {
                    chase_channel_tv.setBackgroundResource(R.drawable.chase_channel_tv_borde);
                    chase_channel_tv.getPaint().setFakeBoldText(true);
                }

                int finalI = i;
                chase_channel_tv.setOnClickListener(v -> {
                    // The tabs are redrawn first so the highlight moves even when the same tab is
                    // tapped again.
                    initTab(finalI);

                    selectTypeId = typeDatas.get(finalI).getInsertId();

                    //当索引不相同，才清空重新加载数据
                    if (this.selectType != finalI) {
                        mAdapter.clear();

                        this.selectType = finalI;
                        //重置起始页码
                        pageIndex = 1;
                        isPageEnd = false;
                        geneItems(typeDatas.get(finalI).getInsertId());
                    }
                });
                horizontal_scroll_list.addView(view);
            }

            horizontal_scroll.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * 获取权益商品数据
     */
    private void geneItems(long typeId) {
        // listItems is emptied on the calling thread before the request and replaced only by a
        // non-empty success. For empty or failed pages initProduct therefore only ends the
        // indicators.
        listItems.clear();

        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 3;
                Bundle mData = new Bundle();
                try {
                    // pageIndex is read here on the worker thread, so it is the value set by the
                    // caller just before the call.
                    GoodsResp goodsResp = GoodsService.queryGoodsList(typeId, pageIndex, 30);
                    if (goodsResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(goodsResp.getItems())) {
                            //刷新listView数据
                            listItems = goodsResp.getItems();
                            // Both fields now name the same list, so page 1 and later pages are
                            // drawn from the same reply.
                            firstlistItems = listItems;
                        }
                    }
                    // NO_CONTENT marks the last page, so further load-more requests are refused.
                    // For pages after the first, the loading indicators are ended here too.
                    if (goodsResp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }

                    mData.putInt("code", goodsResp.getStatus().getValue());
                } catch (Exception e) {
                    mData.putInt("code", EnumResultStatus.FAIL.getValue());
                    mData.putString("msg", "获取权益商品数据失败");
                }

                message.setData(mData);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 构造产品列表
     */
    private void initProduct() {
        // listItems is non-empty only when this reply brought goods, since geneItems cleared it
        // before sending the request.
        if (!BaseUtil.isEmpty(listItems)) {
            if (pageIndex == 1) {
                // Page 1 replaces everything, so a refresh or tab switch never shows goods of the
                // previous type or load.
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
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        Bundle mData = new Bundle();
        // The item at the tapped position supplies the id for both detail screens.
        mData.putLong("goodsId", mAdapter.getItem(position).getGoodsId());
        // Card goods and recharge goods open different detail screens; any other goods type opens
        // nothing but is still reported.
        if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) { //卡券类商品
            readyGo(CouponDetailsActivity.class, mData);
        }
        if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) { //充值类商品
            readyGo(ChargeDetailsActivity.class, mData);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // Reported with the channel name from the intent; the item is read again
                    // inside the thread and errors are ignored.
                    StatisticsService.goodsClick(channelName, mAdapter.getItem(position).getGoodsId());
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The adapter is not cleared here; old rows stay until the page-1 reply replaces them in
        // initProduct.
        pageIndex = 1;
        isPageEnd = false;
        geneItems(selectTypeId);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // After NO_CONTENT, false is returned and no request is made; otherwise the page number
        // advances (page 2 loaded, so page 3 is asked for) and true is returned.
        if (isPageEnd) {
            return false;
        } else {
            pageIndex = pageIndex + 1;
            geneItems(selectTypeId);
            return true;
        }
    }
}
