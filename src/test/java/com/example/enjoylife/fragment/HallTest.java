/*
 * Drives the hall tab of HomeActivity against the stub server and checks what it shows and what
 * its clicks start. Each test opens Home through openHome, which waits until the channel grid is
 * filled, then reads views, clicks them and checks the next started intent. Click reports are
 * checked through sent, which scans the stub server's request log. In the main test, a paid card
 * order set up before Home opens makes the coupon tag visible at the end.
 */
package com.example.enjoylife.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralAllActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.base.Constant;
import com.youth.banner.Banner;

import org.junit.Test;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** J9: the hall tab (One_ElifeFragment, tab 0 of HomeActivity when loan mode is off). */
public class HallTest extends AppTest {

    private HomeActivity openHome() {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // The channel grid fills asynchronously; callers can count on a non-empty grid once
        // openHome returns.
        waitFor(() -> ((GridLayout) home.findViewById(R.id.channel_grid)).getChildCount() > 0);
        return home;
    }

    /** Whether a request to the path carried all these k=v params. */
    public static boolean sent(String path, String... params) {
        // Each logged line holds method, host, path and query separated by spaces. For example,
        // POST host /channelClick source=特权大厅&channelId=4 splits into four parts, and the last
        // part splits on & into params.
        for (String line : StubServer.requests()) {
            String[] parts = line.split(" ", 4);
            // The path matches by suffix and the params as a set, so order and extra params do not
            // matter. A line without a query has fewer than four parts and never matches.
            if (parts.length == 4 && parts[2].endsWith(path)
                    && java.util.Arrays.asList(parts[3].split("&")).containsAll(java.util.Arrays.asList(params))) return true;
        }
        return false;
    }

    @Test
    public void hallShowsChannelsBannersAndPagedGoods() throws Exception {
        login("13800000001");
        // a paid card order leaves one unactivated card: the coupon tag shows it
        long order = OrderService.createGoodsOrder(1003, 10031, 1, null).getDataNumber();
        StubServer.markGoodsOrderPaid(order);
        HomeActivity home = openHome();
        // There are 15 channels in all: the first three fill the head items and the rest go to the
        // grid.
        assertEquals(15, Constant.channelList.size());
        assertEquals("视频会员", ((TextView) home.findViewById(R.id.loan_item1_text)).getText().toString());
        assertEquals("音乐会员", ((TextView) home.findViewById(R.id.loan_item2_text)).getText().toString());
        assertEquals("话费充值", ((TextView) home.findViewById(R.id.loan_item3_text)).getText().toString());

        // twelve other channels: nine cells and "更多" in the tenth
        GridLayout grid = home.findViewById(R.id.channel_grid);
        assertEquals(10, grid.getChildCount());
        // The fifth cell's right edge must stay within the grid width, so five cells fit in one
        // row.
        assertTrue("five cells fit a row", grid.getChildAt(4).getRight() <= grid.getWidth());
        assertTrue(textOf(grid.getChildAt(9)).contains("更多"));
        grid.getChildAt(9).findViewById(R.id.item_layout).performClick();
        assertEquals(GeneralAllActivity.class.getName(), nextStarted().getComponent().getClassName());
        grid.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent list = nextStarted();
        assertEquals(GeneralListActivity.class.getName(), list.getComponent().getClassName());
        // The first grid cell is channel 4, passed as the channelId and channelName extras.
        assertEquals(4, list.getLongExtra("channelId", 0));
        assertEquals("外卖红包", list.getStringExtra("channelName"));
        home.findViewById(R.id.loan_head_item3).performClick();
        assertEquals(3, nextStarted().getLongExtra("channelId", 0));
        // Click reports go out in the background, so the test waits for both: the grid cell
        // reports source 特权大厅 with channel 4, and the head item reports channel 3.
        waitFor(() -> sent("/channelClick", "source=特权大厅", "channelId=4") && sent("/channelClick", "channelId=3"));

        // HOME_MIDDLE grid: recharge goods
        GridLayout middle = home.findViewById(R.id.banner_grid);
        // The middle grid fills only after its adverts load, hence the wait for its two cells.
        waitFor(() -> middle.getChildCount() == 2);
        middle.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent charge = nextStarted();
        assertEquals(ChargeDetailsActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(1013, charge.getLongExtra("goodsId", 0));
        // The cell click also reports advert 311.
        waitFor(() -> sent("/advertClick", "advertId=311"));

        // HALL banner: turns every 4 s; its second page is the list of channel 1
        Banner banner = home.findViewById(R.id.one_banner);
        waitFor(() -> banner.getAdapter() != null && banner.getRealCount() == 3);
        ViewPager2 pager = banner.getViewPager2();
        // The current item is noted so that idling four seconds must advance it by exactly one.
        int first = pager.getCurrentItem();
        idleFor(4);
        assertEquals(first + 1, pager.getCurrentItem());
        // The first child of ViewPager2 is its internal RecyclerView, and its holder for the
        // current item gives the page view to click.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The holder may not be bound right after the turn, so the test waits for it.
        waitFor(() -> pages.findViewHolderForAdapterPosition(pager.getCurrentItem()) != null);
        pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.performClick();
        Intent channel = nextStarted();
        assertEquals(1, channel.getLongExtra("channelId", 0));
        assertEquals("视频会员", channel.getStringExtra("channelName"));
        waitFor(() -> sent("/advertClick", "advertId=302"));

        // recommended goods: 36 in pages of 20
        RecyclerView goods = home.findViewById(R.id.elife_recyclerview);
        BGARefreshLayout refresh = home.findViewById(R.id.one_refreshLayout);
        // The first page holds 20 goods, and one load-more brings the total to 36, so page 2 holds
        // 16.
        waitFor(() -> goods.getAdapter().getItemCount() == 20);
        refresh.beginLoadingMore();
        waitFor(() -> goods.getAdapter().getItemCount() == 36);
        // A third load-more must still request page 3 and then hide the loading footer, which is
        // taken as the refresh layout's last child.
        refresh.beginLoadingMore();
        waitFor(() -> sent("/recommendGoods", "pageIndex=3"));
        View footer = refresh.getChildAt(refresh.getChildCount() - 1);
        waitFor(() -> footer.getVisibility() == View.GONE);
        // Refreshing resets the list to the first page of 20.
        refresh.beginRefreshing();
        waitFor(() -> goods.getAdapter().getItemCount() == 20);
        goods.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent card = nextStarted();
        assertEquals(CouponDetailsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1002, card.getLongExtra("goodsId", 0));
        waitFor(() -> sent("/goodsClick", "source=特权大厅推荐特权", "goodsId=1002"));
        // Position 11 may not be laid out yet, so the test waits for its holder before clicking
        // it.
        waitFor(() -> goods.findViewHolderForAdapterPosition(11) != null);
        goods.findViewHolderForAdapterPosition(11).itemView.performClick(); // recharge goods 1013
        Intent recharge = nextStarted();
        assertEquals(ChargeDetailsActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1013, recharge.getLongExtra("goodsId", 0));

        // the avatar takes a logged-in user to the me tab, whose statistics set the coupon tag
        home.findViewById(R.id.head_img).performClick();
        // The coupon tag becomes visible only after the me tab has loaded its statistics.
        View tag = home.findViewById(R.id.loan_item4_tag);
        waitFor(() -> tag.getVisibility() == View.VISIBLE);
    }

    @Test
    public void hallGoodsEndTheirIndicatorsWhenALoadFails() throws Exception {
        // Nobody logs in here, so the hall loads for a logged-out user.
        HomeActivity home = openHome();
        RecyclerView goods = home.findViewById(R.id.elife_recyclerview);
        BGARefreshLayout refresh = home.findViewById(R.id.one_refreshLayout);
        waitFor(() -> goods.getAdapter().getItemCount() == 20);
        // After the failing loads, a later load-more must still bring the list to all 36 goods.
        failedLoadsEndTheirIndicators(refresh, One_ElifeFragment.class);
        waitFor(() -> goods.getAdapter().getItemCount() == 36);
    }

    @Test
    public void hallAvatarAsksALoggedOutUserToLogIn() {
        HomeActivity home = openHome();
        // Without a login, the avatar starts LoginActivity instead of switching to the me tab.
        home.findViewById(R.id.head_img).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
