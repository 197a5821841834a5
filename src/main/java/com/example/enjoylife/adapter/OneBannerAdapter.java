/*
 * Supplies banner pages. Each page is an ImageView inflated from banner_image and wrapped in an
 * ImageHolder, and Glide loads the item's show URL into it with 6 dp rounded corners.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.viewholder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class OneBannerAdapter  extends BannerAdapter<BannerItem, ImageHolder> {
        private Context context;
        public OneBannerAdapter(List<BannerItem> datas) {
            super(datas);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
            // The context is captured here because the constructor receives only the data.
            // onBindView needs the context for the dp conversion, so binding depends on a holder
            // having been created first.
            context = parent.getContext();
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindView(ImageHolder holder, BannerItem data, int position, int size) {
            // Loading into the holder's ImageView replaces any request still pending for that view
            // when the holder is reused for another page.
            Glide.with(holder.itemView)
                .load(data.getShowUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(context, 6)))).
                    into(holder.imageView);
        }
    }
