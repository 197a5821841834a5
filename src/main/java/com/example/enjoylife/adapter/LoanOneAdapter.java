/*
 * Binds loan ProductItem rows in a RecyclerView: logo, name, amount range, pass rate, interest
 * rate, up to two tags, and a randomly drawn count of people shown as having received a loan.
 */
package com.example.enjoylife.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

public class LoanOneAdapter extends BGARecyclerViewAdapter<ProductItem> {
    private RecyclerView recyclerView;



    public LoanOneAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_list_pager);
        // The RecyclerView is kept so that its context can convert the 10 dp logo corner radius to
        // pixels.
        this.recyclerView = recyclerView;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int i, ProductItem item) {
        ImageView mImageView = helper.getImageView(R.id.item_img);
        Glide.with(mContext).
                load(item.getLogo())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(recyclerView.getContext(), 10)))).into(mImageView);

        TextView itemName =   helper.getTextView(R.id.item_name);
        TextView itemPrice =   helper.getTextView(R.id.list_item_price);
        TextView passingrate = helper.getTextView(R.id.list_passingrate);
        TextView interestRate =  helper.getTextView(R.id.list_interest_rate);
        TextView tagText_one =    helper.getTextView(R.id.tag_text_one);
        TextView tagText_two = helper.getTextView(R.id.tag_text_two);
        TextView ordeNum = helper.getTextView(R.id.list_orde_num);
        // For example, a min of 1000 and a max of 5000 give "1000～5000元". The rate string is the
        // rate type text followed by the number and a percent sign, so type "A" with 0.05 gives
        // "A0.05%".
        String  price = item.getMin_amount()+"～"+item.getMax_amount()+"元" ;
        String  rate = item.getInterest_rate_type()+item.getInterest_rate()+"%" ;

        itemName.setText(item.getName());
        itemPrice.setText(price);
        passingrate.setText("通过率"+item.getPass_rate()+"%");
        interestRate.setText(rate);
        // Tags are comma-separated. Only the first two are shown and the rest are ignored. A
        // recycled row first hides the tags it showed.
        tagText_one.setVisibility(View.GONE);
        tagText_two.setVisibility(View.GONE);
        if(!BaseUtil.isEmpty(item.getTags())) {
            // String.split drops trailing empty parts, so "a,b," yields two tags. The loop fills
            // tag one at index 0 and tag two at index 1, and does nothing for later indexes.
            String [] tags =   item.getTags().split(",");
            for (int j = 0;j<tags.length;j++){
                if(j==0){
                    tagText_one.setVisibility(View.VISIBLE);
                    tagText_one.setText(tags[j]);
                }
                if(j==1){
                    tagText_two.setVisibility(View.VISIBLE);
                    tagText_two.setText(tags[j]);
                }
            }
        }

        // Math.random() lies in [0, 1), so the sum lies in [5000, 10001) and the cast truncates it
        // to a value from 5000 to 10000; for example, 0.5 gives 7500.5, which is shown as 7500. A
        // new number is drawn every time the row is bound.
        ordeNum.setText((int)((Math.random() * 5001) + 5000)+"人已下款");
    }
}
