/*
 * Plain holder for one locally listed order: picture path, title, price text, order code and a
 * numeric status. Price is kept as display text, not as a number. Every field starts null or 0
 * until its setter is called, because there is no constructor taking values.
 */
package com.example.enjoylife.bean;

/**
 * 本地订单条目（OrderCash/OrderLubricate 列表）
 */
public class OrderChase {
    private String imgPath;
    private String title;
    private String price;
    private String orderCode;
    private int status;

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
