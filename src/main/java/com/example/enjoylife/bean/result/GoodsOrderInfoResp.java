/*
 * Parses the detail response for a single order. The JSON constructor settles Status first: a
 * missing Status becomes FAIL, and UNAUTHORIZED also calls Constant.signOut. Only when Status is
 * SUCCESS does it go on to copy the plain fields, parse the four timestamps with the pattern
 * yyyy-MM-dd HH:mm:ss, and turn each CardItems element into a CardItem. Any other status leaves
 * every payload field at 0 or null, so callers should check getStatus before reading anything
 * else.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GoodsOrderInfoResp {

    /*
        字段	字段类型	说明
        Status	EnumResultStatus	请求状态
        OrderSerial	String	订单号
        GoodsType	EnumGoodsType	商品类型
        GoodsName	String	商品名称
        ThumbImg	String	缩略图
        SpecName	String	规格名称
        UnitPrice	long	单价
        GoodsCount	int	订购数量
        RealCost	long	实际花费
        GoodsId	long	商品Id
        RechargeAccount	String	充值账号
        OrderStatus	EnumOrderStatus	订单状态
        RealPayWay	EnumPayWay	支付方式
        InsertDate	DateTime	订购时间
        ExpireDate	DateTime	截止时间
        PayDate	DateTime	支付时间
        CompleteDate	DateTime	成功时间
        CardItems	List<CardItem>	详情
     */
    private EnumResultStatus Status;
    private String OrderSerial;
    private EnumGoodsType GoodsType;
    private String GoodsName;
    private String ThumbImg;
    private String SpecName;
    /**
     * UnitPrice, GoodsCount and RealCost are each copied as sent. RealCost is never derived from
     * UnitPrice times GoodsCount here, so it reflects only what the JSON carried.
     */
    private long UnitPrice;
    private int GoodsCount;
    private long RealCost;
    private long GoodsId;
    /**
     * Filled only when the JSON carries a non-empty RechargeAccount, and null otherwise.
     */
    private String RechargeAccount;
    private EnumOrderStatus OrderStatus;
    private EnumPayWay RealPayWay;
    /**
     * Each of the four dates stays null when its key is absent or empty, or when its text does not
     * match the expected pattern.
     */
    private Date InsertDate;
    private Date ExpireDate;
    private Date PayDate;
    private Date CompleteDate;
    /**
     * Null, not an empty list, when the reply is not SUCCESS or has no CardItems key.
     */
    private List<CardItem> CardItems;

    /**
     * Leaves Status null as well. The JSON constructor, by contrast, sets FAIL when Status is
     * missing.
     */
    public GoodsOrderInfoResp() {
    }

    /**
     * Wraps only a status, leaving all order fields at 0 or null.
     */
    public GoodsOrderInfoResp(EnumResultStatus result) {
        this.Status = result;
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public String getOrderSerial() {
        return OrderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        OrderSerial = orderSerial;
    }

    public EnumGoodsType getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(EnumGoodsType goodsType) {
        GoodsType = goodsType;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public String getSpecName() {
        return SpecName;
    }

    public void setSpecName(String specName) {
        SpecName = specName;
    }

    public long getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        UnitPrice = unitPrice;
    }

    public int getGoodsCount() {
        return GoodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        GoodsCount = goodsCount;
    }

    public long getRealCost() {
        return RealCost;
    }

    public void setRealCost(long realCost) {
        RealCost = realCost;
    }

    public EnumOrderStatus getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(EnumOrderStatus orderStatus) {
        OrderStatus = orderStatus;
    }

    public EnumPayWay getRealPayWay() {
        return RealPayWay;
    }

    public void setRealPayWay(EnumPayWay realPayWay) {
        RealPayWay = realPayWay;
    }

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    public Date getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(Date expireDate) {
        ExpireDate = expireDate;
    }

    public Date getPayDate() {
        return PayDate;
    }

    public void setPayDate(Date payDate) {
        PayDate = payDate;
    }

    public Date getCompleteDate() {
        return CompleteDate;
    }

    public void setCompleteDate(Date completeDate) {
        CompleteDate = completeDate;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * response.
     */
    public List<CardItem> getCardItems() {
        return CardItems;
    }

    public void setCardItems(List<CardItem> cardItems) {
        CardItems = cardItems;
    }

    public String getRechargeAccount() {
        return RechargeAccount;
    }

    public void setRechargeAccount(String rechargeAccount) {
        RechargeAccount = rechargeAccount;
    }

    public long getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(long goodsId) {
        GoodsId = goodsId;
    }

    @Override
    public String toString() {
        return "GoodsOrderInfoResp{" +
                "Status=" + Status +
                ", OrderSerial='" + OrderSerial + '\'' +
                ", GoodsType=" + GoodsType +
                ", GoodsName='" + GoodsName + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", SpecName='" + SpecName + '\'' +
                ", UnitPrice=" + UnitPrice +
                ", GoodsCount=" + GoodsCount +
                ", RealCost=" + RealCost +
                ", OrderStatus=" + OrderStatus +
                ", RealPayWay=" + RealPayWay +
                ", InsertDate=" + InsertDate +
                ", ExpireDate=" + ExpireDate +
                ", PayDate=" + PayDate +
                ", CompleteDate=" + CompleteDate +
                ", CardItems=" + CardItems +
                ", RechargeAccount='" + RechargeAccount + '\'' +
                ", GoodsId=" + GoodsId +
                '}';
    }

    /**
     * Order of steps matters here. Status is resolved and signOut fired before any payload key is
     * read, and the early return keeps a failed reply from carrying partial order data.
     */
    public GoodsOrderInfoResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        // For example, with the input {} there is no Status key, so Status becomes FAIL and the
        // constructor returns at the SUCCESS check with every other field unset.
        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            // Sign-out runs as a side effect of construction, before the early return below.
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // Any status other than SUCCESS stops here, including UNAUTHORIZED and the FAIL default.
        if (this.Status != EnumResultStatus.SUCCESS) return;

        if (!BaseUtil.isEmpty(jsonObject.get("OrderSerial"))) {
            this.OrderSerial = jsonObject.get("OrderSerial").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsType"))) {
            this.GoodsType = EnumGoodsType.get(jsonObject.get("GoodsType").getAsString());
        }

        if (!BaseUtil.isEmpty(jsonObject.get("GoodsName"))) {
            this.GoodsName = jsonObject.get("GoodsName").getAsString();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("ThumbImg"))) {
            this.ThumbImg = jsonObject.get("ThumbImg").getAsString();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("SpecName"))) {
            this.SpecName = jsonObject.get("SpecName").getAsString();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("UnitPrice"))) {
            this.UnitPrice = jsonObject.get("UnitPrice").getAsLong();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("GoodsCount"))) {
            this.GoodsCount = jsonObject.get("GoodsCount").getAsInt();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("RealCost"))) {
            this.RealCost = jsonObject.get("RealCost").getAsLong();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("GoodsId"))) {
            this.GoodsId = jsonObject.get("GoodsId").getAsLong();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("RechargeAccount"))) {
            this.RechargeAccount = jsonObject.get("RechargeAccount").getAsString();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("OrderStatus"))) {
            this.OrderStatus = EnumOrderStatus.get(jsonObject.get("OrderStatus").getAsString());
        }

        if (!BaseUtil.isEmpty(jsonObject.get("RealPayWay"))) {
            this.RealPayWay = EnumPayWay.get(jsonObject.get("RealPayWay").getAsString());
        }

        if (!BaseUtil.isEmpty(jsonObject.get("InsertDate"))) {
            try {
                // A new SimpleDateFormat is built for each field, so its mutable parsing state is
                // never shared. The text is read in the JVM default time zone, and HH is the 0 to
                // 23 hour, so 13:05:00 reads as just after one in the afternoon.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.InsertDate = sdf.parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                // A parse failure is only printed. The date stays null and parsing continues with
                // the next key.
                e.printStackTrace();
            }
        }

        if (!BaseUtil.isEmpty(jsonObject.get("ExpireDate"))) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.ExpireDate = sdf.parse(jsonObject.get("ExpireDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!BaseUtil.isEmpty(jsonObject.get("PayDate"))) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.PayDate = sdf.parse(jsonObject.get("PayDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!BaseUtil.isEmpty(jsonObject.get("CompleteDate"))) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.CompleteDate = sdf.parse(jsonObject.get("CompleteDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Each element is turned back into JSON text with toString and handed to the CardItem
        // string constructor, so each element is parsed twice. The list keeps the array's order.
        if (!BaseUtil.isEmpty(jsonObject.get("CardItems"))) {
            JsonArray jsonArray = jsonObject.get("CardItems").getAsJsonArray();
            // A list is allocated only here, so a SUCCESS reply without CardItems still leaves the
            // field null.
            this.CardItems = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                this.CardItems.add(new CardItem(jsonArray.get(i).toString()));
            }
        }
    }
}
