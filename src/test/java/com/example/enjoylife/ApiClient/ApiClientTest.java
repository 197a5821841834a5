/*
 * Drives each ApiClient service through the app's own calls against StubServer and checks the
 * parsed reply objects. Tests that need a user call login first, which leaves the signed-in user
 * in Constant for the calls that follow. Most tests sign in with a number no other test uses, so
 * the orders, cards, cash-outs and sign-ins made in one test don't head another test's lists.
 * StubServer setters change server state partway through a test, so the steps within each test
 * depend on their order.
 */
package com.example.enjoylife.ApiClient;

import static org.junit.Assert.*;

import android.util.Base64;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.*;
import com.example.enjoylife.bean.result.*;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;

import stubserver.StubServer;

/** One test per ApiClient service, through the app's own calls against the stub server. */
public class ApiClientTest extends AppTest {

    private static final EnumResultStatus OK = EnumResultStatus.SUCCESS;

    @Test
    public void user() throws Exception {
        assertEquals(1, login("13800000001"));
        UserResp info = Constant.userInfo;
        assertEquals("13800000001", info.getMobile());
        assertTrue(info.isWhole() && info.isBindWeixin());
        assertEquals("2030-12-31 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(info.getExpireDate()));
        // The new name is read back through getUserInfo, which shows the server kept it and did
        // not just acknowledge the call.
        assertTrue(UserService.modifyUsername("新昵称").isDataFlag());
        assertEquals("新昵称", UserService.getUserInfo().getNickname());
        UserStatisticsResp stats = UserService.userStatisticsInfo();
        assertEquals(3600, stats.getCutValue());
        assertEquals(0, stats.getUnActiveCard());
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT adds, so the token is one plain
        // line. It is built from a different number than the user signed in above, and the reply's
        // number, 2, differs from the 1 that the first login returned.
        String token = Base64.encodeToString("gy:13800000002".getBytes(), Base64.NO_WRAP);
        assertEquals(2, UserService.geTuiLogin("WIFI", "CMCC", token, "gy-uid").getDataNumber());
    }

    @Test
    public void device() {
        long first = DeviceAppService.registerDevice("idfa-1", "WIFI", "CMCC").getDataNumber();
        // A second registration must get a higher id than the first, so ids are handed out in
        // increasing order.
        assertTrue(first > 0 && DeviceAppService.registerDevice("idfa-2", "4G", "CMCC").getDataNumber() > first);
        assertTrue(BaseService.getRandomStr().matches("[0-9a-f]+"));
        // setVersion has to come before checkVersion; the version comes back as text in DataMsg
        // rather than as DataNumber.
        StubServer.setVersion(3, true);
        ResultResp version = DeviceAppService.checkVersion();
        assertEquals("3", version.getDataMsg());
        assertTrue(version.isDataFlag());
        assertFalse(DeviceAppService.checkModelSwitch(EnumModelName.LOAN).isDataFlag());
        StubServer.setLoanMode(true);
        assertTrue(DeviceAppService.checkModelSwitch(EnumModelName.LOAN).isDataFlag());
        assertEquals("http://web.host.example/agreement.html", DeviceAppService.agreement().getDataMsg());
    }

    @Test
    public void goods() {
        assertEquals(15, GoodsService.privilegeChannel().getItems().size());
        TypeResp types = GoodsService.queryGoodsType(1);
        assertEquals("http://img.cdn-host.example/channel/top_1.png", types.getImgLink());
        assertEquals("视频月卡", types.getItems().get(0).getDataName());
        // 36 recommended goods in pages of 20
        assertEquals(20, GoodsService.recommendGoods(1, 20).getItems().size());
        // Page 2 holds the rest, 36 - 20 = 16; page 3 has no items and reports NO_CONTENT instead
        // of an empty SUCCESS list.
        assertEquals(16, GoodsService.recommendGoods(2, 20).getItems().size());
        assertEquals(EnumResultStatus.NO_CONTENT, GoodsService.recommendGoods(3, 20).getStatus());
        assertEquals(5, GoodsService.queryGoodsList(11, 1, 20).getItems().size());
        GoodsInfoResp info = GoodsService.queryGoodsInfo(1001);
        assertEquals(EnumGoodsType.CARD, info.getGoodsType());
        SpecItem spec = info.getSpecItems().get(0);
        assertEquals(10011, spec.getSpecId());
        // Prices are whole numbers; this spec carries a normal price of 1500 and a member price of
        // 1200, which order() and payment() rely on.
        assertEquals(1500, spec.getNomalPrice());
        assertEquals(1200, spec.getMemberPrice());
    }

    @Test
    public void order() throws Exception {
        login("13900000011");
        long id = OrderService.createGoodsOrder(1001, 10011, 2, null).getDataNumber();
        GoodsOrderInfoResp info = OrderService.queryGoodsOrderInfo(id);
        // The order is charged the normal price, 1500, not the member price, and its real cost is
        // 1500 × 2 = 3000 for a quantity of 2.
        assertEquals(1500, info.getUnitPrice());
        assertEquals(3000, info.getRealCost());
        assertEquals(EnumOrderStatus.UNPAID, info.getOrderStatus());
        assertTrue(info.getExpireDate().after(info.getInsertDate()));
        assertEquals(id, OrderService.queryGoodsOrder(EnumGoodsType.CARD, 1, 10).getItems().get(0).getGoodsOrderId());
        long packOrder = OrderService.createPackOrder(2001, new long[]{1001, 1009}).getDataNumber();
        PackOrderInfoResp pack = OrderService.queryPackOrderInfo(packOrder);
        // The pack order costs 9900, the sell price of pack 2001 that activity() reads, whatever
        // goods were chosen.
        assertEquals(9900, pack.getRealCost());
        assertEquals(EnumPackType.ACTIVITY, pack.getPackType());
        assertEquals(packOrder, OrderService.queryPackOrder(EnumPackType.ACTIVITY, 1, 10).getItems().get(0).getPackOrderId());
        // Goods 1014, bought as a RECHARGE card in card(), is refused as a choice for pack 2001.
        assertEquals(EnumResultStatus.FAIL, OrderService.createPackOrder(2001, new long[]{1014}).getStatus());
    }

    @Test
    public void payment() throws Exception {
        login("13900000012");
        long goodsOrder = OrderService.createGoodsOrder(1001, 10011, 1, null).getDataNumber();
        // One item at 1500 shows up in the URL-encoded Alipay order text as a total_amount of
        // 15.00, i.e. the price in hundredths written with two decimals.
        assertTrue(PaymentService.goodsOrderAliPay(goodsOrder).getDataMsg().contains("total_amount%22%3A%2215.00%22"));
        UnifiedorderResp wx = PaymentService.goodsOrderWeixinPay(goodsOrder);
        assertEquals(OK, wx.getStatus());
        assertTrue(wx.getPrepayid().startsWith("wxG"));
        long packOrder = OrderService.createPackOrder(2002, null).getDataNumber();
        assertEquals(OK, PaymentService.packOrderAliPay(packOrder).getStatus());
        assertEquals(OK, PaymentService.packOrderWeixinPay(packOrder).getStatus());
        // nothing pays by itself; once paid, no more payment is offered
        assertEquals(EnumOrderStatus.UNPAID, OrderService.queryGoodsOrderInfo(goodsOrder).getOrderStatus());
        // Here markGoodsOrderPaid is the only step that moves the order out of UNPAID; once it has
        // run, Alipay is refused with FAIL.
        assertTrue(StubServer.markGoodsOrderPaid(goodsOrder));
        assertEquals(EnumResultStatus.FAIL, PaymentService.goodsOrderAliPay(goodsOrder).getStatus());
    }

    @Test
    public void card() throws Exception {
        login("13900000013");
        long order = OrderService.createGoodsOrder(1001, 10011, 1, null).getDataNumber();
        // The order is marked paid before the card list is read; the card then shows up as
        // NOT_ACTIVE and matches the card in the order's card items.
        StubServer.markGoodsOrderPaid(order);
        CardItem card = CardService.queryMyCard(EnumGoodsType.CARD, 1, 10).getItems().get(0);
        assertEquals(EnumCardStatus.NOT_ACTIVE, card.getCardStatus());
        assertEquals(card.getCardId(), OrderService.queryGoodsOrderInfo(order).getCardItems().get(0).getCardId());
        CardInfoResp info = CardService.activateCard(card.getCardId());
        // Activation returns the same password the card list already carried, with PASSWORD as the
        // way to use it.
        assertEquals(card.getCardPassword(), info.getCardPassword());
        assertEquals(EnumCardUseType.PASSWORD, info.getCardUseType());
        assertEquals(EnumCardStatus.ACTIVE, CardService.queryMyCard(EnumGoodsType.CARD, 1, 10).getItems().get(0).getCardStatus());

        StubServer.markGoodsOrderPaid(OrderService.createGoodsOrder(1014, 10141, 1, null).getDataNumber());
        long recharge = CardService.queryMyCard(EnumGoodsType.RECHARGE, 1, 10).getItems().get(0).getCardId();
        assertTrue(CardService.activateRecharge("18600000000", recharge).isDataFlag());
        CardItem done = CardService.queryMyCard(EnumGoodsType.RECHARGE, 1, 10).getItems().get(0);
        assertEquals("18600000000", done.getRechargeAccount());
        // The first activation binds the account to the card; repeating it on the same card
        // returns FAIL.
        assertEquals(EnumResultStatus.FAIL, CardService.activateRecharge("18600000000", recharge).getStatus());
    }

    @Test
    public void capital() throws Exception {
        // This is the same seeded account as in user(); its total income of 12800 is the sum of
        // the two listed incomes, 5000 + 7800.
        login("13800000001");
        IncomeInfoResp before = CapitalService.incomeInfo();
        assertEquals(12800, before.getTotalValue());
        List<IncomeItem> incomes = CapitalService.incomeDetail(1, 10).getItems();
        assertEquals(5000, incomes.get(0).getIncomeValue());
        assertEquals(7800, incomes.get(1).getIncomeValue());
        assertEquals(EnumApplyStatus.PASS, CapitalService.cashOutRecord(1, 10).getItems().get(0).getCashOutStatus());
        assertEquals(1000, CapitalService.getCashOutValue().getCashOutLimit());
        // The limit is 1000, so 500 is refused and 2000 goes through.
        assertEquals(EnumResultStatus.FAIL, CapitalService.cashOut(500).getStatus());
        assertTrue(CapitalService.cashOut(2000).isDataFlag());
        IncomeInfoResp after = CapitalService.incomeInfo();
        // The 2000 asked for moves from available to frozen value, and the new WAIT record heads
        // the cash-out list above the earlier PASS one.
        assertEquals(before.getAvailableValue() - 2000, after.getAvailableValue());
        assertEquals(before.getFrozenValue() + 2000, after.getFrozenValue());
        assertEquals(EnumApplyStatus.WAIT, CapitalService.cashOutRecord(1, 10).getItems().get(0).getCashOutStatus());
    }

    @Test
    public void distribute() throws Exception {
        List<DistributeTypeItem> types = DistributeService.queryDistributeType().getItems();
        assertEquals(EnumOrderType.GOODS, types.get(0).getDistributeType());
        assertEquals(12, DistributeService.queryDistributeGoods(1, 1, 20).getItems().size());
        assertEquals(2, DistributeService.queryDistributePack(2, 1, 20).getItems().size());
        login("13900000014");
        // Before the first sign-in the record flag is false; signing in pays 18 and sets the flag,
        // and a second sign-in is refused.
        assertFalse(DistributeService.signRecord().isDataFlag());
        assertEquals(18, DistributeService.signIn().getDataNumber());
        assertTrue(DistributeService.signRecord().isDataFlag());
        assertEquals(EnumResultStatus.FAIL, DistributeService.signIn().getStatus());
        // Doubling returns 36 = 2 × 18, and available income ends at 36, not at 18 + 36 = 54.
        assertEquals(36, DistributeService.signDouble().getDataNumber());
        assertEquals(36, CapitalService.incomeInfo().getAvailableValue());
    }

    @Test
    public void activity() {
        assertEquals(4, ActivityService.queryPack(EnumPackType.ACTIVITY, 1, 10).getItems().size());
        PackInfoResp pack = ActivityService.queryPackInfo(2001);
        assertEquals(9900, pack.getSellPrice());
        assertEquals(Integer.valueOf(365), pack.getTimeLimit());
        SubItem sub = pack.getItems().get(0);
        assertEquals(1, sub.getChoiceNum());
        assertEquals(1001, sub.getGoodsItems().get(0).getInsertId());
        assertEquals(EnumResultStatus.FAIL, ActivityService.queryPackInfo(9999).getStatus());
    }

    @Test
    public void information() {
        AdvertResp first = InformationService.firstPageAd();
        assertEquals(501, first.getAdvertId());
        assertEquals(EnumAdvertContent.CARD_GOODS, first.getAdvertContent());
        assertEquals(Long.valueOf(1001), first.getContentId());
        StubServer.setAdvertShowType("OUTER");
        assertEquals(EnumShowType.OUTER, InformationService.firstPageAd().getShowType());
        assertEquals("http://web.host.example/loan.html", InformationService.loanPageAd().getContentUrl());
        List<BannerItem> hall = InformationService.getBanner(EnumAdvertPosition.HALL).getItems();
        assertEquals(3, hall.size());
        assertEquals("视频会员特惠", hall.get(0).getTitle());
    }

    @Test
    public void loanBack() throws Exception {
        login("13900000015");
        // The account is made a member before checkApply is expected to allow an application.
        StubServer.makeMember(Constant.userId.getUser_id());
        assertTrue(LoanBackService.checkApply().isCanApply());
        PStringItem shot = new PStringItem();
        shot.setDataName("某贷");
        shot.setDataLink("http://img.cdn-host.example/mch/1.png");
        // The application carries one merchant screenshot item, which comes back by name in the
        // WAIT list.
        long id = LoanBackService.applyLoanBack(true, new PStringItem[]{shot}).getDataNumber();
        LoanBackApplyItem apply = LoanBackService.queryLoanBackApply(EnumApplyStatus.WAIT).getItems().get(0);
        assertEquals(id, apply.getLoanBackApplyId());
        assertEquals("某贷", apply.getMchs().get(0).getDataName());
        // While that application waits, checkApply forbids another one and a second apply returns
        // FAIL.
        assertFalse(LoanBackService.checkApply().isCanApply());
        assertEquals(EnumResultStatus.FAIL, LoanBackService.applyLoanBack(true, new PStringItem[]{shot}).getStatus());
        // Passing the application sets hasSuccess and empties the WAIT list, which then reports
        // NO_CONTENT.
        StubServer.setApplyStatus(id, "PASS");
        assertTrue(LoanBackService.checkApply().isHasSuccess());
        assertEquals(EnumResultStatus.NO_CONTENT, LoanBackService.queryLoanBackApply(EnumApplyStatus.WAIT).getStatus());
    }

    @Test
    public void statistics() {
        assertEquals(1, StatisticsService.goodsClick("home", 1001).getDataNumber());
        // Each click on the same place and goods adds one, giving 1 and then 2; the other kinds of
        // click count separately, starting from 1.
        assertEquals(2, StatisticsService.goodsClick("home", 1001).getDataNumber());
        assertEquals(1, StatisticsService.packClick("home", 2001).getDataNumber());
        assertEquals(1, StatisticsService.channelClick("home", 1).getDataNumber());
        assertEquals(1, StatisticsService.advertClick(501).getDataNumber());
        assertEquals(1, StatisticsService.goodsBuyClick("detail", 1001, 10011).getDataNumber());
        // The stub's request log shows that the last click went out with goodsId=1001 among its
        // form fields.
        List<String> log = StubServer.requests();
        assertTrue(log.get(log.size() - 1).contains("goodsId=1001"));
    }
}
