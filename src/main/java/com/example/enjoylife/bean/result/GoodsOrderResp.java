/*
 * Parses the order-list response: Status comes first, then, only on SUCCESS, the Items array as
 * GoodsOrderItem objects in array order. A missing Status is treated as FAIL, and UNAUTHORIZED
 * calls Constant.signOut during construction.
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

public class GoodsOrderResp {
    /*
        Status	EnumResultStatus	请求状态
        Items	List<GoodsOrderItem>	订单列表
     */
    private EnumResultStatus Status;
    private List<GoodsOrderItem> Items;

    public GoodsOrderResp() {
    }

    /**
     * Builds a response that carries only a status, with Items left null.
     */
    public GoodsOrderResp(EnumResultStatus result) {
        this.Status = result;
    }

    public GoodsOrderResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // Returning early leaves Items null for every status other than SUCCESS.
        if (this.Status != EnumResultStatus.SUCCESS) return;

        // Items becomes a list only when the key is present and not empty, so a SUCCESS reply
        // without Items still yields null and callers need a null check.
        if (!BaseUtil.isEmpty(jsonObject.get("Items"))) {
            JsonArray jsonArray = jsonObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is turned back into text with toString and parsed again by the
                // GoodsOrderItem constructor, which throws on a non-numeric number field and so
                // aborts the whole response.
                this.Items.add(new GoodsOrderItem(jsonArray.get(i).toString()));
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<GoodsOrderItem> getItems() {
        return Items;
    }

    public void setItems(List<GoodsOrderItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "GoodsOrderResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
