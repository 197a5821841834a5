/*
 * Binds PackOrderItem records into item_order_movable rows of an AdapterView. Each bind loads the
 * thumbnail with 4dp rounded corners and fills the order serial after its label prefix, the pack
 * name and a yuan-sign price from BaseUtil.changeF2Y. It then maps the order status onto the
 * button's text and style. No child views are registered for click forwarding.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.PackOrderItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class OrderMovableAdapter extends BGAAdapterViewAdapter<PackOrderItem> {
    /**
     * Used for the dip-to-pixel conversion of the thumbnail's corner radius.
     */
    private Context context;

    public OrderMovableAdapter(Context context) {
        super(context,R.layout.item_order_movable);
        this.context = context;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, PackOrderItem item) {
        ImageView image= helper.getImageView(R.id.order_img);
        Glide.with(mContext)
                .load(item.getThumbImg())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners( DisplayUtil.dipToPx(context,4))))
                .into(image);

        helper.getTextView(R.id.order_code).setText("订单号："+ item.getOrderSerial());
        helper.getTextView(R.id.order_title).setText( item.getPackName());
        // changeF2Y gets false here, while the charge-order list passes true for the same realCost
        // field.
        helper.getTextView(R.id.order_price).setText("￥"+BaseUtil.changeF2Y(item.getRealCost(),false));

        TextView textView = helper.getTextView(R.id.order_btn);
        // A recycled row may have shown an unpaid order: back to the layout's plain button first.
        textView.setBackgroundResource(0);
        textView.setTextColor(Color.parseColor("#222222"));
        // PAID and COMPLETE share one label by fall-through, so a paid pack order reads as
        // purchase successful rather than processing.
        switch (item.getOrderStatus()) {
            case UNPAID:
                textView.setText("待支付");
                // Only UNPAID gets the bordered background and orange text, overriding the reset
                // above.
                textView.setBackgroundResource(R.drawable.order_item_btn_pay_border);
                textView.setTextColor(Color.parseColor("#FFFF6600"));
                break;
            case PAID:
            case COMPLETE:
                textView.setText("购买成功");
                break;
            case CANCEL:
                textView.setText("已取消");
                break;
            case REFUND:
                textView.setText("已退款");
                break;

        }


    }


}
