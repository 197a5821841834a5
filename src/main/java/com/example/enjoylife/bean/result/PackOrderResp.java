/*
 * Parses a list response of package orders. The top-level "Status" is resolved first: a missing
 * value is read as FAIL, and UNAUTHORIZED triggers Constant.signOut. Only on SUCCESS with an
 * "Items" value is each array element re-serialized to JSON text. Each element is then handed, in
 * array order, to the PackOrderItem constructor.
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

public class PackOrderResp {

    private EnumResultStatus Status;//结果返回状态
    /**
     * Null, not an empty list, when the status is not SUCCESS or "Items" is absent; an empty JSON
     * array gives an empty list.
     */
    private List<PackOrderItem> Items;//套餐订单列表

    public PackOrderResp() {
    }

    public PackOrderResp(EnumResultStatus status) {
        this.Status = status;
    }

    public PackOrderResp(String packResultRespStr) {
        JsonObject packResultRespObject = GsonUtil.getJsonValue(packResultRespStr);
        if (!BaseUtil.isEmpty(packResultRespObject.get("Status")))//验证返回结果
        {
            this.Status = EnumResultStatus.get(packResultRespObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();//用户登陆信息过期
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        //获取套餐订单列表
        if (this.Status == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(packResultRespObject.get("Items"))) {
            // getAsJsonArray throws IllegalStateException if "Items" holds something other than an
            // array.
            JsonArray packResultRespArray = packResultRespObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            // Each element goes back to text through toString because PackOrderItem only accepts a
            // JSON string.
            for (int i = 0; i < packResultRespArray.size(); i++)
                this.Items.add(new PackOrderItem(packResultRespArray.get(i).toString()));
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<PackOrderItem> getItems() {
        return Items;
    }

    public void setItems(List<PackOrderItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "PackOrderResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
