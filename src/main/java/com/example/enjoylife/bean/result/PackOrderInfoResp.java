/*
 * Builds one package-order detail from a JSON response string. The constructor parses the text and
 * turns the top-level "Status" into a result status. It copies the order fields only when that
 * status is SUCCESS. A missing "Status" becomes FAIL, and an UNAUTHORIZED status calls
 * Constant.signOut before any order field is looked at. Each field is read only when its key
 * passes BaseUtil.isEmpty, so absent numbers stay 0 and absent text, enums and dates stay null.
 * The other two constructors let callers build an empty or status-only result without any JSON.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PackOrderInfoResp {

    /**
     * Decides whether the other fields were filled, because only SUCCESS leads to the field copies
     * in the JSON constructor.
     */
    private EnumResultStatus Status;//结果返回状态
    private String OrderSerial;//订单号
    private EnumPackType PackType;//套餐类型
    private String PackName;//套餐名称
    private String ThumbImg;//套餐图标
    /**
     * Prices, count and cost stay 0 when their key is absent or the status is not SUCCESS. A 0
     * therefore cannot be told apart from a value the response never carried.
     */
    private long OriginalPrice;//市场价
    private long UnitPrice;//实际单价
    private int Count;//数量
    private long RealCost;//实际开销
    private EnumOrderStatus OrderStatus;//订单状态
    private EnumPayWay RealPayWay;//实际支付方式
    /**
     * The four dates stay null when their key is absent, when the status is not SUCCESS, or when
     * their text fails to parse.
     */
    private Date InsertDate;//下单日期
    private Date ExpireDate;//失效日期
    private Date PayDate;//支付日期
    private Date CompleteDate;//完成日期
    private long PackId;//套餐主键Id

    public PackOrderInfoResp() {
    }

    /**
     * Status-only constructor, for example for reporting FAIL without a response body; every other
     * field keeps its default.
     */
    public PackOrderInfoResp(EnumResultStatus status) {
        this.Status = status;
    }

    /**
     * Expects the response text of a single order. Status handling runs first because it decides
     * whether any order field is read at all.
     */
    public PackOrderInfoResp(String packOrderInfoRespStr) {
        JsonObject packOrderInfoRespObject = GsonUtil.getJsonValue(packOrderInfoRespStr);
        // A response with no usable "Status" is treated as FAIL, so none of the fields below are
        // filled.
        if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("Status")))//验证返回结果
        {
            this.Status = EnumResultStatus.get(packOrderInfoRespObject.get("Status").getAsString());
            // Calls Constant.signOut as a side effect of parsing. The object is still built, with
            // UNAUTHORIZED status and every order field at its default.
            if (this.Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();//用户登陆信息过期
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        // Any status other than SUCCESS, including FAIL and UNAUTHORIZED, leaves every order field
        // at its default.
        if (this.Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("OrderSerial")))//订单号
            {
                this.OrderSerial = packOrderInfoRespObject.get("OrderSerial").getAsString();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("PackType")))//套餐类型
            {
                // Turning the raw text into a pack type is left to EnumPackType.get; this class
                // does no checking of its own.
                this.PackType = EnumPackType.get(packOrderInfoRespObject.get("PackType").getAsString());
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("PackName")))//套餐名称
            {
                this.PackName = packOrderInfoRespObject.get("PackName").getAsString();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("ThumbImg")))//套餐图标
            {
                this.ThumbImg = packOrderInfoRespObject.get("ThumbImg").getAsString();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("UnitPrice")))//实际单价
            {
                // Gson's getAsLong throws NumberFormatException for a non-numeric string. That
                // exception is not caught here, so it escapes the constructor and no object is
                // returned.
                this.UnitPrice = packOrderInfoRespObject.get("UnitPrice").getAsLong();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("RealCost")))//实际开销
            {
                this.RealCost = packOrderInfoRespObject.get("RealCost").getAsLong();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("OriginalPrice")))//市场价
            {
                this.OriginalPrice = packOrderInfoRespObject.get("OriginalPrice").getAsLong();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("Count")))//购买数量
            {
                this.Count = packOrderInfoRespObject.get("Count").getAsInt();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("PackId")))//套餐主键Id
            {
                this.PackId = packOrderInfoRespObject.get("PackId").getAsLong();
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("OrderStatus")))//订单状态
            {
                // The order status text is mapped by EnumOrderStatus.get; its result is stored as
                // returned.
                this.OrderStatus = EnumOrderStatus.get(packOrderInfoRespObject.get("OrderStatus").getAsString());
            }
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("RealPayWay")))//实际支付方式
            {
                // The pay way actually used is mapped by EnumPayWay.get and stored as returned.
                this.RealPayWay = EnumPayWay.get(packOrderInfoRespObject.get("RealPayWay").getAsString());
            }
            // Each date gets its own SimpleDateFormat and is parsed in the JVM default time zone.
            // The pattern needs both the date and the time part, so date-only text fails with
            // ParseException.
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("InsertDate"))) {
                try {
                    this.InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packOrderInfoRespObject.get("InsertDate").getAsString());
                } catch (ParseException e) {
                    // A bad date only prints the stack trace. The field stays null and parsing
                    // carries on with the next key.
                    e.printStackTrace();
                }
            }
            // Same parse-and-ignore rule as InsertDate, so a null ExpireDate covers both an absent
            // key and unparseable text.
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("ExpireDate"))) {
                try {
                    this.ExpireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packOrderInfoRespObject.get("ExpireDate").getAsString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A null PayDate likewise stands for either an absent key or text that did not match
            // the pattern.
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("PayDate"))) {
                try {
                    this.PayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packOrderInfoRespObject.get("PayDate").getAsString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The last date follows the same rule, and a failure here still leaves every earlier
            // field filled.
            if (!BaseUtil.isEmpty(packOrderInfoRespObject.get("CompleteDate"))) {
                try {
                    this.CompleteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packOrderInfoRespObject.get("CompleteDate").getAsString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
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

    public EnumPackType getPackType() {
        return PackType;
    }

    public void setPackType(EnumPackType packType) {
        PackType = packType;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String packName) {
        PackName = packName;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public long getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        UnitPrice = unitPrice;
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

    public long getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        OriginalPrice = originalPrice;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public long getPackId() {
        return PackId;
    }

    public void setPackId(long packId) {
        PackId = packId;
    }

    /**
     * Strings are wrapped in single quotes and dates print through Date.toString in the default
     * time zone; null fields print as null.
     */
    @Override
    public String toString() {
        return "PackOrderInfoResp{" +
                "Status=" + Status +
                ", OrderSerial='" + OrderSerial + '\'' +
                ", PackType=" + PackType +
                ", PackName='" + PackName + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", OriginalPrice=" + OriginalPrice +
                ", UnitPrice=" + UnitPrice +
                ", Count=" + Count +
                ", RealCost=" + RealCost +
                ", OrderStatus=" + OrderStatus +
                ", RealPayWay=" + RealPayWay +
                ", InsertDate=" + InsertDate +
                ", ExpireDate=" + ExpireDate +
                ", PayDate=" + PayDate +
                ", CompleteDate=" + CompleteDate +
                ", PackId=" + PackId +
                '}';
    }
}
