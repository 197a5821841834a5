/*
 * Converts dp to pixels and sets a view's margins.
 */
package com.example.enjoylife.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * dp to px and margin helpers.
 */
public class DisplayUtil {

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 9dp at density 1.5
        // is 13.5, plus 0.5 is 14.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Sets the margins (in px) when the view's layout params support them.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // For layout params without margin support the call does nothing, and nothing reports it.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
