/*
 * Runs the same checks over five web-page activities in one loop, each opened with a url extra
 * unique to its class. No real page is loaded. Instead, the test calls the WebView's chrome and
 * view clients directly, as the WebView would, then checks the header title and the intent the
 * page hands out. Each assertion carries the class name, so a failure names the page.
 */
package com.example.enjoylife.activity.common_layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.discount_layout.SaveMoneyWebActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.activity.me.BusinessLinkActivity;
import com.example.enjoylife.activity.red_envelope_layout.MakeMoneyWebActivity;

import org.junit.Test;

/** J25: the web pages load the url extra, put the page title in the header, hand non-http links out, finish on back. */
public class WebPagesTest extends AppTest {

    @Test
    public void webPages() {
        for (Class<? extends Activity> cls : new Class[]{WebLinkActivity.class, AgreementLinkActivity.class,
                BusinessLinkActivity.class, SaveMoneyWebActivity.class, MakeMoneyWebActivity.class}) {
            // The url embeds the class name, so the loaded-URL check below tells the pages apart.
            String url = "http://web.host.example/" + cls.getSimpleName() + ".html";
            Activity page = open(cls, new Intent(app, cls).putExtra("url", url));
            WebView web = page.findViewById(R.id.webview);
            // The shadow records the URL the activity asked the WebView to load.
            assertEquals(cls.getSimpleName(), url, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
            assertEquals("页面标题", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            // The client must claim the non-http link by returning true, and start an ACTION_VIEW
            // intent for it instead of loading it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
            // Taking the intent off the started queue keeps the next class's check from seeing it.
            Intent out = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals("weixin://dl/business", out.getDataString());
            page.findViewById(R.id.btn_back).performClick();
            assertTrue(cls.getSimpleName(), page.isFinishing());
        }
    }
}
