/*
 * Turns one order entry of a list response into an object. The constructor parses the JSON text
 * and copies each key that passes BaseUtil.isEmpty into the matching field. Unlike the full order
 * detail, it checks no Status of its own; PackOrderResp builds one per array element. Missing
 * numbers stay 0, and missing text, enums and dates stay null. "InsertDate" is parsed from
 * "yyyy-MM-dd HH:mm:ss" text.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PackOrderItem {

    /**
     * Stays 0 when the key is absent, which cannot be told apart from a real id of 0.
     */
    private long PackOrderId;//套餐订单主键Id
    private String OrderSerial;//订单号
    private EnumPackType PackType;//套餐类型
    private String PackName;//套餐名称
    private String ThumbImg;//套餐缩略图
    private long RealCost;//实际支付金额
    private EnumOrderStatus OrderStatus;//订单状态
    private Date InsertDate;//下单日期

    /**
     * Leaves all fields at their defaults for the setters to fill.
     */
    public PackOrderItem() {
    }

    /**
     * Receives the JSON text of one array element, as produced by JsonElement.toString in
     * PackOrderResp. Every key is read whatever the rest of the object holds.
     */
    public PackOrderItem(String packOrderItemStr) {
        JsonObject packOrderItemObject = GsonUtil.getJsonValue(packOrderItemStr);
        if (!BaseUtil.isEmpty(packOrderItemObject.get("PackOrderId")))//套餐订单主键Id
        {
            this.PackOrderId = packOrderItemObject.get("PackOrderId").getAsLong();
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("OrderSerial")))//订单号
        {
            this.OrderSerial = packOrderItemObject.get("OrderSerial").getAsString();
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("PackType")))//套餐类型
        {
            // Turning the raw text into a pack type is left to EnumPackType.get.
            this.PackType = EnumPackType.get(packOrderItemObject.get("PackType").getAsString());
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("PackName")))//套餐名称
        {
            this.PackName = packOrderItemObject.get("PackName").getAsString();
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("ThumbImg")))//缩略图
        {
            this.ThumbImg = packOrderItemObject.get("ThumbImg").getAsString();
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("RealCost")))//实际开销
        {
            // getAsLong throws NumberFormatException for non-numeric text. That escapes this
            // constructor and, through PackOrderResp, aborts the whole list build.
            this.RealCost = packOrderItemObject.get("RealCost").getAsLong();
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("OrderStatus")))//订单状态
        {
            this.OrderStatus = EnumOrderStatus.get(packOrderItemObject.get("OrderStatus").getAsString());
        }
        if (!BaseUtil.isEmpty(packOrderItemObject.get("InsertDate")))//下单时间
        {
            try {
                // A new formatter is made for each call. Date-only text fails the pattern and,
                // after the stack trace is printed, leaves InsertDate null.
                this.InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packOrderItemObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getPackOrderId() {
        return PackOrderId;
    }

    public void setPackOrderId(long packOrderId) {
        PackOrderId = packOrderId;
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

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    /**
     * Dates print through Date.toString in the default time zone; null text fields print as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "PackOrderItem{" +
                "PackOrderId=" + PackOrderId +
                ", OrderSerial='" + OrderSerial + '\'' +
                ", PackType=" + PackType +
                ", PackName='" + PackName + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", RealCost=" + RealCost +
                ", OrderStatus=" + OrderStatus +
                ", InsertDate=" + InsertDate +
                '}';
    }
}
