/*
 * Binds GoodsItem rows for a RecyclerView: a thumbnail with 4 dp rounded corners, the goods name,
 * and the member price formatted by BaseUtil.changeF2Y with the flag true.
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
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class OneElifeAdapter  extends BGARecyclerViewAdapter<GoodsItem> {
   private RecyclerView recyclerView;

    public OneElifeAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.elife_list_pager);
        // The RecyclerView is kept only for its context, which turns the 4 dp corner radius into
        // pixels for each bound row.
        this.recyclerView = recyclerView;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int i, GoodsItem goodsItem) {
        ImageView mImageView = helper.getImageView(R.id.item_img);
        Glide.with(mContext).load(goodsItem.getThumbImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(recyclerView.getContext(), 4)))).into(mImageView);
        helper.getTextView(R.id.item_title).setText(goodsItem.getGoodsName());
        helper.getTextView(R.id.item_price).setText(BaseUtil.changeF2Y(goodsItem.getMemberPrice(),true));
    }
}
