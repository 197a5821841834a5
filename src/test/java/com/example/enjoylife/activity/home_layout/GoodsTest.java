/*
 * Tests the goods flow against the StubServer: the all-channels grid and banner, goods lists with
 * type tabs and paging, the details pages for card goods and recharge goods, the pay dialog, and
 * the PayResut page. Each screen is opened with open(). Outgoing requests are checked through
 * HallTest.sent or the local pages() counter, which both read StubServer.requests(), and the
 * screen each tap started is read through nextStarted() or started(). The login state set by
 * login() or by Constant.userId decides where the details pages route a tap: to login, to the
 * class membership page, to the card page, or to the pay dialog.
 */
package com.example.enjoylife.activity.home_layout;

import static com.example.enjoylife.fragment.HallTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.activity.common_layout.PayResutActivity;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.ClassVipActivity;
import com.example.enjoylife.activity.me.OrderDetailsCouponActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.UserId;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** J10-J14: all channels, goods lists, card and recharge goods details, goods payment. */
public class GoodsTest extends AppTest {

    /**
     * A goodsId of 0 means that no goodsId extra is added, which is how the list screens are
     * opened.
     */
    private static Intent with(Class<?> cls, long goodsId) {
        Intent intent = new Intent().setClassName("com.example.enjoylife", cls.getName());
        return goodsId == 0 ? intent : intent.putExtra("goodsId", goodsId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the string form of the started intent's extras, so callers can check pairs such as
     * "goodsId=1006" with contains().
     */
    private String started(Class<?> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return String.valueOf(next.getExtras());
    }

    /**
     * An empty title means the goods answer has not arrived; waiting on it makes the price and
     * spec fields safe to read.
     */
    private static <T extends Activity> T loaded(Class<T> cls, long goodsId) {
        T a = open(cls, with(cls, goodsId));
        waitFor(() -> !text(a, R.id.title).isEmpty());
        return a;
    }

    /** Taps the pay dialog's pay button (Alipay preselected). */
    private static void payInDialog() {
        // Takes whatever dialog opened last, so it must follow the click that opens the pay
        // dialog.
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.pay_go).performClick();
    }

    @Test
    public void generalAllListsChannelsAndRoutesThem() {
        GeneralAllActivity all = open(GeneralAllActivity.class, with(GeneralAllActivity.class, 0));
        GridLayout grid = all.findViewById(R.id.channel_grid);
        // The grid fills after the channel answer. Cells 0, 8 and 11 are channels 1, 9 and 12, as
        // the channelClick checks below show, and each exercises a different route: the in-app
        // list, the in-app web page, and an outside ACTION_VIEW.
        waitFor(() -> grid.getChildCount() == 15);
        grid.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertTrue(started(GeneralListActivity.class).contains("channelName=视频会员"));
        grid.getChildAt(8).findViewById(R.id.item_layout).performClick();
        assertTrue(started(WebLinkActivity.class).contains("url=http://web.host.example/channel/9.html"));
        grid.getChildAt(11).findViewById(R.id.item_layout).performClick();
        Intent outer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertEquals("http://web.host.example/channel/12.html", outer.getDataString());
        // Click statistics are sent in the background, so all three are awaited together.
        waitFor(() -> sent("/channelClick", "source=全部特权", "channelId=1") && sent("/channelClick", "channelId=9")
                && sent("/channelClick", "channelId=12"));

        Banner banner = all.findViewById(R.id.banner);
        // The banner shows its page through a ViewPager2 whose first child is the RecyclerView;
        // its current item must be bound before it can be clicked.
        waitFor(() -> banner.getAdapter() != null && banner.getRealCount() == 1);
        ViewPager2 pager = banner.getViewPager2();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(pager.getCurrentItem()) != null);
        pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.performClick();
        String list = started(GeneralListActivity.class);
        assertTrue(list, list.contains("channelId=2") && list.contains("channelName=音乐会员"));
        waitFor(() -> sent("/advertClick", "advertId=341"));
    }

    @Test
    public void generalListShowsTypesAndPagesGoods() {
        Intent intent = with(GeneralListActivity.class, 0).putExtra("channelId", 1L).putExtra("channelName", "视频会员");
        GeneralListActivity list = open(GeneralListActivity.class, intent);
        RecyclerView goods = list.findViewById(R.id.channel_listview);
        LinearLayout tabs = list.findViewById(R.id.horizontal_scroll_list);
        // The first type's goods (5 rows) and the two type tabs come from separate answers, so
        // both are awaited.
        waitFor(() -> goods.getAdapter().getItemCount() == 5 && tabs.getChildCount() == 2);
        assertTrue(textOf(tabs).contains("视频月卡\n视频年卡"));
        // The channel's top image is requested from the StubServer, which is why it shows up as a
        // request.
        waitFor(() -> sent("/channel/top_1.png"));

        BGARefreshLayout refresh = list.findViewById(R.id.channel_refreshLayout);
        refresh.beginLoadingMore();
        // The load-more footer is taken as the refresh layout's last child.
        View footer = refresh.getChildAt(refresh.getChildCount() - 1);
        // The first page returned 5 goods, fewer than the page size of 30. Page 2 is asked once
        // and the footer is hidden when it ends the list.
        waitFor(() -> sent("/queryGoodsList", "typeId=11", "pageIndex=2", "pageRecordCount=30") && footer.getVisibility() == View.GONE);
        refresh.beginLoadingMore(); // the end was reached: nothing more is asked
        assertEquals(View.GONE, footer.getVisibility());

        tabs.getChildAt(1).findViewById(R.id.chase_channel_tv).performClick();
        // Switching to the second tab (typeId 12) replaces the rows with that type's 3 goods and
        // restarts paging from page 1.
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        refresh.beginLoadingMore(); // the new tab pages on its own
        waitFor(() -> sent("/queryGoodsList", "typeId=12", "pageIndex=2") && footer.getVisibility() == View.GONE);
        refresh.beginRefreshing();
        // Child 0 is the refresh header. It shows while refreshing, and the count stays 3, so a
        // refresh replaces the rows instead of appending to them.
        assertEquals(View.VISIBLE, refresh.getChildAt(0).getVisibility());
        waitFor(() -> refresh.getChildAt(0).getVisibility() == View.GONE && goods.getAdapter().getItemCount() == 3);
        goods.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(started(CouponDetailsActivity.class).contains("goodsId=1006"));
        waitFor(() -> sent("/goodsClick", "source=视频会员", "goodsId=1006"));

        // a channel with one goods type has no tab row
        GeneralListActivity one = open(GeneralListActivity.class, new Intent(intent).putExtra("channelId", 2L));
        RecyclerView music = one.findViewById(R.id.channel_listview);
        waitFor(() -> music.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, one.findViewById(R.id.horizontal_scroll).getVisibility());
    }

    @Test
    public void generalListLeftBeforeItsTypesAnswer() {
        Intent intent = with(GeneralListActivity.class, 0).putExtra("channelId", 1L).putExtra("channelName", "视频会员");
        // The activity is destroyed straight after create, while its type and goods requests are
        // still running.
        org.robolectric.Robolectric.buildActivity(GeneralListActivity.class, intent).create().destroy();
        waitForWorkers(GeneralListActivity.class); // the answers reach a screen that is gone
    }

    @Test
    public void generalListEndsItsIndicatorsWhenALoadFails() throws Exception {
        Intent intent = with(GeneralListActivity.class, 0).putExtra("channelId", 1L).putExtra("channelName", "视频会员");
        GeneralListActivity list = open(GeneralListActivity.class, intent);
        RecyclerView goods = list.findViewById(R.id.channel_listview);
        waitFor(() -> goods.getAdapter().getItemCount() == 5);
        BGARefreshLayout refresh = list.findViewById(R.id.channel_refreshLayout);
        // Counts page-2 requests before the failures, so the check afterwards proves that exactly
        // one more page-2 request was sent.
        long page2 = pages("typeId=11", "pageIndex=2");
        failedLoadsEndTheirIndicators(refresh, GeneralListActivity.class);
        waitFor(() -> pages("typeId=11", "pageIndex=2") == page2 + 1);
    }

    /**
     * The trailing space in "/queryGoodsList " keeps longer paths from matching. Splitting on
     * space and '&' turns every k=v pair into a whole token, so a parameter must match in full:
     * "pageIndex=2" does not match "pageIndex=20".
     */
    private static long pages(String... params) {
        return StubServer.requests().stream().filter(r -> r.contains("/queryGoodsList ")
                && java.util.Arrays.asList(r.split("[ &]")).containsAll(java.util.Arrays.asList(params))).count();
    }

    @Test
    public void memberBuysCardGoods() throws Exception {
        login("13800000001");
        CouponDetailsActivity details = loaded(CouponDetailsActivity.class, 1002);
        assertEquals("爱奇艺黄金月卡", text(details, R.id.title));
        assertEquals("￥15.92", text(details, R.id.price));
        assertEquals("￥29.90", text(details, R.id.old_price));
        assertTrue(textOf(details.findViewById(R.id.AQ_layout)).contains("购买后如何使用？"));
        // The saving is 29.90 − 15.92 = 13.98 per item.
        assertEquals("实付￥15.92,可省￥13.98", text(details, R.id.activity_amount));
        // Ten taps from a quantity of 1 stop at the limit of 10 with a toast. Eight taps down then
        // leave 2, giving 2 × 15.92 = 31.84 to pay and 2 × 13.98 = 27.96 saved.
        for (int i = 0; i < 10; i++) details.findViewById(R.id.btn_puls).performClick();
        assertEquals("单笔交易最多为10份", waitToast());
        assertEquals("10", text(details, R.id.num_txt));
        for (int i = 0; i < 8; i++) details.findViewById(R.id.btn_minus).performClick();
        assertEquals("实付￥31.84,可省￥27.96", text(details, R.id.activity_amount));

        details.findViewById(R.id.activity_bay).performClick();
        payInDialog();
        Intent pay = nextStarted();
        assertEquals(PayResutActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1002, pay.getLongExtra("goodsId", 0));
        assertEquals(1, pay.getIntExtra("payType", 0));
        // The order is created from the quantity left on screen (2) and the goods' spec 10021.
        assertTrue(sent("/createGoodsOrder", "goodsId=1002", "specId=10021", "count=2"));

        details.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_share).performClick();
        // The share can only fail here because the share target app is not installed under
        // Robolectric; the failure is seen only in the log.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("分享失败-->没有安装应用 com.tencent.mm")));
    }

    @Test
    public void quantityChangesBeforeTheGoodsAreLoaded() {
        // Goods 999 is unknown to the server, so loading fails with a toast.
        CouponDetailsActivity none = open(CouponDetailsActivity.class, with(CouponDetailsActivity.class, 999));
        assertEquals("获取商品信息失败了，请稍后重试", waitToast());
        // The quantity buttons still work without goods data: 1 + 1 + 1 − 1 gives 2.
        none.findViewById(R.id.btn_puls).performClick();
        none.findViewById(R.id.btn_puls).performClick();
        none.findViewById(R.id.btn_minus).performClick();
        assertEquals("2", text(none, R.id.num_txt));
    }

    @Test
    public void cardGoodsRoutesNonMembersAndLoggedOutUsers() throws Exception {
        CouponDetailsActivity out = loaded(CouponDetailsActivity.class, 1002);
        // A logged-out user tapping the amount row is sent to the login screen instead of buying.
        out.findViewById(R.id.activity_amount).performClick();
        started(LoginActivity.class);

        login("13800000002");
        CouponDetailsActivity vip = loaded(CouponDetailsActivity.class, 1001);
        // For goods with a class membership, the amount row offers the normal price and opens the
        // class membership page with the pack and a quantity of 1.
        assertEquals("平价购买￥15.00", text(vip, R.id.activity_amount));
        vip.findViewById(R.id.activity_amount).performClick();
        String classVip = started(ClassVipActivity.class);
        assertTrue(classVip, classVip.contains("packId=2001") && classVip.contains("sleNum=1"));
        vip.findViewById(R.id.activity_bay).performClick();
        // The buy button sends this user to the card page, naming the goods and the button in
        // source.
        assertTrue(started(ChooseCardActivity.class).contains("source=腾讯视频VIP月卡-特惠购买"));

        // goods without a class membership: the pay dialog offers the membership too
        CouponDetailsActivity plain = loaded(CouponDetailsActivity.class, 1003);
        plain.findViewById(R.id.activity_amount).performClick();
        // The pay dialog's vip button opens the card page with a source naming the goods and the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_btn).performClick();
        assertTrue(started(ChooseCardActivity.class).contains("source=优酷VIP月卡-支付弹窗"));
    }

    @Test
    public void refusedOrdersShowTheServersReason() {
        // a session the server no longer knows: both details pages toast the refusal
        UserId gone = new UserId();
        gone.setUser_id(99999);
        Constant.userId = gone;
        CouponDetailsActivity card = loaded(CouponDetailsActivity.class, 1003);
        card.findViewById(R.id.activity_amount).performClick();
        payInDialog();
        assertEquals("未认证", waitToast());
        // Reset so that the second waitToast reads the recharge page's toast and not the first
        // one.
        ShadowToast.reset();
        ChargeDetailsActivity charge = loaded(ChargeDetailsActivity.class, 1013);
        ((EditText) charge.findViewById(R.id.account_input)).setText("13800000002");
        charge.findViewById(R.id.activity_amount).performClick();
        payInDialog();
        assertEquals("未认证", waitToast());
    }

    @Test
    public void memberBuysRechargeGoods() throws Exception {
        login("13800000001");
        ChargeDetailsActivity details = loaded(ChargeDetailsActivity.class, 1014);
        GridLayout specs = details.findViewById(R.id.charge_grid);
        // Recharge goods show one cell per spec; the first spec is selected when the page loads.
        assertEquals(2, specs.getChildCount());
        String cells = textOf(specs);
        assertTrue(cells, cells.contains("标准版") && cells.contains("官方价格 ¥29.90") && cells.contains("15.92"));
        assertEquals("￥15.92", text(details, R.id.price));
        specs.getChildAt(1).performClick();
        // Choosing the second spec changes both the price and the amount row (47.76 to pay, 31.94
        // saved).
        assertEquals("￥47.76", text(details, R.id.price));
        assertEquals("实付￥47.76,可省￥31.94", text(details, R.id.activity_amount));

        details.findViewById(R.id.activity_bay).performClick();
        // Without an account, buying stops at a toast and no dialog opens.
        assertEquals("请输入您要充值的账号", waitToast());
        ((EditText) details.findViewById(R.id.account_input)).setText("13900000000");
        details.findViewById(R.id.activity_bay).performClick();
        payInDialog();
        Intent pay = nextStarted();
        assertEquals(PayResutActivity.class.getName(), pay.getComponent().getClassName());
        // The order carries the second spec (10142), a count of 1 and the typed account.
        assertTrue(sent("/createGoodsOrder", "goodsId=1014", "specId=10142", "count=1", "rechargeAccount=13900000000"));
    }

    /**
     * Parses "订单倒计时：HH：MM：SS", which uses the full-width colon. For example, "00：29：59" becomes 0
     * × 3600 + 29 × 60 + 59 = 1799 seconds.
     */
    private static int secondsLeft(String countdown) {
        String[] hms = countdown.replace("订单倒计时：", "").split("：");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    @Test
    public void goodsPaymentStaysUnpaidUntilTheServerSaysPaid() throws Exception {
        login("13800000001");
        long order = OrderService.createGoodsOrder(1002, 10021, 1, null).getDataNumber();
        Intent intent = with(PayResutActivity.class, 1002).putExtra("goodsOrderId", order).putExtra("payType", 1);
        PayResutActivity alipay = open(PayResutActivity.class, intent);
        // Opening with payType 1 starts the pay step at once; in this environment it ends with a
        // "支付失败" toast.
        assertEquals("支付失败", waitToast());
        // the order is read on open and again after the pay result: both reads are applied
        waitForWorkers(PayResutActivity.class);
        // At least two order reads prove that both the opening read and the read after the pay
        // result happened. The regex anchors the parameter so that order 12 does not match 123.
        assertTrue(sent("/goodsOrderAliPay", "goodsOrderId=" + order)
                && StubServer.requests().stream().filter(r -> r.contains("/queryGoodsOrderInfo")
                        && r.matches(".*[ &]goodsOrderId=" + order + "(&.*)?")).count() >= 2);
        assertEquals("待支付", text(alipay, R.id.title));
        int t0 = secondsLeft(text(alipay, R.id.pay_desc));
        // A freshly created order has just under 30 minutes left to pay.
        assertTrue(t0 > 29 * 60 && t0 <= 30 * 60);
        idleFor(60); // the countdown ticks once a second
        // A delta of 1 allows for a tick landing on either side of the 60 seconds of idling.
        assertEquals(t0 - 60, secondsLeft(text(alipay, R.id.pay_desc)), 1);

        // payType 2 asks for the WeChat pay call instead, and the page then offers the "我已支付"
        // check button.
        PayResutActivity wechat = open(PayResutActivity.class, new Intent(intent).putExtra("payType", 2));
        waitFor(() -> sent("/goodsOrderWeixinPay", "goodsOrderId=" + order) && text(wechat, R.id.title).equals("待支付"));
        assertEquals("我已支付", text(wechat, R.id.query_btn));

        // an unpaid order already past its pay time shows it expired
        long expired = OrderService.createGoodsOrder(1002, 10021, 1, null).getDataNumber();
        // expireOrder returns true only for an order the StubServer holds; the page then shows the
        // expired title and text instead of a countdown.
        assertTrue(StubServer.expireOrder(expired));
        PayResutActivity late = open(PayResutActivity.class, with(PayResutActivity.class, 1002).putExtra("goodsOrderId", expired));
        waitForWorkers(PayResutActivity.class);
        assertEquals("订单过期", text(late, R.id.title));
        assertEquals("订单已过期", text(late, R.id.pay_desc));

        // Once the server reports the order as paid, the same intent opens a success page. Its two
        // buttons lead to the order's details and back to the goods.
        StubServer.markGoodsOrderPaid(order);
        PayResutActivity paid = open(PayResutActivity.class, intent);
        waitFor(() -> text(paid, R.id.title).equals("支付成功"));
        paid.findViewById(R.id.query_btn).performClick();
        assertTrue(started(OrderDetailsCouponActivity.class).contains("goodsOrderId=" + order));
        paid.findViewById(R.id.renew_buy).performClick();
        assertTrue(started(CouponDetailsActivity.class).contains("goodsId=1002"));
    }
}
