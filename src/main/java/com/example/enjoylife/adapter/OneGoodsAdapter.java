package com.example.enjoylife.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Binds GoodsItem rows as offer cards: thumbnail, name, a share label, the goods type label, the
 * member price, the struck-through original price, and a button showing the saving.
 */
public class OneGoodsAdapter  extends BGARecyclerViewAdapter<GoodsItem> {
   private RecyclerView recyclerView;

    public OneGoodsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.one_qy_item);
        this.recyclerView = recyclerView;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int i, GoodsItem goodsItem) {
        ImageView mImageView = helper.getImageView(R.id.qy_item_img);
        Glide.with(mContext).load(goodsItem.getThumbImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(recyclerView.getContext(), 4)))).into(mImageView);
        helper.getTextView(R.id.qy_item_title).setText(goodsItem.getGoodsName());
        TextView shareLabel = helper.getTextView(R.id.one_qy_item_lable_2);
        // Both branches set the visibility, so a recycled row never keeps the previous item's
        // label; the label shows only when the distribute rate is above zero.
        if(goodsItem.getDistributeRate()>0){
            shareLabel.setVisibility(View.VISIBLE);
        }else
            shareLabel.setVisibility(View.GONE);
        helper.getTextView(R.id.one_qy_item_lable_3).setText(goodsItem.getGoodsType().getLabel());
        helper.getTextView(R.id.one_qy_item_amount).setText(BaseUtil.changeF2Y(goodsItem.getMemberPrice(),true));
        TextView textView=helper.getTextView(R.id.one_qy_item_oldamount);
        // Only the original price gets the "￥" prefix here. The strike-through flag is OR-ed in so
        // that the view's other paint flags survive.
        textView.setText("￥"+BaseUtil.changeF2Y(goodsItem.getOriginalPrice(),true));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        // The saving is the original price minus the member price, taken before formatting; for
        // example, 1000 and 800 pass 200 to changeF2Y.
        helper.getTextView(R.id.one_qy_item_btn).setText("立减"+BaseUtil.changeF2Y(goodsItem.getOriginalPrice()-goodsItem.getMemberPrice(),true));
    }
}
