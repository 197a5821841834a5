/*
 * Holds a RecyclerView item whose whole view is one ImageView, kept in imageView so binding can
 * load into it directly.
 */
package com.example.enjoylife.viewholder;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Banner page holder whose item view is the image itself.
 */
public class ImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public ImageHolder(@NonNull ImageView view) {
        super(view);
        this.imageView = view;
    }
}
