/*
 * Parses a banner-list reply. Status is read first: a missing value becomes FAIL, and UNAUTHORIZED
 * also signs out through Constant. Only a SUCCESS reply has its Items array turned into BannerItem
 * objects, kept in array order.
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
 * banner返回实体
 */
public class BannerResp {
    private EnumResultStatus Status;
    /**
     * Stays null unless the reply is SUCCESS and carries an Items element that passes isEmpty, so
     * callers should null-check getItems.
     */
    private List<BannerItem> Items;

    public BannerResp() {
    }

    public BannerResp(EnumResultStatus status) {
        Status = status;
    }

    public BannerResp(String json) {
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
            if (!isEmpty(jsonObject.get("Items"))) {
                JsonArray Items = jsonObject.get("Items").getAsJsonArray();
                this.Items = new LinkedList<>();
                for (int i = 0; i < Items.size(); i++) {
                    // Each element is written back to JSON text and re-parsed by BannerItem, so a
                    // three-element array yields three items in the same order.
                    this.Items.add(new BannerItem(Items.get(i).toString()));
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

    public List<BannerItem> getItems() {
        return Items;
    }

    public void setItems(List<BannerItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "BannerResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
