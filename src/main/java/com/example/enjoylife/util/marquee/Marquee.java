/*
 * Plain data for one marquee line: the title MarqueeView puts in its text view and the icon URL it
 * loads when icons are on.
 */
package com.example.enjoylife.util.marquee;

/**
 * One line of MarqueeView: an optional icon URL and a title.
 */
public class Marquee {

    private String title;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
