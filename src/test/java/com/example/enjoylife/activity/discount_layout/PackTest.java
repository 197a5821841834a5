/*
 * Robolectric tests for the activities tab, pack details and pack payment, run against StubServer.
 * Tests reach screens either by tapping through HomeActivity or by opening them directly with the
 * explicit intents that pack builds. Before opening a screen, they set up server state such as
 * membership, orders and apply status with the app's own service calls and StubServer helpers.
 * Results are read from views, from the intents the screens start, and from the request log
 * through sent and count; count lets a test compare a request tally before and after an action.
 * Most checks wait, since the screens load on background workers.
 */
package com.example.enjoylife.activity.discount_layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.AppTest;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.PayPackResutActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.loan_layout.CashBackActivity;
import com.example.enjoylife.activity.loan_layout.CashListActivity;
import com.example.enjoylife.activity.loan_layout.CashResultActivity;
import com.example.enjoylife.activity.me.OrderDetailsMovableActivity;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.result.PStringItem;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
import com.example.enjoylife.fragment.MovableFragment;
import com.example.enjoylife.wxapi.WXPayEntryActivity;
import com.g.gysdk.GYManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** J15-J17: the activities tab, pack details, pack payment. */
public class PackTest extends AppTest {

    /** True when a request to path carried all the given k=v params. */
    static boolean sent(String path, String... params) {
        for (String line : StubServer.requests()) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4 && parts[2].endsWith(path)
                    && java.util.Arrays.asList(parts[3].split("&")).containsAll(java.util.Arrays.asList(params))) return true;
        }
        return false;
    }

    /**
     * Counts log lines that contain path followed by a space and contain the param text anywhere.
     * This is a substring match, unlike sent, so the param need not be a whole pair.
     */
    static long count(String path, String param) {
        return StubServer.requests().stream().filter(l -> l.contains(path + " ") && l.contains(param)).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and fails unless it targets cls; returns it so its extras can
     * be read.
     */
    private Intent started(Class<?> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * packId and packOrderId go in as longs and payType as an int, the types the tests read back.
     */
    private static Intent pack(Class<?> cls, long packId, long packOrderId, int payType) {
        return new Intent().setClassName("com.example.enjoylife", cls.getName())
                .putExtra("packId", packId).putExtra("packOrderId", packOrderId).putExtra("payType", payType);
    }

    /** Home as the user opens it; returns MovableFragment's view (tab 2). */
    private View movableTab(HomeActivity home) {
        // The fragment's view is taken from item 2 of the bar's adapter, whether or not that tab
        // has been shown yet.
        return home.getNavigationBar().getAdapter().getItem(2).getView();
    }

    @Test
    public void activitiesTabListsPacksAndRoutes() throws Exception {
        login("13800000001");
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        View tab = movableTab(home);
        // the bar's centre view is tab 2 for a member
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.getNavigationBar()).getChildAt(1);
        // Tapping the centre view shows the tab.
        bar.getChildAt(2).performClick();
        RecyclerView grid = tab.findViewById(R.id.movable_recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // Measured and laid out by hand at a fixed size, so the RecyclerView creates the child
        // views that getChildAt reads.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // The first page request must ask for activities, page 1, with 20 records.
        assertTrue(sent("/queryPack", "type=ACTIVITY", "pageIndex=1", "pageRecordCount=20"));
        // The first card is pack 2001: it opens the pack's details, and its click report with the
        // source follows asynchronously.
        grid.getChildAt(0).performClick();
        assertEquals(2001, started(Movable_DetailsActivity.class).getLongExtra("packId", 0));
        waitFor(() -> sent("/packClick", "packId=2001", "source=热门活动"));

        View head = tab.findViewById(R.id.head_img);
        // The header image gets its listener only after its advert loads. It opens the same pack
        // and reports advert 351.
        waitFor(head::hasOnClickListeners);
        head.performClick();
        assertEquals(2001, started(Movable_DetailsActivity.class).getLongExtra("packId", 0));
        waitFor(() -> sent("/advertClick", "advertId=351"));

        BGARefreshLayout refresh = tab.findViewById(R.id.movable_refreshLayout);
        refresh.beginLoadingMore();
        waitFor(() -> sent("/queryPack", "pageIndex=2"));
        // The refresh layout's last child is the footer and its first child is the header; each
        // one is hidden when its load ends.
        View footer = refresh.getChildAt(refresh.getChildCount() - 1);
        waitFor(() -> footer.getVisibility() == View.GONE);
        // Tallies are taken now so the waits below can require exactly one new request each.
        long page1 = count("/queryPack", "pageIndex=1"), page2 = count("/queryPack", "pageIndex=2");
        refresh.beginRefreshing();
        waitFor(() -> count("/queryPack", "pageIndex=1") == page1 + 1 && refresh.getChildAt(0).getVisibility() == View.GONE); // the header until page 1 is back
        assertEquals(4, grid.getAdapter().getItemCount());
        // After the refresh, load-more must ask for page 2 again; if the page counter had carried
        // on, it would ask for page 3.
        refresh.beginLoadingMore(); // a refresh pages again from its start
        waitFor(() -> count("/queryPack", "pageIndex=2") == page2 + 1 && footer.getVisibility() == View.GONE);

        // checkApply: a member who can apply gets the cash-back entry -> CashBack
        waitFor(() -> tab.findViewById(R.id.go_layout).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.none_cash_back).hasOnClickListeners());
        // This member can apply, so the entry leads to CashBackActivity.
        tab.findViewById(R.id.none_cash_back).performClick();
        started(CashBackActivity.class);
    }

    @Test
    public void activitiesTabEndsItsIndicatorsWhenALoadFails() throws Exception {
        login("13800000001");
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        View tab = movableTab(home);
        ((ViewGroup) ((ViewGroup) home.getNavigationBar()).getChildAt(1)).getChildAt(2).performClick();
        RecyclerView grid = tab.findViewById(R.id.movable_recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        BGARefreshLayout refresh = tab.findViewById(R.id.movable_refreshLayout);
        // Taken before the failures; afterwards the log must hold exactly one more page-2 request.
        long page2 = count("/queryPack", "pageIndex=2");
        failedLoadsEndTheirIndicators(refresh, MovableFragment.class);
        waitFor(() -> count("/queryPack", "pageIndex=2") == page2 + 1);
    }

    @Test
    public void cashTagRoutesByApplyRecords() throws Exception {
        // The member applies with one screenshot item. The returned id lets the stub change that
        // apply's status between visits.
        StubServer.makeMember(login("13900000015"));
        PStringItem shot = new PStringItem();
        shot.setDataLink("http://img.cdn-host.example/shot.png");
        long apply = LoanBackService.applyLoanBack(false, new PStringItem[]{shot}).getDataNumber();
        StubServer.setApplyStatus(apply, "REFUSE");
        // A refused apply routes to the cash list, and a passed one routes to the result page.
        assertEquals(CashListActivity.class, cashTarget());
        StubServer.setApplyStatus(apply, "PASS");
        assertEquals(CashResultActivity.class, cashTarget());
        // shown once: later the entry switches to the red-envelope tab
        assertEquals(null, cashTarget());
    }

    /** Opens Home, taps the cash-back entry once checkApply has come back; returns what it opened. */
    private Class<?> cashTarget() throws Exception {
        // A new HomeActivity is opened on each call, so each visit loads checkApply afresh.
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        View tab = movableTab(home);
        waitFor(() -> tab.findViewById(R.id.go_layout).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.none_cash_back).hasOnClickListeners());
        tab.findViewById(R.id.none_cash_back).performClick();
        // Read straight from the queue rather than through started, so a tap that opens nothing
        // returns null.
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void packDetailsShowsThePackAndAMemberOrdersIt() throws Exception {
        login("13800000001");
        Movable_DetailsActivity details = open(Movable_DetailsActivity.class, pack(Movable_DetailsActivity.class, 2001, 0, 0));
        // Waits for both the title and the button text, since the details load asynchronously.
        waitFor(() -> text(details, R.id.activity_title).equals("VIP会员年卡") && text(details, R.id.activity_bay).equals("特惠购买"));
        assertEquals("实付￥99.00,可省￥100", text(details, R.id.activity_amount));
        String shown = textOf(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("腾讯视频VIP月卡") && shown.contains("Q1") && shown.contains("购买后如何使用？"));
        details.findViewById(R.id.activity_bay).performClick();
        // The buy button opens a dialog that shows its price. Its pay button creates the order and
        // starts the pay result screen with payType 1.
        assertEquals("￥199.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price_value)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_go).performClick();
        Intent result = started(PayPackResutActivity.class);
        assertEquals(2001, result.getLongExtra("packId", 0));
        assertEquals(1, result.getIntExtra("payType", 0));
        assertTrue(sent("/createPackOrder", "packId=2001"));
        long order = result.getLongExtra("packOrderId", 0);
        // The order id from the intent must belong to a server order for pack 2001.
        assertEquals("VIP会员年卡", OrderService.queryPackOrderInfo(order).getPackName());
    }

    @Test
    public void packBuyButtonSendsGuestsToLoginAndNonMembersToTheCardPage() throws Exception {
        // There is no login here, so the buy button goes to one of the login screens, chosen by
        // whether a one-key pre-login result is valid.
        Movable_DetailsActivity guest = open(Movable_DetailsActivity.class, pack(Movable_DetailsActivity.class, 2002, 0, 0));
        waitFor(() -> text(guest, R.id.activity_amount).equals("9.90元,可省￥20.1") && text(guest, R.id.activity_bay).equals("立即开通"));
        guest.findViewById(R.id.activity_bay).performClick();
        started(GYManager.getInstance().isPreLoginResultValid() ? FastLoginActivity.class : LoginActivity.class);

        login("13800000002");
        Movable_DetailsActivity user = open(Movable_DetailsActivity.class, pack(Movable_DetailsActivity.class, 2002, 0, 0));
        waitFor(() -> text(user, R.id.activity_title).equals("9.9元视频周卡"));
        assertEquals("9.90元,可省￥20.1", text(user, R.id.activity_amount));
        user.findViewById(R.id.activity_bay).performClick();
        // A logged-in non-member goes to the card page. The source extra is the pack title joined
        // to 特惠购买 by a hyphen.
        assertEquals("9.9元视频周卡-特惠购买", started(ChooseCardActivity.class).getStringExtra("source"));
    }

    @Test
    public void packPaymentStaysUnpaidUntilPaidThenShowsTheOrder() throws Exception {
        login("13800000001");
        // createPackOrder with no extra ids returns the new order's id.
        long order = OrderService.createPackOrder(2002, null).getDataNumber();
        PayPackResutActivity pay = open(PayPackResutActivity.class, pack(PayPackResutActivity.class, 2002, order, 1));
        // Opened with payType 1, the screen's pay attempt fails and the order shows as unpaid.
        waitFor(() -> "支付失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && text(pay, R.id.title).equals("待支付"));
        // One more second lets the countdown draw its first text.
        idleFor(1);
        assertTrue(text(pay, R.id.pay_desc), text(pay, R.id.pay_desc).startsWith("订单倒计时：00："));
        assertEquals("继续支付", text(pay, R.id.renew_buy));
        // the reload after the pay result holds the order's pay way, which 继续支付 retries with
        waitFor(() -> ((PackOrderInfoResp) field(pay, "orderData")).getRealPayWay() == EnumPayWay.ALIPAY);
        // The retry brings this order to two pay calls and three order-info queries, and the order
        // stays unpaid.
        pay.findViewById(R.id.renew_buy).performClick();
        waitFor(() -> count("/packOrderAliPay", "packOrderId=" + order) == 2 && count("/queryPackOrderInfo", "packOrderId=" + order) == 3);
        assertEquals("待支付", text(pay, R.id.title));
        pay.findViewById(R.id.query_btn).performClick();
        assertEquals(order, started(OrderDetailsMovableActivity.class).getLongExtra("packOrderId", 0));

        // an unpaid order already past its pay time shows it expired
        long expired = OrderService.createPackOrder(2002, null).getDataNumber();
        // The stub sets a second order past its pay time. Opened with payType 0, it shows the
        // expired title and text once its workers end.
        assertTrue(StubServer.expireOrder(expired));
        PayPackResutActivity late = open(PayPackResutActivity.class, pack(PayPackResutActivity.class, 2002, expired, 0));
        waitForWorkers(PayPackResutActivity.class);
        assertEquals("订单过期", text(late, R.id.title));
        assertEquals("订单已过期", text(late, R.id.pay_desc));

        // Once the stub marks the first order paid, a new screen shows success. Query opens the
        // details, which show the order bought, and renew_buy leads home.
        assertTrue(StubServer.markPackOrderPaid(order));
        PayPackResutActivity paid = open(PayPackResutActivity.class, pack(PayPackResutActivity.class, 2002, order, 1));
        waitFor(() -> text(paid, R.id.title).equals("支付成功"));
        paid.findViewById(R.id.query_btn).performClick();
        Intent view = started(OrderDetailsMovableActivity.class);
        assertEquals(order, view.getLongExtra("packOrderId", 0));
        OrderDetailsMovableActivity details = open(OrderDetailsMovableActivity.class, view);
        waitFor(() -> text(details, R.id.status_txt).equals("购买成功"));
        assertEquals("9.9元视频周卡", text(details, R.id.order_title));
        paid.findViewById(R.id.renew_buy).performClick();
        started(HomeActivity.class);
    }

    @Test
    public void wechatPayAnswerReloadsTheOrderKeepingOneCountdown() throws Exception {
        login("13800000001");
        long order = OrderService.createPackOrder(2002, null).getDataNumber();
        PayPackResutActivity pay = open(PayPackResutActivity.class, pack(PayPackResutActivity.class, 2002, order, 0));
        waitFor(() -> text(pay, R.id.title).equals("待支付"));
        TextView desc = pay.findViewById(R.id.pay_desc);
        // Cleared so the wait below only passes after the screen redraws the countdown.
        desc.setText("");
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled pay answer arrives through the WeChat SDK's entry activity.
        wechatAnswers(WXPayEntryActivity.class, cancelled);
        waitFor(() -> desc.getText().length() > 0); // the order loaded again and drew its countdown
        // Exactly two order-info queries: the opening load and the reload after the answer.
        assertEquals(2, count("/queryPackOrderInfo", "packOrderId=" + order));
        int left = secondsLeft(desc);
        idleFor(10);
        // Ten clock seconds must take 9 to 11 seconds off the countdown; a second countdown left
        // running would take about twice that.
        assertEquals(10, left - secondsLeft(desc), 1); // one countdown: about a second a second
    }

    private static int secondsLeft(TextView countdown) {
        // Splits on the full-width colon: part 0 is the label, then hours, minutes and seconds.
        // For example, 订单倒计时：00：14：59 gives 0*3600 + 14*60 + 59 = 899.
        String[] hms = countdown.getText().toString().split("：");
        return Integer.parseInt(hms[1]) * 3600 + Integer.parseInt(hms[2]) * 60 + Integer.parseInt(hms[3]);
    }

    @Test
    public void cancelledPackOrderOffersToBuyAgain() throws Exception {
        login("13800000001");
        // A pack order with two extra ids, cancelled on the stub before the screen opens.
        long order = OrderService.createPackOrder(2003, new long[]{1017, 1018}).getDataNumber();
        assertTrue(StubServer.cancelPackOrder(order));
        PayPackResutActivity pay = open(PayPackResutActivity.class, pack(PayPackResutActivity.class, 2003, order, 1));
        waitFor(() -> text(pay, R.id.title).equals("支付失败"));
        // A cancelled order shows failure with this button text, and renew_buy goes back to the
        // pack's details.
        assertEquals("查看订单", text(pay, R.id.query_btn));
        pay.findViewById(R.id.renew_buy).performClick();
        assertEquals(2003, started(Movable_DetailsActivity.class).getLongExtra("packId", 0));
    }
}
