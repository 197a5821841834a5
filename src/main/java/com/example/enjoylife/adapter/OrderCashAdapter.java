/*
 * Fills ListView rows for OrderChase entries with a fixed payment image, the order code, title and
 * price, and a status button whose taps reach the adapter's child-click listener.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.OrderChase;
import com.example.enjoylife.util.DisplayUtil;

public class OrderCashAdapter extends BGAAdapterViewAdapter<OrderChase> {

    private Context context;
    public OrderCashAdapter(Context context) {
        super(context, R.layout.item_order_cash);
        this.context = context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        // Registering order_status sends taps on the status button to the listener set on this
        // adapter, together with the row's position.
        helper.setItemChildClickListener(R.id.order_status);
    }


    @Override
    public void fillData(BGAViewHolderHelper helper, int i, OrderChase chase) {
        ImageView mImageView = helper.getImageView(R.id.order_img);
        // Every row shows the same bundled pay_ok image, rounded to 4 dp converted to pixels.
        Glide.with(mContext).load(R.mipmap.pay_ok).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(context, 4)))).into(mImageView);
        helper.getTextView(R.id.order_code).setText(chase.getOrderCode());
        helper.getTextView(R.id.order_title).setText(chase.getTitle());
        helper.getTextView(R.id.order_price).setText(chase.getPrice());
        TextView btnStatus = helper.getTextView(R.id.order_status);
        // Status 1 reads as waiting for cashback and status 2 as cashback expired. For any other
        // status, this method leaves the button text unchanged.
        if(chase.getStatus()==1) btnStatus.setText("待返现");
        else if(chase.getStatus()==2) btnStatus.setText("返现失效");
    }
}
