package com.example.enjoylife.activity.loan_layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.SplashActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.fragment.One_LoanFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.StubServer;

/** Loan mode (issue 10, J26-J29) through the app's screens against the stub's /v1 paths. */
public class LoanTest extends AppTest {

    @Before
    public void freshLoanState() {
        Constant.productItems.clear();
        Constant.rm_productItems.clear();
        Constant.isClickListItems.clear();
        Constant.isJump = "0";
    }

    /** Launcher -> splash (checkModelSwitch on) -> HomeActivity with the loan hall as tab 0. */
    private HomeActivity launchHome() throws Exception {
        StubServer.setLoanMode(true);
        login("13800000001");
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = null;
        for (int tick = 0; next == null || !next.getComponent().getClassName().equals(HomeActivity.class.getName()); tick++) {
            assertTrue("no HomeActivity", tick < 300);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (tick % 10 == 9) idleFor(1);
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) next = i;
        }
        waitFor(() -> Constant.loanModel);
        return open(HomeActivity.class, next);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void loanHallPagesProductsAndOpensTheLandingPage() throws Exception {
        HomeActivity home = launchHome();
        One_LoanFragment hall = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof One_LoanFragment) hall = (One_LoanFragment) f;
        View root = hall.getView();
        RecyclerView list = root.findViewById(R.id.loan_recyclerview);
        BGARefreshLayout refresh = root.findViewById(R.id.one_refreshLayout);
        waitFor(() -> textOf(root).contains("视频会员") && count(list) == 50 && ((ViewAnimator) root.findViewById(R.id.simpleMarqueeView)).getChildCount() == 5);
        // the marquee amount lies between the products' least minimum and largest maximum
        Matcher m = Pattern.compile("138\\*{4}0001刚拿走了(\\d+)元贷款").matcher(textOf(root.findViewById(R.id.simpleMarqueeView)));
        assertTrue(m.find());
        assertTrue(m.group(1), Integer.parseInt(m.group(1)) <= 200000);
        // load more fetches the last partial page (51-55); a refresh starts again without doubling the kept products
        refresh.beginLoadingMore();
        waitFor(() -> count(list) == 55);
        refresh.beginRefreshing();
        waitFor(() -> count(list) == 50);
        assertEquals(55, Constant.productItems.size());
        // a product tap opens its landing page and counts the click
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getLongExtra("pId", 0));
        assertEquals("随心借1", web.getStringExtra("pTitle"));
        assertEquals("http://web.host.example/loan/1.html", web.getStringExtra("pUrl"));
        waitFor(() -> String.join("\n", StubServer.requests()).matches("(?s).*/v1/productClick \\S*product_id=1&type=1.*"));
    }
}
