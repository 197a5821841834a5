// Stand-in for the MarqueeView library's SimpleMF (com.gongwen.marqueen), written from this app's callers.
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one single-line TextView per data item (its String.valueOf) for a SimpleMarqueeView.
 */
public class SimpleMF<E> {
    private final Context mContext;
    private final List<TextView> mMarqueeViews = new ArrayList<>();

    public SimpleMF(Context context) {
        mContext = context;
    }

    public void setData(List<E> datas) {
        mMarqueeViews.clear();
        for (E data : datas) {
            TextView textView = new TextView(mContext);
            textView.setText(String.valueOf(data));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            mMarqueeViews.add(textView);
        }
    }

    List<TextView> getMarqueeViews() {
        return mMarqueeViews;
    }
}
