/*
 * Represents one row of an order list and fills it from a JSON object string. Each key is read on
 * its own, and a missing or empty key leaves its field at 0 or null. InsertDate is parsed from
 * text with the pattern yyyy-MM-dd HH:mm:ss. GoodsOrderResp creates one instance per element of
 * its Items array, and this class reads no Status of its own.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GoodsOrderItem {
    /*
        GoodsOrderId	long	订单Id
        OrderSerial	String	订单号
        GoodsType	EnumGoodsType	商品类型
        GoodsName	String	商品名称
        ThumbImg	String	缩略图
        SpecName	String	规格名称
        RealCost	long	实际花费
        OrderStatus	EnumOrderStatus	订单状态
        InsertDate	DateTime	订购时间
     */
    private long GoodsOrderId;
    private String OrderSerial;
    private EnumGoodsType GoodsType;
    private String GoodsName;
    private String ThumbImg;
    private String SpecName;
    /**
     * Copied as a long and not checked against any other value.
     */
    private long RealCost;
    private EnumOrderStatus OrderStatus;
    /**
     * Null when InsertDate is missing, empty, or fails to parse.
     */
    private Date InsertDate;

    /**
     * For building an item through the setters, with every field starting at 0 or null.
     */
    public GoodsOrderItem() {
    }

    /**
     * There is no Status check and no early return here, so every key that is present is copied.
     */
    public GoodsOrderItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);
        // get returns null for a missing key, and BaseUtil.isEmpty decides whether the element is
        // skipped.
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsType"))) {
            this.GoodsType = EnumGoodsType.get(jsonObject.get("GoodsType").getAsString());
        }
        if (!BaseUtil.isEmpty(jsonObject.get("OrderStatus"))) {
            this.OrderStatus = EnumOrderStatus.get(jsonObject.get("OrderStatus").getAsString());
        }
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsOrderId"))) {
            // getAsLong throws if the value cannot be read as a number. That aborts this item and
            // the surrounding GoodsOrderResp parse.
            this.GoodsOrderId = jsonObject.get("GoodsOrderId").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("OrderSerial"))) {
            this.OrderSerial = jsonObject.get("OrderSerial").getAsString();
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
        if (!BaseUtil.isEmpty(jsonObject.get("RealCost"))) {
            this.RealCost = jsonObject.get("RealCost").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("InsertDate"))) {
            try {
                // A new formatter per call keeps SimpleDateFormat's mutable state unshared.
                // Parsing uses the JVM default time zone and the 24-hour HH field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.InsertDate = sdf.parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                // Malformed text is only printed, and InsertDate stays null while the rest of the
                // item is still kept.
                e.printStackTrace();
            }
        }
    }

    public long getGoodsOrderId() {
        return GoodsOrderId;
    }

    public void setGoodsOrderId(long goodsOrderId) {
        GoodsOrderId = goodsOrderId;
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

    @Override
    public String toString() {
        return "GoodsOrderItem{" +
                "GoodsOrderId=" + GoodsOrderId +
                ", OrderSerial='" + OrderSerial + '\'' +
                ", GoodsType=" + GoodsType +
                ", GoodsName='" + GoodsName + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", SpecName='" + SpecName + '\'' +
                ", RealCost=" + RealCost +
                ", OrderStatus=" + OrderStatus +
                ", InsertDate=" + InsertDate +
                '}';
    }
}
