/*
 * Binds GoodsItem records into three_qy_item cells of a RecyclerView. Each cell holds two
 * alternative layouts: a goods card with image, title, commission rate, price and earnings, or a
 * link entry. fillData makes one visible and sets the other to GONE. The RecyclerView passed in is
 * kept to get a Context for sizing the image corners.
 */
package com.example.enjoylife.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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

public class ThreeFragmentAdapter extends BGARecyclerViewAdapter<GoodsItem> {
    /**
     * Source of the Context for the dip-to-pixel conversion; the base class receives the same
     * view.
     */
    private RecyclerView recyclerView;

    public ThreeFragmentAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.three_qy_item);
        this.recyclerView = recyclerView;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, GoodsItem item) {

        ConstraintLayout layout = helper.getView(R.id.item_layout);
        ConstraintLayout linkLayout = helper.getView(R.id.item_link_layout);

        ImageView image= helper.getImageView(R.id.item_img);
        TextView textTitle = helper.getTextView(R.id.item_title);
        TextView textCom = helper.getTextView(R.id.item_commission);
        TextView textPrice = helper.getTextView(R.id.item_price);
        TextView textEarn = helper.getTextView(R.id.item_earn);


         // A goods id of 0 marks the link entry instead of a goods item
         if (item.getGoodsId() ==0){
             layout.setVisibility(View.GONE);
             linkLayout.setVisibility(View.VISIBLE);
             // Returning early skips image loading and text filling, so the hidden goods views
             // keep their last contents.
             return;
         }

         // Both visibilities are set on every bind, because a recycled holder may come from a link
         // entry with the goods layout gone.
         layout.setVisibility(View.VISIBLE);
         linkLayout.setVisibility(View.GONE);

        Glide.with(mContext)
                .load( item.getThumbImg())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners( DisplayUtil.dipToPx(recyclerView.getContext(),10))))
                .into(image);

        textTitle.setText(item.getGoodsName());
        // The commission line formats the distribute rate with changeF2Y and appends a percent
        // sign.
        textCom.setText("佣金比例："+ BaseUtil.changeF2Y(item.getDistributeRate(),true)+"%");
        textPrice.setText(BaseUtil.changeF2Y(item.getNomalPrice(),true));
        // Earnings are the price multiplied by the rate before dividing by 100, e.g. price 1000
        // and rate 250 give 1000 × 250 / 100 = 2500. changeF2Y then formats that result with
        // false.
        textEarn.setText(BaseUtil.changeF2Y( item.getNomalPrice() * item.getDistributeRate() /100,false));



    }
}
