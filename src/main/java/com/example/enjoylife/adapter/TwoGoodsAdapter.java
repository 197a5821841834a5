/*
 * Binds PackItem records into two_qy_item cells of a RecyclerView. Each cell shows only the item's
 * thumbnail, loaded by Glide with corners rounded by 4dp converted to pixels.
 */
package com.example.enjoylife.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.PackItem;
import com.example.enjoylife.util.DisplayUtil;

public class TwoGoodsAdapter extends BGARecyclerViewAdapter<PackItem> {
    /**
     * Kept to supply a Context for the dip-to-pixel conversion in fillData.
     */
    private RecyclerView recyclerView;

    public TwoGoodsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.two_qy_item);
        this.recyclerView = recyclerView;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, PackItem item) {
        ImageView image= helper.getImageView(R.id.two_item_img);
        // into(image) replaces any earlier Glide load still pending on a recycled ImageView, so a
        // late image from a previous item does not overwrite this one.
        Glide.with(mContext)
                .load(item.getThumbImg())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(recyclerView.getContext(),4))))
                .into(image);

    }
}
