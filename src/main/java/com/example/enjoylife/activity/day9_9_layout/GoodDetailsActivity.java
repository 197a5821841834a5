/*
 * Builds a product detail screen: initView binds the title and share button, applies ImmersionBar
 * and sets the title to text with an inline icon, and initData fills a MarqueeView with three
 * sample entries. The share button's listener passes ShareDetailsActivity to readyGo. initMarquees
 * looks up its own view, so it does not rely on fields set in initView.
 */
package com.example.enjoylife.activity.day9_9_layout;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.home_layout.ShareDetailsActivity;
import com.example.enjoylife.util.TextAndPictureUtil;
import com.example.enjoylife.util.marquee.Marquee;
import com.example.enjoylife.util.marquee.MarqueeView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class GoodDetailsActivity extends BaseActivity {

    private TextView good_title;
    private TextView share_btn;

    @Override
    protected void initView() {
        good_title = findViewById(R.id.good_title);
        share_btn = findViewById(R.id.share_btn);
        share_btn.setOnClickListener(new OnShareActivity());
        ImmersionBar.with(this).init();
        initGoodTitle();
    }

    @Override
    protected void initData() {
        initMarquees();
    }

    private void initGoodTitle() {
        // The text and the icon resource go to TextAndPictureUtil, which returns a
        // SpannableString, and setText keeps its spans so the icon shows inline.
        SpannableString value = TextAndPictureUtil.getInstance().getText(this, "爱奇艺黄金VIP年卡爱奇艺黄金VIP年卡爱奇艺爱奇艺黄金VIP年卡爱奇艺黄金VIP年卡爱奇艺爱奇艺黄金VIP年卡爱奇艺黄", R.mipmap.title_icon);
        good_title.setText(value);
    }

    private void initMarquees() {

        List<Marquee> marquees = new ArrayList<>();
        // Three entries for i = 0, 1 and 2 share one image URL, and each title ends in its index,
        // so they read ...0, ...1 and ...2.
        for (int i = 0; i < 3; i++) {
            Marquee marquee = new Marquee();
            marquee.setImgUrl("http://www.img.example/static/img/shoufei.png");
            marquee.setTitle("VIPXXXXXX刚提现了：13.88元"+i);
            marquees.add(marquee);
        }
        MarqueeView marqueeView = findViewById(R.id.marqueeView);
        marqueeView.setImage(true);
        marqueeView.startWithList(marquees);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_good_details;
    }

    @Override
    protected String setActivityName() {
        return "商品详情";
    }


    private class OnShareActivity implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the target class is passed here, with no bundle.
            readyGo(ShareDetailsActivity.class);
        }
    }
}
