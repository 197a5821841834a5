/*
 * Shows the user's cards as a paged list and opens a detail dialog or an action when a row is
 * tapped. Each page request and each card activation runs on its own worker thread, and the result
 * goes back to mHandler on the main thread, which updates the adapter and the host activity's
 * refresh indicators. pageIndex and isPageEnd track the list position and are reset by
 * pull-to-refresh. An inactive card is activated first and then shown through showCoupon. Saving a
 * card's image needs storage permission, which is requested through EasyPermissions before the
 * download runs.
 */
package com.example.enjoylife.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.CardService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.adapter.CouponAdapter;
import com.example.enjoylife.bean.enums.EnumCardStatus;
import com.example.enjoylife.bean.enums.EnumCardUseType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CardInfoResp;
import com.example.enjoylife.bean.result.CardItem;
import com.example.enjoylife.bean.result.CardResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DonwloadSaveImg;

import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every indicator call casts getActivity() to CouponInfoActivity, so this fragment only works
 * inside that activity; any other host throws ClassCastException, which initProduct does not
 * catch.
 */
public class CouponFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks,
		BGAOnItemChildClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	private ListView mDataLv;
	private CouponAdapter mAdapter;
	/**
	 * Holds the newest non-empty page. After such a load it is the same list object as listItems,
	 * so clearing listItems in geneItems empties it too.
	 */
	private List<CardItem> firstlistItems=new LinkedList<>();
	/**
	 * Rows from the latest reply. It is emptied before each request and replaced only by a
	 * successful, non-empty reply, so an empty list tells initProduct there is nothing to add.
	 */
	private List<CardItem> listItems = new LinkedList<>();
	private Dialog dialog;
	/**
	 * One-based page number. It is read on the worker thread when a request starts and is stepped
	 * back by the handler when a load-more fails.
	 */
	private int pageIndex = 1;
	// 是否到底部
	private boolean isPageEnd = false;
	/**
	 * Both fields are set to the same adapter item before activation. activateCard updates that
	 * object in place, and showCoupon reads the updated fields from newCardItem.
	 */
	private CardItem oldCardItem;
	private CardItem newCardItem;
	private static final int PERMISSION_STORAGE_CODE = 10001;
	private static final String PERMISSION_STORAGE_MSG = "请授予存储权限，否则不能正常存储图片";
	private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	AlertDialog mPermissionDialog;
	/**
	 * Image link of the last save tap, kept so the save can still run after the permission reply
	 * arrives.
	 */
	private String mImgUrl="";

	/**
	 * Receives results from the worker threads. what 1 is a list load and what 2 is an activation.
	 * A list load always ends the indicators; otherwise only the SUCCESS code leads to a UI change,
	 * and the "msg" text is read but not used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) return;
			int code = msg.getData().getInt("code");
			String codeMsg = msg.getData().getString("msg");
			switch (msg.what) {
				case 1:
					// A failed load-more steps the page back, and an empty first page clears the old
					// rows; a failed or empty reply leaves listItems empty for initProduct.
					if (code != EnumResultStatus.SUCCESS.getValue() && code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) {
						pageIndex--;
					}
					if (code == EnumResultStatus.NO_CONTENT.getValue() && pageIndex == 1) {
						mAdapter.clear();
					}
					initProduct();
					break;
				case 2:
					if (code == EnumResultStatus.SUCCESS.getValue()) {
						mAdapter.setItem(oldCardItem,newCardItem);
						showCoupon();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_coupon);
		mDataLv = (ListView) findViewById(R.id.data);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The adapter must exist before geneItems runs, because the handler reply writes to
		// mAdapter.
		mAdapter = new CouponAdapter(getContext());
		mAdapter.setOnItemChildClickListener(this);
		mDataLv.setAdapter(mAdapter);
		geneItems();
	}

	@Override
	protected void onLazyLoadOnce() {
		geneItems();
	}

	/**
	 * 动态生成条目
	 */
	private void geneItems() {
		// Emptied here on the main thread so that a failed or empty reply leaves no rows from the
		// previous page.
		listItems.clear();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what=1;
				Bundle bundle = new Bundle();
				try {
					// Requests 30 rows of the current page. For example, pageIndex 3 asks for rows
					// 61 to 90.
					CardResp cardResp = CardService.queryMyCard(
							EnumGoodsType.CARD, pageIndex,
							30);
					if (cardResp.getStatus() == EnumResultStatus.SUCCESS) {
						if (!BaseUtil.isEmpty(cardResp.getItems())) {
							listItems = cardResp.getItems();
							firstlistItems=listItems;
						}
					}
					// NO_CONTENT marks the end, so later load-more requests return false. Past
					// page 1, both indicators are also ended here.
					if (cardResp.getStatus() == EnumResultStatus.NO_CONTENT) {
						isPageEnd = true;
						if (pageIndex > 1) mHandler.post(() -> {
							if (getActivity() == null) return;
							((CouponInfoActivity) getActivity()).endRefreshing();
							((CouponInfoActivity) getActivity()).endLoadingMore();
						});
					}
					// The status value goes to the handler as "code". A non-success status other
					// than NO_CONTENT leaves listItems empty and makes the handler step a later
					// page back.
					bundle.putInt("code",cardResp.getStatus().getValue());
					message.setData(bundle);
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// Any exception, including a null response, is reported as FAIL. For example,
					// a failure on page 3 makes the handler set pageIndex to 2, so the next
					// load-more asks for page 3 again.
					bundle.putInt("code",EnumResultStatus.FAIL.getValue());
					bundle.putString("msg","获取卡券数据失败，请刷新或重试");
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 显示卡券列表
	 *
	 */
	private void initProduct() {
		// A non-empty page 1 replaces the rows and ends the refresh indicator. A later page
		// appends and ends load-more. An empty result ends both.
		if (!BaseUtil.isEmpty(listItems)) {
			if (pageIndex == 1) {
				mAdapter.clear();
				((CouponInfoActivity) getActivity()).endRefreshing();
				// firstlistItems is used here, but after a non-empty load it is the same list as
				// listItems.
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
	public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
		// Link cards are checked before their status, so a LINK card opens the browser whatever
		// its status. Any exception in this method, such as a missing view, is only logged.
		try {
			// 显示卡券详情弹窗

			// 跳转外链第三方卡券
			if (mAdapter.getItem(position).getCardUseType() == EnumCardUseType.LINK) {
				Uri uri = Uri.parse(mAdapter.getItem(position).getCardLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return;
			}
			//激活卡券
			if(mAdapter.getItem(position).getCardStatus()== EnumCardStatus.NOT_ACTIVE){
				if(mAdapter.getItem(position).getGoodsType()== EnumGoodsType.CARD) {
					// Inactive cards of goods type CARD are activated on the server instead of
					// opening a dialog. The dialog then opens from the handler after the
					// activation succeeds.
					oldCardItem=mAdapter.getItem(position);
					newCardItem=mAdapter.getItem(position);
					activateCard(mAdapter.getItem(position).getCardId());
					return;
				}
			}
			// From here on, an inactive RECHARGE item gets the charge layout, an active CARD gets
			// the password layout or the picture layout, and every other case leaves layout null.
			dialog = new Dialog(getContext(), R.style.DialogTheme);
			LayoutInflater cinflater = LayoutInflater.from(getActivity());
			View layout = null;
			switch (mAdapter.getItem(position).getCardStatus()) {
				case NOT_ACTIVE:
					if(mAdapter.getItem(position).getGoodsType()==EnumGoodsType.RECHARGE){
						layout = cinflater.inflate(R.layout.activity_charge_activation, null);
					}
					break;
				case ACTIVE:
					if(mAdapter.getItem(position).getGoodsType()==EnumGoodsType.CARD) {
						switch (mAdapter.getItem(position).getCardUseType()) {
							case NUM_PSD:
							case PASSWORD:
								layout = cinflater.inflate(R.layout.activity_coupon_activation, null);
								break;
							case PICTURE:
								layout = cinflater.inflate(R.layout.activity_coupon_show, null);
								break;
							case LINK:
								break;
						}
					}
					break;
			}
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(layout);
			builder.setCancelable(false);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only CARD goods have their fields filled in. A RECHARGE dialog gets just the close
			// button wired.
			if(mAdapter.getItem(position).getGoodsType()==EnumGoodsType.CARD){
				switch (mAdapter.getItem(position).getCardStatus()){
					case ACTIVE:
					case NOT_ACTIVE:
						switch (mAdapter.getItem(position).getCardUseType()){
							case NUM_PSD:
							case PASSWORD:
								TextView couponCode = (TextView) dialog.findViewById(R.id.coupon_code);
								// 激活时，显示弹窗内容
										String cardNumber = "";
										// The text is built from whichever parts exist. For
										// example, number 123 and password abc give
										// "卡号：\n123\n密码：\nabc", and a card with neither shows an
										// empty string.
										if(!BaseUtil.isEmpty(mAdapter.getItem(position).getCardNumber())){
											cardNumber = "卡号：\n" + mAdapter.getItem(position).getCardNumber() + "\n";
										}
										String cardPsw = "";
										if(!BaseUtil.isEmpty(mAdapter.getItem(position).getCardPassword())){
											cardPsw = cardNumber + "密码：\n" + mAdapter.getItem(position).getCardPassword();
										}else{
											cardPsw = cardNumber;
										}
										couponCode.setText(cardPsw);
								//复制卡密
								dialog.findViewById(R.id.btn_copy).setOnClickListener(view1->{
									// The copy button copies only the password, or an empty string
									// when there is none, never the card number.
									String cardPwd = "";
									if (!BaseUtil.isEmpty(mAdapter.getItem(position).getCardPassword())) {
										cardPwd = mAdapter.getItem(position).getCardPassword();
									}
									//获取剪贴板管理器
									ClipboardManager cm = (ClipboardManager) getContext().getSystemService(getActivity().CLIPBOARD_SERVICE);
									// 创建普通字符型ClipData
									ClipData mClipData = ClipData.newPlainText("Label", cardPwd);
									// 将ClipData内容放到系统剪贴板里。
									cm.setPrimaryClip(mClipData);
									BaseUtil.showToast(getActivity(),getContext(), "复制成功");
								});
								break;
							case PICTURE:
								ImageView imgCode = (ImageView) dialog.findViewById(R.id.img_code);
								// For PICTURE cards the card link is loaded as the image into
								// img_code.
								Glide.with(this).load(mAdapter.getItem(position).getCardLink()).into(imgCode);
								//保存图片
								dialog.findViewById(R.id.save_img_btn).setOnClickListener(view2->{
									// An empty link does nothing. Otherwise the link is stored
									// before applyAuthority, because the save may run later from a
									// permission callback.
									if(!BaseUtil.isEmpty(mAdapter.getItem(position).getCardLink())){
										mImgUrl=mAdapter.getItem(position).getCardLink();
										applyAuthority();
									}
								});
								break;
							case LINK:
								break;
						}
						break;
					case NOT_BUYED:
					case USED:
					case EXPIRE:
					case DISABLED:
						break;
				}
			}
			dialog.findViewById(R.id.btn_close).setOnClickListener(view3-> dialog.dismiss());
			dialog.show();
		}catch(Exception e){
			BaseUtil.loge("异常了-->"+e.toString());
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// A refresh starts again from page 1 and clears the end flag, so load-more can run again.
		pageIndex = 1;
		isPageEnd=false;
		geneItems();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Once NO_CONTENT has been seen, no further request is made until the next refresh.
		if (isPageEnd) {
			return false;
		}
		pageIndex += 1;
		geneItems();
		return true;
	}

	@Override
	protected String setFragmentName() {
		return null;
	}

	/**
	 * 保存图片
	 */
	private void saveQrcodeImg() {
		// Downloads the image at mImgUrl, the link stored by the last save tap.
		DonwloadSaveImg.donwloadImg(getActivity(), getContext(), mImgUrl);
	}

	/**
	 * 激活卡券
	 */
	private void activateCard(long cardId) {
		// newCardItem is copied into a local before the thread starts, so a later tap that
		// reassigns the field does not change which item this reply updates.
		CardItem item = newCardItem;
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what=2;
				Bundle bundle = new Bundle();
				try {
					CardInfoResp cardInfoResp = CardService.activateCard(cardId);
					// Only a success changes the item. It becomes ACTIVE and takes the use type,
					// number, password and link from the reply. On any other outcome the item is
					// left as it was and the handler shows nothing.
					if (cardInfoResp.getStatus() == EnumResultStatus.SUCCESS) {
						//修改Item缓存结果
						item.setCardStatus(EnumCardStatus.ACTIVE);
						item.setCardUseType(cardInfoResp.getCardUseType());
						item.setCardNumber(cardInfoResp.getCardNumber());
						item.setCardPassword(cardInfoResp.getCardPassword());
						item.setCardLink(cardInfoResp.getCardLink());
					}
					bundle.putInt("code",cardInfoResp.getStatus().getValue());
					bundle.putString("msg",cardInfoResp.getStatus().getLabel());
					message.setData(bundle);
					mHandler.sendMessage(message);
				} catch (Exception e) {
					bundle.putInt("code",EnumResultStatus.FAIL.getValue());
					bundle.putString("msg","卡券激活失败，请刷新或重试");
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	//显示二维码或卡券详情
	private void showCoupon(){
		try {
			// 显示卡券详情弹窗

			// 跳转外链第三方卡券
			if (newCardItem.getCardUseType() == EnumCardUseType.LINK) {
				Uri uri = Uri.parse(newCardItem.getCardLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return;
			}
			dialog = new Dialog(getContext(), R.style.DialogTheme);
			LayoutInflater cinflater = LayoutInflater.from(getActivity());
			View layout = null;
			// Builds the same dialog as onItemChildClick, but from the freshly activated
			// newCardItem. A NOT_ACTIVE status leaves layout null.
			switch (newCardItem.getCardStatus()) {
				case ACTIVE:
					if(newCardItem.getGoodsType()==EnumGoodsType.CARD) {
						switch (newCardItem.getCardUseType()) {
							case NUM_PSD:
							case PASSWORD:
								layout = cinflater.inflate(R.layout.activity_coupon_activation, null);
								break;
							case PICTURE:
								layout = cinflater.inflate(R.layout.activity_coupon_show, null);
								break;
							case LINK:
								break;
						}
					}
					break;
				case NOT_ACTIVE:
					break;
			}
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(layout);
			builder.setCancelable(false);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			if(newCardItem.getGoodsType()==EnumGoodsType.CARD){
				switch (newCardItem.getCardStatus()){
					case ACTIVE:
					case NOT_ACTIVE:
						switch (newCardItem.getCardUseType()){
							case NUM_PSD:
							case PASSWORD:
								TextView couponCode = (TextView) dialog.findViewById(R.id.coupon_code);
								// 激活时，显示弹窗内容
								String cardNumber = "";
								if(!BaseUtil.isEmpty(newCardItem.getCardNumber())){
									cardNumber = "卡号：\n" + newCardItem.getCardNumber() + "\n";
								}
								String cardPsw = "";
								if(!BaseUtil.isEmpty(newCardItem.getCardPassword())){
									cardPsw = cardNumber + "密码：\n" + newCardItem.getCardPassword();
								}else{
									cardPsw = cardNumber;
								}
								couponCode.setText(cardPsw);
								//复制卡密
								dialog.findViewById(R.id.btn_copy).setOnClickListener(view1->{
									String cardPwd = "";
									if (!BaseUtil.isEmpty(newCardItem.getCardPassword())) {
										cardPwd = newCardItem.getCardPassword();
									}
									//获取剪贴板管理器
									ClipboardManager cm = (ClipboardManager) getContext().getSystemService(getActivity().CLIPBOARD_SERVICE);
									// 创建普通字符型ClipData
									ClipData mClipData = ClipData.newPlainText("Label", cardPwd);
									// 将ClipData内容放到系统剪贴板里。
									cm.setPrimaryClip(mClipData);
									BaseUtil.showToast(getActivity(),getContext(), "复制成功");
								});
								break;
							case PICTURE:
								ImageView imgCode = (ImageView) dialog.findViewById(R.id.img_code);
								Glide.with(this).load(newCardItem.getCardLink()).into(imgCode);
								//保存图片
								dialog.findViewById(R.id.save_img_btn).setOnClickListener(view2->{
									if(!BaseUtil.isEmpty(newCardItem.getCardLink())){
										mImgUrl=newCardItem.getCardLink();
										applyAuthority();
									}
								});
								break;
							case LINK:
								break;
						}
						break;
				}
			}
			dialog.findViewById(R.id.btn_close).setOnClickListener(view-> dialog.dismiss());
			dialog.show();
		}catch(Exception e) {
			BaseUtil.loge("异常了-->" + e.toString());
		}
	}

	/**
	 * When the permission is already held, the image is saved at once. Otherwise the save waits
	 * for the permission callbacks below.
	 */
	private void applyAuthority() {
		if (EasyPermissions.hasPermissions(getContext(), PERMS)) {
			saveQrcodeImg();
		} else {
			EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG,
					PERMISSION_STORAGE_CODE, PERMS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the reply to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied and runs onPermissionSuccess when every permission in PERMS is
		// granted.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// The save runs from onPermissionSuccess, which EasyPermissions calls once all are granted.
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A one-time denial does nothing. A permanent denial opens the settings prompt, whose
		// return arrives in onActivityResult.
		if (EasyPermissions.somePermissionPermanentlyDenied(CouponFragment.this, perms)) {
			new AppSettingsDialog.Builder(this)
					.setTitle("存储权限不可用")
					.setRationale("请在-应用设置-权限-中，允许微享生活使用存储权限用于存储图片功能")
					.build()
					.show();
		}
	}

	@AfterPermissionGranted(PERMISSION_STORAGE_CODE)
	public void onPermissionSuccess() {
		saveQrcodeImg();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// After returning from the settings screen, the permission is checked again and the save
		// runs only if it is now granted.
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			if (EasyPermissions.hasPermissions(getContext(), PERMS)) {
				saveQrcodeImg();
			} else {
				BaseUtil.showToast(getActivity(),getContext(), "权限申请失败");
			}
		}
	}
}
