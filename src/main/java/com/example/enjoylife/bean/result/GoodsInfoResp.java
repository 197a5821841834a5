/*
 * Parses a goods-detail reply into flat fields plus three collections: an array of image strings,
 * and SpecItem and QAItem lists, each list entry built from the re-serialized JSON of one array
 * element. The Status key is read first. It becomes FAIL when absent, and Constant.signOut() is
 * called when it is UNAUTHORIZED. Every payload key is read only when the status is SUCCESS and
 * the key is present and not empty. Fields whose keys are absent keep Java defaults: null for
 * strings, arrays, lists and the enum, 0 for ids, and false for flags.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class GoodsInfoResp {

    private EnumResultStatus Status;
    private long GoodsId;
    private String GoodsName;
    private long GoodsClassifyId;
    private String ThumbImg;
    private boolean IsMember;
    private boolean CanBuyClassify;
    private long PackId;

    /**
     * GoodsImgs Array
     */
    private String[] GoodsImgs;

    private String GoodsDesc;
    private EnumGoodsType GoodsType;

    /**
     * SpecItems  Array
     */
    private List<SpecItem> SpecItems;

    /**
     * QAItems  Array
     */
    private List<QAItem> QAItems;

    private List<ChannelItem> Items;

    public GoodsInfoResp() {
    }

    /**
     * Builds a status-only result in which every payload field keeps its default.
     */
    public GoodsInfoResp(EnumResultStatus pStatus) {
        this.Status = pStatus;
    }

    public GoodsInfoResp(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);
        if (!BaseUtil.isEmpty(tJsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(tJsonObject.get("Status").getAsString());

            if (Status == EnumResultStatus.UNAUTHORIZED) {//LoginInfo失效
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // All payload parsing sits inside this branch, and each key fills only its own field, so
        // the reads can run in any order. If any getAs call throws, the whole constructor fails
        // and no partly filled object is returned.
        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsId"))) {
                // A numeric string is accepted here as well as a JSON number. A missing GoodsId
                // leaves 0.
                this.GoodsId = tJsonObject.get("GoodsId").getAsLong();
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsName"))) {
                this.GoodsName = tJsonObject.get("GoodsName").getAsString();
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsClassifyId"))) {
                this.GoodsClassifyId = tJsonObject.get("GoodsClassifyId").getAsLong();
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("ThumbImg"))) {
                this.ThumbImg = tJsonObject.get("ThumbImg").getAsString();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsImgs"))) {
                JsonArray tJsonArray = tJsonObject.get("GoodsImgs").getAsJsonArray();
                // The array is sized from the JSON array, so ["a.jpg","b.jpg"] gives a length-2
                // array holding both strings in order.
                this.GoodsImgs = new String[tJsonArray.size()];
                for (int i = 0; i < tJsonArray.size(); i++) {
                    this.GoodsImgs[i] = tJsonArray.get(i).getAsString();
                }
            }

            // An absent IsMember or CanBuyClassify leaves the flag false, so false also covers
            // replies that omit the key.
            if (!BaseUtil.isEmpty(tJsonObject.get("IsMember"))) {
                this.IsMember = tJsonObject.get("IsMember").getAsBoolean();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("CanBuyClassify"))) {
                this.CanBuyClassify = tJsonObject.get("CanBuyClassify").getAsBoolean();
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("PackId"))) {
                this.PackId = tJsonObject.get("PackId").getAsLong();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsDesc"))) {
                this.GoodsDesc = tJsonObject.get("GoodsDesc").getAsString();
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("GoodsType"))) {
                // The key's string form is mapped through EnumGoodsType.get, and the looked-up
                // value is stored.
                this.GoodsType = EnumGoodsType.get(tJsonObject.get("GoodsType").getAsString());
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("SpecItems"))) {
                JsonArray tJsonArray = tJsonObject.get("SpecItems").getAsJsonArray();
                // The list keeps JSON array order. An empty SpecItems array gives an empty list,
                // while a missing key leaves the field null.
                this.SpecItems = new LinkedList<SpecItem>();
                for (int i = 0; i < tJsonArray.size(); i++) {
                    // SpecItem parses from text, so each element is serialized back to JSON before
                    // it is handed over. QAItems below are built the same way.
                    this.SpecItems.add(new SpecItem(tJsonArray.get(i).toString()));
                }
            }
            if (!BaseUtil.isEmpty(tJsonObject.get("QAItems"))) {
                JsonArray tJsonArray = tJsonObject.get("QAItems").getAsJsonArray();
                this.QAItems = new LinkedList<QAItem>();

                for (int i = 0; i < tJsonArray.size(); i++) {
                    this.QAItems.add(new QAItem(tJsonArray.get(i).toString()));
                }
            }

        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus pStatus) {
        Status = pStatus;
    }

    public long getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(long pGoodsId) {
        GoodsId = pGoodsId;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String pGoodsName) {
        GoodsName = pGoodsName;
    }

    public long getGoodsClassifyId() {
        return GoodsClassifyId;
    }

    public void setGoodsClassifyId(long pGoodsClassifyId) {
        GoodsClassifyId = pGoodsClassifyId;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String pThumbImg) {
        ThumbImg = pThumbImg;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are visible to
     * this object.
     */
    public String[] getGoodsImgs() {
        return GoodsImgs;
    }

    public void setGoodsImgs(String[] pGoodsImgs) {
        GoodsImgs = pGoodsImgs;
    }

    public String getGoodsDesc() {
        return GoodsDesc;
    }

    public void setGoodsDesc(String pGoodsDesc) {
        GoodsDesc = pGoodsDesc;
    }

    public EnumGoodsType getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(EnumGoodsType pGoodsType) {
        GoodsType = pGoodsType;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing entries alters this
     * response.
     */
    public List<SpecItem> getSpecItems() {
        return SpecItems;
    }

    public void setSpecItems(List<SpecItem> pSpecItems) {
        this.SpecItems = pSpecItems;
    }

    public List<QAItem> getQAItems() {
        return QAItems;
    }

    public void setQAItems(List<QAItem> pQAItems) {
        QAItems = pQAItems;
    }

    public List<ChannelItem> getItems() {
        return Items;
    }

    public void setItems(List<ChannelItem> pItems) {
        this.Items = pItems;
    }


    public boolean isMember() {
        return IsMember;
    }

    public void setMember(boolean member) {
        IsMember = member;
    }

    public boolean isCanBuyClassify() {
        return CanBuyClassify;
    }

    public void setCanBuyClassify(boolean canBuyClassify) {
        CanBuyClassify = canBuyClassify;
    }

    public long getPackId() {
        return PackId;
    }

    public void setPackId(long packId) {
        PackId = packId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the image strings rather than the array's identity. The lists
        // print through their own toString, which in turn calls each item's toString.
        return "GoodsInfoResp{" +
                "Status=" + Status +
                ", GoodsId=" + GoodsId +
                ", GoodsName='" + GoodsName + '\'' +
                ", GoodsClassifyId=" + GoodsClassifyId +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", IsMember=" + IsMember +
                ", CanBuyClassify=" + CanBuyClassify +
                ", PackId=" + PackId +
                ", GoodsImgs=" + Arrays.toString(GoodsImgs) +
                ", GoodsDesc='" + GoodsDesc + '\'' +
                ", GoodsType=" + GoodsType +
                ", SpecItems=" + SpecItems +
                ", QAItems=" + QAItems +
                ", Items=" + Items +
                '}';
    }
}
