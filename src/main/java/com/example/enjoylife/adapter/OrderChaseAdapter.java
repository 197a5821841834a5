/*
 * Binds GoodsOrderItem records into item_order_charge rows of an AdapterView list. Each bind loads
 * the thumbnail with 4dp rounded corners, fills the serial, goods name and a yuan-sign price, and
 * maps the goods-type and order-status enums onto label text. Taps on the copy button are
 * forwarded through the base adapter's item-child click mechanism rather than handled here.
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
import com.example.enjoylife.bean.result.GoodsOrderItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class OrderChaseAdapter extends BGAAdapterViewAdapter<GoodsOrderItem> {
      /**
       * Used for the dip-to-pixel conversion of the thumbnail's corner radius.
       */
      private Context context;
    public OrderChaseAdapter(Context context) {
        super(context, R.layout.item_order_charge);
        this.context = context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        // Registers btn_copy so that its taps reach the item-child click listener set on this
        // adapter, along with the row position; what a tap does is decided by that listener.
        helper.setItemChildClickListener(R.id.btn_copy);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, GoodsOrderItem item) {

        ImageView image= helper.getImageView(R.id.order_img);
        Glide.with(mContext)
                .load(item.getThumbImg())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners( DisplayUtil.dipToPx(context,4))))
                .into(image);

        helper.getTextView(R.id.order_code).setText( item.getOrderSerial());
        helper.getTextView(R.id.order_title).setText(item.getGoodsName());
        // BaseUtil.changeF2Y formats getRealCost() with the flag true here, while
        // OrderMovableAdapter passes false for the same field.
        helper.getTextView(R.id.order_price).setText("￥"+BaseUtil.changeF2Y(item.getRealCost(),true));

        TextView textViewType = helper.getTextView(R.id.order_type);
        // RECHARGE is labelled as a direct top-up and CARD as a card coupon.
        switch (item.getGoodsType()){
            case RECHARGE:
                textViewType.setText("直充");
                break;
            case CARD:
                textViewType.setText("卡券");
                break;
        }

        TextView textViewStatus = helper.getTextView(R.id.order_btn);
        // A null status throws NullPointerException here, as any enum switch does. Only UNPAID
        // restyles the button; a recycled row is first set back to the layout's plain button.
        textViewStatus.setBackgroundResource(0);
        textViewStatus.setTextColor(Color.parseColor("#222222"));
        // PAID is shown as processing here, whereas OrderMovableAdapter folds PAID into purchase
        // successful.
        switch (item.getOrderStatus()) {
            case UNPAID:
                textViewStatus.setText("待支付");
                // Awaiting payment is the only status drawn with the bordered background and
                // orange text, overriding the dark grey set just above.
                textViewStatus.setBackgroundResource(R.drawable.order_item_btn_pay_border);
                textViewStatus.setTextColor(Color.parseColor("#FFFF6600"));
                break;
            case PAID:
                textViewStatus.setText("处理中");
                break;
            case COMPLETE:
                textViewStatus.setText("购买成功");
                break;
            case CANCEL:
                textViewStatus.setText("已取消");
                break;
            case REFUND:
                textViewStatus.setText("已退款");
                break;

        }

    }
}
