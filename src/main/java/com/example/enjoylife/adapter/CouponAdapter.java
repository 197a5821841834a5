/*
 * Fills a ListView row for each CardItem: a rounded thumbnail, the card name, a status label and
 * an action button whose taps are routed through the adapter's child-click listener. The label is
 * drawn in one of two styles, chosen by card status and goods type. One is a filled tag with white
 * text and 4 dp side padding. The other is colored text on a white background with no padding and
 * 14 sp text.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.result.CardItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class CouponAdapter extends BGAAdapterViewAdapter<CardItem> {

    private Context context;

    public CouponAdapter(Context context) {
        super(context, R.layout.item_my_coupon);
        this.context=context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        // Registering item_btn sends taps on the button to the child-click listener set on this
        // adapter, together with the row's position.
        helper.setItemChildClickListener(R.id.item_btn);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int i, CardItem item) {
        ImageView mImageView = helper.getImageView(R.id.item_img);
        // The corner radius is 4 dp converted to pixels for the current screen, so corners keep
        // the same visual size across densities.
        Glide.with(mContext).load(item.getThumbImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(context, 4)))).into(mImageView);
        helper.getTextView(R.id.item_title).setText(item.getCardName());
        TextView statusText = helper.getTextView(R.id.item_status);
        TextView btnText = helper.getTextView(R.id.item_btn);
        // Rows are recycled, so each branch sets the label text, colors, padding and button
        // visibility again rather than relying on what the layout starts with.
        switch (item.getCardStatus()){
            case NOT_ACTIVE:
                statusText.setText("待激活");
                statusText.setBackgroundColor(Color.parseColor("#FFFF4848"));
                statusText.setTextColor(Color.parseColor("#FFFFFF"));
                btnText.setText("立即激活");
                statusText.setPadding(DisplayUtil.dipToPx(mContext,4),0,DisplayUtil.dipToPx(mContext,4),0);
                btnText.setVisibility(View.VISIBLE);
                break;
            case ACTIVE:
                // An active recharge card appends the recharge account when one is present; for
                // example, an account of "abc" gives "已激活: abc". The button is made INVISIBLE, so
                // it still takes up its space in the row.
                if(item.getGoodsType()== EnumGoodsType.RECHARGE){
                    statusText.setText("已激活");
                    if(!BaseUtil.isEmpty(item.getRechargeAccount())){
                        statusText.setText("已激活: "+item.getRechargeAccount());
                    }
                    statusText.setTextColor(Color.parseColor("#FFFF6600"));
                    statusText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    statusText.setTextSize(14f);
                    statusText.setPadding(0,0,0,0);
                    btnText.setVisibility(View.INVISIBLE);
                }else if(item.getGoodsType()==EnumGoodsType.CARD){
                    statusText.setText("已激活");
                    statusText.setBackgroundColor(Color.parseColor("#FFB7B7B7"));
                    statusText.setTextColor(Color.parseColor("#FFFFFF"));
                    statusText.setPadding(DisplayUtil.dipToPx(mContext,4),0,DisplayUtil.dipToPx(mContext,4),0);
                    btnText.setText("立即查看");
                    btnText.setVisibility(View.VISIBLE);
                }
                break;
            // Expired cards get the plain style and no button, whatever the goods type.
            case OVERDUE:
                statusText.setText("已过期");
                statusText.setTextColor(Color.parseColor("#FFFF6600"));
                statusText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                statusText.setTextSize(14f);
                statusText.setPadding(0,0,0,0);
                btnText.setVisibility(View.INVISIBLE);
                break;
            case FAILURE:
                // A failed activation shows the same text for both goods types; only the label
                // style differs, and neither type shows the button.
                if(item.getGoodsType()== EnumGoodsType.RECHARGE){
                    statusText.setText("激活失败");
                    statusText.setTextColor(Color.parseColor("#FFFF6600"));
                    statusText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    statusText.setTextSize(14f);
                    statusText.setPadding(0,0,0,0);
                    btnText.setVisibility(View.INVISIBLE);
                }else if(item.getGoodsType()==EnumGoodsType.CARD){
                    statusText.setText("激活失败");
                    statusText.setBackgroundColor(Color.parseColor("#FFB7B7B7"));
                    statusText.setTextColor(Color.parseColor("#FFFFFF"));
                    statusText.setPadding(DisplayUtil.dipToPx(mContext,4),0,DisplayUtil.dipToPx(mContext,4),0);
                    btnText.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
