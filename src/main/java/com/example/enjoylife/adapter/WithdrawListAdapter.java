/*
 * Binds CashOutRecordItem records into list_itme_withdraw rows of an AdapterView. Each row shows
 * the record date, the amount with the yuan character appended and a coloured review status.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.CashOutRecordItem;
import com.example.enjoylife.util.BaseUtil;

import java.text.SimpleDateFormat;

public class WithdrawListAdapter extends BGAAdapterViewAdapter<CashOutRecordItem> {


    public WithdrawListAdapter(Context context) {
        super(context,R.layout.list_itme_withdraw);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, CashOutRecordItem model) {

        TextView dateView = helper.getTextView(R.id.item_date);
        // A new SimpleDateFormat is built on each bind, with the default locale and time zone, and
        // formats the insert date as year, month and day in Chinese units.
        dateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(model.getInsertDate()));
        TextView amountView = helper.getTextView(R.id.item_amount);
        // The cash-out value goes through changeF2Y with true before the yuan character is
        // appended.
        amountView.setText(BaseUtil.changeF2Y(model.getCashOutValue(),true)+"元");

        TextView statusView = helper.getTextView(R.id.item_status);
        // Success and pending share dark grey text; only a refused withdrawal is drawn in red.
        switch (model.getCashOutStatus()){
            case PASS:
                statusView.setText("提现成功");
                statusView.setTextColor(Color.parseColor("#ff222222"));
                break;
            case WAIT:
                statusView.setText("审核中");
                statusView.setTextColor(Color.parseColor("#ff222222"));
                break;
            case REFUSE:
                statusView.setText("提现失败");
                statusView.setTextColor(Color.parseColor("#FFFF2D18"));
                break;
        }



    }
}
