package com.example.enjoylife.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.AppTest;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.PayPackResutActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.util.Escape;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import stubserver.StubServer;

/** J18: the membership web pages ChooseCard, ClassVip, LoanVip and NoRedEnvelope. */
public class MemberPagesTest extends AppTest {

    /**
     * Builds an explicit intent from the package name and class name alone, so no Context is
     * needed before the activity is opened.
     */
    private static Intent page(Class<?> cls) {
        return new Intent().setClassName("com.example.enjoylife", cls.getName());
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /** The page's URL up to "?data=" and its data parameter. */
    private static JsonObject data(Activity page, String url) throws Exception {
        // The WebView shadow records the URL the page asked to load, so the page's request can be
        // checked without any network.
        String loaded = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?data="));
        // The 6 skipped characters are the length of "?data=". For a base URL of length n, the
        // encoded JSON therefore starts at index n + 6. A parameter that is not a JSON object
        // throws here.
        JsonObject d = JsonParser.parseString(URLDecoder.decode(loaded.substring(url.length() + 6), "UTF-8")).getAsJsonObject();
        assertEquals("WXLD_A", d.get("appId").getAsString());
        assertEquals("ANDROID", d.get("osType").getAsString());
        assertEquals(Constant.APPIDENT, d.get("appIdent").getAsString());
        // The user id is compared as a number, so the page must send it as a JSON number that fits
        // a long.
        assertEquals(Constant.userId.getUser_id(), d.get("userId").getAsLong());
        return d;
    }

    /** A non-web link goes to the app that handles it and is not loaded by the page; the page reads no local files. */
    private void handsOutsideLinksOn(Activity page) {
        WebView web = web(page);
        // A true return means the client consumed the URL and the WebView will not load it. The
        // started intent must then carry the same URI as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted().getDataString());
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    /**
     * Assumes the id belongs to a TextView inside the dialog; a missing view fails with a
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The page navigates to js://classPay?packOrderId=N; returns the PayPackResut intent after the dialog's pay button. */
    private Intent payThroughPage(Activity page, long order, String packName) {
        WebView web = web(page);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://classPay?packOrderId=" + order));
        // The dialog is filled only after the server answers, so the test waits for the pack name
        // as well. Without that check, a dialog still showing from an earlier call on the same
        // page could be taken.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog(), R.id.privilege_value).equals(packName));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.pay_go).performClick();
        Intent next = nextStarted();
        assertEquals(PayPackResutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getLongExtra("packOrderId", 0));
        // The pay dialog's preselected way arrives as payType 1; 0 is only the default used when
        // the extra is missing.
        assertEquals(1, next.getIntExtra("payType", 0));
        return next;
    }

    /** The page names an order the server refuses (another user's): the refusal is toasted. */
    private void refusedThroughPage(Activity page) {
        // Clears earlier toasts so that waitToast() returns the refusal and not an older message.
        ShadowToast.reset();
        // The return value is not asserted; the outcome is checked only through the toast.
        shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "js://classPay?packOrderId=999999");
        assertEquals("请求失败", waitToast());
    }

    @Test
    public void chooseCardLoadsItsPageAndPaysThePagesOrder() throws Exception {
        login("13800000002");
        // The source extra is what the caller passes to say where the card page was opened from.
        ChooseCardActivity choose = open(ChooseCardActivity.class, page(ChooseCardActivity.class).putExtra("source", "会员开通按钮"));
        JsonObject d = data(choose, "https://web.host.example/chooseCard");
        // The source travels through Escape.escape before it is put in the JSON, so it is compared
        // in escaped form.
        assertEquals(Escape.escape("会员开通按钮"), d.get("source").getAsString());
        assertEquals(Constant.infodata.getDevice_id(), d.get("deviceId").getAsLong());
        // The refusal is checked before the outside-link check, because that check consumes a
        // started intent through nextStarted().
        refusedThroughPage(choose);
        handsOutsideLinksOn(choose);

        // Creates a real pack order for the logged-in user with two goods ids; getDataNumber() is
        // the new order's id.
        long order = OrderService.createPackOrder(2001, new long[]{1001, 1009}).getDataNumber();
        WebView web = web(choose);
        // This test drives the dialog inline rather than through payThroughPage so that it can
        // also check the price rows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://classPay?packOrderId=" + order));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("VIP会员年卡", text(pay, R.id.privilege_value));
        // a new order has no pay way yet: both rows are offered
        assertTrue(pay.findViewById(R.id.alipay_layout).isShown() && pay.findViewById(R.id.wechatpay_layout).isShown());
        // The three rows are consistent: 199.00 minus the 100 relief gives the 99.00 special
        // price.
        assertEquals("￥199.00", text(pay, R.id.price_value));
        assertEquals("￥100", text(pay, R.id.relief_value));
        assertEquals("￥99.00", text(pay, R.id.special_value));
        pay.findViewById(R.id.pay_go).performClick();
        Intent result = nextStarted();
        assertEquals(PayPackResutActivity.class.getName(), result.getComponent().getClassName());
        // The result page is told which page started the payment and which pack was bought, next
        // to the order id.
        assertEquals("ChooseCard", result.getStringExtra("pageString"));
        assertEquals(2001, result.getLongExtra("packId", 0));
        assertEquals(order, result.getLongExtra("packOrderId", 0));

        // Back steps back in the page's history first
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://web.host.example/chooseCard/next");
        assertTrue(choose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // once the order is paid, the result page closes the card page
        assertTrue(StubServer.markPackOrderPaid(order));
        PayPackResutActivity paid = open(PayPackResutActivity.class, result);
        waitFor(() -> ((TextView) paid.findViewById(R.id.title)).getText().toString().equals("支付成功"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void classVipPaysThePackOrOpensTheGoodsForNormalPay() throws Exception {
        login("13800000002");
        // These extras mirror what the card goods details page sends. The keys nomalPrice and
        // sleNum are used exactly as the app spells them.
        Intent fromCoupon = page(ClassVipActivity.class).putExtra("goodsId", 1001L).putExtra("packId", 2002L)
                .putExtra("specId", 10011L).putExtra("nomalPrice", 1500L).putExtra("memberPrice", 1200L)
                .putExtra("goodsName", "腾讯视频VIP月卡").putExtra("payWay", 0).putExtra("sleNum", 1).putExtra("goodsType", 2);
        ClassVipActivity vip = open(ClassVipActivity.class, fromCoupon);
        JsonObject d = data(vip, "https://online.shop.example/classVip");
        // The page's data uses the key "PackId" with a capital P, unlike the extra name.
        assertEquals(2002, d.get("PackId").getAsLong());
        assertEquals(1500, d.get("nomalPrice").getAsLong());
        handsOutsideLinksOn(vip);
        // A pack order with no goods list; the dialog then shows the name the server holds for
        // pack 2002.
        long order = OrderService.createPackOrder(2002, null).getDataNumber();
        assertEquals("ClassVip", payThroughPage(vip, order, "9.9元视频周卡").getStringExtra("pageString"));

        WebView web = web(vip);
        // With isNomal=true, the page gives up the pack and sends card goods (goodsType 2) to
        // their details page for normal-price purchase, closing the vip page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://classPay?isNomal=true");
        Intent coupon = nextStarted();
        assertEquals(CouponDetailsActivity.class.getName(), coupon.getComponent().getClassName());
        assertTrue(coupon.getBooleanExtra("isNomalPay", false));
        assertEquals(1001, coupon.getLongExtra("goodsId", 0));
        assertTrue(vip.isFinishing());

        // putExtra changes fromCoupon itself. goodsType 1 routes the same link to the recharge
        // details page instead.
        ClassVipActivity charge = open(ClassVipActivity.class, fromCoupon.putExtra("goodsId", 1014L).putExtra("goodsType", 1));
        shadowOf(web(charge)).getWebViewClient().shouldOverrideUrlLoading(web(charge), "js://classPay?isNomal=true");
        Intent recharge = nextStarted();
        assertEquals(ChargeDetailsActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1014, recharge.getLongExtra("goodsId", 0));
    }

    @Test
    public void loanVipAndNoRedEnvelopePayThePagesOrder() throws Exception {
        login("13800000002");
        LoanVipActivity loan = open(LoanVipActivity.class, page(LoanVipActivity.class));
        // Only LoanVip adds packType to its data; NoRedEnvelope's data has no such key.
        assertEquals("LOAN_MEMBER", data(loan, "https://online.vendor.example/index").get("packType").getAsString());
        refusedThroughPage(loan);
        handsOutsideLinksOn(loan);
        long order = OrderService.createPackOrder(2001, null).getDataNumber();
        assertEquals("LoanVip", payThroughPage(loan, order, "VIP会员年卡").getStringExtra("pageString"));

        NoRedEnvelopeActivity red = open(NoRedEnvelopeActivity.class, page(NoRedEnvelopeActivity.class));
        assertFalse(data(red, "https://online.vendor.example/vipDistribution").has("packType"));
        refusedThroughPage(red);
        handsOutsideLinksOn(red);
        // The same unpaid order is paid again from a second page, so one order serves both
        // screens.
        assertEquals("NoRedEnvelope", payThroughPage(red, order, "VIP会员年卡").getStringExtra("pageString"));
    }
}
