/*
 * Parses a package detail response from JSON text into its status and, on success, the package's
 * name, description, images, type, pay way, prices, rate, time limit, Q&A entries and sub-items.
 * Status is resolved first: missing means FAIL, and UNAUTHORIZED is stored and triggers
 * Constant.signOut. Each payload member is read only when the status is SUCCESS and
 * BaseUtil.isEmpty does not flag it, so under any other status every payload getter returns its
 * default. Nested QAItems and Items elements are re-serialized and parsed by the QAItem and
 * SubItem string constructors.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PackInfoResp {
    private EnumResultStatus Status;//状态
    private String PackName;//套餐名称
    private String PackDesc;//套餐描述
    private String ThumbImg;//缩略图
    private String[] PackImgs;//套餐图片
    private EnumPackType PackType;//套餐类型
    private EnumPayWay PayWay;//支付方式

    private long OriginalPrice;//原价
    private long SellPrice;//现价
    private int DistributeRate;//分配比率
    /**
     * Kept as Integer so an absent TimeLimit stays null and can be told apart from a sent zero,
     * unlike DistributeRate, which falls back to 0.
     */
    private Integer TimeLimit;//时间极限
    private List<QAItem> QAItems;//问答集合
    private List<SubItem> Items;//子项集合

    public PackInfoResp() {
    }

    /**
     * Builds a status-only response; every payload field keeps its default.
     */
    public PackInfoResp(EnumResultStatus status) {
        Status = status;
    }

    public PackInfoResp(String packInfoRespString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(packInfoRespString);

        // Status must be set before any payload is read, because the SUCCESS check below gates all
        // of it.
        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();
            }
        } else
            this.Status = EnumResultStatus.FAIL;
        // Under any status other than SUCCESS nothing below runs, so PackName through Items remain
        // null or 0.
        if (this.Status == EnumResultStatus.SUCCESS) {

            if (!BaseUtil.isEmpty(jsonObject.get("PackName")))
                this.PackName = jsonObject.get("PackName").getAsString();

            if (!BaseUtil.isEmpty(jsonObject.get("PackDesc")))
                this.PackDesc = jsonObject.get("PackDesc").getAsString();

            if (!BaseUtil.isEmpty(jsonObject.get("ThumbImg")))
                this.ThumbImg = jsonObject.get("ThumbImg").getAsString();

            // The array length equals the JSON array length, e.g. three image entries give a
            // String[3] filled in order; an element that is not a primitive makes getAsString
            // throw.
            if (!BaseUtil.isEmpty(jsonObject.get("PackImgs"))) {
                JsonArray jsonArray = jsonObject.get("PackImgs").getAsJsonArray();
                this.PackImgs = new String[jsonArray.size()];
                for (int idx = 0; idx < jsonArray.size(); idx++)
                    this.PackImgs[idx] = jsonArray.get(idx).getAsString();
            }

            // Both enums are resolved from the member's string form by their own get methods.
            if (!BaseUtil.isEmpty(jsonObject.get("PackType")))
                this.PackType = EnumPackType.get(jsonObject.get("PackType").getAsString());

            if (!BaseUtil.isEmpty(jsonObject.get("PayWay")))
                this.PayWay = EnumPayWay.get(jsonObject.get("PayWay").getAsString());

            // Prices are read as long and the rate as int; absent ones stay 0, so a zero price can
            // mean either a sent zero or no value.
            if (!BaseUtil.isEmpty(jsonObject.get("OriginalPrice")))
                this.OriginalPrice = jsonObject.get("OriginalPrice").getAsLong();

            if (!BaseUtil.isEmpty(jsonObject.get("SellPrice")))
                this.SellPrice = jsonObject.get("SellPrice").getAsLong();

            if (!BaseUtil.isEmpty(jsonObject.get("DistributeRate")))
                this.DistributeRate = jsonObject.get("DistributeRate").getAsInt();

            if (!BaseUtil.isEmpty(jsonObject.get("TimeLimit")))
                this.TimeLimit = jsonObject.get("TimeLimit").getAsInt();

            // QAItems and Items are each built only when present, so either list can be null; each
            // element is turned back into JSON text before its item constructor parses it.
            if (!BaseUtil.isEmpty(jsonObject.get("QAItems"))) {
                JsonArray jsonArray = jsonObject.get("QAItems").getAsJsonArray();
                this.QAItems = new LinkedList<>();
                for (int i = 0; i < jsonArray.size(); i++)
                    this.QAItems.add(new QAItem(jsonArray.get(i).toString()));
            }

            if (!BaseUtil.isEmpty(jsonObject.get("Items"))) {
                JsonArray jsonArray = jsonObject.get("Items").getAsJsonArray();
                this.Items = new LinkedList<>();
                for (int i = 0; i < jsonArray.size(); i++)
                    this.Items.add(new SubItem(jsonArray.get(i).toString()));
            }
        }
    }

    public EnumPayWay getPayWay() {
        return PayWay;
    }

    public void setPayWay(EnumPayWay payWay) {
        PayWay = payWay;
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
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

    /**
     * Returns the internal array itself; changes made by the caller alter this response.
     */
    public String[] getPackImgs() {
        return PackImgs;
    }

    public void setPackImgs(String[] packImgs) {
        PackImgs = packImgs;
    }

    public EnumPackType getPackType() {
        return PackType;
    }

    public void setPackType(EnumPackType packType) {
        PackType = packType;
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

    public Integer getTimeLimit() {
        return TimeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        TimeLimit = timeLimit;
    }

    public List<SubItem> getItems() {
        return Items;
    }

    public void setItems(List<SubItem> items) {
        Items = items;
    }

    public List<QAItem> getQAItems() {
        return QAItems;
    }

    public void setQAItems(List<QAItem> QAItems) {
        this.QAItems = QAItems;
    }

    /**
     * Lists the fields in a different order from the declarations, with PayWay last, and prints
     * the image array through Arrays.toString so its contents appear instead of an array identity.
     */
    @Override
    public String toString() {
        return "PackInfoResp{" +
                "Status=" + Status +
                ", PackName='" + PackName + '\'' +
                ", PackDesc='" + PackDesc + '\'' +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", PackImgs=" + Arrays.toString(PackImgs) +
                ", PackType=" + PackType +
                ", OriginalPrice=" + OriginalPrice +
                ", SellPrice=" + SellPrice +
                ", DistributeRate=" + DistributeRate +
                ", TimeLimit=" + TimeLimit +
                ", Items=" + Items +
                ", QAItems=" + QAItems +
                ", PayWay=" + PayWay +
                '}';
    }
}
