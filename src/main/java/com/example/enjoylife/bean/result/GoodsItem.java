/*
 * Holds one product entry and fills it from a JSON object string: an id, a name, a category id, a
 * thumbnail, a type, three prices and a distribution rate. The JSON constructor reads each key on
 * its own, so keys may come in any order or be left out. A missing or empty key leaves its field
 * at the Java default of 0 or null. GoodsResp builds one of these for each element of its Items
 * array.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class GoodsItem {
    /*
        GoodsId	long	商品Id
        GoodsName	String	商品名称
        GoodsClassifyId	long	商品分类ID
        ThumbImg	String	缩略图url
        GoodsType	EnumGoodsType	商品类型
        OriginalPrice	long	原价
        NomalPrice	long	普通价
        MemberPrice	long	会员价
        DistributeRate	int	分销佣金比例
     */
    private long GoodsId;
    private String GoodsName;
    private long GoodsClassifyId;
    private String ThumbImg;
    /**
     * Set through EnumGoodsType.get from the JSON string value, so what an unknown string yields
     * depends on that lookup.
     */
    private EnumGoodsType GoodsType;
    /**
     * The three prices are plain longs copied unchanged from the JSON, and no relation between
     * them is checked here.
     */
    private long OriginalPrice;
    private long NomalPrice;
    private long MemberPrice;
    /**
     * Copied as an int with no range check.
     */
    private int DistributeRate;

    /**
     * For building an item through the setters, with every field starting at 0 or null.
     */
    public GoodsItem() {
    }

    /**
     * Parses a single goods object. Unlike the response classes, it reads no Status and never
     * returns early, so every key that is present is copied.
     */
    public GoodsItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);
        // get returns null for a missing key, and BaseUtil.isEmpty decides whether the element is
        // skipped; a skipped key leaves its field at 0 or null.
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsType"))) {
            this.GoodsType = EnumGoodsType.get(jsonObject.get("GoodsType").getAsString());
        }
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsId"))) {
            // getAsLong needs a value Gson can read as a number, otherwise it throws. That aborts
            // this item and also the GoodsResp constructor that is parsing it, because nothing
            // here catches the exception.
            this.GoodsId = jsonObject.get("GoodsId").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsName"))) {
            this.GoodsName = jsonObject.get("GoodsName").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("GoodsClassifyId"))) {
            this.GoodsClassifyId = jsonObject.get("GoodsClassifyId").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("ThumbImg"))) {
            this.ThumbImg = jsonObject.get("ThumbImg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("OriginalPrice"))) {
            this.OriginalPrice = jsonObject.get("OriginalPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("NomalPrice"))) {
            this.NomalPrice = jsonObject.get("NomalPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("MemberPrice"))) {
            this.MemberPrice = jsonObject.get("MemberPrice").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("DistributeRate"))) {
            this.DistributeRate = jsonObject.get("DistributeRate").getAsInt();
        }
    }

    public long getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(long goodsId) {
        GoodsId = goodsId;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public long getGoodsClassifyId() {
        return GoodsClassifyId;
    }

    public void setGoodsClassifyId(long goodsClassifyId) {
        GoodsClassifyId = goodsClassifyId;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public EnumGoodsType getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(EnumGoodsType goodsType) {
        GoodsType = goodsType;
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

    public int getDistributeRate() {
        return DistributeRate;
    }

    public void setDistributeRate(int distributeRate) {
        DistributeRate = distributeRate;
    }

    @Override
    public String toString() {
        return "GoodsItem{" +
                "GoodsId=" + GoodsId +
                ", GoodsName='" + GoodsName + '\'' +
                ", GoodsClassifyId=" + GoodsClassifyId +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", GoodsType=" + GoodsType +
                ", OriginalPrice=" + OriginalPrice +
                ", NomalPrice=" + NomalPrice +
                ", MemberPrice=" + MemberPrice +
                ", DistributeRate=" + DistributeRate +
                '}';
    }
}
