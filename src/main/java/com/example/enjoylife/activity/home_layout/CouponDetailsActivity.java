/*
 * Shows one coupon-style goods item and lets the user pick a quantity, share it, and order and pay
 * for it. A background thread fetches the goods and posts the result through a main-thread
 * Handler; initGoods then chooses the default spec, fills the price texts and wires the two bottom
 * buttons, and initQAData rebuilds the Q&A list. The goods data, the spec, the order id, the pay
 * type and the pay dialog are held in fields that several methods share. The pay dialog must be
 * open before an order is submitted, because the Handler dismisses it once the order is placed.
 * Each onResume fetches the goods again, so every binding is redone on return.
 */
package com.example.enjoylife.activity.home_layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.PayResutActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.ClassVipActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.GoodsInfoResp;
import com.example.enjoylife.bean.result.QAItem;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.SpecItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

/**
 * Gets its layout and name through the BaseActivity hooks; the work starts in initView and
 * onResume, because initData is empty.
 */
public class CouponDetailsActivity extends BaseActivity {

    private ImageView head_banner_img;
    private TextView btn_share;
    private TextView title;
    private TextView price;
    private TextView old_price;
    private TextView info_share;
    private TextView desc_info;
    private LinearLayout AQ_layout;
    private TextView activity_amount;
    private TextView activity_bay;
    private ImageView btn_minus;
    private ImageView btn_puls;
    private TextView num_txt;
    private TextView activity_problem;
    /**
     * Static handle to the running instance, set in initView, so other classes can reach this
     * screen.
     */
    public static Activity mActivity;
    /**
     * Intent flag; when true and a user is logged in, the flat-price button opens the pay dialog
     * directly instead of the class-VIP screen.
     */
    private boolean isNomalPay;

    /**
     * Read from the intent extras; 0 when the extra is missing. It is sent in both the goods query
     * and the order request.
     */
    private long goodsId;
    /**
     * Set from the selected pay way when the pay button is tapped, and passed to the result screen
     * after the order succeeds.
     */
    private int payType;
    /**
     * Copied from the chosen spec in initGoods and sent with the order request and the class-VIP
     * bundle.
     */
    private long specId;
    /**
     * Written on the worker thread only when the query succeeds. It is read on the main thread
     * after the Handler message arrives, so it stays null until the first load works.
     */
    private GoodsInfoResp goodsData;
    /**
     * Starts as an empty SpecItem so price math has an object before loading. initGoods replaces
     * it with the spec flagged as default.
     */
    private SpecItem specData = new SpecItem();
    /**
     * The pay dialog built by goPayOnClick. The Handler dismisses it after a successful order, so
     * it must be set before submitOrder runs.
     */
    private Dialog dialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_coupon_details;
    }

    @Override
    protected String setActivityName() {
        return "卡券详情";
    }

    /**
     * Share callback for the share actions; it only logs the result, error or cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            BaseUtil.log("分享成功-->");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            BaseUtil.log("分享失败-->" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            BaseUtil.log("分享取消-->");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    @Override
    protected void initView() {
        // Published before anything else, so the static handle is set as soon as the views are
        // bound.
        mActivity = this;
        head_banner_img = (ImageView) findViewById(R.id.head_banner_img);
        btn_share = (TextView) findViewById(R.id.btn_share);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        old_price = (TextView) findViewById(R.id.old_price);
        info_share = (TextView) findViewById(R.id.info_share);
        desc_info = (TextView) findViewById(R.id.desc_info);
        AQ_layout = (LinearLayout) findViewById(R.id.AQ_layout);
        activity_amount = (TextView) findViewById(R.id.activity_amount);
        activity_bay = (TextView) findViewById(R.id.activity_bay);
        btn_minus = (ImageView) findViewById(R.id.btn_minus);
        btn_puls = (ImageView) findViewById(R.id.btn_puls);
        num_txt = (TextView) findViewById(R.id.num_txt);
        activity_problem = (TextView) findViewById(R.id.activity_problem);
        btn_minus.setOnClickListener(new OnSetNum());
        btn_puls.setOnClickListener(new OnSetNum());
        findViewById(R.id.btn_bakc).setOnClickListener(v -> {
            this.finish();
        });
        ImmersionBar.with(CouponDetailsActivity.this).statusBarDarkFont(true).init();
        // Reads the goods id and pay flag from the launching intent. Loading itself waits for
        // onResume.
        Bundle bundle = getIntent().getExtras();
        goodsId = bundle.getLong("goodsId", 0L);
        isNomalPay = bundle.getBoolean("isNomalPay", false);
    }

    @Override
    protected void initData() {

    }

    /**
     * This keeps the quantity between 1 and 10 when it starts in that range. Minus stops at 1, and
     * plus shows a toast at 10 instead of going higher. It needs num_txt to hold a plain integer;
     * before the goods are loaded only the quantity changes, and initGoods prices it.
     */
    private class OnSetNum implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The current quantity is parsed back from the text view. The text therefore has to
            // stay a plain integer, and it starts from the layout's initial value.
            int num = Integer.parseInt(num_txt.getText().toString());
            switch (view.getId()) {
                case R.id.btn_minus:
                    if (num > 1) {
                        num = num - 1;
                    } else {
                        num = 1;
                    }
                    break;
                case R.id.btn_puls:
                    // Checks for exactly 10; a value already above 10 would still go up.
                    if (num == 10) {
                        BaseUtil.showToast(CouponDetailsActivity.this, CouponDetailsActivity.this, "单笔交易最多为10份");
                    } else {
                        num += 1;
                    }
                    break;
                default:
                    num = 1;
                    break;
            }
            num_txt.setText(num + "");
            // Before the first successful load only the count changes. initGoods reads num_txt
            // later, so the price then matches the quantity.
            if (goodsData == null) return;
            // Totals scale with quantity. With a member price of 1990 and a count of 3, 5970 is
            // passed to changeF2Y.
            long memberPrice = specData.getMemberPrice() * num;
            String realPrice = BaseUtil.changeF2Y(memberPrice, true);
            if (goodsData.isMember()) {
                // The saving is the per-unit gap times the count. With an original price of 5000,
                // a member price of 3990 and a count of 2, this gives 2020.
                long save = (specData.getOriginalPrice() - specData.getMemberPrice()) * num;
                String savePrice = BaseUtil.changeF2Y(save, false);
                activity_amount.setText("实付￥" + realPrice + ",可省￥" + savePrice);
            } else {
                // For non-members the two buttons show the flat total and the member total as an
                // upsell, the same texts initGoods sets.
                long nomalPrice = specData.getNomalPrice() * num;
                String baymentPrice = BaseUtil.changeF2Y(nomalPrice, true);
                activity_amount.setText("平价购买￥" + baymentPrice);
                activity_bay.setText("VIP价格￥" + realPrice + ",立即开通");
            }
        }
    }

    /**
     * Runs the blocking goods query off the main thread. Success and failure are both reported as
     * message what=1, with a status code that the Handler turns into initGoods or a toast.
     */
    private void getGoodsInfo() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    GoodsInfoResp resp = GoodsService.queryGoodsInfo(goodsId);
                    // goodsData changes only on success, so a failed reload keeps the previously
                    // shown data.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        goodsData = resp;
                    }
                    // The status value is always sent, so the Handler can tell success from any
                    // other status.
                    data.putInt("code", resp.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取商品信息失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 商品信息初始化
     */
    private void initGoods() {
        try {
            // Picks the spec flagged as default. If several are flagged the last one wins, and if
            // none is, specData keeps what it held before (the empty initial object, or the
            // previous load's spec).
            if (!BaseUtil.isEmpty(goodsData.getSpecItems())) {
                if (goodsData.getSpecItems().size() > 0) {
                    for (int i = 0; i < goodsData.getSpecItems().size(); i++) {
                        if (goodsData.getSpecItems().get(i).isDefault()) {
                            specData = goodsData.getSpecItems().get(i);
                        }
                    }
                }
            }
            // Must follow the spec selection, because the order and the class-VIP bundle use this
            // id.
            specId = specData.getSpecId();
            // The thumbnail is the fallback. The first gallery image replaces it when the gallery
            // array is non-empty.
            String imgPath = goodsData.getThumbImg();
            if (!BaseUtil.isEmpty(goodsData.getGoodsImgs())) {
                if (goodsData.getGoodsImgs().length > 0) {
                    imgPath = goodsData.getGoodsImgs()[0].toString();
                }
            }
            BaseUtil.log("imgPath---->"+imgPath);
            Glide.with(this).load(imgPath).into(head_banner_img);
            title.setText(goodsData.getGoodsName());
            // Sharing is offered only when the spec has a positive distribute rate. Otherwise the
            // listener is cleared as well, so a hidden button does nothing after a reload.
            if (specData.getDistributeRate() > 0) {
                info_share.setVisibility(View.VISIBLE);
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setOnClickListener(v -> {
                    goShareOnClick();
                });
            } else {
                btn_share.setVisibility(View.INVISIBLE);
                info_share.setVisibility(View.INVISIBLE);
                btn_share.setOnClickListener(null);
            }

            // Reuses the quantity the user may have changed before loading finished, so the totals
            // match the counter.
            int num = Integer.parseInt(num_txt.getText().toString());
            long memberPrice = specData.getMemberPrice() * num;
            String actualPrice = BaseUtil.changeF2Y(memberPrice, true);
            String originPrice = BaseUtil.changeF2Y(specData.getOriginalPrice(), true);
            // The headline price is the per-unit member price, while the button texts below use
            // totals for the chosen quantity.
            price.setText("￥" + BaseUtil.changeF2Y(specData.getMemberPrice(), true));
            old_price.setText("￥" + originPrice);
            // ORs the strike-through flag into the existing flags, so the other paint flags are
            // kept.
            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            desc_info.setText(goodsData.getGoodsDesc());
            // One button gets a fixed dp width and the other gets 0, so the layout's own rules
            // size it. The params are written back after the branches.
            ViewGroup.LayoutParams params = activity_amount.getLayoutParams();
            ViewGroup.LayoutParams paramsbay = activity_bay.getLayoutParams();
            // Members get one purchase path, the dark button that opens the pay dialog. The amount
            // button only shows the total and the saving.
            if (goodsData.isMember()) {
                long save = (specData.getOriginalPrice() - specData.getMemberPrice()) * num;
                String savePrice = BaseUtil.changeF2Y(save, false);
                activity_amount.setText("实付￥" + actualPrice + ",可省￥" + savePrice);
                activity_bay.setText("特惠购买");
                activity_amount.setBackgroundColor(Color.parseColor("#FAE6AD"));
                activity_bay.setBackgroundColor(Color.parseColor("#424242"));
                params.width = 0;
                paramsbay.width = DisplayUtil.dipToPx(this, 135);
                activity_bay.setOnClickListener(v -> {
                    goPayOnClick();
                });
            } else {
                // Non-members see the flat total on one button and the member total on the other.
                // What each button opens depends on login state and the flags checked below.
                long nomalPrice = specData.getNomalPrice() * num;
                String payPrice = BaseUtil.changeF2Y(nomalPrice, true);
                activity_amount.setText("平价购买￥" + payPrice);
                activity_bay.setText("VIP价格￥" + actualPrice + ",立即开通");
                activity_amount.setBackgroundColor(Color.parseColor("#FFFFBD00"));
                activity_bay.setBackgroundColor(Color.parseColor("#FFFF6600"));
                params.width = DisplayUtil.dipToPx(this, 165);
                paramsbay.width = 0;
                // A user id of 0 is treated as logged out. Both buttons then go to the quick login
                // screen when GYManager holds a valid pre-login result, and to the normal login
                // screen otherwise.
                if (Constant.userId.getUser_id() == 0) {
                    activity_amount.setOnClickListener(v -> {
                        if (GYManager.getInstance().isPreLoginResultValid()) {
                            this.readyGo(FastLoginActivity.class);
                        } else {
                            this.readyGo(LoginActivity.class);
                        }
                    });
                    activity_bay.setOnClickListener(v -> {
                        if (GYManager.getInstance().isPreLoginResultValid()) {
                            this.readyGo(FastLoginActivity.class);
                        } else {
                            this.readyGo(LoginActivity.class);
                        }
                    });
                } else {
                    // For a logged-in non-member, the flat-price button opens the pay dialog when
                    // isNomalPay is set. Otherwise it opens the class-VIP screen for goods that
                    // allow it and have a pack id, and falls back to the pay dialog.
                    if (isNomalPay) {
                        activity_amount.setOnClickListener(v -> {
                            goPayOnClick();
                        });
                    } else {
                        if (goodsData.isCanBuyClassify() && !BaseUtil.isEmpty(goodsData.getPackId())) {
                            activity_amount.setOnClickListener(v -> {
                                // The quantity is read at click time, so later +/- taps are
                                // included in what is sent to the class-VIP screen.
                                int sleNum = Integer.parseInt(num_txt.getText().toString());
                                Bundle bundle = new Bundle();
                                bundle.putLong("goodsId", goodsData.getGoodsId());
                                bundle.putLong("packId", goodsData.getPackId());
                                bundle.putLong("specId", specId);
                                bundle.putLong("nomalPrice", specData.getNomalPrice());
                                bundle.putLong("memberPrice", specData.getMemberPrice());
                                bundle.putString("goodsName", goodsData.getGoodsName());
                                bundle.putInt("payWay", specData.getPayWay().getValue());
                                bundle.putInt("sleNum", sleNum);
                                bundle.putInt("goodsType", EnumGoodsType.CARD.getValue());
                                this.readyGo(ClassVipActivity.class, bundle);
                            });
                        } else {
                            activity_amount.setOnClickListener(v -> {
                                goPayOnClick();
                            });
                        }
                    }
                    // For a logged-in non-member the member-price button opens the card chooser,
                    // tagged with the goods name as the source.
                    activity_bay.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("source", goodsData.getGoodsName() + "-特惠购买");
                        this.readyGo(ChooseCardActivity.class, bundle);
                    });
                }
            }
            // Writes the changed widths back so the layout applies them.
            activity_amount.setLayoutParams(params);
            activity_bay.setLayoutParams(paramsbay);
            // The Q&A list is built only after the rest of the goods UI is bound without an
            // exception.
            initQAData();
        } catch (Exception ex) {
            BaseUtil.loge("异常了-->" + ex.toString());
        }

    }

    /**
     * 常见问题初始化
     */
    private void initQAData() {
        try {
            // The header is hidden and old rows are removed first. initGoods runs again on every
            // resume, so without this the questions would pile up.
            activity_problem.setVisibility(View.GONE);
            AQ_layout.removeAllViews();
            if (!BaseUtil.isEmpty(goodsData.getQAItems())) {
                if (goodsData.getQAItems().size() > 0) {
                    activity_problem.setVisibility(View.VISIBLE);
                    for (int i = 0; i < goodsData.getQAItems().size(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.qa_layout_item, null);
                        TextView problem_item = view.findViewById(R.id.problem_item);
                        TextView problem_item_txt = view.findViewById(R.id.problem_item_txt);
                        TextView problem_desc = view.findViewById(R.id.problem_desc);
                        // Rows are labelled from 1 in list order: Q1, Q2 and so on.
                        problem_item.setText("Q" + (i + 1));
                        problem_item_txt.setText(goodsData.getQAItems().get(i).getQuestion());
                        problem_desc.setText(goodsData.getQAItems().get(i).getAnswer());
                        AQ_layout.addView(view);
                    }
                }
            }
        } catch (Exception ex) {
            BaseUtil.loge("异常了-->" + ex.toString());
        }
    }

    /**
     * 触发分享
     */
    private void goShareOnClick() {
        try {
            // Shows a bottom sheet of share targets; only the first target is given a listener
            // here.
            Dialog dialog = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_share, null);
            dialog.setContentView(view);
            // The sheet can't be dismissed by back or outside touch; the close button is the only
            // way out.
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            Window window = dialog.getWindow();
            // Pinned to the bottom and stretched to full width with content height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ConstraintLayout wechat_share = (ConstraintLayout) dialog.findViewById(R.id.wechat_share);
            ConstraintLayout pyq_share = (ConstraintLayout) dialog.findViewById(R.id.pyq_share);
            ConstraintLayout qq_share = (ConstraintLayout) dialog.findViewById(R.id.qq_share);
            ConstraintLayout qqkj_share = (ConstraintLayout) dialog.findViewById(R.id.qqkj_share);
            // Shown before the listeners are attached. The views already exist, so the taps still
            // work.
            dialog.show();
            wechat_share.setOnClickListener(v -> {
                shareWechat();
            });
            dialog.findViewById(R.id.btn_close).setOnClickListener(v -> {
                dialog.dismiss();
            });

        } catch (Exception ex) {
            BaseUtil.loge("异常了-->" + ex.toString());
        }

    }

    /**
     * 分享微信
     */
    private void shareWechat() {
        try {
            UMMin umMin = new UMMin("http://www.coupon-shop.example/");
            String urlStr = "pages/index/index";
            String shareStr = "";
            // shareStr stays empty unless the user info and its share string are both present.
            if (!BaseUtil.isEmpty(Constant.userInfo)) {
                if (!BaseUtil.isEmpty(Constant.userInfo.getShareStr())) {
                    shareStr = Constant.userInfo.getShareStr();
                }
            }
            if (!BaseUtil.isEmpty(goodsData)) {
                // The mini-program path carries the goods id, the user's share string and the
                // goods type as query parameters. Without goods data it stays the bare index path.
                urlStr = "pages/index/index?shareType=goods&GoodsId=" + goodsData.getGoodsId() + "&ShareStr=" + shareStr + "&GoodsType=" + goodsData.getGoodsType();
            }
            BaseUtil.log("urlStrurlStrurlStrurlStr--->" + urlStr);
            umMin.setPath(urlStr);
            umMin.setUserName("YOUR_MINI_PROGRAM_ID");
            //分享小程序的图片资源
            umMin.setThumb(new UMImage(this, goodsData.getThumbImg()));
            //小程序名字
            umMin.setTitle(goodsData.getGoodsName());
            // The description quotes the per-unit member price of the current spec, not the total
            // for the chosen quantity.
            String price = BaseUtil.changeF2Y(specData.getMemberPrice(), true);
            //小程序描述
            umMin.setDescription("在这买居然才" + price + "元");
            // Sends the mini-program card to the WEIXIN platform; the result is only logged
            // through shareListener.
            new ShareAction(this)
                    .withMedia(umMin)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener).share();
        } catch (Exception ex) {
            BaseUtil.log("异常了-->" + ex.toString());
        }
    }

    /**
     * 分享朋友圈
     */
    private void sharePyq() {
        UMImage umImage = new UMImage(this, goodsData.getThumbImg());

        UMWeb umWeb = new UMWeb("http://www.baidu.com");
        //标题
        umWeb.setTitle(goodsData.getGoodsName());
        //网页图标
        umWeb.setThumb(umImage);
        //描述
        umWeb.setDescription("分享描述");
        //设置平台，在次方法中，您可以使用友盟提供的平台枚举类作为参数来设置平台
        new ShareAction(this)
                .withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share();
    }

    /**
     * 分享qq
     */
    private void shareQQ() {
        //资源文件
        UMImage image = new UMImage(this, R.mipmap.img_boy);

        UMWeb web = new UMWeb("http://www.baidu.com");
        //标题
        web.setTitle("分享标题");
        //缩略图
        web.setThumb(image);
        //描述
        web.setDescription("分享描述");
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share();

    }

    /**
     * 分享qq空间
     */
    private void shareQQSpace() {
        //资源文件
        UMImage image = new UMImage(this, R.mipmap.img_boy);

        UMWeb  web  =  new  UMWeb( "http://www.baidu.com" );
//         title标题
        web.setTitle( "分享标题" );
//         description 描述
        web.setDescription( "分享描述" );
//         缩略图
        web.setThumb(image);

        new  ShareAction( this  )
                .withMedia( web  )
                .setPlatform(SHARE_MEDIA.QZONE)//传入平台
                .setCallback(shareListener)//回调监听器
                .share();

    }

    /**
     * 展示购买弹窗
     */
    private void goPayOnClick() {
        // Reset so a value from an earlier dialog doesn't carry over.
        payType = 0;
        dialog = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView privilege_value = (TextView) dialog.findViewById(R.id.privilege_value);
        TextView price_value = (TextView) dialog.findViewById(R.id.price_value);
        TextView relief_value = (TextView) dialog.findViewById(R.id.relief_value);
        TextView special_value = (TextView) dialog.findViewById(R.id.special_value);
        ConstraintLayout open_vip = (ConstraintLayout) dialog.findViewById(R.id.open_vip);
        TextView left_leble = (TextView) dialog.findViewById(R.id.left_leble);
        privilege_value.setText(goodsData.getGoodsName());
        // The dialog uses the count at the moment it opens. Taps on +/- while it is open don't
        // update it.
        int sleNum = Integer.parseInt(num_txt.getText().toString());
        long memberPrice = specData.getMemberPrice() * sleNum;
        long originPrice = specData.getOriginalPrice() * sleNum;
        String originPriceStr = BaseUtil.changeF2Y(originPrice, true);
        String realPrice = BaseUtil.changeF2Y(memberPrice, true);
        // With an original price of 5000, a member price of 3990 and 2 units, the dialog shows
        // 10000, then minus 2020, then 7980 as the amount to pay.
        long save = (specData.getOriginalPrice() - specData.getMemberPrice()) * sleNum;
        String savePrice = BaseUtil.changeF2Y(save, false);
        left_leble.setText("开通VIP本单立减" + savePrice + "元更多特权等你来");
        price_value.setText("￥" + originPriceStr);
        relief_value.setText("- ￥" + savePrice);
        special_value.setText("￥" + realPrice);
        ConstraintLayout alipay_layout = (ConstraintLayout) dialog.findViewById(R.id.alipay_layout);
        ConstraintLayout wechatpay_layout = (ConstraintLayout) dialog.findViewById(R.id.wechatpay_layout);
        ImageView wechatpay_select = (ImageView) dialog.findViewById(R.id.wechatpay_select);
        ImageView alipay_select = (ImageView) dialog.findViewById(R.id.alipay_select);
        TextView pay_go = (TextView) dialog.findViewById(R.id.pay_go);
        // A one-element array so the click lambdas below can change the selection. It starts as
        // ALIPAY.
        EnumPayWay payWay[] = {EnumPayWay.ALIPAY};
        // With DEFAULT both methods are offered; the ticks keep whatever the layout sets.
        if (specData.getPayWay() == EnumPayWay.DEFAULT){
            alipay_layout.setVisibility(View.VISIBLE);
            wechatpay_layout.setVisibility(View.VISIBLE);
        }else if (specData.getPayWay() ==EnumPayWay.ALIPAY){
            payWay[0] = EnumPayWay.ALIPAY;
            alipay_select.setImageResource(R.mipmap.tick_select);
            wechatpay_select.setImageResource(R.mipmap.tick_default);
            alipay_layout.setVisibility(View.VISIBLE);
        }else if (specData.getPayWay() == EnumPayWay.WEIXIN){
            payWay[0] = EnumPayWay.WEIXIN;
            wechatpay_layout.setVisibility(View.VISIBLE);
            alipay_select.setImageResource(R.mipmap.tick_default);
            wechatpay_select.setImageResource(R.mipmap.tick_select);
        }
        // Both rows get listeners even when hidden. A hidden row can't be tapped, so the choice
        // stays within the shown options.
        alipay_layout.setOnClickListener(v -> {
            payWay[0] = EnumPayWay.ALIPAY;
            alipay_select.setImageResource(R.mipmap.tick_select);
            wechatpay_select.setImageResource(R.mipmap.tick_default);
        });
        wechatpay_layout.setOnClickListener(v -> {
            payWay[0] = EnumPayWay.WEIXIN;
            alipay_select.setImageResource(R.mipmap.tick_default);
            wechatpay_select.setImageResource(R.mipmap.tick_select);
        });
        // Users who are not full VIPs also see a card-opening entry. It opens the card chooser and
        // closes the dialog.
        if (!Constant.userInfo.isWhole()) {
            open_vip.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.vip_btn).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("source", goodsData.getGoodsName() + "-支付弹窗");
                this.readyGo(ChooseCardActivity.class, bundle);
                dialog.dismiss();
            });
        }
        // The choice is stored in the payType field only when paying, so the Handler can forward
        // it to the result screen.
        pay_go.setOnClickListener(v -> {
            payType = payWay[0].getValue();
            if (payType == EnumPayWay.DEFAULT.getValue()) {
                BaseUtil.showToast(this, this, "请选择支付方式");
            } else {
                submitOrder();
            }
        });
        dialog.show();
        // The close button is looked up after show; the view came from setContentView, so it is
        // already there.
        dialog.findViewById(R.id.close_btn).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Set by the order thread on success and read by the Handler for the result screen. The
     * message is posted after the write.
     */
    private long orderId = 0;

    /**
     * 提交订单
     */
    private void submitOrder() {
        // The quantity is read on the main thread before the worker starts, because the worker
        // must not touch views.
        int num = Integer.parseInt(num_txt.getText().toString());
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                try {
                    // Places the order for the current goods, spec and quantity. The last argument
                    // is passed as null.
                    ResultResp resp = OrderService.createGoodsOrder(goodsId, specId, num, null);
                    // The order id changes only on success; on failure it keeps its previous
                    // value.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        orderId = resp.getDataNumber();
                    }
                    data.putInt("code", resp.getStatus().getValue());
                    data.putString("msg", resp.getStatus().getLabel());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "下单失败，请稍后重试");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created while the activity object is built, on the main thread, so it handles messages
     * there. This is where the background results get back to the UI.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both workers put "code" and may put "msg". When "msg" is missing, result is null.
            int code = msg.getData().getInt("code");
            String result = msg.getData().getString("msg");
            switch (msg.what) {
                // Goods query result: on success the goods UI is rebuilt, otherwise a fixed toast
                // is shown.
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initGoods();
                    } else {
                        BaseUtil.showToast(CouponDetailsActivity.this, CouponDetailsActivity.this, "获取商品信息失败了，请稍后重试");
                    }
                    break;
                // Order result: on success the result screen gets the goods id, the order id and
                // the pay type, and the pay dialog is closed. On failure the status label or the
                // fallback message is shown.
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("goodsId", goodsId);
                        bundle.putLong("goodsOrderId", orderId);
                        bundle.putInt("payType", payType);
                        CouponDetailsActivity.this.readyGo(PayResutActivity.class, bundle);
                        // Relies on goPayOnClick having set the dialog field, since only its pay
                        // button leads here.
                        dialog.dismiss();
                    } else {
                        BaseUtil.showToast(CouponDetailsActivity.this, CouponDetailsActivity.this, result);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the resume to the analytics agent, then fetches the goods again.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Because it runs on every resume, coming back from login, VIP or payment screens re-reads
        // the goods and rebinds the buttons for the current user state.
        getGoodsInfo();
    }
}
