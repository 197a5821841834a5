/*
 * Tests loan mode against the StubServer's /v1 paths. It covers the splash routing into the loan
 * hall, the hall's paging, product details and the landing WebView, downloads with their progress
 * screen, the cash-back flow, and the loan home and list screens. Much of the app's loan state is
 * static in Constant (product lists, tapped items, isJump, loanModel, the config file), so it is
 * reset both before and after every test. The StubServer's offline switch simulates network
 * failures, and stubUp() always restores it afterwards. Requests are read as "METHOD host path
 * query" lines, which sent() matches on path suffix and whole k=v tokens.
 */
package com.example.enjoylife.activity.loan_layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.AppTest;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.SplashActivity;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.adapter.LoanOneAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.fragment.One_LoanFragment;
import com.example.enjoylife.util.BaseUtil;
import com.wildma.pictureselector.PictureBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** Loan mode (issue 10, J26-J29) through the app's screens against the stub's /v1 paths. */
public class LoanTest extends AppTest {

    @Before
    @After
    public void freshLoanState() {
        Constant.productItems.clear();
        Constant.rm_productItems.clear();
        Constant.isClickListItems.clear();
        // With isJump "0", a tapped row opens the landing page; with "1", it opens the product's
        // details, as the tests below show.
        Constant.isJump = "0";
        Constant.configFile.getParentFile().mkdirs(); // Robolectric gives each test a new external storage dir
    }

    /** Launcher -> splash (checkModelSwitch on) -> HomeActivity with the loan hall as tab 0. */
    private HomeActivity launchHome() throws Exception {
        // Loan mode must be on before the splash asks the server which mode to use.
        StubServer.setLoanMode(true);
        login("13800000001");
        // Starts the splash exactly as the launcher would, from the package's launch intent.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = null;
        // Polls up to 300 times. Each tick runs the main looper, sleeps 20 ms so worker threads
        // can answer, and every tenth tick advances the clock by 1 second for the splash's delays.
        // The loop keeps the last started intent and stops once it is for HomeActivity.
        for (int tick = 0; next == null || !next.getComponent().getClassName().equals(HomeActivity.class.getName()); tick++) {
            assertTrue("no HomeActivity", tick < 300);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (tick % 10 == 9) idleFor(1);
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) next = i;
        }
        // The home screen is opened only after the loan config has been applied, so the hall sees
        // loanModel and the jump setting.
        waitFor(() -> Constant.loanModel && "1".equals(Constant.isJump)); // the loan service's config: jump 1
        return open(HomeActivity.class, next);
    }

    /** Whether a request to the path carried all these k=v params. */
    private static boolean sent(String path, String... params) {
        for (String line : StubServer.requests()) {
            // The limit of 4 keeps the whole query in one part. Lines without a query have fewer
            // parts and are skipped.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4 && parts[2].endsWith(path) && Arrays.asList(parts[3].split("&")).containsAll(Arrays.asList(params))) return true;
        }
        return false;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Takes the network away through the stub's offline switch, so the app's requests fail until stubUp(). */
    private void stubDown() {
        StubServer.setOffline(true);
    }

    /** The network back after stubDown(), also when a test ends before it asks for it. */
    @After
    public void stubUp() {
        StubServer.setOffline(false);
    }

    /** Whether the layout shows its refresh header or its load-more footer. */
    private static boolean spinning(BGARefreshLayout refresh) {
        // The header and footer are private fields of the layout, read through AppTest's field()
        // reflection helper.
        return ((View) field(refresh, "mHeaderView")).getVisibility() == View.VISIBLE || ((View) field(refresh, "mFooterView")).getVisibility() == View.VISIBLE;
    }

    /** Waits, running the looper, until the owner's worker threads not in `before` have ended. */
    private static void waitForNewWorkers(Class<?> owner, Set<Thread> before) {
        // Matches threads whose class is nested in the owner (name starting "Owner$"). Threads
        // already in before are ignored, so only work started after the snapshot is awaited.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getClass().getName().startsWith(owner.getName() + "$")));
    }

    @Test
    public void loanHallPagesProductsAndOpensTheLandingPage() throws Exception {
        HomeActivity home = launchHome();
        One_LoanFragment hall = null;
        // The hall is found among the home screen's fragments. If it is absent, the next line
        // fails with a NullPointerException.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof One_LoanFragment) hall = (One_LoanFragment) f;
        View root = hall.getView();
        RecyclerView list = root.findViewById(R.id.loan_recyclerview);
        BGARefreshLayout refresh = root.findViewById(R.id.one_refreshLayout);
        waitFor(() -> textOf(root).contains("视频会员") && count(list) == 50 && ((ViewAnimator) root.findViewById(R.id.simpleMarqueeView)).getChildCount() == 5);
        // the marquee amount lies between the products' least minimum and largest maximum
        Matcher m = Pattern.compile("138\\*{4}0001刚拿走了(\\d+)元贷款").matcher(textOf(root.findViewById(R.id.simpleMarqueeView)));
        assertTrue(m.find());
        // Only the upper bound is checked; the amount must not exceed the largest product maximum
        // of 200000.
        assertTrue(m.group(1), Integer.parseInt(m.group(1)) <= 200000);
        // load more fetches the last partial page (51-55); a refresh starts again without doubling the kept products
        refresh.beginLoadingMore();
        waitFor(() -> count(list) == 55);
        refresh.beginRefreshing();
        waitFor(() -> count(list) == 50);
        // The hall's list shows page 1 again, while the shared Constant.productItems still holds
        // all 55 products.
        assertEquals(55, Constant.productItems.size());
        // a product tap opens its details (the config's jump is 1) and counts the click
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStarted();
        assertEquals(LoanDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 is product 1, and with jump "1" the tap opens that product's details.
        assertEquals(1, details.getLongExtra("pId", 0));
        // (?s) lets .* cross the joined request lines. The pattern needs product_id=1 to be
        // followed directly by type=1.
        waitFor(() -> String.join("\n", StubServer.requests()).matches("(?s).*/v1/productClick \\S*product_id=1&type=1.*"));
        // a row bound again to a product without tags hides the tags it showed
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((LoanOneAdapter) list.getAdapter()).getItem(1).setTags("");
        // Binding the position-0 holder to item 1 drives the recycled-row path without scrolling.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tag_text_one).getVisibility());
    }

    @Test
    public void loanHallEndsFailedLoadsAndOpensARowTappedAfterThem() throws Exception {
        HomeActivity home = launchHome();
        View root = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof One_LoanFragment) root = f.getView();
        RecyclerView list = root.findViewById(R.id.loan_recyclerview);
        BGARefreshLayout refresh = root.findViewById(R.id.one_refreshLayout);
        waitFor(() -> count(list) == 50);
        // While offline, the refresh and the load more both fail; the test only waits for their
        // indicators to hide.
        stubDown();
        refresh.beginRefreshing();
        waitFor(() -> !spinning(refresh));
        refresh.beginLoadingMore();
        waitFor(() -> !spinning(refresh));
        // the failed refresh emptied the shared list; a row still opens its product
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Even after the failed refresh emptied the shared list, the tapped row resolves to its
        // own product, id 2.
        assertEquals(2, nextStarted().getLongExtra("pId", 0));
        // the failed page is asked again
        stubUp();
        refresh.beginLoadingMore();
        // Reaching 55 shows that the page which failed is requested again and not skipped.
        waitFor(() -> count(list) == 55);
    }

    @Test
    public void detailsWithoutProductIdToastsAndCloses() {
        // A pId of 0 gives no details to load; the screen toasts and then closes after a delay,
        // which idleFor(1) runs.
        LoanDetailsActivity details = open(LoanDetailsActivity.class, new Intent(app, LoanDetailsActivity.class).putExtra("pId", 0L));
        assertEquals("获取产品详情失败，请稍后重试", waitToast());
        idleFor(1);
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsApplyLandingPageDownloadAndNextProduct() throws Exception {
        login("13800000002");
        LoanDetailsActivity details = open(LoanDetailsActivity.class, new Intent(app, LoanDetailsActivity.class).putExtra("pId", 3L));
        waitFor(() -> textOf(details.findViewById(R.id.cp_steplayout)).length() > 0);
        String shown = textOf(details.getWindow().getDecorView());
        // Each fixed value of product 3 must appear somewhere on the screen: name, amount range,
        // rate, pass rate and tags.
        for (String s : new String[]{"闪电钱包3", "500~50000元", "0.05%", "90.0%", "秒批", "低息"}) assertTrue(s + " in " + shown, shown.contains(s));
        assertEquals("注册填写资料审核放款", textOf(details.findViewById(R.id.cp_steplayout)).replace("\n", ""));
        ListView terms = details.findViewById(R.id.cp_list_listview);
        // The conditions list shows the product's three terms in order.
        assertEquals(Arrays.asList("年满18周岁", "实名手机号", "个人信用良好"), Arrays.asList(terms.getAdapter().getItem(0), terms.getAdapter().getItem(1), terms.getAdapter().getItem(2)));
        // apply -> productClick(2) -> the landing page
        details.findViewById(R.id.goWebView_btn).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals(3, web.getLongExtra("pId", 0));
        assertEquals("闪电钱包3", web.getStringExtra("pTitle"));
        // Applying records click type 2 for the product before the landing page opens.
        assertTrue(sent("/v1/productClick", "product_id=3", "type=2"));
        WebViewActivity page = open(WebViewActivity.class, web);
        WebView webView = page.findViewById(R.id.webview_container);
        assertEquals("http://web.host.example/loan/3.html", shadowOf(webView).getLastLoadedUrl());
        // a download from the page: DownloadManager request, productClick(3), the progress screen (none for a blob)
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:http://web.host.example/b1", "UA", "", "application/octet-stream", 10);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://web.host.example/loan/app3.apk", "UA", "", "application/vnd.android.package-archive", 2000);
        Intent progress = nextStarted();
        assertEquals(DownloadProgressActivity.class.getName(), started(progress));
        // The progress screen gets the DownloadManager id through the downloadId extra; the
        // request is looked up by that id.
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(progress.getLongExtra("downloadId", -1));
        assertEquals(Uri.parse("http://web.host.example/loan/app3.apk"), shadowOf(request).getUri());
        waitFor(() -> sent("/v1/productClick", "product_id=3", "type=3"));
        // With an unknown total size, the bar stays at 0 instead of dividing by zero. 1000 of 2000
        // bytes then shows 50 after the next one-second poll.
        shadowOf(request).setTotalSize(0); // not known yet
        shadowOf(request).setBytesSoFar(1000);
        ActivityController<DownloadProgressActivity> progressScreen = Robolectric.buildActivity(DownloadProgressActivity.class, progress).setup();
        DownloadProgressActivity download = progressScreen.get();
        idleFor(1);
        assertEquals(0, ((ProgressBar) download.findViewById(R.id.dow_progress_bar)).getProgress());
        shadowOf(request).setTotalSize(2000);
        idleFor(1);
        assertEquals(50, ((ProgressBar) download.findViewById(R.id.dow_progress_bar)).getProgress());
        // The progress screen also offers other products as cards, filled from the product list
        // answer.
        waitFor(() -> textOf(download.findViewById(R.id.dow_item_layout1)).contains("随心借1")
                && textOf(download.findViewById(R.id.dow_item_layout2)).contains("安心花2"));
        // the second card opens its product and marks that one seen, not the first
        download.findViewById(R.id.dow_item_layout2).performClick();
        assertEquals(2, nextStarted().getLongExtra("pId", 0));
        progressScreen.pause().stop().destroy(); // its progress polling ends with it
        // After destroy, no progressUpdater run is left pending on the handler. Both are private
        // fields read by reflection.
        assertFalse(((Handler) field(download, "progressHandler")).hasCallbacks((Runnable) field(download, "progressUpdater")));
        // back on the landing page: the exit dialog's "稍等片刻" opens the next product there
        page.findViewById(R.id.webview_back_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msgnet_btn).performClick();
        // The exit dialog's button loads product 1's page in the same WebView, retitles it, and
        // records a click of type 1.
        waitFor(() -> "http://web.host.example/loan/1.html".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("随心借1", textOf(page.findViewById(R.id.webview_title)).trim());
        assertTrue(sent("/v1/productClick", "product_id=1", "type=1"));
    }

    @Test
    public void detailsAndDownloadPagesWithoutAnswersOpenNothingAndEndTheirTimers() throws Exception {
        // Offline from the start, so the details answer fails with a toast and the download page
        // receives no products.
        stubDown();
        Intent product3 = new Intent(app, LoanDetailsActivity.class).putExtra("pId", 3L);
        LoanDetailsActivity failed = open(LoanDetailsActivity.class, product3);
        assertEquals("出错了，请稍后重试！", waitToast());
        DownloadProgressActivity download = open(DownloadProgressActivity.class, new Intent(app, DownloadProgressActivity.class).putExtra("downloadId", 1L));
        waitForWorkers(DownloadProgressActivity.class); // no products: the go button opens nothing
        // Nothing is consumed between here and the assertNull below, so that check also proves
        // this go button started nothing.
        download.findViewById(R.id.dow_gobtn).performClick();
        stubUp();
        // without details the apply button opens nothing, though the click would be recorded
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        failed.findViewById(R.id.goWebView_btn).performClick();
        waitForNewWorkers(LoanDetailsActivity.class, before);
        assertNull(shadowOf(app).getNextStartedActivity());
        // the details' "N秒前" ticker ends with the screen
        ActivityController<LoanDetailsActivity> details = Robolectric.buildActivity(LoanDetailsActivity.class, product3).setup();
        // This copy of product 3 loads with the network up, so its "N秒前" ticker starts.
        waitFor(() -> textOf(details.get().findViewById(R.id.cp_lb_time)).contains("秒前"));
        details.pause().stop().destroy();
        // Returns only once the ticker's thread has ended after destroy.
        waitForNewWorkers(LoanDetailsActivity.class, before);
    }

    @Test
    public void cashBackUploadApplyListAndResults() throws Exception {
        // login() returns the user id, which appears in the upload path below.
        long user = login("13900000029");
        // Clicks on products 3 and 5 make them the form's two rows, in that order.
        ApiHelp.productClick(3, 1);
        ApiHelp.productClick(5, 1);
        CashBackActivity form = open(CashBackActivity.class, new Intent(app, CashBackActivity.class));
        LinearLayout rows = form.findViewById(R.id.agency_layout);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("闪电钱包3", textOf(rows.getChildAt(0).findViewById(R.id.item_title)).trim());
        assertEquals("好贷5", textOf(rows.getChildAt(1).findViewById(R.id.item_title)).trim());
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting without a screenshot is refused with a toast.
        assertEquals("请先上传贷款记录截图", waitToast());
        // "+" picks a screenshot, which is uploaded
        rows.getChildAt(0).findViewById(R.id.item_add).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Clears the picker's start so that nextStarted() later returns the result screen started
        // by submit.
        shadowOf(app).clearNextStartedActivities();
        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // Returns a three-byte picture to the form as the picker's result, under the
        // picture_result extra.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picture_result", new PictureBean(shot.getPath())));
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.btn_th).getVisibility() == View.VISIBLE);
        // The upload is a PUT to the image host, under a path naming the user.
        assertTrue(String.join("\n", StubServer.requests()).contains("PUT img.cdn-host.example /cashBack/user_" + user + "/"));
        // The "no" answer is sent as isSuccess=false in the apply.
        form.findViewById(R.id.is_no_btn).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        Intent result = nextStarted();
        assertEquals(CashResultActivity.class.getName(), started(result));
        assertTrue(sent("/applyLoanBack", "isSuccess=false"));
        // the screenshot's link the apply sends serves the uploaded picture
        Matcher link = Pattern.compile("http://images\\.example/cashBack/\\S+?\\.png").matcher(String.join("\n", StubServer.requests()));
        assertTrue(link.find());
        try (InputStream in = new URL(link.group()).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        assertTrue(textOf(open(CashResultActivity.class, result).getWindow().getDecorView()).contains("您的返现申请正在审核中"));
        // the records list, then a passed and a refused apply
        CashListActivity list = open(CashListActivity.class, new Intent(app, CashListActivity.class));
        ListView records = list.findViewById(R.id.refresh_listview);
        waitFor(() -> records.getAdapter().getCount() == 1);
        // The apply id is read through the service so that the test can change its status on the
        // StubServer.
        long applyId = LoanBackService.queryLoanBackApply(null).getItems().get(0).getLoanBackApplyId();
        StubServer.setApplyStatus(applyId, "PASS");
        list = open(CashListActivity.class, new Intent(app, CashListActivity.class));
        ListView passed = list.findViewById(R.id.refresh_listview);
        waitFor(() -> passed.getAdapter().getCount() == 1);
        View row = passed.getAdapter().getView(0, null, passed);
        assertTrue(textOf(row), textOf(row).contains("闪电钱包3;") && textOf(row).contains("审核通过"));
        passed.performItemClick(row, 0, 0);
        CashResultActivity pass = open(CashResultActivity.class, nextStarted());
        // A passed apply's result screen shows the cash-back amount once its answer arrives.
        waitFor(() -> textOf(pass.getWindow().getDecorView()).contains("恭喜您获得20.00元的返现"));
        StubServer.setApplyStatus(applyId, "REFUSE");
        // applyStatus 2 shows the refused text directly from the extra. Its button reopens the
        // cash-back form.
        CashResultActivity refused = open(CashResultActivity.class, new Intent(app, CashResultActivity.class).putExtra("applyStatus", 2));
        assertTrue(textOf(refused.getWindow().getDecorView()).contains("您的返现申请被拒绝"));
        refused.findViewById(R.id.continue_apply).performClick();
        assertEquals(CashBackActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void loanHomeRoutesPagesShowsTheDailyAdvertAndLoanListPages() throws Exception {
        login("13800000001");
        LoanHomeActivity home = open(LoanHomeActivity.class, new Intent(app, LoanHomeActivity.class));
        ListView products = home.findViewById(R.id.home_listview);
        // Waits for the first 50 products, the 5 marquee lines and the daily advert dialog, since
        // they arrive in separate answers.
        waitFor(() -> products.getAdapter().getCount() == 50 && ((ViewAnimator) home.findViewById(R.id.simpleMarqueeView)).getChildCount() == 5
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // a recycled row bound to a product without tags hides the tags it showed
        View row = products.getAdapter().getView(0, null, products);
        ((ProductItem) products.getAdapter().getItem(2)).setTags("");
        assertEquals(View.GONE, products.getAdapter().getView(2, row, products).findViewById(R.id.tag_text_one).getVisibility());
        // the daily advert: shown once a day, the date kept in the config file; its button routes the advert
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, Constant.infodata.getLastDate());
        // The config file holds Base64 text (DEFAULT flags); once decoded, it must contain today's
        // date.
        assertTrue(new String(Base64.decode(BaseUtil.read(Constant.configFile), 0)).contains(today));
        ShadowDialog.getLatestDialog().findViewById(R.id.day_btn).performClick();
        Intent ad = nextStarted();
        assertEquals(WebLinkActivity.class.getName(), started(ad));
        assertEquals("http://web.host.example/loan.html", ad.getStringExtra("url"));
        // load more appends the last 5 and keeps page 1; then no more
        BGARefreshLayout refresh = home.findViewById(R.id.home_refreshLayout);
        refresh.beginLoadingMore();
        // Load more appends the last 5 products to page 1, so the first row stays product 1.
        waitFor(() -> products.getAdapter().getCount() == 55);
        assertEquals("随心借1", ((ProductItem) products.getAdapter().getItem(0)).getName());
        // endLoadingMore resets the layout so that the next beginLoadingMore reaches the app's
        // check. The list already reached its end, so the check toasts that there is no more data.
        refresh.endLoadingMore();
        refresh.beginLoadingMore();
        assertEquals("没有更多的数据了", waitToast());
        // a row opens its landing page after productClick; the cash-back button (member, no apply) opens the form
        products.performItemClick(null, 1, 1);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals(2, web.getLongExtra("pId", 0));
        assertTrue(sent("/v1/productClick", "product_id=2", "type=1"));
        waitFor(() -> home.findViewById(R.id.cash_back).hasOnClickListeners()); // set by checkApply's answer
        assertEquals("返现", textOf(home.findViewById(R.id.cash_back)).trim());
        home.findViewById(R.id.cash_back).performClick();
        assertEquals(CashBackActivity.class.getName(), started(nextStarted()));
        // the banner (jump_type 1) opens the loan list of its products
        waitFor(() -> home.findViewById(R.id.home_banner_layout).hasOnClickListeners());
        // The banner is clickable only after its answer; it opens the loan list with its id as
        // bId.
        home.findViewById(R.id.home_banner_layout).performClick();
        Intent listIntent = nextStarted();
        assertEquals(1, listIntent.getLongExtra("bId", 0));
        // a second visit the same day shows no advert
        ShadowDialog.reset();
        LoanHomeActivity again = open(LoanHomeActivity.class, new Intent(app, LoanHomeActivity.class));
        ListView againProducts = again.findViewById(R.id.home_listview);
        waitFor(() -> againProducts.getAdapter().getCount() == 50);
        waitForWorkers(LoanHomeActivity.class); // the advert asked after the products is answered
        assertNull(ShadowDialog.getLatestDialog());

        // With jump "1", the list's rows open details and carry pType 1.
        Constant.isJump = "1";
        LoanListActivity list = open(LoanListActivity.class, listIntent);
        ListView listed = list.findViewById(R.id.product_listview);
        waitFor(() -> listed.getAdapter().getCount() == 50);
        // The list's first request asks page 1 of type 2 for the banner's source.
        assertTrue(sent("/v1/productList", "page=1", "type=2", "source_id=1"));
        ((BGARefreshLayout) list.findViewById(R.id.product_list_layout)).beginLoadingMore();
        waitFor(() -> listed.getAdapter().getCount() == 55);
        assertEquals("随心借1", ((ProductItem) listed.getAdapter().getItem(0)).getName());
        // Position 54 is the last of the 55 products after load more, that is product 55.
        listed.performItemClick(null, 54, 54);
        Intent details = nextStarted();
        assertEquals(LoanDetailsActivity.class.getName(), started(details));
        assertEquals(55, details.getLongExtra("pId", 0));
        assertEquals(1, details.getIntExtra("pType", 0));
    }

    @Test
    public void loanHomeAndListEndFailedLoadsAndMoveTheTappedRows() throws Exception {
        login("13800000001");
        LoanHomeActivity home = open(LoanHomeActivity.class, new Intent(app, LoanHomeActivity.class));
        LoanListActivity list = open(LoanListActivity.class, new Intent(app, LoanListActivity.class).putExtra("bId", 1L));
        ListView products = home.findViewById(R.id.home_listview), listed = list.findViewById(R.id.product_listview);
        waitFor(() -> products.getAdapter().getCount() == 50 && listed.getAdapter().getCount() == 50);
        // Waits until the home screen's own background work has finished before taps reorder the
        // shared list.
        waitForWorkers(LoanHomeActivity.class);
        // taps move the tapped products to the end of the shared list, in tap order
        products.performItemClick(null, 1, 1);
        products.performItemClick(null, 2, 2);
        waitForWorkers(LoanHomeActivity.class);
        // Rows 1 and 2 (products 2 and 3) now sit at the end of the 50 shared items, at indexes 48
        // and 49.
        assertEquals(Arrays.asList(2L, 3L), Arrays.asList(Constant.rm_productItems.get(48).getId(), Constant.rm_productItems.get(49).getId()));
        stubDown();
        BGARefreshLayout refresh = home.findViewById(R.id.home_refreshLayout), listRefresh = list.findViewById(R.id.product_list_layout);
        refresh.beginRefreshing();
        waitFor(() -> !spinning(refresh));
        refresh.beginLoadingMore();
        listRefresh.beginLoadingMore();
        // The refresh, the home's load more and the list's load more all fail while offline; all
        // three indicators must hide.
        waitFor(() -> !spinning(refresh) && !spinning(listRefresh));
        assertEquals("出错了，请稍后重试！", waitToast());
        // the failed refresh emptied the shared list; a row tapped now is still taken
        products.performItemClick(null, 3, 3);
        // The tap after the failures is still handled. Its background work is awaited so that it
        // cannot run into the next steps.
        waitForWorkers(LoanHomeActivity.class);
        // the failed pages are asked again
        stubUp();
        refresh.beginLoadingMore();
        listRefresh.beginLoadingMore();
        // Back online, both screens ask again for the page that failed and reach 55 rows.
        waitFor(() -> products.getAdapter().getCount() == 55 && listed.getAdapter().getCount() == 55);
    }
}
