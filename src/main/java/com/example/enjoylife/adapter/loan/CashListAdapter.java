/*
 * Binds LoanBackApplyItem records into list_itme_cash rows. The title joins the data names of the
 * item's getMchs() entries, followed by the insert date and time and the review status.
 */
package com.example.enjoylife.adapter.loan;

import android.content.Context;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.example.enjoylife.R;
import com.example.enjoylife.bean.result.LoanBackApplyItem;

import java.text.SimpleDateFormat;

public class CashListAdapter extends BGAAdapterViewAdapter<LoanBackApplyItem> {


    public CashListAdapter(Context context) {
        super(context, R.layout.list_itme_cash);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, LoanBackApplyItem model) {

        TextView titleView = helper.getTextView(R.id.item_title);
        TextView dateView = helper.getTextView(R.id.item_date);
        TextView statusView = helper.getTextView(R.id.item_status);


        // Each name is followed by a semicolon, so names A and B give "A;B;" with a trailing
        // separator, and an empty list leaves the title empty. A null list throws at size().
        String mchName = "";
        for (int i=0; i<model.getMchs().size(); i++){
            mchName +=model.getMchs().get(i).getDataName()+";";
        }
        titleView.setText(mchName);
        // This pattern adds a 24-hour time after the day and is formatted with the default locale
        // and time zone.
        dateView.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(model.getInsertDate()));
        // WAIT, PASS and REFUSE map to under review, approved and application failed.
        switch (model.getApplyStatus()){
            case WAIT:
                statusView.setText("审核中");
                break;
            case PASS:
                statusView.setText("审核通过");
                break;
            case REFUSE:
                statusView.setText("申请失败");
                break;
        }

    }
}
