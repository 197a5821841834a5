// Stand-in for the MarqueeView library's SimpleMarqueeView (com.gongwen.marqueen), written from this app's callers.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

/**
 * Shows the SimpleMF's text views one at a time, moving to the next every 3 s after
 * startFlipping().
 */
public class SimpleMarqueeView<E> extends ViewAnimator {
    private static final int FLIP_INTERVAL = 3000;
    private boolean mFlipping;
    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            // Each switch here happens with no in or out animation, whereas the library's marquee
            // slides each new view in.
            showNext();
            postDelayed(this, FLIP_INTERVAL);
        }
    };

    public SimpleMarqueeView(Context context) {
        this(context, null);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(SimpleMF<E> marqueeFactory) {
        removeAllViews();
        for (TextView view : marqueeFactory.getMarqueeViews()) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void startFlipping() {
        mFlipping = true;
        removeCallbacks(mFlipRunnable);
        postDelayed(mFlipRunnable, FLIP_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFlipping) {
            removeCallbacks(mFlipRunnable);
            postDelayed(mFlipRunnable, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }
}
