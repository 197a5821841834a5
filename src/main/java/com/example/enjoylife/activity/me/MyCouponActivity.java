/*
 * Lists the user's cards and recharge items in two tabs, fetched 30 rows per page by CardService
 * on worker threads that post results to mHandler as message 1 (list page), 2 (card activation) or
 * 3 (recharge activation). pageIndex, isPageEnd, tabType and listItems are shared between those
 * threads, the refresh callbacks and the handler. Refresh and tab switches reset paging to page 1,
 * load-more advances it, and the handler hands each reply to CouponAdapter through initProduct.
 * Tapping an item opens its link, activates an inactive card, or shows a dialog for entering a
 * recharge account, viewing a card image or copying a number and password. Saving the card image
 * first goes through EasyPermissions storage checks and then calls DonwloadSaveImg.
 */
package com.example.enjoylife.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.CardService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.CouponAdapter;
import com.example.enjoylife.bean.enums.EnumCardStatus;
import com.example.enjoylife.bean.enums.EnumCardUseType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CardInfoResp;
import com.example.enjoylife.bean.result.CardItem;
import com.example.enjoylife.bean.result.CardResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DonwloadSaveImg;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own permission, item-child click and refresh-layout delegate: initData registers it
 * with the adapter and the refresh layout, and onRequestPermissionsResult routes storage request
 * results back to it.
 */
public class MyCouponActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BGAOnItemChildClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ListView coupon_listview;
    private ImageView btn_back;
    private TextView charge_tab, coupon_tab;
    /**
     * Holds the dialog most recently built by onItemChildClick; message 3 dismisses whatever
     * dialog this field holds when the reply arrives.
     */
    private Dialog dialog;
    /**
     * Goods type of the tab on screen. It starts as RECHARGE to match the first fetch in initData,
     * and OnClickTab changes it only when a different tab is tapped.
     */
    private EnumGoodsType tabType = EnumGoodsType.RECHARGE;
    private CouponAdapter mAdapter;
    /**
     * Both references are set to the same adapter item before an activation request and passed to
     * the adapter's setItem on success. The worker mutates that object in place, so both already
     * carry the new status by then.
     */
    private CardItem oldCardItem;
    private CardItem newCardItem;
    /**
     * listItems holds the rows of the latest page reply. It is cleared before each request and
     * replaced by the reply list on a SUCCESS with rows, and firstlistItems then points to that
     * same list, which initProduct uses when pageIndex is 1.
     */
    private List<CardItem> firstlistItems = new LinkedList<>();
    private List<CardItem> listItems = new LinkedList<>();
    /**
     * One-based number of the page requested last; 1 means the list is rebuilt from the reply
     * rather than appended to.
     */
    private int pageIndex = 1;
    /**
     * Turns true on a NO_CONTENT reply and blocks further load-more until a refresh or a tab
     * switch resets it.
     */
    private boolean isPageEnd = false;
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Ties the storage request to onPermissionSuccess through its AfterPermissionGranted
     * annotation.
     */
    private static final int PERMISSION_STORAGE_CODE = 10001;
    AlertDialog mPermissionDialog;
    /**
     * Link of the card image to save. It is set from the tapped item before the permission check,
     * so saveQrcodeImg can still read it when the grant arrives later.
     */
    private String mImgUrl = "";
    private static final String PERMISSION_STORAGE_MSG = "请授予存储权限，否则不能正常存储图片";

    /***
     * 1:queryMyCard
     * 2:activateCard
     * 3:activateRecharge
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker threads always put a status code in the bundle, and for what 2 and 3 also
            // a message. For what 1 only a thrown request sets "msg", so message can be null there.
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    // Only a SUCCESS reply adds rows. NO_CONTENT and FAIL leave listItems empty, so
                    // initProduct only ends the indicators; an empty first page clears the old rows,
                    // and a failed load-more steps the page back so the next load-more asks for it again.
                    if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue()) {
                        if (pageIndex > 1) pageIndex--;
                        if (message != null) BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, message);
                    }
                    if (code == EnumResultStatus.NO_CONTENT.getValue() && pageIndex == 1) mAdapter.clear();
                    initProduct();
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        mAdapter.setItem(oldCardItem, newCardItem);
                    } else {
                        BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, message);
                    }
                    break;
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        mAdapter.setItem(oldCardItem, newCardItem);
                        // The recharge dialog closes only on success, so after a failure the user
                        // can correct the account and tap again.
                        dialog.dismiss();
                    } else {
                        BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.coupon_refreshLayout);
        coupon_listview = (ListView) findViewById(R.id.coupon_listview);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        charge_tab = (TextView) findViewById(R.id.charge_tab);
        coupon_tab = (TextView) findViewById(R.id.coupon_tab);
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")     //顶部状态栏颜色
                .autoStatusBarDarkModeEnable(true, 0.2f) //自动切换状态栏深色字体
                .fitsSystemWindows(true)
                .init();
        // Both tabs share one listener class, which tells them apart by view id.
        btn_back.setOnClickListener(new OnBackClick());
        charge_tab.setOnClickListener(new OnClickTab());
        coupon_tab.setOnClickListener(new OnClickTab());
    }

    @Override
    protected String setActivityName() {
        return "我的卡券页面";
    }

    @Override
    protected void initData() {
        mRefreshLayout.setDelegate(this);  //设置刷新代理
        // The adapter must exist before geneItems runs, because the handler's reply calls into
        // mAdapter.
        mAdapter = new CouponAdapter(this);
        mAdapter.setOnItemChildClickListener(this);
        // 设置刷新头
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        coupon_listview.setAdapter(mAdapter);
        geneItems(tabType);
    }

    /**
     * Fetches page pageIndex of the given type, 30 rows per page, on a new thread. It always sends
     * exactly one what-1 message, whether the call succeeds, returns an empty status or throws.
     */
    private void geneItems(EnumGoodsType tabType) {
        // Cleared on the UI thread before the request, so a reply with no rows leaves it empty and
        // initProduct takes its empty branch.
        listItems.clear();
        new Thread() {
            public void run() {
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                try {
                    // pageIndex is read from the field on the worker thread, so the request uses
                    // whatever value the caller set just before calling geneItems.
                    CardResp rep = CardService.queryMyCard(tabType, pageIndex, 30);
                    if (rep.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(rep.getItems())) {
                            // The reply list replaces listItems rather than being copied into it.
                            listItems = rep.getItems();
                            firstlistItems = listItems;
                        }
                    }
                    if (rep.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        // On page 2 and beyond, the refresh and load-more indicators are ended
                        // through a runnable posted to mHandler, which is queued ahead of the
                        // status message sent below.
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    b.putInt("code", rep.getStatus().getValue());
                    m.setData(b);
                    mHandler.sendMessage(m);
                } catch (Exception e) {
                    // Any thrown failure, including a missing reply, is reported as FAIL with a
                    // fixed retry text; the handler shows that text and steps pageIndex back after
                    // a failed load-more.
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取卡券失败，请刷新或重试");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }
        }.start();
    }

    /**
     * Applies the latest reply on the UI thread. With rows, page 1 replaces the adapter contents
     * and ends the pull refresh, while later pages are appended and end load-more; with no rows,
     * both indicators are ended. Example: a refresh returning 30 rows clears the adapter and adds
     * those 30, then a load-more for page 2 returning 12 rows appends them for 42.
     */
    private void initProduct() {
        if (!BaseUtil.isEmpty(listItems)) {
            if (pageIndex == 1) {
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                // firstlistItems is the same list as listItems here, since a SUCCESS reply with
                // rows assigns both.
                mAdapter.addNewData(firstlistItems);
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(listItems);
            }
        } else {
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh restarts at page 1 and re-enables load-more.
        pageIndex = 1;
        isPageEnd = false;
        geneItems(tabType);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false once NO_CONTENT has been seen skips the request entirely.
        if (isPageEnd) {
            return false;
        }
        // Advanced before the request so geneItems asks for the next page; a failed reply steps it
        // back in the handler.
        pageIndex++;
        geneItems(tabType);
        return true;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // LINK items open their card link with an ACTION_VIEW intent, whatever their status or
        // goods type.
        if (mAdapter.getItem(position).getCardUseType() == EnumCardUseType.LINK) {
            Uri uri = Uri.parse(mAdapter.getItem(position).getCardLink());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        // An inactive CARD item is activated straight away without a dialog; on success the worker
        // fills in its use type and codes.
        if (mAdapter.getItem(position).getCardStatus() == EnumCardStatus.NOT_ACTIVE && mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
            oldCardItem = mAdapter.getItem(position);
            newCardItem = mAdapter.getItem(position);
            activateCard(mAdapter.getItem(position).getCardId());
            return;
        }
        // Inactive RECHARGE items get the account entry layout. Active CARD items get the image
        // layout for PICTURE, or the number and password layout for PASSWORD and NUM_PSD. Other
        // items, such as an active RECHARGE item, have no dialog.
        dialog = new Dialog(this, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        View view = null;
        switch (mAdapter.getItem(position).getCardStatus()) {
            case NOT_ACTIVE:
                if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
                    view = inflater.inflate(R.layout.activity_charge_activation, null);
                }
                break;
            case ACTIVE:
                if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
                    switch (mAdapter.getItem(position).getCardUseType()) {
                        case PICTURE:
                            view = inflater.inflate(R.layout.activity_coupon_show, null);
                            break;
                        case PASSWORD:
                        case NUM_PSD:
                            view = inflater.inflate(R.layout.activity_coupon_activation, null);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Items with no matching layout return here, before any findViewById call on the dialog.
        if (view == null) {
            return;
        }
        dialog.setContentView(view);
        dialog.setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        // The width is set after setContentView, so the dialog spans the screen width and wraps
        // its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Listeners are bound by goods type and status so they match the layout inflated above.
        if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
            switch (mAdapter.getItem(position).getCardStatus()) {
                case NOT_ACTIVE:
                    // The input field is captured here and read on each button tap, so the account
                    // typed last is the one sent.
                    EditText edrecharge = (EditText) dialog.findViewById(R.id.charge_input);
                    dialog.findViewById(R.id.charge_btn).setOnClickListener(clickedView -> {
                        String rechargeNum = edrecharge.getText().toString();
                        // An empty account stops before any request and leaves the dialog open.
                        if (BaseUtil.isEmpty(rechargeNum)) {
                            BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, "请输入充值账号");
                            return;
                        }
                        // The item references are set again at tap time, because another
                        // activation may have replaced them since the dialog opened.
                        oldCardItem = mAdapter.getItem(position);
                        newCardItem = mAdapter.getItem(position);
                        activateRecharge(rechargeNum, mAdapter.getItem(position).getCardId());
                    });
                    break;
                case ACTIVE:
                    break;
            }
        } else if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
            switch (mAdapter.getItem(position).getCardStatus()) {
                case NOT_ACTIVE:
                // NOT_ACTIVE CARD items have already returned through activateCard above, so in
                // practice only ACTIVE cards reach this shared path.
                case ACTIVE:
                    switch (mAdapter.getItem(position).getCardUseType()) {
                        case PICTURE:
                            ImageView img_code = (ImageView) dialog.findViewById(R.id.img_code);
                            // Glide loads the card link as the image shown in the dialog.
                            Glide.with(this).load(mAdapter.getItem(position).getCardLink()).into(img_code);
                            dialog.findViewById(R.id.save_img_btn).setOnClickListener(clickedView -> {
                                // With an empty link, the save button does nothing.
                                if (!BaseUtil.isEmpty(mAdapter.getItem(position).getCardLink())) {
                                    mImgUrl = mAdapter.getItem(position).getCardLink();
                                    applyAuthority();
                                }
                            });
                            break;
                        case PASSWORD:
                        case NUM_PSD:
                            TextView coupon_code = (TextView) dialog.findViewById(R.id.coupon_code);
                            // Each part is added only when it is non-empty, so a PASSWORD item
                            // without a number shows only the password label and value, and an
                            // item with neither shows empty text.
                            String code = "";
                            if (!BaseUtil.isEmpty(mAdapter.getItem(position).getCardNumber())) {
                                code += "卡号：" + "\n" + mAdapter.getItem(position).getCardNumber() + "\n";
                            }
                            if (!BaseUtil.isEmpty(mAdapter.getItem(position).getCardPassword())) {
                                code += "密码：" + "\n" + mAdapter.getItem(position).getCardPassword();
                            }
                            coupon_code.setText(code);
                            dialog.findViewById(R.id.btn_copy).setOnClickListener(clickedView -> {
                                // Only the password is copied, or an empty string when there is
                                // none, even when a card number is shown.
                                String c = "";
                                if (!BaseUtil.isEmpty(mAdapter.getItem(position).getCardPassword())) {
                                    c = mAdapter.getItem(position).getCardPassword();
                                }
                                ClipboardManager clipboard = (ClipboardManager)
                                        getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", c);
                                clipboard.setPrimaryClip(clip);
                                BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, "复制成功");
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Every shown dialog can be closed with btn_close; setCancelable(false) stops the back key
        // from dismissing it.
        dialog.findViewById(R.id.btn_close).setOnClickListener(clickedView -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Activates one card on a worker thread and sends one what-2 message carrying the reply's
     * status value and label, or FAIL with a fixed text when the call throws.
     */
    private void activateCard(long mCardId) {
        // The tapped item, kept for this request even if another tap changes newCardItem.
        CardItem item = newCardItem;
        new Thread() {
            public void run() {
                Message m = new Message();
                m.what = 2;
                Bundle b = new Bundle();
                try {
                    // On SUCCESS the returned use type, number, password and link are written into
                    // the tapped item before the message is posted. The handler then sees the
                    // updated item.
                    CardInfoResp rep = CardService.activateCard(mCardId);
                    if (rep.getStatus() == EnumResultStatus.SUCCESS) {
                        item.setCardStatus(EnumCardStatus.ACTIVE);
                        //PASSWORD,PICTURE,NUM_PSD,LINK
                        item.setCardUseType(rep.getCardUseType());
                        item.setCardNumber(rep.getCardNumber());
                        item.setCardPassword(rep.getCardPassword());
                        item.setCardLink(rep.getCardLink());
                    }
                    b.putInt("code", rep.getStatus().getValue());
                    // The label is sent even on SUCCESS, but the handler shows it only on failure.
                    b.putString("msg", rep.getStatus().getLabel());
                    m.setData(b);
                    mHandler.sendMessage(m);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "卡券激活失败，请刷新或重试");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }
        }.start();
    }

    /**
     * Activates a recharge item for the given account on a worker thread and sends one what-3
     * message. Like activateCard, it captures newCardItem before the thread starts, and the thread
     * updates that item.
     */
    private void activateRecharge(String rechargeNum, long mCardId) {
        CardItem item = newCardItem;
        new Thread() {
            public void run() {
                Message m = new Message();
                m.what = 3;
                Bundle b = new Bundle();
                try {
                    ResultResp rep = CardService.activateRecharge(rechargeNum, mCardId);
                    if (rep.getStatus() == EnumResultStatus.SUCCESS) {
                        // On SUCCESS the item is marked ACTIVE and records the account it was
                        // charged to, before the message is posted.
                        item.setCardStatus(EnumCardStatus.ACTIVE);
                        item.setRechargeAccount(rechargeNum);
                    }
                    b.putInt("code", rep.getStatus().getValue());
                    b.putString("msg", rep.getStatus().getLabel());
                    m.setData(b);
                    mHandler.sendMessage(m);
                } catch (Exception e) {

                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "直充激活失败，请刷新或重试");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }
        }.start();
    }

    private class OnBackClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Handles both tab headers. Switching tabs resets paging and reloads, and the tapped tab is
     * then drawn bold on the bordered background while the other is left plain on white.
     */
    private class OnClickTab implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextPaint t_charge_tab = charge_tab.getPaint();
            TextPaint t_coupon_tab = coupon_tab.getPaint();
            switch (v.getId()) {
                case R.id.charge_tab:
                    // Tapping the tab already shown does not reload, it only applies the styling
                    // again. Switching tabs clears the rows and fetches the new type from page 1.
                    if (tabType != EnumGoodsType.RECHARGE) {
                        mAdapter.clear();
                        pageIndex = 1;
                        isPageEnd = false;
                        tabType = EnumGoodsType.RECHARGE;
                        geneItems(tabType);
                    }
                    t_charge_tab.setFakeBoldText(true);
                    t_coupon_tab.setFakeBoldText(false);
                    charge_tab.setBackgroundResource(R.drawable.chase_channel_tv_borde);
                    coupon_tab.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case R.id.coupon_tab:
                    if (tabType != EnumGoodsType.CARD) {
                        mAdapter.clear();
                        pageIndex = 1;
                        isPageEnd = false;
                        tabType = EnumGoodsType.CARD;
                        geneItems(tabType);
                    }
                    t_coupon_tab.setFakeBoldText(true);
                    t_charge_tab.setFakeBoldText(false);
                    coupon_tab.setBackgroundResource(R.drawable.chase_channel_tv_borde);
                    charge_tab.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Downloads and stores the image at mImgUrl; every caller reaches it only once storage write
     * permission is held.
     */
    private void saveQrcodeImg() {
        DonwloadSaveImg.donwloadImg(this, MyCouponActivity.this, mImgUrl);
    }

    /**
     * 申请权限
     */
    private void applyAuthority() {
        // Saving needs write access to storage. Without it, the save runs from the
        // AfterPermissionGranted method once the user allows it.
        if (EasyPermissions.hasPermissions(this, PERMS)) {
            saveQrcodeImg();
        } else {
            //未获取，请求权限
            EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to EasyPermissions lets it call onPermissionsGranted or onPermissionsDenied,
        // and, once all are granted, the method annotated with this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //交给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, MyCouponActivity.this);
    }

    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The save runs from onPermissionSuccess, which EasyPermissions calls once all are granted.
    }

    /**
     * 请求权限失败
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog. After a plain denial the image stays
        // unsaved, and the next tap on save asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("存储权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用存储权限用于存储图片功能")
                    .build()
                    .show();
        }
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    public void onPermissionSuccess() {
        // Saves the image whose link was stored in mImgUrl before the request.
        saveQrcodeImg();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用设置页返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(MyCouponActivity.this, PERMS)) {
                saveQrcodeImg();
            } else {
                BaseUtil.showToast(MyCouponActivity.this, MyCouponActivity.this, "权限申请失败");
            }
        }
    }
}
