/*
 * Places and looks up goods and package orders through six static calls to the /OrderService.asmx
 * endpoint. Each one starts from the common map from BaseService.setBase, adds its arguments, logs
 * the map as JSON, posts it with PostUtil.postAction, logs the reply and wraps the reply string in
 * a typed response. Order creation returns a plain ResultResp, while the queries return list or
 * detail responses. Two creation calls leave out optional fields that BaseUtil.isEmpty reports as
 * empty instead of sending them blank. Exceptions and empty replies are both reported as a FAIL
 * response rather than thrown.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.GoodsOrderInfoResp;
import com.example.enjoylife.bean.result.GoodsOrderResp;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
import com.example.enjoylife.bean.result.PackOrderResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 订单
 */
public class OrderService {
    /** 下单 */
    public static ResultResp createGoodsOrder(long goodsId, long specId, int count, String rechargeAccount) {
        try {
            // The order fields are added after the base map so they travel beside the common
            // parameters in one request body.
            Map<String, Object> map = BaseService.setBase();
            map.put("goodsId", goodsId);
            map.put("specId", specId);
            // count is sent as given; zero or a negative count is not rejected here, so any limit
            // is left to the server.
            map.put("count", count);
            // rechargeAccount is optional: when BaseUtil.isEmpty reports it empty the key is left
            // out rather than sent blank, so the map then holds only the base entries plus
            // goodsId, specId and count.
            if(!BaseUtil.isEmpty(rechargeAccount)) map.put("rechargeAccount", rechargeAccount);
            BaseUtil.log("【createGoodsOrder】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/createGoodsOrder", map);
            BaseUtil.log("【createGoodsOrder】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 商品订单查询 */
    public static GoodsOrderResp queryGoodsOrder(EnumGoodsType type, int pageIndex, int pageRecordCount) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // type selects which goods orders are listed, and pageIndex and pageRecordCount page
            // through them, both passed through unchecked.
            map.put("type", type);
            map.put("pageIndex", pageIndex);
            map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryGoodsOrder】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/queryGoodsOrder", map);
            BaseUtil.log("【queryGoodsOrder】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new GoodsOrderResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new GoodsOrderResp(EnumResultStatus.FAIL);
        }
        return new GoodsOrderResp(EnumResultStatus.FAIL);
    }

    /** 商品订单详情 */
    public static GoodsOrderInfoResp queryGoodsOrderInfo(long goodsOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // PaymentService's goods-order methods take an id under the same goodsOrderId key.
            map.put("goodsOrderId", goodsOrderId);
            BaseUtil.log("【queryGoodsOrderInfo】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/queryGoodsOrderInfo", map);
            BaseUtil.log("【queryGoodsOrderInfo】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new GoodsOrderInfoResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new GoodsOrderInfoResp(EnumResultStatus.FAIL);
        }
        return new GoodsOrderInfoResp(EnumResultStatus.FAIL);
    }

    /** 套餐订单查询 */
    public static PackOrderResp queryPackOrder(EnumPackType type, int pageIndex, int pageRecordCount) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Package orders are filtered by EnumPackType, not the EnumGoodsType used for goods
            // orders, so the two queries cannot share a type value.
            map.put("type", type);
            map.put("pageIndex", pageIndex);
            map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryPackOrder】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/queryPackOrder", map);
            BaseUtil.log("【queryPackOrder】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new PackOrderResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new PackOrderResp(EnumResultStatus.FAIL);
        }
        return new PackOrderResp(EnumResultStatus.FAIL);
    }

    /** 套餐订单详情 */
    public static PackOrderInfoResp queryPackOrderInfo(long packOrderId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // packOrderId is the same key PaymentService uses for its package payment calls.
            map.put("packOrderId", packOrderId);
            BaseUtil.log("【queryPackOrderInfo】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/queryPackOrderInfo", map);
            BaseUtil.log("【queryPackOrderInfo】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new PackOrderInfoResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new PackOrderInfoResp(EnumResultStatus.FAIL);
        }
        return new PackOrderInfoResp(EnumResultStatus.FAIL);
    }

    /** 套餐下单 */
    public static ResultResp createPackOrder(long packId, long[] choiceIds) {
        try {
            Map<String, Object> map = BaseService.setBase();
            map.put("packId", packId);
            // choiceIds is optional: it is added only when BaseUtil.isEmpty reports the array
            // non-empty, so a request without choices carries packId alone beside the base
            // entries.
            if(!BaseUtil.isEmpty(choiceIds)) map.put("choiceIds", choiceIds);
            BaseUtil.log("【createPackOrder】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/OrderService.asmx", "/createPackOrder", map);
            BaseUtil.log("【createPackOrder】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            // An exception here means the caller gets FAIL with no way to tell from the returned
            // object whether the order reached the server.
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }
}
