/*
 * Parses a card-list reply. Status is read first: a missing value becomes FAIL, and UNAUTHORIZED
 * also signs out through Constant. Only for SUCCESS is the Items array turned into CardItem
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
 * 卡返回实体
 */
public class CardResp {
    private EnumResultStatus Status;
    /**
     * Stays null unless the reply is SUCCESS and its Items element passes isEmpty.
     */
    private List<CardItem> Items;

    public CardResp() {
    }

    public CardResp(EnumResultStatus status) {
        Status = status;
    }

    public CardResp(String json) {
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
                // getAsJsonArray throws IllegalStateException when Items is not a JSON array, so a
                // malformed value aborts the whole reply rather than being skipped.
                JsonArray Items = jsonObject.get("Items").getAsJsonArray();
                this.Items = new LinkedList<>();
                for (int i = 0; i < Items.size(); i++) {
                    // Each element is serialized back to JSON text and re-parsed by
                    // CardItem(String); two elements give two items in the same order.
                    this.Items.add(new CardItem(Items.get(i).toString()));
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

    public List<CardItem> getItems() {
        return Items;
    }

    public void setItems(List<CardItem> items) {
        Items = items;
    }

    @Override
    public String toString() {
        return "CardResp{" +
                "Status=" + Status +
                ", Items=" + Items +
                '}';
    }
}
