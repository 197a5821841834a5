/*
 * Parses a list response of packages. The top-level "Status" decides everything: a missing value
 * becomes FAIL, and UNAUTHORIZED calls Constant.signOut. Only SUCCESS with an "Items" value leads
 * to a list. Each list element is built by passing an array element's JSON text to the PackItem
 * constructor, in array order.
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

public class PackResp {

    private EnumResultStatus Status;//结果返回状态
    /**
     * Stays null when the status is not SUCCESS or "Items" is absent, so callers must check for
     * null. An empty array still gives an empty list.
     */
    private List<PackItem> Items;//套餐列表

    public PackResp() {
    }

    public PackResp(EnumResultStatus status) {
        this.Status = status;
    }

    public PackResp(String packResultRespStr) {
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
        //获取套餐列表
        if (this.Status == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(packResultRespObject.get("Items"))) {
            // getAsJsonArray throws IllegalStateException if "Items" is not a JSON array.
            JsonArray packResultRespArray = packResultRespObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            // The array element is turned back into text because the PackItem constructor takes a
            // JSON string.
            for (int i = 0; i < packResultRespArray.size(); i++)
                this.Items.add(new PackItem(packResultRespArray.get(i).toString()));
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<PackItem> getItems() {
        return Items;
    }

    public void setItems(List<PackItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "PackResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
