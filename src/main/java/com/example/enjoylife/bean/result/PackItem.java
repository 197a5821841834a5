/*
 * Holds one package summary parsed from JSON text: id, name, description, thumbnail, two prices, a
 * rate and an EnumPackType. Unlike PackInfoResp it has no status, images, time limit, pay way or
 * nested lists, and its constructor reads every member without any result check. Each member is
 * read only when BaseUtil.isEmpty does not flag it, leaving 0 or null otherwise.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class PackItem {
    private long PackId;//id
    private String PackName;//名称
    private String PackDesc;//描述
    private String ThumbImg;//缩略图
    private long OriginalPrice;//原价
    private long SellPrice;//现价
    private int DistributeRate;//分配比率
    private EnumPackType PackType;//套餐类型

    public PackItem() {
    }

    /**
     * Members are read independently; one of the wrong JSON kind, such as an object under PackId,
     * makes the Gson getAs call throw and aborts the whole item.
     */
    public PackItem(String packItemString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(packItemString);

        // An absent PackId leaves 0, which cannot be told apart from a sent id of 0.
        if (!BaseUtil.isEmpty(jsonObject.get("PackId")))
            this.PackId = jsonObject.get("PackId").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("PackName")))
            this.PackName = jsonObject.get("PackName").getAsString();

        if (!BaseUtil.isEmpty(jsonObject.get("PackDesc")))
            this.PackDesc = jsonObject.get("PackDesc").getAsString();

        if (!BaseUtil.isEmpty(jsonObject.get("ThumbImg")))
            this.ThumbImg = jsonObject.get("ThumbImg").getAsString();

        // Prices are kept as long and DistributeRate as int; an absent price stays 0.
        if (!BaseUtil.isEmpty(jsonObject.get("OriginalPrice")))
            this.OriginalPrice = jsonObject.get("OriginalPrice").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("SellPrice")))
            this.SellPrice = jsonObject.get("SellPrice").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("DistributeRate")))
            this.DistributeRate = jsonObject.get("DistributeRate").getAsInt();

        // The type is resolved from the member's string form by EnumPackType.get, the same lookup
        // PackInfoResp uses.
        if (!BaseUtil.isEmpty(jsonObject.get("PackType")))
            this.PackType = EnumPackType.get(jsonObject.get("PackType").getAsString());

    }

    public long getPackId() {
        return PackId;
    }

    public void setPackId(long packId) {
        PackId = packId;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String packName) {
        PackName = packName;
    }

    public String getPackDesc() {
        return PackDesc;
    }

    public void setPackDesc(String packDesc) {
        PackDesc = packDesc;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public long getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        OriginalPrice = originalPrice;
    }

    public long getSellPrice() {
        return SellPrice;
    }

    public void setSellPrice(long sellPrice) {
        SellPrice = sellPrice;
    }

    public int getDistributeRate() {
        return DistributeRate;
    }

    public void setDistributeRate(int distributeRate) {
        DistributeRate = distributeRate;
    }

    public EnumPackType getPackType() {
        return PackType;
    }

    public void setPackType(EnumPackType packType) {
        PackType = packType;
    }

    /**
     * Prints every field with the strings wrapped in single quotes, so a null name shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "PackItem{" +
                "PackId=" + PackId +
                ", PackName='" + PackName + '\'' +
                ", PackDesc='" + PackDesc + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", OriginalPrice=" + OriginalPrice +
                ", SellPrice=" + SellPrice +
                ", DistributeRate=" + DistributeRate +
                ", PackType=" + PackType +
                '}';
    }
}
