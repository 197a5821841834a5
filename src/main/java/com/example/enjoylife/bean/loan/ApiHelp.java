/*
 * Builds signed "key=value&..." request bodies for the loan backend and turns each reply into a
 * response object. Every public call starts from setBase, appends its own pairs, passes the whole
 * builder to getSignValue, and appends the result as sign last, so sign is never part of what it
 * signs. The body is posted to a fixed endpoint. A non-empty reply goes to the matching Resp
 * constructor and an empty one yields null. Exceptions from signing, posting or parsing are not
 * caught.
 */
package com.example.enjoylife.bean.loan;

import android.util.Log;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Arrays;

public class ApiHelp {

	/**
	 * Starts every body with app_ident and no leading ampersand, so later pairs are appended as
	 * "&key=value". app_mark and channel both carry Constant.APPIDENT. Constant.infodata and
	 * Constant.userId must be set before any request, because calling their getters on null throws
	 * NullPointerException. A new builder is made each call.
	 */
	private static StringBuilder setBase() {
		StringBuilder builder = new StringBuilder();

		builder.append("app_ident=" + Constant.APPID);
		builder.append("&version=" + Constant.APPVERSION);
		builder.append("&app_mark=" + Constant.APPIDENT);
		builder.append("&channel=" + Constant.APPIDENT);
		builder.append("&os_type=" + Constant.OSTYPE);
		builder.append("&device_id=" + Constant.infodata.getDevice_id());
		builder.append("&user_id=" + Constant.userId.getUser_id());

		return builder;
	}

	/**
	 * Signs every pair already in the builder, so it must run after the last parameter is
	 * appended. Returns null when BaseUtil.isEmpty reports the builder or the rejoined string
	 * empty.
	 */
	private static String getSignValue(StringBuilder builder) throws Exception {
		if (BaseUtil.isEmpty(builder))
			return null;

		/** 字典排序 **/
		String[] data = builder.toString().split("&");
		// Sorts whole "key=value" strings in natural String order, so the signature ignores the
		// order in which pairs were appended. For example, version=1, app_ident=x and type=2 come
		// out as app_ident, type, version.
		Arrays.sort(data);

		String valueStr = "";
		// Rejoins the sorted pairs with "&" between them and none after the last, so a, b, c
		// becomes "a&b&c".
		for (int i = 0; i < data.length; i++) {
			valueStr += (data[i].toString());
			if (i < data.length - 1)
				valueStr += "&";
		}

		// The joined string is MD5-hashed and lowercased. Characters 3–22 (20 chars) and 20–31 (12
		// chars) are then concatenated into 32 characters, so positions 20–22 appear twice. That
		// string plus "&" and a fixed key is hashed again. A digest shorter than 32 characters
		// makes substring throw StringIndexOutOfBoundsException.
		if (BaseUtil.isEmpty(valueStr))
			return null;

		/** 1次md5 **/
		String sign = BaseUtil.md5Encryption(valueStr).toLowerCase();
		/** 截取 **/
		String signStr = sign.substring(3, 23) + sign.substring(20, 32);
		/** 2次md5 **/
		return BaseUtil.md5Encryption(signStr + "&" + "SIGN_KEY_PLACEHOLDER").toLowerCase();
	}

	/**
	 * 设备信息注册
	 */
	public static RespDeviceReg deviceReg(String ident_code, String model, String os_version, int is_root, String resolution,
										  String operator, String network, String reg_ip, int electricity, int charging_status) throws Exception {
		StringBuilder builder = setBase();

		builder.append("&ident_code=" + ident_code);
		builder.append("&model=" + model);
		builder.append("&os_version=" + os_version);
		builder.append("&is_root=" + is_root);
		builder.append("&resolution=" + resolution);
		builder.append("&operator=" + operator);
		builder.append("&network=" + network);
		builder.append("&reg_ip=" + reg_ip);
		builder.append("&electricity=" + electricity);
		builder.append("&charging_status=" + charging_status);

		// Any pair appended after this line would be posted but not covered by the signature.
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/deviceReg", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespDeviceReg(response);
		}

		return null;
	}


	/**
	 * banner列表
	 */
	public static RespBanner banner(int type) throws Exception {
		StringBuilder builder = setBase();
		builder.append("&type=" + type);
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		// Logs the whole body, sign included, then the raw reply.
		BaseUtil.log("【banner】"+"post:"+builder.toString());
		String response = PostUtil.post("https://api.loan.example/v1/banner/new", builder.toString());
		BaseUtil.log("【banner】"+"return:"+response);
		if (!BaseUtil.isEmpty(response)) {
			return new RespBanner(response);
		}

		return null;
	}

	/**
	 * 产品列表
	 */
	public static RespProductList productList(int index, int count) throws Exception {
		StringBuilder builder = setBase();
		// index and count are sent as page and page_size without range checks.
		builder.append("&page=" + index);
		builder.append("&page_size=" + count);

		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/productList", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespProductList(response);
		}

		return null;
	}

	/**
	 * 产品列表
	 */
	public static RespProductList productList(int index, int count,int is_interior,long id) throws Exception {
		Log.i("appOut","source_id"+id);
		StringBuilder builder = setBase();
		builder.append("&page=" + index);
		builder.append("&page_size=" + count);
		// is_interior is posted under the key type, and id as source_id. Both join the sorted,
		// signed set, so the sign differs from the two-argument overload for the same page.
		builder.append("&type="+is_interior);
		builder.append("&source_id="+id);
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/productList", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespProductList(response);
		}

		return null;
	}


	/**
	 * 登陆
	 */
	public static RespLogin login(String account,String code,int type) throws Exception{
		StringBuilder builder = setBase();
		builder.append("&account=" + account);
		builder.append("&code=" + code);
		builder.append("&type="+type);

		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/login", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespLogin(response);
		}

		return null;
	}


	/**
	 * 发送验证码
	 */
	public static  RespCommon sendSms(String tel,int type) throws  Exception {
		StringBuilder builder = setBase();
		builder.append("&mobile=" + tel);
		builder.append("&type="+type);

		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/sendSms", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespCommon(response);
		}

		return null;
	}


	/**
	 * 产品信息点击
	 */
	public static  RespCommon productClick(long id,int type) throws  Exception {
		StringBuilder builder = setBase();
		builder.append("&product_id=" + id);
		builder.append("&type="+type);

		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/productClick", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespCommon(response);
		}

		return null;
	}


	/**
	 * 展示配置信息
	 */
	public static  RespConfig config() throws  Exception {
		StringBuilder builder = setBase();

		// With no extra parameters, the signature covers only the seven shared pairs.
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/common/config", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespConfig(response);
		}

		return null;
	}



	/**
	 * 产品详情
	 */
	public static  RespDetail detail(long id) throws  Exception {
		StringBuilder builder = setBase();
		builder.append("&id=" + id);


		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/loan/detail", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespDetail(response);
		}

		return null;
	}

	/**
	 * 滚动信息和额度
	 */
	public static RespCarousel getCarouselInfo() throws Exception {
		StringBuilder builder = setBase();
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/getCarouselInfo", builder.toString());
		if (!BaseUtil.isEmpty(response)) {
			return new RespCarousel(response);
		}
		return null;
	}


	public static RespClickList getProductClickRecord() throws Exception {
		StringBuilder builder = setBase();
		String sign = getSignValue(builder);
		builder.append("&sign=" + sign);
		String response = PostUtil.post("https://api.loan.example/v1/getProductClickRecord", builder.toString());
		// Logs the reply before the empty check, so empty replies are logged too.
		BaseUtil.log("RespClickList---->"+response);
		if (!BaseUtil.isEmpty(response)) {
			return new RespClickList(response);
		}
		return null;
	}
}
