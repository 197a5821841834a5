/*
 * Builds a product detail record from a JSON reply text: code and msg come from the top level, and
 * every other field comes from the nested "data" object. The constructor is the only parser, and
 * the getters and setters simply expose and replace the parsed values. Each key is read only after
 * BaseUtil.isEmpty clears it, so absent keys leave numeric fields at 0 and strings and terms at
 * null. Amounts and counts are ints, id is a long and pass_rate is a double, while interest_rate
 * is kept as text.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class RespDetail {
    private int code;
    private String msg;
    private long id;
    private String name;
    private String logo;
    private String url;
    private String interest_rate_type;
    private String interest_rate;
    private int max_amount;
    private int min_amount;
    private int day_min_repayment;
    private int apply_nums;
    private String brief;
    private String cycle;
    private String step;
    private String tags;

    /**
     * Read with getAsDouble, so a value such as 0.85 keeps its fraction; when the key is absent it
     * stays 0.0.
     */
    private double pass_rate;
    /**
     * Stays null unless "data" holds a "terms" entry that BaseUtil.isEmpty does not flag;
     * otherwise it holds one string per array element, in the array's order.
     */
    private String[] terms;

    /**
     * Gson's getAs calls convert the raw element, so a number sent as a quoted string such as
     * "5000" still parses into max_amount. A value that cannot be converted makes the constructor
     * throw NumberFormatException, and no object is returned.
     */
    public RespDetail(String response) {
        JsonObject jsonObject = GsonUtil.getJsonValue(response);
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            this.code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            this.msg = jsonObject.get("msg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("data"))) {
            // getAsJsonObject throws IllegalStateException when "data" is present but is not an
            // object, so none of the fields below are filled in that case.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("id"))) {
                // Read as a long, so identifiers above Integer.MAX_VALUE (2147483647) keep their
                // value.
                this.id = data.get("id").getAsLong();
            }
            if (!BaseUtil.isEmpty(data.get("name"))) {
                this.name = data.get("name").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("logo"))) {
                this.logo = data.get("logo").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("url"))) {
                this.url = data.get("url").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("interest_rate_type"))) {
                this.interest_rate_type = data.get("interest_rate_type")
                        .getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("interest_rate"))) {
                // Stored as text through getAsString, so a number such as 0.05 becomes the string
                // "0.05", and a value already sent as a string passes through unchanged.
                this.interest_rate = data.get("interest_rate").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("max_amount"))) {
                this.max_amount = data.get("max_amount").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("min_amount"))) {
                this.min_amount = data.get("min_amount").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("day_min_repayment"))) {
                // Like the other int fields, it is truncated by getAsInt: a sent 12.7 becomes 12.
                this.day_min_repayment = data.get("day_min_repayment")
                        .getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("apply_nums"))) {
                this.apply_nums = data.get("apply_nums").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("brief"))) {
                this.brief = data.get("brief").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("cycle"))) {
                this.cycle = data.get("cycle").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("step"))) {
                this.step = data.get("step").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("tags"))) {
                this.tags = data.get("tags").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("pass_rate"))) {
                // A rate sent as a string such as "0.9" is parsed by getAsDouble into 0.9.
                this.pass_rate = data.get("pass_rate").getAsDouble();
            }
            if (!BaseUtil.isEmpty(data.get("terms"))) {
                // The array is sized to the JSON array before it is filled, so ["7","14","30"]
                // gives the three-slot array {"7","14","30"}.
                JsonArray termsArg = data.get("terms").getAsJsonArray();
                terms = new String[termsArg.size()];
                for (int i = 0; i < termsArg.size(); i++) {
                    // A numeric element such as 7 becomes the string "7", while an element that is
                    // itself an object makes getAsString throw.
                    terms[i] = termsArg.get(i).getAsString();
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

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String[] getTerms() {
        return terms;
    }

    public void setTerms(String[] terms) {
        this.terms = terms;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public double getPass_rate() {
        return pass_rate;
    }

    public void setPass_rate(double pass_rate) {
        this.pass_rate = pass_rate;
    }

    /**
     * Lists every field, with terms rendered through Arrays.toString, for example as [7, 14], and
     * a null array shown as null.
     */
    @Override
    public String toString() {
        return "RespDetail{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", id=" + id +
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
                ", cycle='" + cycle + '\'' +
                ", step='" + step + '\'' +
                ", terms=" + Arrays.toString(terms) +
                ", tags='" + tags + '\'' +
                ", pass_rate=" + pass_rate +
                '}';
    }
}
