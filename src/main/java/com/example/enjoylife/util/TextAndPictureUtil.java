/*
 * Builds a SpannableString that has a drawable drawn in place of its first character, ahead of the
 * given text; one lazily created shared instance serves all callers.
 */
package com.example.enjoylife.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

/**
 * Puts a drawable in front of a text, as one SpannableString.
 */
public class TextAndPictureUtil {

    private static TextAndPictureUtil instance;

    public static synchronized TextAndPictureUtil getInstance() {
        if (instance == null) {
            instance = new TextAndPictureUtil();
        }
        return instance;
    }

    public SpannableString getText(Context context, String text, int drawableRes) {
        // The first char is replaced by the image; the space after it keeps the text apart.
        SpannableString value = new SpannableString("  " + text);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // ImageSpan draws at the drawable's bounds, so they are set to its intrinsic size; with no
        // bounds set it would take up no width.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        value.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return value;
    }
}
