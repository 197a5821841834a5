/*
 * Glide bitmap transformation that redraws the source through a shader, clipped to a rectangle
 * inset by margin on each side with one rounded top corner. transform paints that shape into a
 * pooled bitmap of the source's size. updateDiskCacheKey, equals and hashCode all build on the
 * same radius, margin and corner values, so Glide's caches tell different settings apart.
 */
package com.example.enjoylife.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds one corner of the bitmap (radius in px) and cuts margin px
 * off every edge. Several of them can be chained in a MultiTransformation.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.example.enjoylife.util.RoundedCornersTransformation";

    public enum CornerType {
        TOP_LEFT, TOP_RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Needed so the parts outside the shape, the rounded corner and the margin band, stay
        // transparent.
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own positions, since the output keeps the
        // source's width and height.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // radii holds x/y pairs for top-left, top-right, bottom-right, bottom-left.
        float[] radii = new float[8];
        // TOP_LEFT fills pair 0-1 and TOP_RIGHT pair 2-3; radius 12 with TOP_RIGHT, for example,
        // gives {0,0,12,12,0,0,0,0}.
        int corner = cornerType == CornerType.TOP_LEFT ? 0 : 2;
        radii[corner] = radius;
        radii[corner + 1] = radius;
        Path path = new Path();
        // With margin 4 on a 100x80 bitmap the shape spans 4..96 by 4..76, leaving a 4 px band
        // outside it.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(path, paint);
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + cornerType).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + cornerType).hashCode();
    }
}
