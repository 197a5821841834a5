// Stand-in for com.umeng.socialize.media.UMImage (share SDK, not served): a share thumbnail (URL or resource).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private String url;
    private int resId;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
