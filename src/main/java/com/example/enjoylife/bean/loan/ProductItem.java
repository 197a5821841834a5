/*
 * Holds one product-list entry parsed from JSON object text, with every key optional. Its amounts
 * are ints, unlike the long amounts in BannerProductItem, and pass_rate is a double. Two items are
 * equal when their ids match, whatever their other fields hold.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

/**
 *	@Description:产品列表子包
 */
public class ProductItem{
    /**
     * The only field that equals compares.
     */
    private long id;
    private String name;
    private String logo;
    private String url;
    /**
     * Both rate fields are kept as strings and never parsed as numbers here.
     */
    private String interest_rate_type;
    private String interest_rate;
    /**
     * These amounts are int, so a value above 2147483647 cannot be held.
     */
    private int max_amount;
    private int min_amount;
    private int day_min_repayment;
    private int apply_nums;
    private String brief;
    /**
     * The only fractional field, read with getAsDouble.
     */
    private double pass_rate;
    /**
     * Arrives as a single string; no splitting into separate tags happens here.
     */
    private String tags;

    /**
     * Each key is copied only when BaseUtil.isEmpty reports it present, so absent keys leave 0,
     * 0.0 or null. A present element of the wrong kind, such as a JSON object where a number is
     * expected, makes the Gson getter throw, and that exception leaves the constructor.
     */
    public ProductItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!BaseUtil.isEmpty(jsonObject.get("id"))) {
            id = jsonObject.get("id").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("name"))) {
            name = jsonObject.get("name").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("logo"))) {
            logo = jsonObject.get("logo").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("url"))) {
            url = jsonObject.get("url").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("interest_rate_type"))) {
            interest_rate_type = jsonObject.get("interest_rate_type").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("interest_rate"))) {
            interest_rate = jsonObject.get("interest_rate").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("max_amount"))) {
            max_amount = jsonObject.get("max_amount").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("min_amount"))) {
            min_amount = jsonObject.get("min_amount").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("day_min_repayment"))) {
            day_min_repayment = jsonObject.get("day_min_repayment").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("apply_nums"))) {
            apply_nums = jsonObject.get("apply_nums").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("brief"))) {
            brief = jsonObject.get("brief").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("pass_rate"))) {
            pass_rate = jsonObject.get("pass_rate").getAsDouble();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("tags"))) {
            tags = jsonObject.get("tags").getAsString();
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInterest_rate_type() {
        return interest_rate_type;
    }

    public void setInterest_rate_type(String interest_rate_type) {
        this.interest_rate_type = interest_rate_type;
    }

    public String getInterest_rate() {
        return interest_rate;
    }

    public void setInterest_rate(String interest_rate) {
        this.interest_rate = interest_rate;
    }

    public int getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(int max_amount) {
        this.max_amount = max_amount;
    }

    public int getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(int min_amount) {
        this.min_amount = min_amount;
    }

    public int getDay_min_repayment() {
        return day_min_repayment;
    }

    public void setDay_min_repayment(int day_min_repayment) {
        this.day_min_repayment = day_min_repayment;
    }

    public int getApply_nums() {
        return apply_nums;
    }

    public void setApply_nums(int apply_nums) {
        this.apply_nums = apply_nums;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public double getPass_rate() {
        return pass_rate;
    }

    public void setPass_rate(double pass_rate) {
        this.pass_rate = pass_rate;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Equality rests on id alone, and only between objects of exactly this class. A lookup such as
     * indexOf therefore finds an item even after its name or rates change. Two items whose ids
     * were never set are both 0 and so count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductItem that = (ProductItem) o;

        return id == that.id;

    }


    @Override
    public String toString() {
        // Lists every field for logging, with string fields quoted.
        return "ProductItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", url='" + url + '\'' +
                ", interest_rate_type='" + interest_rate_type + '\'' +
                ", interest_rate='" + interest_rate + '\'' +
                ", max_amount=" + max_amount +
                ", min_amount=" + min_amount +
                ", day_min_repayment=" + day_min_repayment +
                ", apply_nums=" + apply_nums +
                ", brief='" + brief + '\'' +
                ", pass_rate=" + pass_rate +
                ", tags='" + tags + '\'' +
                '}';
    }
}
