/*
 * Shows each IncomeItem in a list row as its tag, its value formatted by BaseUtil.changeF2Y with
 * the flag true, and its insert time.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.IncomeItem;
import com.example.enjoylife.util.BaseUtil;

import java.text.SimpleDateFormat;

public class FundsListAdapter extends BGAAdapterViewAdapter<IncomeItem> {


    public FundsListAdapter(Context context) {
        super(context, R.layout.list_itme_income);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, IncomeItem item) {
        TextView typeText = helper.getTextView(R.id.itme_type);
        TextView valueText = helper.getTextView(R.id.item_value);
        TextView timeText = helper.getTextView(R.id.item_time);
        typeText.setText(item.getIncomeTag());
        valueText.setText(BaseUtil.changeF2Y(item.getIncomeValue(),true));
        // Creating a formatter per row avoids sharing a SimpleDateFormat, which is not
        // thread-safe. The pattern gives year, month and day with Chinese unit characters, then
        // 24-hour time, in the device's default time zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        timeText.setText(format.format(item.getInsertDate()));
    }
}
