/*
 * Drives a tab screen that shows the user's login header, one promotional banner and a link entry,
 * and lets the user type a coupon query. Network calls run on plain background threads: the banner
 * fetch stores its items in bannerList and posts a status message to mHandler, which on success
 * calls initBanner to load the first item and bind its click routing. The link fetch writes
 * SQLinkUrl, which goSQLink reads later when the user taps. initUserData and getBanner run on
 * every onVisibleToUser call, while the link is fetched through onLazyLoadOnce. The two dialog
 * builders are chained: the result dialog's pay button opens the payment sheet.
 */
package com.example.enjoylife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.discount_layout.SaveMoneyWebActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.PackItem;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DialogUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.util.RoundedCornersTransformation;

import java.util.LinkedList;
import java.util.List;

public class TwoFragment extends BaseFragment {

    private ImageView two_banner;
    /**
     * Starts empty so initBanner's size check fails before any fetch. getBanner's worker thread
     * replaces it rather than appending, but only on a successful, non-empty response, and
     * initBanner reads it on the handler's thread.
     */
    private List<BannerItem> bannerList = new LinkedList<>();
    private int pageIndex = 1;
    private boolean isPageEnd = false;

    private ImageView query_btn;
    private TextView clear_link;
    private EditText two_input;
    public TextView loginText, loginDesc, two_openvip;
    public ImageView two_head;
    private List<PackItem> packList = new LinkedList<>();

    /**
     * Stays empty until getSQLink gets a successful response. goSQLink treats an empty value as
     * not yet loaded and refetches instead of navigating.
     */
    private String SQLinkUrl = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call, otherwise the lookups below find
        // no views to bind listeners on.
        setContentView(R.layout.fragment_two);
        query_btn = (ImageView) findViewById(R.id.query_btn);
        loginText = (TextView) findViewById(R.id.loginText);
        loginDesc = (TextView) findViewById(R.id.loginDesc);
        two_head = (ImageView) findViewById(R.id.two_head);
        two_openvip = (TextView) findViewById(R.id.two_openvip);

        // The casts to HomeActivity assume the fragment is hosted by that activity; any other host
        // throws ClassCastException on click.
        loginText.setOnClickListener(v -> {
            ((HomeActivity) getActivity()).goLoginActivity();
        });

        two_openvip.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The source extra tags which entry point opened the card chooser; the banner
            // WHOLE_PACK path sends an empty source instead.
            bundle.putString("source", "尊享优惠顶部");
            readyGoActivity(ChooseCardActivity.class, bundle);
        });

        two_head.setOnClickListener(v -> {
            ((HomeActivity) getActivity()).selectTab(4);
        });

        // Both this view and the info image call goSQLink, so either tap opens the same link or
        // retries its fetch.
        findViewById(R.id.tow_link).setOnClickListener(v -> {
            goSQLink();
        });

        findViewById(R.id.two_info_img).setOnClickListener(v -> {
            goSQLink();
        });

        two_banner = (ImageView) findViewById(R.id.two_banner);
        clear_link = (TextView) findViewById(R.id.clear_link);
        two_input = (EditText) findViewById(R.id.two_input);
        clear_link.setOnClickListener(v -> {
            // Only empties the field; a query already waiting in queryResult still completes.
            two_input.setText("");
        });

        query_btn.setOnClickListener(v -> {
            queryResult();
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onLazyLoadOnce() {
        // Starts the link fetch early so SQLinkUrl can be set before the user taps an entry that
        // calls goSQLink.
        getSQLink();
    }

    @Override
    public void onVisibleToUser() {
        BaseUtil.log("第二个页面打开");
        // Both refreshes run on every call, so the header follows login changes and the banner is
        // fetched again each time.
        initUserData();
        getBanner();
    }

    @Override
    protected String setFragmentName() {
        return "尊享优惠";
    }


    private void initUserData() {
        try {
            String loginStr = "尊享会员每年省下一部iPhone，今日开通立减200";
            // A user id of 0 marks a signed-out user: the avatar and open-VIP button are hidden,
            // the login prompt is shown, and the description gets the smaller 12 text size and a
            // left margin of 2.
            if (Constant.userId.getUser_id() == 0) {
                // 未登录
                two_head.setVisibility(View.GONE);
                loginText.setVisibility(View.VISIBLE);
                loginDesc.setTextSize(12.0f);
                two_openvip.setVisibility(View.GONE);
                DisplayUtil.setMargins(loginDesc, 2, 0, 0, 0);
            } else {
                // 已登录
                loginText.setVisibility(View.GONE);
                // Gender is compared only once it is non-empty; a value other than 0 or 1 leaves
                // the avatar image as it was.
                if (!BaseUtil.isEmpty(Constant.userInfo.getGender())) {
                    if (Constant.userInfo.getGender() == 0) {
                        // 女
                        Glide.with(this).load(R.mipmap.img_girl).into(two_head);
                    } else if (Constant.userInfo.getGender() == 1) {
                        // 男
                        Glide.with(this).load(R.mipmap.img_boy).into(two_head);
                    }
                }

                if (!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())) {
                    // 有头像则换
                    String faceUrl = Constant.userInfo.getFaceUrl();
                    // Loaded after the gender image into the same view, so a face URL replaces the
                    // default picture; Glide cancels the earlier request for that target.
                    Glide.with(this)
                            .load(faceUrl)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 14))))
                            .into(two_head);
                }

                two_head.setVisibility(View.VISIBLE);
                loginDesc.setTextSize(16.0f);
                DisplayUtil.setMargins(loginDesc, 10, 0, 0, 0);
                // isWhole picks both the welcome text and whether the open-VIP button is offered:
                // members have it hidden, others see it.
                if (Constant.userInfo.isWhole()) {
                    loginStr = "欢迎尊贵的微享会员";
                    two_openvip.setVisibility(View.GONE);
                } else {
                    loginStr = "微享会员享受生活";
                    two_openvip.setVisibility(View.VISIBLE);
                }
            }
            loginDesc.setText(loginStr);
        } catch (Exception e) {
            // An exception, for example a null userInfo, is only logged; loginDesc keeps its
            // previous text because setText is skipped.
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }


    private void getBanner() {
        // Runs the network call off the main thread. Every outcome sends exactly one message with
        // what set to 1, so the handler is the one place that touches views.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();

                try {
                    // A null response throws on getStatus and falls into the catch, which reports
                    // FAIL.
                    BannerResp bannerResp = InformationService.getBanner(EnumAdvertPosition.ZXYH);
                    if (bannerResp.getStatus() == EnumResultStatus.SUCCESS) {
                        // An empty item list leaves the previous bannerList in place, yet SUCCESS
                        // is still posted, so initBanner redraws the old first item, or does
                        // nothing if no item was ever loaded.
                        if (!BaseUtil.isEmpty(bannerResp.getItems())) {
                            bannerList = bannerResp.getItems();
                        }
                    }

                    bundle.putInt("code", bannerResp.getStatus().getValue());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // The msg text goes into the bundle, but the handler acts only on the code.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取banner失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the fragment; that is where initBanner's view work runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.getData().getInt("code");
            String errorMsg = msg.getData().getString("msg");

            switch (msg.what) {
                case 1:
                    // Only a SUCCESS code refreshes the banner; on failure, the image and click
                    // listener bound earlier stay in place.
                    if (status == EnumResultStatus.SUCCESS.getValue()) {
                        initBanner();
                    }
                    break;
            }

        }
    };

    /**
     * Shows only the first banner item, with 4dp rounded corners. Each call rebinds the click
     * listener, so a tap acts on the item captured by the latest call.
     */
    private void initBanner() {
        try {
            if (bannerList.size()>0) {
                BannerItem bannerItem=bannerList.get(0);
                Glide.with(getContext())
                        .load(bannerItem.getShowUrl())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4))))
                        .into(two_banner);

                two_banner.setOnClickListener(v -> {
                            // INNER items navigate inside the app, chosen by content type; most
                            // cases pass getContentId under a case-specific key.
                            if (bannerItem.getShowType() == EnumShowType.INNER) {
                                Bundle bundle = new Bundle();
                                switch (bannerItem.getAdvertContent()) {
                                    case CARD_GOODS:
                                        bundle.putLong("goodsId", bannerItem.getContentId());
                                        readyGoActivity(CouponDetailsActivity.class, bundle);
                                        break;
                                    case ACTIVITY:
                                        bundle.putLong("packId", bannerItem.getContentId());
                                        readyGoActivity(Movable_DetailsActivity.class, bundle);
                                        break;
                                    case LIST:
                                        bundle.putLong("channelId", bannerItem.getContentId());
                                        // The continue does not end the loop, so when several
                                        // channels share the id the last match's name is kept;
                                        // with no match, no channelName is sent.
                                        for (int i = 0; i < Constant.channelList.size(); i++) {
                                            if (bannerItem.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                                bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                                                continue;
                                            }
                                        }
                                        readyGoActivity(GeneralListActivity.class, bundle);
                                        break;
                                    case LOAN:
                                        // The loan case switches tabs only when Constant.loanModel
                                        // is on; otherwise the tap only sends the click report.
                                        if (Constant.loanModel) {
                                            ((HomeActivity) getActivity()).selectTab(0);
                                        }
                                        break;
                                    case TTHB:
                                        // A signed-out user (id 0) is sent to login. A signed-in
                                        // user goes to tab 3 when isWhole is true; otherwise
                                        // goNoRedEnvelopeActivity runs.
                                        if (Constant.userId.getUser_id() == 0) {
                                            ((HomeActivity) getActivity()).goLoginActivity();
                                        } else {
                                            if (Constant.userInfo.isWhole()) {
                                                ((HomeActivity) getActivity()).selectTab(3);
                                            } else {
                                                ((HomeActivity) getActivity()).goNoRedEnvelopeActivity();
                                            }
                                        }
                                        break;
                                    case RECHARGE_GOODS:
                                        bundle.putLong("goodsId", bannerItem.getContentId());
                                        readyGoActivity(ChargeDetailsActivity.class, bundle);
                                        break;
                                    case LINK:
                                        bundle.putString("url", bannerItem.getContentUrl());
                                        readyGoActivity(WebLinkActivity.class, bundle);
                                        break;
                                    case WHOLE_PACK:
                                        // The chooser opens only when the content id is empty;
                                        // with a non-empty id this case does nothing beyond the
                                        // click report.
                                        if (BaseUtil.isEmpty(bannerItem.getContentId())) {
                                            bundle.putString("source", "");
                                            readyGoActivity(ChooseCardActivity.class, bundle);
                                        }
                                        break;
                                }
                            }

                            // OUTER items open through ACTION_VIEW in whatever app handles the
                            // URI. Only LINK content is handled here; other types get only the
                            // click report.
                            if (bannerItem.getShowType() == EnumShowType.OUTER) {
                                switch (bannerItem.getAdvertContent()) {
                                    case LINK:
                                        String url = bannerItem.getContentUrl();
                                        Uri uri = Uri.parse(url);
                                        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                                            // 容错处理，没有http/https协议时自动加上http://
                                            uri = Uri.parse("http://" + url);
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        break;
                                }
                            }


                            // Every tap reports the click on its own thread after the navigation,
                            // whatever the show type; any failure of the report is ignored.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        StatisticsService.advertClick(bannerItem.getBannerId());
                                    } catch (Exception e) {

                                    }
                                }
                            }.start();
                        }
                );
            }
        } catch (Exception e) {
            // Catches failures while loading the image or binding the listener; the listener body
            // runs later, outside this try.
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    private void queryResult() {
        // With non-empty input, shows a loading dialog for 1500 ms, then closes it and shows a
        // no-discount-found toast. The text itself is only checked for emptiness.
        if (!BaseUtil.isEmpty(two_input.getText().toString())) {
            Dialog loadDialog = DialogUtil.createLoadingDialog(getContext(), "加载中...");
            // Created on the click's thread, so the delayed close and the toast run on that thread
            // as well.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                DialogUtil.closeDialog(loadDialog);
                BaseUtil.showToast(getActivity(), getContext(), "未查到商品优惠信息");
            }, 1500);

        } else {
            BaseUtil.showToast(getActivity(), getContext(), "请输入优惠信息");
        }
    }

    /**
     * Builds the result dialog with fixed figures and shows it; its pay button opens
     * goPayOnClick's sheet and then dismisses this dialog.
     */
    private void queryDialog() {
        try {
            Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_discount_result, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setCancelable(false);
            // The dialog spans the full window width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//不设置这个弹出框的高度为包裹内容

            ImageView imgView = (ImageView) dialog.findViewById(R.id.result_img);
            TextView resultPrice = (TextView) dialog.findViewById(R.id.result_price);
            TextView discountPrice = (TextView) dialog.findViewById(R.id.discount_value);
            TextView lodPrice = (TextView) dialog.findViewById(R.id.lod_price);
            TextView amount = (TextView) dialog.findViewById(R.id.result_amount);
            TextView payBtn = (TextView) dialog.findViewById(R.id.result_btn);

            // Rounds only the top two corners by 14dp; CenterCrop comes first in the
            // MultiTransformation, so the corners are cut from the cropped image.
            RoundedCornersTransformation topLeft = new RoundedCornersTransformation(DisplayUtil.dipToPx(getContext(), 14), 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
            RoundedCornersTransformation topRight = new RoundedCornersTransformation(DisplayUtil.dipToPx(getContext(), 14), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), topLeft, topRight);
            Glide.with(this)
                    .load(R.mipmap.pay_ok)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into(imgView);

            resultPrice.setText("158.40");
            discountPrice.setText("￥5");
            lodPrice.setText("原价198");
            // OR-ing the strike-through flag keeps the paint flags already set on the view.
            lodPrice.setPaintFlags(lodPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            amount.setText("实付￥158.40,可省￥40");
            payBtn.setOnClickListener(v -> {
                goPayOnClick();
                dialog.dismiss();
            });
            dialog.show();
            // Looked up after show; if the layout has no btn_close, setOnClickListener throws and
            // the catch only logs it.
            View btnClose = dialog.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Shows a bottom-anchored, full-width payment sheet with fixed amounts. Because setCancelable
     * is false, back presses and outside touches do not dismiss it; only close_btn does.
     */
    private void goPayOnClick() {
        try {
            Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);    //dialog显示在底部
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//不设置这个弹出框的高度为包裹内容
            TextView privilege = (TextView) dialog.findViewById(R.id.privilege_value);
            TextView price = (TextView) dialog.findViewById(R.id.price_value);
            TextView relief = (TextView) dialog.findViewById(R.id.relief_value);
            TextView special = (TextView) dialog.findViewById(R.id.special_value);
            ConstraintLayout open_vip = (ConstraintLayout) dialog.findViewById(R.id.open_vip);
            privilege.setText("爱奇艺会员11");
            price.setText("￥500.00");
            relief.setText("￥300.00");
            special.setText("￥200.00");
            // The open-VIP row is made visible only for non-members; for members its visibility
            // stays as the layout declares it.
            if (!Constant.userInfo.isWhole()) {
                open_vip.setVisibility(View.VISIBLE);
            }
            dialog.show();
            View close_btn = dialog.findViewById(R.id.close_btn);
            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }


    /**
     * Fetches the link on a background thread and stores the data message only on SUCCESS.
     * Failures and exceptions are dropped silently, leaving SQLinkUrl unchanged.
     */
    private void getSQLink() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ResultResp resultResp = DeviceAppService.getShenQianLink();
                    if (resultResp.getStatus() == EnumResultStatus.SUCCESS) {
                        SQLinkUrl = resultResp.getDataMsg();
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }

    private void goSQLink() {
        // An empty URL means no fetch has succeeded yet. The tap then only starts another fetch
        // and opens nothing, so the user needs a second tap once that fetch succeeds.
        if (!BaseUtil.isEmpty(SQLinkUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", SQLinkUrl);
            readyGoActivity(SaveMoneyWebActivity.class, bundle);
        } else {
            getSQLink();
        }
    }

}
