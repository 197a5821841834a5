/*
 * Holds the product summary nested inside a banner entry, filled from JSON text handed over by
 * BannerItem. Keys missing from the JSON leave id and the amounts at 0 and the strings null.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class BannerProductItem {
    private long id;
    private String name;
    private String url;
    private long max_amount;
    private long min_amount;
    private String interest_rate;

    /**
     * Amounts are read with getAsLong, so values beyond int range fit. interest_rate is read with
     * getAsString and is never parsed as a number.
     */
    public BannerProductItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);
        if (!BaseUtil.isEmpty(jsonObject.get("id"))) {
            id = jsonObject.get("id").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("name"))) {
            name = jsonObject.get("name").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("url"))) {
            url = jsonObject.get("url").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("max_amount"))) {
            max_amount = jsonObject.get("max_amount").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("min_amount"))) {
            min_amount = jsonObject.get("min_amount").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("interest_rate"))) {
            interest_rate = jsonObject.get("interest_rate").getAsString();
        }

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(long max_amount) {
        this.max_amount = max_amount;
    }

    public long getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(long min_amount) {
        this.min_amount = min_amount;
    }

    public String getInterest_rate() {
        return interest_rate;
    }

    public void setInterest_rate(String interest_rate) {
        this.interest_rate = interest_rate;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes, so a missing name shows as 'null'.
        return "BannerProductItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", max_amount=" + max_amount +
                ", min_amount=" + min_amount +
                ", interest_rate='" + interest_rate + '\'' +
                '}';
    }
}
