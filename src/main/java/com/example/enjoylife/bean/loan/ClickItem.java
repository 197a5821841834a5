/*
 * Reads the name out of a JSON record of one product click.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

/**
 * 产品点击记录子包
 */
public class ClickItem {
    private String name;

    public ClickItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);
        // When the JSON lacks "name" or holds JSON null there, name stays null; bad text parses to
        // an empty object, so nothing throws here.
        if (!BaseUtil.isEmpty(jsonObject.get("name"))) {
            name = jsonObject.get("name").getAsString();
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ClickItem{" +
                "name='" + name + '\'' +
                '}';
    }
}
