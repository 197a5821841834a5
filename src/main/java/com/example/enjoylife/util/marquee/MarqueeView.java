/*
 * ViewFlipper that shows marquee lines one at a time. startWithList rebuilds one child row per
 * Marquee, each built with the current showImage setting. It starts flipping only when there are
 * at least two rows. ViewFlipper then swaps children every INTERVAL ms, sliding the new row in
 * from below while the old one leaves upward.
 */
package com.example.enjoylife.util.marquee;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.example.enjoylife.util.DisplayUtil;

import java.util.List;

/**
 * Vertical marquee: shows one Marquee line at a time (icon optional, see setImage) and scrolls up
 * to the next one every few seconds.
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Milliseconds between flips; the 500 ms slide runs inside this interval, leaving 2.5 s of
     * rest per line.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private boolean showImage;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Both offsets are fractions of the parent's height: the incoming row moves from 1 (just
        // below) to 0 and the outgoing one from 0 to -1 (just above), so rows travel up.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Whether each line shows its icon. Applies to the next startWithList.
     */
    public void setImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void startWithList(List<Marquee> marquees) {
        // Stopping first and clearing all rows lets a call replace an earlier list; an empty list
        // leaves the view blank and still.
        stopFlipping();
        removeAllViews();
        for (Marquee marquee : marquees) {
            addView(createItem(marquee));
        }
        if (marquees.size() > 1) {
            startFlipping();
        }
    }

    private LinearLayout createItem(Marquee marquee) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        if (showImage) {
            // The icon is 16 dp square with 6 dp before the text, converted to px for this
            // screen's density.
            int size = DisplayUtil.dipToPx(context, 16);
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DisplayUtil.dipToPx(context, 6);
            item.addView(icon, params);
            Glide.with(context).load(marquee.getImgUrl()).into(icon);
        }
        TextView title = new TextView(context);
        title.setTextSize(12);
        title.setTextColor(Color.parseColor("#333333"));
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(marquee.getTitle());
        item.addView(title);
        return item;
    }
}
