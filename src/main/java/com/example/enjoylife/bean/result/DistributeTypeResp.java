/*
 * Parses a reply that lists distribution types. The status comes from the Status key: FAIL when
 * the key is absent, with Constant.signOut() called when it is UNAUTHORIZED. On SUCCESS, each
 * element of Items becomes a DistributeTypeItem, in array order.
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

public class DistributeTypeResp {
    private EnumResultStatus Status;

    private List<DistributeTypeItem> Items;

    public DistributeTypeResp() {
    }

    /**
     * Builds a status-only result whose Items list stays null.
     */
    public DistributeTypeResp(EnumResultStatus pStatus) {
        this.Status = pStatus;
    }

    public DistributeTypeResp(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);
        if (!BaseUtil.isEmpty(tJsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(tJsonObject.get("Status").getAsString());

            if (Status == EnumResultStatus.UNAUTHORIZED) {//LoginInfo失效
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(tJsonObject.get("Items"))) {
                JsonArray tJsonArray = tJsonObject.get("Items").getAsJsonArray();
                // The list exists only when the Items key is present on a SUCCESS reply. Otherwise
                // getItems() returns null, while an empty array gives an empty list.
                this.Items = new LinkedList<DistributeTypeItem>();

                for (int i = 0; i < tJsonArray.size(); i++) {
                    // Each element is turned back into JSON text because DistributeTypeItem parses
                    // from a string.
                    this.Items.add(new DistributeTypeItem(tJsonArray.get(i).toString()));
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

    public List<DistributeTypeItem> getItems() {
        return Items;
    }

    public void setItems(List<DistributeTypeItem> pItems) {
        this.Items = pItems;
    }

    @Override
    public String toString() {
        return "DistributeTypeResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
