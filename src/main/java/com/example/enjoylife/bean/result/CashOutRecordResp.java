/*
 * Parses a withdrawal-record list reply. Status is read first: a missing value becomes FAIL, and
 * UNAUTHORIZED also signs out via Constant. Only SUCCESS causes the Items array to be turned into
 * CashOutRecordItem objects, in array order.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * 提现记录返回实体
 */
public class CashOutRecordResp {
    private EnumResultStatus Status;
    private List<CashOutRecordItem> Items;

    public CashOutRecordResp() {
    }

    /**
     * Status-only reply; Items stays null.
     */
    public CashOutRecordResp(EnumResultStatus status) {
        Status = status;
    }

    public CashOutRecordResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("Status"))) {
            Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();
            }
        } else {
            Status = EnumResultStatus.FAIL;
        }

        if (Status == EnumResultStatus.SUCCESS) {
            // On SUCCESS without a usable Items element, getItems returns null rather than an
            // empty list, so callers must handle null as well as a list.
            if (!isEmpty(jsonObject.get("Items"))) {
                JsonArray Items = jsonObject.get("Items").getAsJsonArray();
                this.Items = new LinkedList<>();
                for (int i = 0; i < Items.size(); i++) {
                    // Each element is written back to JSON text and re-parsed by
                    // CashOutRecordItem, keeping the array's order one item per element.
                    this.Items.add(new CashOutRecordItem(Items.get(i).toString()));
                }
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<CashOutRecordItem> getItems() {
        return Items;
    }

    public void setItems(List<CashOutRecordItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "CashOutRecordResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
