/*
 * Robolectric tests for the city picker, a few demo and static screens, the main fragment's
 * channel and order lists, and the app-wide services: push ids, the crash handler and image
 * saving. Each test opens screens through the AppTest helpers and drives them with clicks. It then
 * checks views, started intents, toasts and the requests StubServer logged. The sent helper reads
 * that request log, so a request check only passes once the server has been reached, which is why
 * most of these checks sit inside waitFor. Some steps change shared state, such as StubServer's
 * offline mode, the toast record and files on device storage, and restore or reset it before the
 * next step reads it.
 */
package com.example.enjoylife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.enjoylife.activity.car_owner_layout.CitySelectActivity;
import com.example.enjoylife.activity.common_layout.NetworkErrorActivity;
import com.example.enjoylife.activity.common_layout.PayActivity;
import com.example.enjoylife.activity.day9_9_layout.GoodDetailsActivity;
import com.example.enjoylife.activity.day9_9_layout.Home_9_9Activity;
import com.example.enjoylife.activity.home_layout.ShareDetailsActivity;
import com.example.enjoylife.activity.loan_layout.BackToastActivity;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.ExceptionTool;
import com.example.enjoylife.base.GYReceiver;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.fragment.MainFragment;
import com.example.enjoylife.fragment.OrderCashFragment;
import com.example.enjoylife.fragment.OrderLubricateFragment;
import com.example.enjoylife.util.DonwloadSaveImg;
import com.example.enjoylife.util.SaveUrlImg;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import me.yokeyword.indexablerv.IndexableLayout;
import stubserver.StubServer;

/** Issue 11: the city select (J31), the demo and static screens (J32) and the background services (J33). */
public class OtherScreensTest extends AppTest {

    /**
     * Scans the StubServer request log. A line matches when it splits into four space-separated
     * fields, the third ends with path, and the fourth is a query string whose & separated pairs
     * include every k=v given. Pair order doesn't matter and each pair must match exactly: a
     * fourth field channelId=12&source=x matches "channelId=12" but not "channelId=1". With no
     * params given, any request to the path matches.
     */
    private static boolean sent(String path, String... params) {
        for (String line : StubServer.requests()) {
            // The limit of 4 keeps any spaces in the query inside the last field.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4 && parts[2].endsWith(path) && Arrays.asList(parts[3].split("&")).containsAll(Arrays.asList(params))) return true;
        }
        return false;
    }

    private CitySelectActivity openCity() {
        return open(CitySelectActivity.class, new Intent(app, CitySelectActivity.class));
    }

    /**
     * Precondition: the screen has already made its pick. It must be finishing with RESULT_OK, and
     * the chosen name is read from the result's city extra.
     */
    private static String picked(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("city");
    }

    @Test
    public void citySelectGroupsCitiesShowsHotCitiesAndReturnsThePick() throws Exception {
        CitySelectActivity city = openCity();
        // The IndexableLayout's first child is the RecyclerView that holds both the header row and
        // the city rows.
        RecyclerView rows = (RecyclerView) ((IndexableLayout) city.findViewById(R.id.indexableLayout)).getChildAt(0);
        // the cities under their pinyin initials (row 0 is the hot-city header); 重庆 reads CHONG QING
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Rows are created and bound by hand from position 1, so every row's text is read even
        // where the list has not laid it out.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(textOf(holder.itemView).trim());
        }
        int chongqing = texts.indexOf("重庆");
        // Section title rows bracket their cities: 重庆 must fall after the C title and before the D
        // title, and 蚌埠 must be the first row under B.
        assertTrue(texts.toString(), texts.indexOf("C") < chongqing && chongqing < texts.indexOf("D"));
        assertEquals(texts.indexOf("B") + 1, texts.indexOf("蚌埠"));
        // the twelve hot cities, the located label (no location here: the SDK's error is only logged), and a hot-city pick
        View header = rows.getLayoutManager().findViewByPosition(0);
        GridView hot = header.findViewById(R.id.item_header_city_gridview);
        assertEquals(12, hot.getAdapter().getCount());
        assertEquals("北京", hot.getAdapter().getItem(0));
        TextView located = header.findViewById(R.id.item_header_city_dw);
        // Polls up to 50 times, each time moving the clock a second and sleeping 100 ms of real
        // time, until a line appears under the tag, quotes included. If no log arrives, the get(0)
        // below fails after about five real seconds.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("\"test\"").isEmpty(); i++) {
            idleFor(1);
            Thread.sleep(100);
        }
        assertTrue(ShadowLog.getLogsForTag("\"test\"").get(0).msg.startsWith("location Error"));
        // With no location, the label keeps its waiting text, and tapping it must not finish the
        // screen.
        assertEquals("定位中...", located.getText().toString());
        located.performClick();
        assertFalse(city.isFinishing());
        // Clicking position 3 of the hot grid (id 3) must return 上海, while position 0 holds 北京.
        hot.performItemClick(hot.getAdapter().getView(3, null, hot), 3, 3);
        assertEquals("上海", picked(city));
        // a list row returns its city
        CitySelectActivity again = openCity();
        RecyclerView list = (RecyclerView) ((IndexableLayout) again.findViewById(R.id.indexableLayout)).getChildAt(0);
        // Row 2 may not be laid out yet, so the test scrolls to it and waits until the layout
        // manager has a view there.
        list.scrollToPosition(2);
        waitFor(() -> list.getLayoutManager().findViewByPosition(2) != null);
        String name = textOf(list.getLayoutManager().findViewByPosition(2)).trim();
        list.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(name, picked(again));
    }

    @Test
    public void demoAndStaticScreensDoWhatTheirCodeDoes() {
        // The screen builds ten tab views in its scroll row, and only the selected one shows its
        // type_info marker.
        Home_9_9Activity nine = open(Home_9_9Activity.class, new Intent(app, Home_9_9Activity.class));
        LinearLayout tabs = nine.findViewById(R.id.horizontal_scroll_list);
        assertEquals(10, tabs.getChildCount());
        assertEquals("精选10", ((TextView) tabs.getChildAt(9).findViewById(R.id.type_title)).getText().toString());
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.type_info).getVisibility());
        // Tapping index 2 toasts its one-based number, 3, and moves the marker from tab 0 to tab
        // 2.
        tabs.getChildAt(2).performClick();
        assertEquals("点击了3", waitToast());
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.type_info).getVisibility());
        assertNotEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.type_info).getVisibility());
        // The screen's list stays empty.
        assertEquals(0, ((ListView) nine.findViewById(R.id.refresh_listview)).getAdapter().getCount());
        nine.findViewById(R.id.back_btn).performClick();
        assertTrue(nine.isFinishing());

        GoodDetailsActivity good = open(GoodDetailsActivity.class, new Intent(app, GoodDetailsActivity.class));
        // The title is a Spanned that carries exactly one ImageSpan beside its text.
        Spanned title = (Spanned) ((TextView) good.findViewById(R.id.good_title)).getText();
        assertTrue(title.toString().contains("爱奇艺黄金VIP年卡"));
        assertEquals(1, title.getSpans(0, title.length(), ImageSpan.class).length);
        assertTrue(textOf(good.findViewById(R.id.marqueeView)).contains("VIPXXXXXX刚提现了：13.88元0"));
        // The share button starts ShareDetailsActivity. The test then opens that screen with the
        // very same intent and checks that its back button finishes it.
        good.findViewById(R.id.share_btn).performClick();
        Intent share = nextStarted();
        assertEquals(ShareDetailsActivity.class.getName(), share.getComponent().getClassName());
        ShareDetailsActivity shareScreen = open(ShareDetailsActivity.class, share);
        shareScreen.findViewById(R.id.btn_back).performClick();
        assertTrue(shareScreen.isFinishing());

        // These screens only need to open and stay open; the class name labels any failing
        // assertion.
        for (Class<? extends Activity> cls : Arrays.asList(NetworkErrorActivity.class, PayActivity.class, BackToastActivity.class)) {
            Activity screen = open(cls, new Intent(app, cls));
            assertFalse(cls.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void mainFragmentTabsAndTheLocalOrderLists() throws Exception {
        // Login comes first, so the home screen and its fragment load as a logged-in user.
        login("13800000001");
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        MainFragment main = new MainFragment();
        // commitNow adds the fragment synchronously, so getView is non-null on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        TabLayout tabs = main.getView().findViewById(R.id.tablayout);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("附近特权", tabs.getTabAt(1).getText().toString());
        waitFor(() -> textOf(main.getView()).contains("视频会员"));
        // the channel pages act on a tap only: the outer link opens then, and only taps are counted
        View one = ((Fragment) ((List<?>) field(main, "mFragments")).get(0)).getView();
        // Once that page's background loads end, nothing may have been started or reported, so
        // loading alone must not count as a tap.
        waitForWorkers(com.example.enjoylife.fragment.OneFragment.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sent("/channelClick", "channelId=12"));
        // The second child of the page's scroll row holds the tq_item_6 entry tested here.
        View outer = ((LinearLayout) one.findViewById(R.id.horizontal_scroll_list)).getChildAt(1).findViewById(R.id.tq_item_6);
        assertTrue(textOf(outer).contains("网购省钱"));
        outer.performClick();
        // The tap first starts a view of the channel page for id 12, and the click report with its
        // source follows asynchronously.
        assertEquals("http://web.host.example/channel/12.html", nextStarted().getDataString());
        waitFor(() -> sent("/channelClick", "source=特权大厅", "channelId=12"));
        // a failed refresh of its goods ends the refresh indicator
        View header = ((ViewGroup) one.findViewById(R.id.one_refreshLayout)).getChildAt(0);
        // Offline mode makes the refresh fail. The finally block turns it off again so later steps
        // and tests reach the server.
        StubServer.setOffline(true);
        try {
            ((BGARefreshLayout) one.findViewById(R.id.one_refreshLayout)).beginRefreshing();
            waitForWorkers(com.example.enjoylife.fragment.OneFragment.class);
            // The header, the refresh layout's first child, must be hidden again once the failed
            // load has ended.
            assertEquals(View.GONE, header.getVisibility());
        } finally {
            StubServer.setOffline(false);
        }
        // Selecting tab 1 must move the ViewPager to page 1.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.getView().findViewById(R.id.viewpager)).getCurrentItem());

        OrderInfoActivity orders = open(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class));
        Fragment cash = new OrderCashFragment(), lubricate = new OrderLubricateFragment();
        // Both order fragments go into one transaction on the same container.
        orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cash).add(android.R.id.content, lubricate).commitNow();
        waitForWorkers(OrderCashFragment.class); // its two loads fill one list: both end before the looper shows it
        for (Fragment f : Arrays.asList(cash, lubricate)) {
            ListView rows = f.getView().findViewById(R.id.data);
            waitFor(() -> rows.getAdapter().getCount() >= 5);
            // Row 0 is built straight from the adapter, so no layout pass is needed to read or
            // click it.
            View row = rows.getAdapter().getView(0, null, rows);
            assertTrue(textOf(row).contains("爱奇艺黄金VIP年卡++1||"));
            // Reset here so the toast awaited below belongs to this fragment, not to the previous
            // iteration.
            ShadowToast.reset();
            rows.performItemClick(row, 0, 0);
            assertEquals("点击了条目 爱奇艺黄金VIP年卡++1||", waitToast());
        }
        // leaving during a load's one-second delay: its answer finds no screen and is dropped
        for (Fragment left : Arrays.asList(new OrderCashFragment(), new OrderLubricateFragment())) {
            // The fragment is added and removed at once, so it is detached while its load is still
            // pending. The loop passes only if its workers end without a crash and it still has no
            // activity.
            orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
            orders.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
            waitForWorkers(left.getClass());
            assertNull(left.getActivity());
        }
    }

    @Test
    public void pushIdsCrashLogAndSavedImages() throws Exception {
        // the push stand-in's ids reach the app through GYReceiver; one-key login sends them
        waitFor(() -> app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE).getString("gyuid", "").equals(GYReceiver.gyUid));
        // The client id saved in the same preference file must equal the constant. Together with
        // the uid awaited above, these are the values the login requests below must carry.
        assertEquals(app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE).getString("clientid", null), Constant.ClientId);
        // Gives the device a line number before the fast login screen opens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000002");
        FastLoginActivity fast = open(FastLoginActivity.class, new Intent(app, FastLoginActivity.class));
        // The first dialog to show is the agreement.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog agreement = ShadowDialog.getLatestDialog();
        // OK on the agreement leads to a second dialog. The wait below tells the two apart by
        // identity, and that dialog's button is reached by position inside its content view.
        agreement.findViewById(R.id.ok_btn).performClick();
        // the auth page of the one-key login stand-in: its "一键登录" button
        waitFor(() -> ShadowDialog.getLatestDialog() != agreement && ShadowDialog.getLatestDialog().isShowing());
        ((android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Both the login request carrying the uid and the client-id request must appear in the
        // log.
        waitFor(() -> sent("/geTuiLogin", "gyuid=" + GYReceiver.gyUid) && sent("/setPushClientId", "clientId=" + Constant.ClientId));

        // the crash handler: its toast and the error log
        assertSame(ExceptionTool.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Deleted first, so the text read below can only come from this crash.
        File log = new File(Constant.SDCARD_DIR, "/EnjoyLift/Err.log");
        log.delete();
        // The handler is called directly on the test thread. The run must end with exit status 0,
        // after showing its toast and writing the log.
        assertEquals(0, exitStatusOf(() -> ExceptionTool.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"))));
        assertEquals("抱歉，出错了,请重新进入", ShadowToast.getTextOfLatestToast());
        String err = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(err, err.contains("全局异常-->java.lang.IllegalStateException: boom"));

        // the first-page advert image where the splash reads it; a card picture into the gallery folder
        File advert = new File(InitApplication.advertImgPath + "/" + Constant.advertName + ".png");
        // Saves under advertImgPath with advertName and a .png suffix, the file checked above. The
        // test waits for the file and then for more than eight bytes, since the file can exist
        // before its content is written.
        SaveUrlImg.startSaveImg("http://img.cdn-host.example/advert/first.png", InitApplication.advertImgPath, Constant.advertName);
        waitFor(advert::exists);
        waitFor(() -> advert.length() > 8);
        assertEquals((byte) 0x89, Files.readAllBytes(advert.toPath())[0]);
        // Reset so waitToast sees the download's toast.
        ShadowToast.reset();
        DonwloadSaveImg.donwloadImg(fast, app, "http://img.cdn-host.example/card/1001.png");
        assertEquals("图片已保存到相册", waitToast());
        // The public Pictures folder must then hold exactly one file, named card_ followed by
        // digits and .png.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().matches("card_\\d+\\.png"));
    }
}
