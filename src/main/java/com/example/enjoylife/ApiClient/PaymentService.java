/*
 * Starts payment for goods orders and package orders through four static calls to the
 * /PaymentService.asmx endpoint, one Alipay and one WeChat Pay call for each order kind. Each
 * builds its request from BaseService.setBase plus the order id, logs it as JSON, posts it with
 * PostUtil.postAction and logs the reply before wrapping it. Alipay calls wrap the reply in a
 * plain ResultResp while WeChat Pay calls wrap it in UnifiedorderResp, so callers handle the two
 * providers' results through different types. Exceptions and empty replies both come back as a
 * FAIL response.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UnifiedorderResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 支付
 */
public class PaymentService {
    /** 商品订单支付宝支付 */
    public static ResultResp goodsOrderAliPay(long goodsOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Only the order id is added; no amount or provider data goes with the request.
            map.put("goodsOrderId", goodsOrderId);
            BaseUtil.log("【goodsOrderAliPay】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/PaymentService.asmx", "/goodsOrderAliPay", map);
            BaseUtil.log("【goodsOrderAliPay】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            // An exception from the post and one from the response constructor both produce the
            // same FAIL response, so the caller cannot tell them apart by the returned object.
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 商品订单微信支付 */
    public static UnifiedorderResp goodsOrderWeixinPay(long goodsOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Same goodsOrderId key as the Alipay call; only the operation path and the response
            // type differ.
            map.put("goodsOrderId", goodsOrderId);
            BaseUtil.log("【goodsOrderWeixinPay】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/PaymentService.asmx", "/goodsOrderWeixinPay", map);
            BaseUtil.log("【goodsOrderWeixinPay】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new UnifiedorderResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new UnifiedorderResp(EnumResultStatus.FAIL);
        }
        return new UnifiedorderResp(EnumResultStatus.FAIL);
    }

    /** 套餐订单支付宝支付 */
    public static ResultResp packOrderAliPay(long packOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Package payments key the id as packOrderId, matching the key used by
            // OrderService.queryPackOrderInfo.
            map.put("packOrderId", packOrderId);
            BaseUtil.log("【packOrderAliPay】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/PaymentService.asmx", "/packOrderAliPay", map);
            BaseUtil.log("【packOrderAliPay】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 套餐订单微信支付 */
    public static UnifiedorderResp packOrderWeixinPay(long packOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Mirrors goodsOrderWeixinPay, with packOrderId in place of goodsOrderId.
            map.put("packOrderId", packOrderId);
            BaseUtil.log("【packOrderWeixinPay】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/PaymentService.asmx", "/packOrderWeixinPay", map);
            BaseUtil.log("【packOrderWeixinPay】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new UnifiedorderResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new UnifiedorderResp(EnumResultStatus.FAIL);
        }
        return new UnifiedorderResp(EnumResultStatus.FAIL);
    }
}
