/*
 * Turns an income-list response text into a status and a list of IncomeItem. A missing Status
 * becomes FAIL, and an UNAUTHORIZED one is stored and also triggers Constant.signOut during
 * construction. Items are parsed only under SUCCESS, each array element being serialized back to
 * JSON text and handed to the IncomeItem string constructor.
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

public class IncomeResp {
    private EnumResultStatus Status;//结果
    private List<IncomeItem> Items;//列表

    public IncomeResp() {
    }

    public IncomeResp(EnumResultStatus Status) {
        this.Status = Status;
    }

    public IncomeResp(String incomeRespString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(incomeRespString);

        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else
            this.Status = EnumResultStatus.FAIL;

        // On any status but SUCCESS, or with no Items, the list stays null rather than empty, so
        // callers must null-check getItems; the LinkedList keeps the elements in array order.
        if (this.Status == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(jsonObject.get("Items"))) {
            JsonArray jsonArray = jsonObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++)
                this.Items.add(new IncomeItem(jsonArray.get(i).toString()));
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<IncomeItem> getItems() {
        return Items;
    }

    public void setItems(List<IncomeItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "IncomeResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
