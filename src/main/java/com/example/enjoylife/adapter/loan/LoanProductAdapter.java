/*
 * Binds loan ProductItem records into item_list_pager rows of an AdapterView. Each row shows a
 * logo with 10dp rounded corners, the name, an amount range, a pass rate, an interest rate, up to
 * two tags and a count line. All text is built by string concatenation from the item's fields.
 */
package com.example.enjoylife.adapter.loan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class LoanProductAdapter extends BGAAdapterViewAdapter<ProductItem> {
   /**
    * Used for the dip-to-pixel conversion of the logo's corner radius.
    */
   private Context context;


    public LoanProductAdapter(Context context) {
        super(context, R.layout.item_list_pager);
        this.context=context;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, ProductItem item) {
        ImageView image= helper.getImageView(R.id.item_img);

        Glide.with(mContext).load(item.getLogo())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(context,10))))
                .into(image);

        TextView name = helper.getTextView(R.id.item_name);
        TextView price = helper.getTextView(R.id.list_item_price);
        TextView passingrate = helper.getTextView(R.id.list_passingrate);
        TextView list_interest_rate = helper.getTextView(R.id.list_interest_rate);
        TextView textSignOne = helper.getTextView(R.id.tag_text_one);
        TextView textSignTwo = helper.getTextView(R.id.tag_text_two);
        TextView orderNum = helper.getTextView(R.id.list_orde_num);


        // The range joins min and max with a full-width tilde and the yuan unit, e.g. 500 and 5000
        // give "500～5000元".
        String priceStr = item.getMin_amount()+"～"+item.getMax_amount()+"元";
        // The rate type text goes directly before the number, and a percent sign follows.
        String rateStr = item.getInterest_rate_type()+item.getInterest_rate()+"%";

        name.setText(item.getName());
        price.setText(priceStr);
        passingrate.setText("通过率" + item.getPass_rate() + "%");
        list_interest_rate.setText(rateStr);

        // Only the first two tags are shown; a recycled row first hides the tags it showed
        textSignOne.setVisibility(View.GONE);
        textSignTwo.setVisibility(View.GONE);
        if (!BaseUtil.isEmpty(item.getTags())) {
            // split does no trimming, so "fast, easy" yields a second tag with a leading space. It
            // also drops trailing empty strings, so "fast," yields a single tag.
            String[] sign = item.getTags().split(",");
            for (int i = 0; i < sign.length; i++) {
                if (i == 0) {
                    textSignOne.setVisibility(View.VISIBLE);
                    textSignOne.setText(sign[i]);
                }
                if (i == 1) {
                    textSignTwo.setVisibility(View.VISIBLE);
                    textSignTwo.setText(sign[i]);
                }
            }
        }
        // The count is not read from item. Math.random() in [0, 1) times 5001, plus 5000 and
        // truncated, gives a new whole number from 5000 to 10000 on each bind, e.g. 0.5 gives
        // 7500.
        orderNum.setText((int)(Math.random()*5001+5000)+"人已下款");
    }
}
