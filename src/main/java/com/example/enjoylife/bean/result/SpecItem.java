/*
 * Holds one specification of a goods item, copied key by key from a JSON object whenever
 * BaseUtil.isEmpty lets the key through. It carries no status and computes nothing: three prices,
 * a rate, a pay way and a default flag are stored as sent. Numbers default to 0, IsDefault to
 * false, and text and PayWay to null.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class SpecItem {
    /**
     * 0 when "SpecId" is absent, which looks the same as a real id of 0.
     */
    private long SpecId;//规格主键
    private String SpecName;//规格名称
    private long OriginalPrice;//市场价
    /**
     * The JSON key is spelt "NomalPrice" as well, so the key string below must keep that spelling
     * for the value to be read.
     */
    private long NomalPrice;//普通价格
    private long MemberPrice;//会员价格
    /**
     * Stored as the whole number that getAsLong gives; nothing here scales or checks it.
     */
    private long DistributeRate;//分成比例
    private EnumPayWay PayWay;//支持支付形式
    /**
     * False both when the key is absent and when it is sent as false, so a set of specs may end up
     * with none marked default.
     */
    private boolean IsDefault;//是否是默认规格

    public SpecItem() {
    }

    /**
     * Keys are read independently; PayWay is read first, but no later step depends on it.
     */
    public SpecItem(String goodsDetailSpecItemStr) {
        JsonObject goodsDetailSpecObject = GsonUtil.getJsonValue(goodsDetailSpecItemStr);
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("PayWay")))//支持的商品支付模式
        {
            // Turning the text into a pay way is left to EnumPayWay.get.
            this.PayWay = EnumPayWay.get(goodsDetailSpecObject.get("PayWay").getAsString());
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("SpecId")))//主键id
        {
            this.SpecId = goodsDetailSpecObject.get("SpecId").getAsLong();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("SpecName")))//规格名称
        {
            this.SpecName = goodsDetailSpecObject.get("SpecName").getAsString();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("OriginalPrice")))//原价
        {
            this.OriginalPrice = goodsDetailSpecObject.get("OriginalPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("NomalPrice")))//普通价格
        {
            this.NomalPrice = goodsDetailSpecObject.get("NomalPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("MemberPrice")))//会员价格
        {
            // A non-numeric string makes getAsLong throw NumberFormatException out of the
            // constructor, so the whole spec is lost.
            this.MemberPrice = goodsDetailSpecObject.get("MemberPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("DistributeRate")))//分成比例
        {
            this.DistributeRate = goodsDetailSpecObject.get("DistributeRate").getAsLong();
        }
        if (!BaseUtil.isEmpty(goodsDetailSpecObject.get("IsDefault")))//是否是默认规格
        {
            // Gson reads a string through Boolean.parseBoolean, so only "true" in any case gives
            // true.
            this.IsDefault = goodsDetailSpecObject.get("IsDefault").getAsBoolean();
        }
    }

    public long getSpecId() {
        return SpecId;
    }

    public void setSpecId(long specId) {
        SpecId = specId;
    }

    public String getSpecName() {
        return SpecName;
    }

    public void setSpecName(String specName) {
        SpecName = specName;
    }

    public long getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        OriginalPrice = originalPrice;
    }

    public long getNomalPrice() {
        return NomalPrice;
    }

    public void setNomalPrice(long nomalPrice) {
        NomalPrice = nomalPrice;
    }

    public long getMemberPrice() {
        return MemberPrice;
    }

    public void setMemberPrice(long memberPrice) {
        MemberPrice = memberPrice;
    }

    public long getDistributeRate() {
        return DistributeRate;
    }

    public void setDistributeRate(long distributeRate) {
        DistributeRate = distributeRate;
    }

    public EnumPayWay getPayWay() {
        return PayWay;
    }

    public void setPayWay(EnumPayWay payWay) {
        PayWay = payWay;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    /**
     * Prices and the rate print as raw longs, and the name is wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "SpecItem{" +
                "SpecId=" + SpecId +
                ", SpecName='" + SpecName + '\'' +
                ", OriginalPrice=" + OriginalPrice +
                ", NomalPrice=" + NomalPrice +
                ", MemberPrice=" + MemberPrice +
                ", DistributeRate=" + DistributeRate +
                ", PayWay=" + PayWay +
                ", IsDefault=" + IsDefault +
                '}';
    }
}
