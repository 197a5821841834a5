/*
 * Wraps a transfer-out application list response: the status and the LoanBackApplyItem entries
 * parsed from JSON text. A missing Status is stored as FAIL, and UNAUTHORIZED is stored and also
 * triggers Constant.signOut, so building this object from a response can have that side effect.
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

public class LoanBackApplyResp {
    private EnumResultStatus Status;//结果
    private List<LoanBackApplyItem> Items;//列表

    public LoanBackApplyResp() {
    }

    /**
     * Builds a response holding only a status; Items is left null.
     */
    public LoanBackApplyResp(EnumResultStatus status) {
        Status = status;
    }

    public LoanBackApplyResp(String loanBackApplyRespString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(loanBackApplyRespString);

        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else
            this.Status = EnumResultStatus.FAIL;

        // Items are parsed only under SUCCESS; with any other status the list stays null even when
        // the text carries Items. Each element is re-serialized and parsed by LoanBackApplyItem,
        // in array order.
        if (this.Status == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(jsonObject.get("Items"))) {
            JsonArray jsonArray = jsonObject.get("Items").getAsJsonArray();
            this.Items = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++)
                this.Items.add(new LoanBackApplyItem(jsonArray.get(i).toString()));
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<LoanBackApplyItem> getItems() {
        return Items;
    }

    public void setItems(List<LoanBackApplyItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "LoanBackApplyResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
