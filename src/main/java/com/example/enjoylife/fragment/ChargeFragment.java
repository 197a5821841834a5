/*
 * Shows the user's recharge cards in a paged list and lets them open a card's link or activate an
 * inactive recharge card with an account. Pages of 30 are fetched on worker threads through
 * CardService, and each result is posted as a message to mHandler: what 1 for a page, what 2 for
 * an activation. Pull-to-refresh resets to page 1 and load-more moves to the next page until a
 * NO_CONTENT reply. The host activity is cast to CouponInfoActivity to stop its refresh and
 * load-more indicators. A storage permission flow built on EasyPermissions ends in saving the
 * image at mImgUrl.
 */
package com.example.enjoylife.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.enjoylife.ApiClient.CardService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.adapter.CouponAdapter;
import com.example.enjoylife.bean.enums.EnumCardStatus;
import com.example.enjoylife.bean.enums.EnumCardUseType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CardItem;
import com.example.enjoylife.bean.result.CardResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DonwloadSaveImg;

import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ChargeFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks, BGAOnItemChildClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView mDataLv;
    private CouponAdapter mAdapter;
    /**
     * Both lists are replaced by the worker thread with the response's list, so after a successful
     * load they refer to the same object.
     */
    private List<CardItem> firstlistItems = new LinkedList<>();
    private List<CardItem> listItems = new LinkedList<>();
    private Dialog dialog;
    /**
     * Page numbers start at 1; refresh resets to 1 and load-more adds one.
     */
    private int pageIndex = 1;
    /**
     * Set when the server answers NO_CONTENT; while true, load-more is declined.
     */
    private boolean isPageEnd = false;
    private String mImgUrl = "";
    /**
     * Checked before saving an image and requested under PERMISSION_STORAGE_CODE, which also ties
     * the result to onPermissionSuccess.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String PERMISSION_STORAGE_MSG = "请授予存储权限，否则不能正常存储图片";
    private static final int PERMISSION_STORAGE_CODE = 10001;
    AlertDialog mPermissionDialog;
    /**
     * Both are set to the clicked item before activation; the handler passes them to the adapter's
     * setItem after a successful reply.
     */
    private CardItem oldCardItem, newCardItem;


    /**
     * Created with the thread that constructs the fragment, so handleMessage runs there and not on
     * the worker threads that send to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            int code = msg.getData().getInt("code");
            msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    // Only a success code fills the list; failure and NO_CONTENT leave listItems
                    // empty, so initProduct only ends the indicators. A failed load-more steps the
                    // page back, and an empty first page clears the old rows.
                    if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) {
                        // Example: a load-more for page 3 fails, pageIndex drops back to 2, and
                        // the next load-more asks for page 3 again.
                        pageIndex--;
                    }
                    if (code == EnumResultStatus.NO_CONTENT.getValue() && pageIndex == 1) {
                        mAdapter.clear();
                    }
                    initProduct();
                    break;
                case 2:
                    // On a failed activation the dialog stays open so the user can retry or close
                    // it.
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        mAdapter.setItem(oldCardItem, newCardItem);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_charge);
        mDataLv = findViewById(R.id.data);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter reports child-view clicks back to onItemChildClick.
        mAdapter = new CouponAdapter(getContext());
        mAdapter.setOnItemChildClickListener(this);
        mDataLv.setAdapter(mAdapter);
        geneItems();
    }

    @Override
    protected void onLazyLoadOnce() {
        // Fetches the current page again when the fragment is first shown; initData already starts
        // a fetch when the view is built.
        geneItems();
    }

    private void geneItems() {
        // Cleared before the request, so a failed or empty reply leaves it empty and initProduct
        // only stops the indicators.
        listItems.clear();
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                try {
                    // pageIndex is read when the thread runs, so a refresh or load-more just
                    // before this call decides which page is fetched.
                    CardResp resp = CardService.queryMyCard(EnumGoodsType.RECHARGE, pageIndex, 30);

                    // Only a non-empty success replaces the lists; an empty success list is
                    // handled like no data.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(resp.getItems())) {
                        listItems = resp.getItems();
                        firstlistItems = listItems;
                    }
                    if (resp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        // For later pages the indicators are stopped right away on the handler's
                        // thread; for page 1 the what 1 message clears the adapter instead.
                        if (pageIndex > 1) mHandler.post(() -> {
                            if (getActivity() == null) return;
                            ((CouponInfoActivity) getActivity()).endRefreshing();
                            ((CouponInfoActivity) getActivity()).endLoadingMore();
                        });
                    }
                    bundle.putInt("code", resp.getStatus().getValue());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // Exceptions are reported as FAIL, so initProduct only ends the indicators.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取直充数据失败，请刷新或重试");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    private void initProduct() {
        //填充数据
        if (!BaseUtil.isEmpty(listItems)) {
            // Page 1 replaces all rows with the fresh list; later pages append to what is shown.
            if (pageIndex == 1) {
                mAdapter.clear();
                ((CouponInfoActivity) getActivity()).endRefreshing();
                mAdapter.addNewData(firstlistItems);
            } else {
                ((CouponInfoActivity) getActivity()).endLoadingMore();
                mAdapter.addMoreData(listItems);
            }
        } else {
            ((CouponInfoActivity) getActivity()).endRefreshing();
            ((CouponInfoActivity) getActivity()).endLoadingMore();
        }

    }

    @Override
    protected String setFragmentName() {
        // Returning null gives no page name for the base class's page tracking.
        return null;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        try {
            // A LINK card opens its URL with ACTION_VIEW; every other use type gets a dialog.
            if (mAdapter.getItem(position).getCardUseType() == EnumCardUseType.LINK) {
                Uri uri = Uri.parse(mAdapter.getItem(position).getCardLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent);
            } else {
                //弹出inputdialog
                dialog = new Dialog(getContext(), R.style.DialogTheme);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = null;
                // The layout depends on status and goods type: an inactive recharge card gets the
                // activation form, and an active CARD item gets the picture view or the code view
                // by its use type; other combinations leave view null.
                switch (mAdapter.getItem(position).getCardStatus()) {
                    case NOT_ACTIVE:
                        if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
                            view = inflater.inflate(R.layout.activity_charge_activation, null);
                        }
                        break;
                    case ACTIVE:
                        if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
                            switch (mAdapter.getItem(position).getCardUseType()) {
                                case LINK:
                                    break;
                                case PICTURE:
                                    view = inflater.inflate(R.layout.activity_coupon_show, null);
                                    break;
                                case NUM_PSD:
                                case PASSWORD:
                                    view = inflater.inflate(R.layout.activity_coupon_activation, null);
                                    break;
                            }
                        }
                        break;
                }
                dialog.setContentView(view);

                dialog.setCancelable(false);
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(getContext());
                aBuilder.setView(view);
                aBuilder.setCancelable(false);
                // Full screen width with the height of the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
                    switch (mAdapter.getItem(position).getCardStatus()) {
                        case NOT_ACTIVE:
                            EditText mContent = dialog.findViewById(R.id.charge_input);
                            // The confirm button checks that an account was typed, then records
                            // the clicked item and sends the activation with the card's id.
                            dialog.findViewById(R.id.charge_btn).setOnClickListener(v -> {
                                String content = mContent.getText().toString();
                                if (BaseUtil.isEmpty(content)) {
                                    BaseUtil.showToast(getActivity(), getContext(), "请输入充值账号");
                                    return;
                                }
                                oldCardItem = mAdapter.getItem(position);
                                newCardItem = mAdapter.getItem(position);
                                activateRecharge(content,mAdapter.getItem(position).getCardId());
                            });
                            break;
                        case ACTIVE:
                            break;
                    }
                }

                // Any dialog layout is expected to contain btn_close; an exception anywhere in
                // building the dialog is caught and logged, and nothing is shown.
                dialog.findViewById(R.id.btn_close).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh starts over at page 1 and allows load-more again.
        pageIndex = 1;
        isPageEnd = false;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout there is nothing more to load, so pageIndex is
        // not advanced past the last page.
        if (isPageEnd)
            return false;
        pageIndex++;
        geneItems();
        return true;
    }

    private void saveQrcodeImg() {
        DonwloadSaveImg.donwloadImg(getActivity(), getContext(), mImgUrl);
    }

    private void activateRecharge(String rechargeAccount, long cardId) {
        // The target is captured before the thread starts, so a later click that changes
        // newCardItem does not change which item this request updates.
        CardItem item = newCardItem;
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                try {
                    ResultResp resp = CardService.activateRecharge(rechargeAccount,cardId);
                    // The item is marked active with its account before the handler message is
                    // sent, so the adapter gets an updated item.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        item.setCardStatus(EnumCardStatus.ACTIVE);
                        item.setRechargeAccount(rechargeAccount);
                    }

                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "直充激活失败，请刷新或重试");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    //申请权限
    private void applyAuthority() {
        // With the permission already held the image is saved at once; otherwise the outcome comes
        // back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(getContext(), PERMS)) {
            saveQrcodeImg();
        } else {
            EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions needs the raw result to call onPermissionsGranted or onPermissionsDenied
        // and the AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 通过授权时如果我们做了一些操作可以写在这里或者onPermissionSuccess（）
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        saveQrcodeImg();
    }

    /**
     * 用户拒绝了授权
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //当多次点击拒绝无法启动授权
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //用户勾选了不再询问后，弹出AppSettingsDialog的对话框
            new AppSettingsDialog.
                    Builder(this)
                    .setTitle("存储权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用存储权限用于存储图片功能")
                    .build().show();
        }
    }

    /**
     * 通过授权调用业务代码
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    public void onPermissionSuccess() {
        saveQrcodeImg();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen opened by AppSettingsDialog returns here; the permission is checked
        // again because the user may or may not have granted it there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //从AppSettingsDialog打开的设置页返回
            if (EasyPermissions.hasPermissions(getContext(), PERMS)) {
                saveQrcodeImg();
            }else{
                BaseUtil.showToast(getActivity(),getContext(),"权限申请失败");
            }
        }
    }
}
