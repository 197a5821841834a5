/*
 * Describes one sub-group of goods from a JSON object: its name, a sub type, how many may be
 * chosen, and a list of goods entries. Each goods entry is built by the PStringItem constructor
 * from the element's JSON text. The choice count and goods list are only read when "SubType" is
 * present.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumSubType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

public class SubItem {

    /**
     * Null when "SubName" is absent; it is read whatever the other keys hold.
     */
    private String SubName;
    private EnumSubType SubType;
    private int ChoiceNum;
    /**
     * Null, not empty, when "GoodsItems" is absent or "SubType" is missing; an empty JSON array
     * gives an empty list.
     */
    private List<PStringItem> GoodsItems;

    public SubItem() {
    }

    public SubItem(String sunGoodsItemStr) {
        JsonObject sunGoodsItemObject = GsonUtil.getJsonValue(sunGoodsItemStr);
        if (!BaseUtil.isEmpty(sunGoodsItemObject.get("SubName")))//系列名称
        {
            this.SubName = sunGoodsItemObject.get("SubName").getAsString();
        }
        //可选数量和商品列表仅在有系列类型时读取
        if (!BaseUtil.isEmpty(sunGoodsItemObject.get("SubType")))//系列类型
        {
            // This must pass before ChoiceNum and GoodsItems are looked at. For example, JSON with
            // "ChoiceNum": 2 but no "SubType" ends with ChoiceNum 0 and GoodsItems null.
            this.SubType = EnumSubType.get(sunGoodsItemObject.get("SubType").getAsString());
            if (!BaseUtil.isEmpty(sunGoodsItemObject.get("ChoiceNum")))//可选数量
            {
                this.ChoiceNum = sunGoodsItemObject.get("ChoiceNum").getAsInt();
            }
            if (!BaseUtil.isEmpty(sunGoodsItemObject.get("GoodsItems")))//商品列表
            {
                // getAsJsonArray throws IllegalStateException when "GoodsItems" is not an array.
                JsonArray goodsResultRespArray = sunGoodsItemObject.get("GoodsItems").getAsJsonArray();
                this.GoodsItems = new LinkedList<>();
                // Elements keep array order, and each is turned back into text because PStringItem
                // takes a JSON string.
                for (int i = 0; i < goodsResultRespArray.size(); i++)
                    this.GoodsItems.add(new PStringItem(goodsResultRespArray.get(i).toString()));
            }
        }
    }

    public String getSubName() {
        return SubName;
    }

    public void setSubName(String subName) {
        SubName = subName;
    }

    public EnumSubType getSubType() {
        return SubType;
    }

    public void setSubType(EnumSubType subType) {
        SubType = subType;
    }

    public int getChoiceNum() {
        return ChoiceNum;
    }

    public void setChoiceNum(int choiceNum) {
        ChoiceNum = choiceNum;
    }

    public List<PStringItem> getGoodsItems() {
        return GoodsItems;
    }

    public void setGoodsItems(List<PStringItem> goodsItems) {
        GoodsItems = goodsItems;
    }

    @Override
    public String toString() {
        return "SubItem{" +
                "SubName='" + SubName + '\'' +
                ", SubType=" + SubType +
                ", ChoiceNum=" + ChoiceNum +
                ", GoodsItems=" + GoodsItems +
                '}';
    }
}
