/*
 * Calls the loan API helpers of ApiHelp directly and checks response codes and fields against the
 * data the stub server holds. The tests cover device registration, SMS login with codes read back
 * through StubServer.smsCode, product paging and detail, configuration, banners and the carousel,
 * and the request sign that the server checks. Product click records need a logged-in user, so the
 * products test logs in part way through.
 */
package com.example.enjoylife.bean.loan;

import static org.junit.Assert.*;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.util.PostUtil;

import org.junit.Test;


import stubserver.StubServer;

/** The loan API (signed /v1 calls of ApiHelp) against the stub server. */
public class ApiHelpTest extends AppTest {

    @Test
    public void deviceSmsAndLogin() throws Exception {
        // A successful registration returns a positive device id.
        RespDeviceReg device = ApiHelp.deviceReg("ident-1", "Pixel 5", "15", 0, "1080x2400", "中国移动", "WIFI", "10.0.0.2", 80, 1);
        assertEquals(200, device.getCode());
        assertTrue(device.getDevice_id() > 0);
        assertEquals(200, ApiHelp.sendSms("13900000021", 1).getCode());
        // A wrong code still returns a response object, with code 401 and user id 0, so callers
        // must check the code.
        RespLogin wrong = ApiHelp.login("13900000021", "wrong", 1);
        assertEquals(401, wrong.getCode());
        assertEquals(0, wrong.getUser_id());
        // The code is read from the stub server for this mobile, which is how a test completes SMS
        // login.
        RespLogin login = ApiHelp.login("13900000021", StubServer.smsCode("13900000021"), 1);
        assertEquals(200, login.getCode());
        assertTrue(login.getUser_id() > 0);
        // The default nickname is 用户 plus the mobile's last four digits: 13900000021 gives 用户0021.
        assertEquals("用户0021", login.getNick_name());
        assertFalse(login.getToken().isEmpty());
    }

    /** J30: a code logs in only the number it was sent to, once; a bad number gets no code. */
    @Test
    public void smsCodeOnlyForItsNumberAndOnce() throws Exception {
        // A ten-digit number is refused with 400 and gets no code.
        assertEquals(400, ApiHelp.sendSms("2390000002", 1).getCode());
        assertEquals(200, ApiHelp.sendSms("13900000024", 1).getCode());
        String code = StubServer.smsCode("13900000024");
        // A code is used up by its first successful login, so the same code for the same number
        // then gets 401. Each test therefore uses its own mobile.
        assertEquals(401, ApiHelp.login("13900000025", code, 1).getCode());
        assertEquals(200, ApiHelp.login("13900000024", code, 1).getCode());
        assertEquals(401, ApiHelp.login("13900000024", code, 1).getCode());
    }

    @Test
    public void products() throws Exception {
        RespProductList page = ApiHelp.productList(1, 20);
        // There are 55 products in pages of 20: pages 1 and 2 are full, and page 3 holds 55 - 40 =
        // 15.
        assertEquals(55, page.getCount());
        assertEquals(20, page.getItems().length);
        assertEquals(15, ApiHelp.productList(3, 20).getItems().length);
        assertEquals(200, ApiHelp.productList(1, 10, 1, 1).getCode());
        // The four-argument form adds two filters; an unknown value in the last one answers 404
        // instead of an empty page.
        assertEquals(404, ApiHelp.productList(1, 10, 1, 99).getCode());
        RespDetail detail = ApiHelp.detail(3);
        assertEquals("闪电钱包3", detail.getName());
        assertEquals("7-365天", detail.getCycle());
        assertEquals(90, detail.getPass_rate(), 1e-9);

        login("13800000002");
        // A user with no clicks gets 404 from the click record.
        assertEquals(404, ApiHelp.getProductClickRecord().getCode());
        assertEquals(200, ApiHelp.productClick(3, 1).getCode());
        // A click raises the product's apply_nums by one, so detail is read again and compared
        // with the earlier value.
        assertEquals(detail.getApply_nums() + 1, ApiHelp.detail(3).getApply_nums());
        assertEquals("闪电钱包3", ApiHelp.getProductClickRecord().getItems()[0].getName());
    }

    @Test
    public void configBannerCarousel() throws Exception {
        RespConfig config = ApiHelp.config();
        // Audit and jump come back as strings, so they are compared as "0" and "1".
        assertEquals("0", config.getAudit());
        assertEquals("1", config.getJump());
        assertEquals("http://web.host.example/loan/download.html", config.getUrl());
        BannerItem banner = ApiHelp.banner(1).getItems()[0];
        assertEquals("精选借款", banner.getName());
        assertEquals(1, banner.getIs_interior());
        RespCarousel carousel = ApiHelp.getCarouselInfo();
        assertEquals(200000, carousel.getMax_amount());
        assertEquals(500, carousel.getMin_amount());
        assertEquals(5, carousel.getMobile_list().length);
    }

    /** The server checks the sign: the app's own request replayed passes, the same request altered is refused. */
    @Test
    public void alteredRequestRefusedBySign() throws Exception {
        assertEquals(200, ApiHelp.sendSms("13900000022", 1).getCode());
        String prefix = "POST api.loan.example /v1/sendSms ";
        // Takes the last logged sendSms for this mobile and strips the method, host and path
        // prefix, leaving the exact signed body the app sent.
        String sent = StubServer.requests().stream().filter(l -> l.startsWith(prefix) && l.contains("13900000022"))
                .reduce((a, b) -> b).get().substring(prefix.length());
        String url = "https://api.loan.example/v1/sendSms";
        // Posting that body again is accepted, so the sign alone does not refuse a replay.
        assertEquals(200, new RespCommon(PostUtil.post(url, sent)).getCode());
        // Changing only the mobile breaks the sign: the server answers 403 and issues no code for
        // the new number.
        RespCommon altered = new RespCommon(PostUtil.post(url, sent.replace("mobile=13900000022", "mobile=13900000023")));
        assertEquals(403, altered.getCode());
        assertNull(StubServer.smsCode("13900000023"));
    }
}
