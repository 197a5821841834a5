/*
 * Drives the discount, red-envelope and me tabs of HomeActivity against the stub server. Each test
 * calls tab, which logs in when a mobile is given, opens a new Home into the home field and
 * selects a tab. The test then clicks views and checks the started intent, toasts, dialogs and the
 * requests StubServer logged, through asked and count. Some fragment state is read by reflection
 * through field, and one test edits the stub server's seed data by reflection and restores it in
 * finally. Because tab replaces home, a fragment must be looked up after the tab call it belongs
 * to.
 */
package com.example.enjoylife.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.discount_layout.SaveMoneyWebActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.activity.me.BusinessLinkActivity;
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.activity.me.FundsInfoActivity;
import com.example.enjoylife.activity.me.MeInfoActivity;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.activity.red_envelope_layout.MakeMoneyWebActivity;
import com.example.enjoylife.base.Constant;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import stubserver.StubServer;

/** J19-J21: the discount, red-envelope and me tabs of HomeActivity. */
public class TabsTest extends AppTest {

    /**
     * The Home opened by the latest tab call; tests reach the tab fragments through its navigation
     * bar.
     */
    private HomeActivity home;

    /** Opens Home (logged in as mobile unless null) and selects the tab; returns the tab's view. */
    private View tab(String mobile, int index) throws Exception {
        // A null mobile skips login, so an earlier login in the same test stays in effect.
        if (mobile != null) login(mobile);
        home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.selectTab(index);
        waitFor(() -> true);
        // The view comes from the fragment at that index of the navigation bar's adapter.
        return home.getNavigationBar().getAdapter().getItem(index).getView();
    }

    private Intent click(View root, int id) {
        // Returns the next started intent, so use it only on a view whose click starts an
        // activity.
        root.findViewById(id).performClick();
        return nextStarted();
    }

    private boolean asked(String path, String... params) {
        // Matches by substring: the path and each param may appear anywhere in a logged line,
        // which is looser than HallTest.sent.
        return StubServer.requests().stream().anyMatch(l -> l.contains(path) && java.util.Arrays.stream(params).allMatch(l::contains));
    }

    private static long count(String path, String param) {
        // Counts lines whose path is followed by a space and whose space- or &-separated tokens
        // include the exact param, so pageIndex=2 does not match a line carrying pageIndex=20.
        return StubServer.requests().stream().filter(l -> l.contains(path + " ") && java.util.Arrays.asList(l.split("[ &]")).contains(param)).count();
    }

    @Test
    public void discountTab() throws Exception {
        // With nobody logged in, tab 1 shows the login text, which leads to LoginActivity.
        View out = tab(null, 1);
        assertEquals(View.VISIBLE, out.findViewById(R.id.loginText).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(out, R.id.loginText).getComponent().getClassName());

        View root = tab("13800000002", 1);
        assertTrue(textOf(root).contains("微享会员享受生活"));
        Intent vip = click(root, R.id.two_openvip);
        assertEquals(ChooseCardActivity.class.getName(), vip.getComponent().getClassName());
        // The click's source is passed to ChooseCardActivity as an extra.
        assertEquals("尊享优惠顶部", vip.getStringExtra("source"));
        // the ZXYH banner (LOAN, loan mode off) only counts the click
        waitFor(() -> root.findViewById(R.id.two_banner).hasOnClickListeners());
        root.findViewById(R.id.two_banner).performClick();
        waitFor(() -> asked("/advertClick", "advertId=331"));
        // lookup box
        root.findViewById(R.id.query_btn).performClick();
        assertEquals("请输入优惠信息", waitToast());
        ((EditText) root.findViewById(R.id.two_input)).setText("爱奇艺");
        root.findViewById(R.id.query_btn).performClick();
        // The lookup shows a loading dialog. After two seconds of idle time the dialog has closed
        // and the not-found toast has shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(2);
        assertEquals("未查到商品优惠信息", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        root.findViewById(R.id.clear_link).performClick();
        // The clear link empties the input field.
        assertEquals("", ((EditText) root.findViewById(R.id.two_input)).getText().toString());
        // save-money link, once the tab holds it
        Object two = home.getNavigationBar().getAdapter().getItem(1);
        waitFor(() -> !"".equals(field(two, "SQLinkUrl")));
        Intent link = click(root, R.id.tow_link);
        assertEquals(SaveMoneyWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://web.host.example/shenqian.html", link.getStringExtra("url"));
        // avatar -> me tab
        root.findViewById(R.id.two_head).performClick();
        // The avatar switches Home to tab 4 instead of starting an activity.
        assertTrue(home.getNavigationBar().getAdapter().getItem(4).isVisible());
    }

    @Test
    public void redEnvelopeTab() throws Exception {
        View root = tab("13800000001", 3);
        // The fragment is kept now because the later tab call replaces home; its zqLink is checked
        // further down.
        Object first = home.getNavigationBar().getAdapter().getItem(3);
        RecyclerView list = root.findViewById(R.id.three_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 13); // 12 goods of type 1 + "see more"
        LinearLayout tabs = root.findViewById(R.id.horizontal_scroll_list);
        // The type tabs show the two distribute types in order.
        assertTrue(textOf(tabs).contains("权益分享\n活动分享"));
        waitFor(() -> textOf(root).contains("128.00") && textOf(root).contains("50.00"));
        // the pack type
        tabs.getChildAt(1).findViewById(R.id.red_tab_text).performClick();
        // Switching type reloads the list: two packs plus the see-more item make 3.
        waitFor(() -> list.getAdapter().getItemCount() == 3); // packs 2001, 2002 + "see more"
        // sign in: ad dialog, signIn, then double through the reward video
        root.findViewById(R.id.sgin_img).performClick();
        // The sign-in dialog is awaited until it shows the base reward of +0.18元; doubling through
        // the reward video must turn that into +0.36元.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+0.18元"));
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.double_btn).performClick();
        waitFor(() -> textOf(sign.getWindow().getDecorView()).contains("+0.36元"));
        assertTrue(asked("/signDouble"));
        // Neither failure toast may have shown during sign-in or doubling.
        assertFalse(ShadowToast.showedToast("签到失败") || ShadowToast.showedToast("翻倍领取失败了，请稍后重试"));
        sign.findViewById(R.id.btn_close).performClick();
        // a new Home on the same day loads the sign-in state: signing again is refused
        View again = tab(null, 3);
        Object three = home.getNavigationBar().getAdapter().getItem(3);
        waitFor(() -> (Boolean) field(three, "signStatus"));
        again.findViewById(R.id.sgin_img).performClick();
        assertEquals("今日您已经签到过了，请明日再来", waitToast());
        // an item's share sheet
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wechat_share).performClick();
        waitFor(() -> !"".equals(field(first, "zqLink"))); // the earning link the tab passes on
        list.getChildAt(2).performClick(); // the "see more" end item
        // The see-more item opens the earning page URL.
        assertEquals("http://web.host.example/zhuanqian.html", nextStarted().getStringExtra("url"));
        // links
        Intent zq = click(root, R.id.mack_btn);
        assertEquals(MakeMoneyWebActivity.class.getName(), zq.getComponent().getClassName());
        assertEquals("http://web.host.example/zhuanqian.html", zq.getStringExtra("url"));
        assertEquals(FundsInfoActivity.class.getName(), click(root, R.id.income_details).getComponent().getClassName());
    }

    @Test
    public void redEnvelopeListEndsItsIndicatorsWhenALoadFails() throws Exception {
        View root = tab("13800000001", 3);
        RecyclerView list = root.findViewById(R.id.three_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        BGARefreshLayout refresh = root.findViewById(R.id.three_refreshLayout);
        // The number of page-2 requests is taken first, so exactly one more page-2 request must
        // follow the failed loads.
        long page2 = count("/queryDistributeGoods", "pageIndex=2");
        failedLoadsEndTheirIndicators(refresh, ThreeFragment.class);
        waitFor(() -> count("/queryDistributeGoods", "pageIndex=2") == page2 + 1);
    }

    @Test
    public void redEnvelopeTabWithOneType() throws Exception {
        // StubServer's static cur and the seed object it holds are reached by reflection to change
        // the data the server answers with.
        Field cur = StubServer.class.getDeclaredField("cur"), seed = StubServer.class.getDeclaredField("seed");
        cur.setAccessible(true);
        seed.setAccessible(true);
        JsonObject data = (JsonObject) seed.get(cur.get(null));
        JsonArray types = data.getAsJsonArray("distributeTypes");
        // A deep copy takes the place of the seeded array, so removing its first type leaves the
        // original intact for restoring.
        data.add("distributeTypes", types.deepCopy());
        data.getAsJsonArray("distributeTypes").remove(0); // the server offers the pack type only
        try {
            View root = tab("13800000001", 3);
            RecyclerView list = root.findViewById(R.id.three_recyclerview);
            waitFor(() -> list.getAdapter().getItemCount() == 3); // packs 2001, 2002 + "see more"
            // Only the tab for the pack type remains.
            assertEquals("活动分享\n", textOf(root.findViewById(R.id.horizontal_scroll_list)));
        } finally {
            // The original array is put back even when the test fails, so later tests see both
            // types.
            data.add("distributeTypes", types);
        }
    }

    @Test
    public void signInNeedsMembership() throws Exception {
        View root = tab("13800000002", 3);
        // For a non-member, the sign-in button leads to the membership page with 签到按钮 as the
        // source.
        Intent vip = click(root, R.id.sgin_img);
        assertEquals(ChooseCardActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("签到按钮", vip.getStringExtra("source"));
    }

    @Test
    public void meTab() throws Exception {
        // Logged out, the me tab offers login, and its order row leads to LoginActivity.
        View out = tab(null, 4);
        assertTrue(textOf(out).contains("立即登陆"));
        assertEquals(LoginActivity.class.getName(), click(out, R.id.order_layout).getComponent().getClassName());

        View root = tab("13800000002", 4);
        // The masked mobile keeps the first three and last four digits, and 立即开通 shows this user
        // is not a member.
        waitFor(() -> textOf(root).contains("138****0002") && textOf(root).contains("立即开通"));
        Intent vip = click(root, R.id.btn_openvip);
        assertEquals("个人中心", vip.getStringExtra("source"));
        // MINE banner: WHOLE_PACK -> ChooseCard, and the click is counted
        waitFor(() -> root.findViewById(R.id.me_banner).hasOnClickListeners());
        assertEquals(ChooseCardActivity.class.getName(), click(root, R.id.me_banner).getComponent().getClassName());
        waitFor(() -> asked("/advertClick", "advertId=321"));
        assertEquals(FundsInfoActivity.class.getName(), click(root, R.id.amount_item_layout).getComponent().getClassName());
        assertEquals(CouponInfoActivity.class.getName(), click(root, R.id.card_layout).getComponent().getClassName());
        assertEquals(OrderInfoActivity.class.getName(), click(root, R.id.order_layout).getComponent().getClassName());
        assertEquals(MeInfoActivity.class.getName(), click(root, R.id.head_img).getComponent().getClassName());
        Object four = home.getNavigationBar().getAdapter().getItem(4);
        // The agreement, business and customer links arrive asynchronously, so the test waits for
        // all three fields before clicking the rows that use them.
        waitFor(() -> !"".equals(field(four, "agreementUrl")) && !"".equals(field(four, "business")) && !"".equals(field(four, "customer")));
        Intent agreement = click(root, R.id.protocol_title);
        assertEquals(AgreementLinkActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://web.host.example/agreement.html", agreement.getStringExtra("url"));
        Intent business = click(root, R.id.money_layout);
        assertEquals(BusinessLinkActivity.class.getName(), business.getComponent().getClassName());
        root.findViewById(R.id.topup_layout).performClick();
        // Without QQ installed, the customer-service row only shows a toast.
        assertEquals("请安装QQ客户端", waitToast());
        // with QQ installed, 客服中心 opens a chat with the customer-service QQ number
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package named com.tencent.mobileqq with the shadow package manager makes
        // QQ appear installed.
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800800", click(root, R.id.topup_layout).getDataString());
    }

    @Test
    public void meTabShowsMemberStatistics() throws Exception {
        View root = tab("13800000001", 4);
        // This member's amounts, 50.00 and 36.00, come from the member statistics.
        waitFor(() -> textOf(root).contains("50.00") && textOf(root).contains("36.00"));
        assertTrue(textOf(root).contains("尊贵的微享会员欢迎您"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.vip_icon).getVisibility());
        // the member logs out and comes back to the tab: the header offers the login button again
        Constant.signOut();
        home.selectTab(0);
        home.selectTab(4);
        waitFor(() -> textOf(root).contains("欢迎来到微享生活"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_openvip).getVisibility());
    }

    @Test
    public void meTabLeftBeforeItsStatistics() throws Exception {
        login("13800000001");
        // The controller is kept so Home can be destroyed right after the me tab is selected.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Home and the hall are waited on first, so the me tab's own work is what remains running
        // when the screen is destroyed.
        waitForWorkers(HomeActivity.class);
        waitForWorkers(One_ElifeFragment.class);
        // the user opens the me tab and leaves the app before its statistics answer
        screen.get().selectTab(4);
        screen.destroy();
        // There is no assertion: the test passes when the me tab's workers finish after the screen
        // is destroyed without throwing.
        waitForWorkers(FourFragment.class);
    }
}
