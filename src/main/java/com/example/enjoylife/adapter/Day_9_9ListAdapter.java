/*
 * Binds each GoodsItem to a list row with an image, the goods name and a struck-through price.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.util.DisplayUtil;

public class Day_9_9ListAdapter extends BGAAdapterViewAdapter<GoodsItem> {

    private Context context;
    public Day_9_9ListAdapter(Context context) {
        super(context, R.layout.list_itme_9_9);
        this.context=context;
    }


    @Override
    public void fillData(BGAViewHolderHelper helper, int i, GoodsItem item) {
        ImageView mImageView = helper.getImageView(R.id.item_img);
        // The image is always the bundled paneal_boy drawable rather than an image taken from the
        // item, rounded to 4 dp.
        Glide.with(mContext).load(R.mipmap.paneal_boy).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(context, 4)))).into(mImageView);
        helper.getTextView(R.id.item_title).setText(item.getGoodsName());
        TextView textView = helper.getTextView(R.id.item_old_price);
        // Concatenating with an empty string turns the member price into text as it is, without
        // the BaseUtil.changeF2Y formatting the other adapters apply.
        textView.setText(item.getMemberPrice()+"");
        // OR-ing in the flag keeps the view's other paint flags, and setting it again on a
        // recycled row changes nothing.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
