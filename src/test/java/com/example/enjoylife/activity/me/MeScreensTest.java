/*
 * Drives the "me" screens under Robolectric against a stub server: funds and withdrawal, WeChat
 * binding, the card lists, and goods and pack orders. Each test logs in with a phone number, seeds
 * orders through OrderService, PaymentService and StubServer, then opens a screen from an intent.
 * It then polls views, toasts, dialogs, started intents and private fields until the background
 * loads settle. Several tests replace Constant.userId with an empty UserId partway through so that
 * the server refuses the next page, check that loading ends and the page index holds, then log in
 * again. The private helpers open screens, read window text, type, buy and find list rows.
 */
package com.example.enjoylife.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.ApiClient.PaymentService;
import com.example.enjoylife.AppTest;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.UserId;
import com.example.enjoylife.fragment.ChargeFragment;
import com.example.enjoylife.fragment.CouponFragment;
import com.example.enjoylife.fragment.OrderChaseFragment;
import com.example.enjoylife.fragment.OrderMovableFragment;
import com.example.enjoylife.util.DonwloadSaveImg;
import com.example.enjoylife.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Supplier;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** J22-J24: funds and withdraw, my cards, orders. */
public class MeScreensTest extends AppTest {

    /**
     * A null key adds no extra, so the id is ignored, as in the (null, 0) calls. The id goes in as
     * a long, which is what the details tests read back with getLongExtra.
     */
    private <T extends Activity> T screen(Class<T> cls, String key, long id) {
        Intent intent = new Intent(app, cls);
        if (key != null) intent.putExtra(key, id);
        return open(cls, intent);
    }

    /**
     * Text of the activity's whole window, so tests match substrings across all its views instead
     * of reading single views.
     */
    private static String text(Activity a) {
        return textOf(a.getWindow().getDecorView());
    }

    /**
     * A dialog's views live in its own window, so its text has to be read from there and not from
     * the activity.
     */
    private static String text(Dialog d) {
        return textOf(d.getWindow().getDecorView());
    }

    /**
     * findViewById returns null for an id missing from this layout, and the cast fails for a view
     * that is not an EditText, so the id must name an input on this screen.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Returns the number carried by the create response, which the tests use as the goods order
     * id. Card goods take a null account, and the recharge order in orders() takes a phone number.
     */
    private static long buy(long goodsId, long specId, int count, String account) {
        return OrderService.createGoodsOrder(goodsId, specId, count, account).getDataNumber();
    }

    /**
     * Reads the first item of the primary clip, so it is only called right after a copy button has
     * been clicked.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The row of the list showing the text (the list's rows are laid out). */
    private static View row(ListView list, String text) {
        // Only laid-out children are scanned, not the adapter's data, so a row that is not laid
        // out is never found.
        Supplier<View> find = () -> {
            for (int i = 0; i < list.getChildCount(); i++) if (textOf(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            return null;
        };
        // Polls until some child shows the text, then runs the same scan once more, so the view
        // returned is the one present after the wait.
        waitFor(() -> find.get() != null);
        return find.get();
    }

    /** Clicks the view and returns the toast that follows. */
    private String toastOf(View v) {
        // Clearing earlier toasts first means waitToast can only return a toast raised by this
        // click.
        ShadowToast.reset();
        v.performClick();
        return waitToast();
    }

    private static Dialog shownDialog() {
        // The latest dialog must also be showing, so a dialog that was already dismissed does not
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fundsAndWithdraw() throws Exception {
        // This account's stub data gives a 50.00 balance, 128.00 income and 0.00 cash, plus the
        // shared-income row of 78.00 checked below.
        login("13800000001");
        FundsInfoActivity funds = screen(FundsInfoActivity.class, null, 0);
        ListView rows = funds.findViewById(R.id.refresh_listview);
        TextView balance = funds.findViewById(R.id.balance_value);
        waitFor(() -> rows.getChildCount() == 2 && "50.00".contentEquals(balance.getText())); // income rows and summary
        assertTrue(text(funds).contains("分享收益") && text(funds).contains("78.00"));
        assertEquals("128.00", ((TextView) funds.findViewById(R.id.income_value)).getText().toString());
        assertEquals("0.00", ((TextView) funds.findViewById(R.id.cash_value)).getText().toString());
        // paged to the end, then the other tab starts again at its first page
        BGARefreshLayout refresh = funds.findViewById(R.id.refreshLayout);
        // The layout's last child is the load-more footer, and GONE there means the load has
        // ended.
        View footer = refresh.getChildAt(refresh.getChildCount() - 1);
        refresh.beginLoadingMore();
        // Waits on the recorded request line instead of the list, which proves page 2 was actually
        // asked for before the footer hides.
        waitFor(() -> StubServer.requests().stream().anyMatch(l -> l.contains("/incomeDetail") && l.contains("pageIndex=2")) && footer.getVisibility() == View.GONE);
        // The other tab reloads from its first page, which gives its two rows.
        funds.findViewById(R.id.rebate_income).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // a load-more the server refuses (the login has expired) ends its footer and asks for that page again next time
        Constant.userId = new UserId();
        refresh.beginLoadingMore();
        // Waits for the activity's background work so the footer and pageIndex are read after the
        // refused answer.
        waitForWorkers(FundsInfoActivity.class);
        assertEquals(View.GONE, footer.getVisibility());
        // The switched tab restarted at page 1, and the refused load of page 2 did not advance it,
        // so pageIndex stays 1 and the next load-more asks for page 2 again.
        assertEquals(1, field(funds, "pageIndex"));
        // Logs in again so the withdraw button and the later screens act for a valid user.
        login("13800000001");
        funds.findViewById(R.id.btn_withdraw).performClick();
        // Only the started intent is checked, so the withdraw screen is opened separately below.
        assertEquals(WithdrawActivity.class.getName(), nextStarted().getComponent().getClassName());

        WithdrawActivity w = screen(WithdrawActivity.class, null, 0);
        // The four preset amounts appear in this order, one per line of the window text.
        waitFor(() -> text(w).contains("10元\n20元\n50元\n100元"));
        assertEquals("最低不低于10.00元", ((EditText) w.findViewById(R.id.amount_input)).getHint().toString());
        // With the input empty, the click only shows a toast and sends no request.
        assertEquals("请输入提现金额", toastOf(w.findViewById(R.id.withdraw_btn)));
        type(w, R.id.amount_input, "9.99");
        // 9.99 is below the 10.00 minimum shown in the hint, so it is refused locally.
        assertEquals("提现金额必须大于10.00元", toastOf(w.findViewById(R.id.withdraw_btn)));
        type(w, R.id.amount_input, "10.5");
        // The leading space is part of the expected toast.
        assertEquals(" 提现申请已提交，提现需审核预计24小时内到账", toastOf(w.findViewById(R.id.withdraw_btn)));
        // The amount is sent in hundredths: 10.5 × 100 = 1050.
        assertTrue(StubServer.requests().stream().anyMatch(l -> l.contains("/cashOut") && l.contains("value=1050")));

        WithdrawListActivity list = screen(WithdrawListActivity.class, null, 0);
        // Two rows: the 10.50 request just submitted, still under review, and an earlier 78.00
        // withdrawal that succeeded.
        waitFor(() -> ((ListView) list.findViewById(R.id.refresh_listview)).getChildCount() == 2);
        assertTrue(text(list).contains("10.50元") && text(list).contains("审核中") && text(list).contains("78.00元") && text(list).contains("提现成功"));
        Constant.userId = new UserId();
        ((BGARefreshLayout) list.findViewById(R.id.refreshLayout)).beginLoadingMore();
        waitForWorkers(WithdrawListActivity.class);
        // The same refused load-more on the withdraw list leaves pageIndex at 1.
        assertEquals(1, field(list, "pageIndex"));
    }

    @Test
    public void withdrawBindsWeChat() throws Exception {
        // This account starts unbound, which the button text confirms.
        login("13800000002");
        WithdrawActivity w = screen(WithdrawActivity.class, null, 0);
        TextView bind = w.findViewById(R.id.binding_btn);
        assertNotEquals("已绑定", bind.getText().toString());
        bind.performClick(); // SendAuth to the WeChat SDK (no WeChat app here); the WeChat app answers
        // The SDK's cancel answer is delivered to WXEntryActivity as the WeChat app would deliver
        // it. It only raises a toast and leaves the button unbound.
        wechatAnswers(WXEntryActivity.class, wechatAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("用户取消了授权", waitToast());
        // An OK answer that carries a code completes the binding, and the button text changes to
        // bound.
        wechatAnswers(WXEntryActivity.class, wechatAuth(BaseResp.ErrCode.ERR_OK, "wx-code"));
        waitFor(() -> "已绑定".equals(bind.getText().toString()));
    }

    @Test
    public void myCards() throws Exception {
        login("13800000001");
        // Goods 1013 gives the recharge card. Goods 1001 and 1003 give the two cards of the second
        // tab.
        StubServer.markGoodsOrderPaid(buy(1013, 10131, 1, null));
        StubServer.markGoodsOrderPaid(buy(1001, 10011, 1, null));
        StubServer.markGoodsOrderPaid(buy(1003, 10031, 1, null));
        // Remembers the request count so that only the requests made by this screen are counted
        // below.
        int mark = StubServer.requests().size();
        CouponInfoActivity cards = screen(CouponInfoActivity.class, null, 0);
        ViewPager pager = cards.findViewById(R.id.vp_viewpager_content);
        // Pager child 0 is the recharge tab's page, and R.id.data is its list.
        ListView charge = (ListView) pager.getChildAt(0).findViewById(R.id.data);
        // the tab loads its cards twice (initData, then first shown): once both have asked, both answers land before the activation
        waitFor(() -> StubServer.requests().stream().skip(mark).filter(l -> l.contains("/queryMyCard") && l.contains("type=RECHARGE")).count() == 2);
        waitForWorkers(ChargeFragment.class);
        // recharge card: account check, then activateRecharge
        row(charge, "待激活").findViewById(R.id.item_btn).performClick();
        Dialog d = shownDialog();
        // An empty account is refused with a toast, and the dialog stays open.
        assertEquals("请输入充值账号", toastOf(d.findViewById(R.id.charge_btn)));
        ((EditText) d.findViewById(R.id.charge_input)).setText("13900001111");
        d.findViewById(R.id.charge_btn).performClick();
        // Activation closes the dialog only after the server accepts it.
        waitFor(() -> !d.isShowing());
        // Used as a wait: it returns only once the row shows the account it was activated for.
        row(charge, "已激活: 13900001111");
        // a load-more the server refuses (the login has expired) ends its footer and asks for that page again next time
        BGARefreshLayout refresh = cards.findViewById(R.id.refreshLayout);
        Constant.userId = new UserId();
        refresh.beginLoadingMore();
        waitForWorkers(ChargeFragment.class);
        assertEquals(View.GONE, refresh.getChildAt(refresh.getChildCount() - 1).getVisibility());
        // The page index lives in the charge fragment that the activity holds, so it is read
        // through two field lookups.
        assertEquals(1, field(field(cards, "mChargeFragment"), "pageIndex"));
        login("13800000001");

        pager.setCurrentItem(1);
        // The second page view is created only after the pager moves, so the test waits for it
        // before reading its list.
        waitFor(() -> pager.getChildCount() > 1);
        ListView coupons = (ListView) pager.getChildAt(1).findViewById(R.id.data);
        // password card: activateCard -> number/password dialog, copy
        row(coupons, "腾讯视频VIP月卡").findViewById(R.id.item_btn).performClick();
        Dialog code = shownDialog();
        assertTrue(text(code).contains("卡号：") && text(code).contains("密码："));
        assertEquals("复制成功", toastOf(code.findViewById(R.id.btn_copy)));
        // The password sits on the line after its label, so this proves the copy put the password
        // on the clipboard.
        assertTrue(text(code).contains("密码：\n" + clip()));
        code.findViewById(R.id.btn_close).performClick();
        // picture card: activateCard -> picture dialog, save picture
        row(coupons, "优酷VIP月卡").findViewById(R.id.item_btn).performClick();
        Dialog pic = shownDialog();
        // A new dialog is required, not the password dialog that may still be the latest.
        assertTrue(pic != code);
        // With the permission denied, the save button requests it instead of saving.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pic.findViewById(R.id.save_img_btn).performClick();
        assertTrue(Arrays.asList(shadowOf(cards).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user allows it: the picture is saved once
        ((CouponFragment) field(cards, "mCouponFragment")).onRequestPermissionsResult(10001,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant reaches the fragment, the picture is saved in the background. Exactly
        // one scan broadcast shows it was saved once.
        waitForWorkers(DonwloadSaveImg.class);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
        // With the permission granted, a second click saves directly and shows a toast.
        assertEquals("图片已保存到相册", toastOf(pic.findViewById(R.id.save_img_btn)));
        // another account, with no cards, pulls to refresh: the old rows go and the refresh ends
        login("13800000002");
        // The account has no cards, so a pull must clear the old rows. The header, child 0, going
        // GONE shows the refresh ended.
        refresh.beginRefreshing();
        waitForWorkers(CouponFragment.class);
        assertEquals(0, coupons.getAdapter().getCount());
        assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
    }

    @Test
    public void myCardsRecreatedOrLeft() throws Exception {
        login("13800000001");
        StubServer.markGoodsOrderPaid(buy(1013, 10131, 1, null));
        StubServer.markGoodsOrderPaid(buy(1001, 10011, 1, null));
        // Goods 1013 and 1001 give one card for each tab.
        ActivityController<CouponInfoActivity> screen = Robolectric.buildActivity(CouponInfoActivity.class, new Intent(app, CouponInfoActivity.class)).setup();
        // recreated, as after a configuration change: pull-to-refresh reaches the tab that it shows
        screen.recreate();
        waitForWorkers(ChargeFragment.class);
        waitForWorkers(CouponFragment.class);
        BGARefreshLayout refresh = screen.get().findViewById(R.id.refreshLayout);
        // The pull must reach the restored fragment of the tab shown and end its refresh.
        refresh.beginRefreshing();
        waitForWorkers(ChargeFragment.class);
        assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
        // the user leaves while a refresh is still loading: its answer lands after the tab has left
        refresh.beginRefreshing();
        // The activity is destroyed while the refresh is loading. The wait lets the answer arrive
        // afterwards, and the test passes if nothing throws.
        screen.destroy();
        waitForWorkers(ChargeFragment.class);
        // the same on the card tab
        screen = Robolectric.buildActivity(CouponInfoActivity.class, new Intent(app, CouponInfoActivity.class)).setup();
        waitForWorkers(CouponFragment.class);
        ((ViewPager) screen.get().findViewById(R.id.vp_viewpager_content)).setCurrentItem(1);
        ((BGARefreshLayout) screen.get().findViewById(R.id.refreshLayout)).beginRefreshing();
        // The same happens on the card tab, and both fragments are awaited because both may still
        // be loading.
        screen.destroy();
        waitForWorkers(CouponFragment.class);
        waitForWorkers(ChargeFragment.class);
    }

    @Test
    public void myCouponOnItsOwn() throws Exception {
        login("13800000001");
        // Four paid orders: the recharge card 1013, the link card 1002 and the two cards 1001 and
        // 1003.
        StubServer.markGoodsOrderPaid(buy(1013, 10131, 1, null));
        StubServer.markGoodsOrderPaid(buy(1002, 10021, 1, null));
        StubServer.markGoodsOrderPaid(buy(1001, 10011, 1, null));
        StubServer.markGoodsOrderPaid(buy(1003, 10031, 1, null));
        MyCouponActivity my = screen(MyCouponActivity.class, null, 0);
        ListView list = my.findViewById(R.id.coupon_listview);
        row(list, "移动话费50元").findViewById(R.id.item_btn).performClick();
        Dialog d = shownDialog();
        assertEquals("请输入充值账号", toastOf(d.findViewById(R.id.charge_btn)));
        // once activated, its button opens nothing
        ((EditText) d.findViewById(R.id.charge_input)).setText("13900001111");
        d.findViewById(R.id.charge_btn).performClick();
        waitFor(() -> !d.isShowing());
        row(list, "已激活: 13900001111").findViewById(R.id.item_btn).performClick();
        // The latest dialog is still the closed one, so an activated row's button opens no new
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == d);
        // paged to the end of the recharge tab, then the card tab starts at its first page
        BGARefreshLayout refresh = my.findViewById(R.id.coupon_refreshLayout);
        refresh.beginLoadingMore();
        // Waits for the load-more to finish before switching tabs, so the card tab starts at its
        // own first page.
        waitForWorkers(MyCouponActivity.class);
        my.findViewById(R.id.coupon_tab).performClick();
        // two cards activated one right after the other: each row gets its own answer
        View tencent = row(list, "腾讯视频VIP月卡").findViewById(R.id.item_btn), youku = row(list, "优酷VIP月卡").findViewById(R.id.item_btn);
        tencent.performClick();
        youku.performClick();
        waitForWorkers(MyCouponActivity.class);
        // Each row shows activated, so neither answer was applied to the wrong row.
        assertTrue(textOf(row(list, "腾讯视频VIP月卡")).contains("已激活") && textOf(row(list, "优酷VIP月卡")).contains("已激活"));
        // a link card opens its own link
        row(list, "爱奇艺黄金月卡").findViewById(R.id.item_btn).performClick();
        // A link card starts a view intent for its own page instead of opening a dialog.
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://web.host.example/card/1002.html", link.getDataString());
        // a refresh the server refuses (the login has expired) ends
        Constant.userId = new UserId();
        refresh.beginRefreshing();
        waitForWorkers(MyCouponActivity.class);
        // A refused refresh still ends: the header hides.
        assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
        // another account, with no cards, pulls to refresh: the old rows go
        login("13800000002");
        refresh.beginRefreshing();
        waitForWorkers(MyCouponActivity.class);
        // The adapter count, not the laid-out rows, proves the old rows were dropped.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void orders() throws Exception {
        login("13800000001");
        // Two units of goods 1001, paid, give a card order with two codes.
        long paid = buy(1001, 10011, 2, null);
        StubServer.markGoodsOrderPaid(paid);
        // A recharge order for 1013 with an account is left unpaid.
        long unpaid = buy(1013, 10131, 1, "13900001111");
        PaymentService.goodsOrderAliPay(unpaid); // the pay way chosen on the pay screen
        OrderInfoActivity orders = screen(OrderInfoActivity.class, null, 0);
        ViewPager pager = orders.findViewById(R.id.vp_viewpager_content);
        ListView goods = (ListView) pager.getChildAt(0).findViewById(R.id.data);
        // The paid order's status shows on its row.
        View paidRow = row(goods, "处理中");
        // the unpaid order's row, reused for the paid order, loses the pay button's look
        TextView reused = goods.getAdapter().getView(goods.getPositionForView(paidRow), row(goods, "待支付"), goods).findViewById(R.id.order_btn);
        assertEquals("处理中", reused.getText().toString());
        assertNull(reused.getBackground());
        assertEquals(0xFF222222, reused.getCurrentTextColor());
        // Copy puts text from this row on the clipboard, which the next line matches.
        assertEquals("复制成功", toastOf(paidRow.findViewById(R.id.btn_copy)));
        assertTrue(textOf(paidRow).contains(clip()));
        // A row click opens the card order details and passes the order id as goodsOrderId.
        goods.performItemClick(paidRow, goods.indexOfChild(paidRow), 0);
        Intent details = nextStarted();
        assertEquals(OrderDetailsCouponActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(paid, details.getLongExtra("goodsOrderId", 0));

        // a paid card order: its two card codes
        OrderDetailsCouponActivity card = screen(OrderDetailsCouponActivity.class, "goodsOrderId", paid);
        // Two codes because the order is for two units, so the counter reads 1/2.
        waitFor(() -> text(card).contains("购买成功") && text(card).contains("1/2"));
        String first = ((TextView) card.findViewById(R.id.convert_code)).getText().toString();
        // Clicking the counter shows the second code, so the code text changes and the counter
        // reads 2/2.
        card.findViewById(R.id.num_title).performClick();
        assertNotEquals(first, ((TextView) card.findViewById(R.id.convert_code)).getText().toString());
        assertTrue(text(card).contains("2/2"));
        card.findViewById(R.id.again_btn).performClick();
        // Buying again starts the goods screen for the same goods id, 1001.
        assertEquals(1001, nextStarted().getLongExtra("goodsId", 0));

        // an unpaid recharge order: continue pay by Alipay, which stays unpaid
        OrderDetailsChargeActivity charge = screen(OrderDetailsChargeActivity.class, "goodsOrderId", unpaid);
        waitFor(() -> text(charge).contains("待支付") && text(charge).contains("继续支付"));
        // The stub's Alipay answer fails, so a toast shows and the order stays unpaid.
        assertEquals("支付失败", toastOf(charge.findViewById(R.id.details_btn)));
        assertTrue(text(charge).contains("待支付"));
    }

    @Test
    public void packOrders() throws Exception {
        login("13800000001");
        // One pack order for 2002 is left unpaid with Alipay chosen, and a second one is
        // cancelled.
        long pack = OrderService.createPackOrder(2002, new long[0]).getDataNumber();
        PaymentService.packOrderAliPay(pack);
        StubServer.cancelPackOrder(OrderService.createPackOrder(2002, new long[0]).getDataNumber());
        OrderInfoActivity orders = screen(OrderInfoActivity.class, null, 0);
        ViewPager pager = orders.findViewById(R.id.vp_viewpager_content);
        pager.setCurrentItem(1);
        waitFor(() -> pager.getChildCount() > 1);
        ListView packs = (ListView) pager.getChildAt(1).findViewById(R.id.data);
        View r = row(packs, "待支付");
        packs.performItemClick(r, packs.indexOfChild(r), 0);
        // A row click opens the pack details with packOrderId.
        assertEquals(pack, nextStarted().getLongExtra("packOrderId", 0));
        // the unpaid order's row, reused for the cancelled order, loses the pay button's look
        TextView reused = packs.getAdapter().getView(packs.getPositionForView(row(packs, "已取消")), r, packs).findViewById(R.id.order_btn);
        assertEquals("已取消", reused.getText().toString());
        assertNull(reused.getBackground());
        assertEquals(0xFF222222, reused.getCurrentTextColor());

        OrderDetailsMovableActivity details = screen(OrderDetailsMovableActivity.class, "packOrderId", pack);
        waitFor(() -> text(details).contains("继续支付"));
        // Continue-pay fails the same way as for goods orders.
        assertEquals("支付失败", toastOf(details.findViewById(R.id.details_btn)));
        StubServer.markPackOrderPaid(pack);
        // After the order is marked paid, a fresh details screen shows success and drops the
        // continue-pay button.
        OrderDetailsMovableActivity done = screen(OrderDetailsMovableActivity.class, "packOrderId", pack);
        waitFor(() -> text(done).contains("购买成功"));
        assertFalse(text(done).contains("继续支付"));
    }

    private static int loaded(Object fragment) {
        // Counts the fragment's adapter through its private mAdapter, so rows that are not laid
        // out are counted too.
        return ((BGAAdapterViewAdapter<?>) field(fragment, "mAdapter")).getCount();
    }

    @Test
    public void orderListsLoadAFailedPageAgain() throws Exception {
        login("13900002901");
        // 31 orders of each kind fill one page of 30 and leave one order for page 2.
        for (int i = 0; i < 31; i++) {
            buy(1001, 10011, 1, null);
            OrderService.createPackOrder(2002, new long[0]);
        }
        OrderInfoActivity orders = screen(OrderInfoActivity.class, null, 0);
        ViewPager pager = orders.findViewById(R.id.vp_viewpager_content);
        BGARefreshLayout layout = orders.findViewById(R.id.refreshLayout);
        Object goods = field(orders, "mChaseOrderFragment"), packs = field(orders, "mOrderMovableFragment");
        // Showing tab 1 starts its first load, so both fragments load their first page.
        pager.setCurrentItem(1); // its first load as it shows
        waitFor(() -> loaded(goods) == 30 && loaded(packs) == 30);
        waitForWorkers(OrderChaseFragment.class);
        waitForWorkers(OrderMovableFragment.class);
        // the network fails for the first load-more of each tab, then the next one asks for the same page
        try {
            // The first pass runs offline for both tabs and the second runs online. Each load-more
            // is awaited until the layout's mIsLoadingMore flag clears.
            for (boolean offline : new boolean[]{true, false}) {
                StubServer.setOffline(offline);
                for (int tab : new int[]{0, 1}) {
                    pager.setCurrentItem(tab);
                    layout.beginLoadingMore();
                    waitFor(() -> !(Boolean) field(layout, "mIsLoadingMore"));
                }
            }
        } finally {
            // Done in finally, so a failed wait cannot leave later tests offline.
            StubServer.setOffline(false);
        }
        // 30 + 1 = 31 only if the online retry asked for page 2 again. Had the failed load
        // advanced the page, the retry would ask for page 3 and the count would stay 30.
        assertEquals(31, loaded(goods));
        assertEquals(31, loaded(packs));
    }

    @Test
    public void orderListAfterARecreateAndAfterLeaving() throws Exception {
        login("13900002902");
        buy(1001, 10011, 1, null);
        ActivityController<OrderInfoActivity> c = Robolectric.buildActivity(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class)).setup();
        // Waits for the single order to load, then for the fragment's workers, so the recreate
        // does not overlap the first load.
        waitFor(() -> loaded(field(c.get(), "mChaseOrderFragment")) == 1);
        waitForWorkers(OrderChaseFragment.class);
        // after a rotation the pull reaches the list the pager shows, and its refresh ends
        c.recreate();
        ViewPager pager = c.get().findViewById(R.id.vp_viewpager_content);
        // After the recreate the pager's page is rebuilt, so the test waits for its list to show
        // the order again.
        waitFor(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0).findViewById(R.id.data)).getCount() == 1);
        waitForWorkers(OrderChaseFragment.class);
        waitForWorkers(OrderMovableFragment.class); // the restored lists' own loads end the refresh too
        BGARefreshLayout layout = c.get().findViewById(R.id.refreshLayout);
        layout.beginRefreshing();
        waitForWorkers(OrderChaseFragment.class);
        // The state field is read after the workers finish, so this checks that the pull's refresh
        // was ended.
        assertEquals(0, field(layout, "mState"));
        // the user leaves before the orders come back
        layout.beginRefreshing();
        // Runs the full pause, stop and destroy while the refresh is in flight. The wait lets the
        // late answer arrive, and the test fails only if that answer throws.
        c.pause().stop().destroy();
        waitForWorkers(OrderChaseFragment.class);
    }
}
