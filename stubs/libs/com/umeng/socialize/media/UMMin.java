// Stand-in for com.umeng.socialize.media.UMMin (share SDK, not served): a mini program card to share.
package com.umeng.socialize.media;

public class UMMin {
    private final String webUrl;
    private String path;
    private String userName;
    private String title;
    private String description;
    private UMImage thumb;

    public UMMin(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
