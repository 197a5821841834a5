/*
 * Checks the rules all reply classes share and how the app reacts to failures. Reply classes are
 * built by reflection from RESPONSES, each from a JSON string, and read through getStatus. Service
 * calls made with a user id the server doesn't know must clear the signed-in state, both in memory
 * and in the saved user file. Texts that aren't a JSON object, and an unreachable host, must end
 * as FAIL, null or an IOException.
 */
package com.example.enjoylife.ApiClient;

import static org.junit.Assert.*;

import android.util.Base64;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

/** The rules every response rests on: status words, signing out on UNAUTHORIZED, FAIL for an empty reply. */
public class ResponseRulesTest extends AppTest {

    /**
     * These are simple class names in the bean.result package; each needs a public constructor
     * that takes the JSON text and a getStatus method, or parse throws and the test fails.
     */
    private static final List<String> RESPONSES = Arrays.asList("AdvertResp", "BannerResp", "CardInfoResp", "CardResp",
            "CashOutRecordResp", "CashOutValueResp", "ChannelResp", "CheckApplyResp", "DistributeTypeResp", "GoodsInfoResp",
            "GoodsOrderInfoResp", "GoodsOrderResp", "GoodsResp", "IncomeInfoResp", "IncomeResp", "LoanBackApplyResp",
            "PackInfoResp", "PackOrderInfoResp", "PackOrderResp", "PackResp", "ResultResp", "TypeResp", "UnifiedorderResp",
            "UserResp", "UserStatisticsResp");

    private static Object status(Object resp) throws Exception {
        return resp.getClass().getMethod("getStatus").invoke(resp);
    }

    private static Object parse(String cls, String json) throws Exception {
        return status(Class.forName("com.example.enjoylife.bean.result." + cls).getConstructor(String.class).newInstance(json));
    }

    @Test
    public void statusWordsOfEveryResponse() throws Exception {
        for (String cls : RESPONSES) {
            assertEquals(cls, EnumResultStatus.SUCCESS, parse(cls, "{\"Status\":\"OK\"}"));
            assertEquals(cls, EnumResultStatus.NO_CONTENT, parse(cls, "{\"Status\":\"NODATA\"}"));
            assertEquals(cls, EnumResultStatus.FAIL, parse(cls, "{\"Status\":\"FAIL\"}"));
            assertEquals(cls, EnumResultStatus.TIME_OUT, parse(cls, "{\"Status\":\"TIMEOUT\"}"));
            // A reply without Status counts as FAIL even when it carries data.
            assertEquals(cls, EnumResultStatus.FAIL, parse(cls, "{\"DataNumber\":7}"));
        }
        // the data fields are read only from a SUCCESS reply
        ResultResp ok = new ResultResp("{\"Status\":\"OK\",\"DataFlag\":true,\"DataNumber\":7,\"DataMsg\":\"m\"}");
        assertTrue(ok.isDataFlag() && ok.getDataNumber() == 7 && "m".equals(ok.getDataMsg()));
        ResultResp fail = new ResultResp("{\"Status\":\"FAIL\",\"DataNumber\":7,\"DataMsg\":\"m\"}");
        // On FAIL the DataNumber 7 and DataMsg that were sent are ignored: the number stays 0 and
        // the text stays null.
        assertEquals(0, fail.getDataNumber());
        assertNull(fail.getDataMsg());
    }

    /** A user the server no longer knows: every kind of reply signs the app out. */
    @Test
    public void unauthorizedSignsOut() throws Exception {
        List<Supplier<Object>> calls = Arrays.asList(UserService::getUserInfo, DistributeService::signIn,
                () -> CardService.queryMyCard(EnumGoodsType.CARD, 1, 10), CapitalService::incomeInfo,
                () -> OrderService.queryGoodsOrderInfo(1), () -> PaymentService.goodsOrderWeixinPay(1),
                LoanBackService::checkApply);
        for (Supplier<Object> call : calls) {
            // The previous call signed the app out, so each round signs in again before planting
            // an id the server doesn't know.
            login("13900000031");
            Constant.userId.setUser_id(987654321L);
            assertEquals(EnumResultStatus.UNAUTHORIZED, status(call.get()));
            assertEquals(0, Constant.userId.getUser_id());
            assertNull(Constant.userInfo);
            // The user file holds Base64-encoded JSON; it is decoded and parsed to show that the
            // saved user id was reset to 0 as well.
            String kept = new String(Base64.decode(BaseUtil.read(InitApplication.userFile), Base64.DEFAULT));
            assertEquals(0, GsonUtil.fromJson(kept, Constant.userId.getClass()).getUser_id());
        }
    }

    @Test
    public void emptyReplyGivesFail() throws Exception {
        for (String text : new String[]{"", null, "java.lang.IllegalStateException", "[1]"}) {
            // Empty text, null, a non-JSON word and a JSON array all give no values, and both a
            // ResultResp and a UserResp then read FAIL.
            assertEquals(0, GsonUtil.getJsonValue(text).size());
            assertEquals(EnumResultStatus.FAIL, new ResultResp(text).getStatus());
            assertEquals(EnumResultStatus.FAIL, new UserResp(text).getStatus());
        }
        // host unreachable: the HTTPS proxy points at a closed port (the plain one still reaches the stub, which the
        // app's calls, all over TLS, do not use)
        int closed;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            assertEquals(EnumResultStatus.FAIL, UserService.smsCode("13900000033").getStatus());
            assertEquals(EnumResultStatus.FAIL, GoodsService.privilegeChannel().getStatus());
            assertEquals(EnumResultStatus.FAIL, CardService.activateCard(1).getStatus());
            // The same unreachable host gives FAIL for the Resp calls, null from getRandomStr and
            // an IOException from ApiHelp.config.
            assertNull(BaseService.getRandomStr());
            assertThrows(IOException.class, ApiHelp::config);
        } finally {
            // start runs in finally, so the stub is set up again even when an assertion above
            // fails.
            StubServer.start();
        }
    }
}
