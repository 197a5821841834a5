/*
 * Binds OrderChase beans into item_order_lubricate rows, filling code, title and a price string
 * that is shown as it comes, without formatting. Taps on the order button are forwarded through
 * the base adapter's item-child click listener.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.example.enjoylife.R;
import com.example.enjoylife.bean.OrderChase;

public class OrderLubricateAdapter extends BGAAdapterViewAdapter<OrderChase> {


    public OrderLubricateAdapter(Context context) {
        super(context,R.layout.item_order_lubricate);
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {

        helper.setItemChildClickListener(R.id.order_btn);

    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, OrderChase model) {

        helper.getTextView(R.id.order_code).setText(model.getOrderCode());
        helper.getTextView(R.id.order_title).setText(model.getTitle());
        helper.getTextView(R.id.order_price).setText( model.getPrice());

        TextView textView=helper.getTextView(R.id.order_btn);
        // Status 1 labels the button as paid and 2 as payment failed; no other status value writes
        // the button text.
        if (model.getStatus()==1){
            textView.setText("已支付");
        }
        else if (model.getStatus()==2){
            textView.setText("支付失败");
        }

    }
}
