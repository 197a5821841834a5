/*
 * Parses the goods-list response into a Status and a list of GoodsItem. Status is resolved first.
 * A missing Status becomes FAIL, UNAUTHORIZED calls Constant.signOut, and any status other than
 * SUCCESS stops parsing with Items left null.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

public class GoodsResp {
    /*
        Status	EnumResultStatus	请求状态
        Items	List<GoodsItem>	商品列表
     */
    private EnumResultStatus Status;
    private List<GoodsItem> Items;

    public GoodsResp() {
    }

    /**
     * Builds a response that carries only a status, with Items null.
     */
    public GoodsResp(EnumResultStatus result) {
        this.Status = result;
    }

    public GoodsResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // Returning here before the Items block means a failed reply never carries a partial list.
        if (this.Status != EnumResultStatus.SUCCESS) return;

        // For example, SUCCESS with an Items array of three objects gives a three-element list in
        // the same order, while a reply without the key leaves Items null.
        if (!BaseUtil.isEmpty(jsonObject.get("Items"))) {
            JsonArray jsonArray = jsonObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is turned back into text and parsed again by GoodsItem. An element
                // with a non-numeric number field throws there and aborts this constructor.
                this.Items.add(new GoodsItem(jsonArray.get(i).toString()));
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<GoodsItem> getItems() {
        return Items;
    }

    public void setItems(List<GoodsItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "GoodsResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
