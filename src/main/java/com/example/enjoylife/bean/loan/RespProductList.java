/*
 * Parses a product list reply text: code and msg come from the top level, then count and the
 * "list" array come from the nested "data" object. Each list element is handed, as its own JSON
 * text, to a ProductItem constructor, so one reply yields an array of item objects in list order.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class RespProductList {
    private int code;
    private String msg;
    /**
     * Taken from data.count exactly as sent and never compared with items.length, so the two can
     * differ.
     */
    private int count;
    /**
     * Stays null when "data" or "list" is absent or flagged by BaseUtil.isEmpty.
     */
    private ProductItem[] items;

    public RespProductList(String response) {
        JsonObject jsonObject = GsonUtil.getJsonValue(response);
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            this.code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            this.msg = jsonObject.get("msg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("data"))) {
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("count"))) {
                this.count = data.get("count").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("list"))) {
                // getAsJsonArray throws IllegalStateException if "list" is not an array.
                JsonArray listArg = data.get("list").getAsJsonArray();
                items = new ProductItem[listArg.size()];
                for (int i = 0; i < listArg.size(); i++) {
                    // Calling toString() on a Gson element serializes it back to JSON text, so an
                    // element {"id":3} is passed on as that text for ProductItem to read.
                    items[i] = new ProductItem(listArg.get(i).toString());
                }
            }
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ProductItem[] getItems() {
        return items;
    }

    public void setItems(ProductItem[] items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RespProductList [code=" + code + ", msg=" + msg + ", count="
                + count + ", items=" + Arrays.toString(items) + "]";
    }

}
