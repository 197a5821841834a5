/*
 * Parses a channel-list reply. The Status key sets the status; it becomes FAIL when the key is
 * absent, and Constant.signOut() is called when it is UNAUTHORIZED. Only on SUCCESS is each
 * element of the Items array turned into a ChannelItem, in array order.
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

public class ChannelResp {

    private EnumResultStatus Status;

    private List<ChannelItem> Items;

    public ChannelResp() {
    }

    /**
     * Builds a status-only result whose Items list stays null.
     */
    public ChannelResp(EnumResultStatus pStatus) {
        this.Status = pStatus;
    }

    public ChannelResp(String pJsonString) {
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
                // The list is created only when Items is present, so a missing key or any
                // non-SUCCESS status leaves getItems() returning null. An empty JSON array gives
                // an empty list.
                this.Items = new LinkedList<ChannelItem>();

                for (int i = 0; i < tJsonArray.size(); i++) {
                    // ChannelItem parses from a string, so each element is serialized back to JSON
                    // text before it is handed over.
                    this.Items.add(new ChannelItem(tJsonArray.get(i).toString()));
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

    public List<ChannelItem> getItems() {
        return Items;
    }

    public void setItems(List<ChannelItem> items) {
        this.Items = items;
    }

    @Override
    public String toString() {
        return "ChannelResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
