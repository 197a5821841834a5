/*
 * Wraps five goods-related remote calls to the /GoodsService.asmx endpoint, one static method
 * each. Every method follows the same path: take the common parameter map from
 * BaseService.setBase, add its own arguments, log the map as JSON, post it through
 * PostUtil.postAction under an operation path, log the raw reply, then build a typed response from
 * that string. No state is kept between calls, so they can be made in any order. Failures never
 * reach the caller as exceptions or null; an exception and an empty reply both produce a response
 * built with EnumResultStatus.FAIL.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ChannelResp;
import com.example.enjoylife.bean.result.GoodsInfoResp;
import com.example.enjoylife.bean.result.GoodsResp;
import com.example.enjoylife.bean.result.TypeResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 商品
 */
public class GoodsService {
    /** 频道列表 */
    public static ChannelResp privilegeChannel() {
        try {
            // The base map comes first so the method's own keys are added on top of it; a put with
            // a key already in the base map would replace that value.
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【privilegeChannel】post: " + GsonUtil.toJson(map));
            // The first argument picks the service endpoint and the second the operation on it;
            // the reply is kept as a raw string and its format is left to the response
            // constructor.
            String str = PostUtil.postAction("/GoodsService.asmx", "/privilegeChannel", map);
            BaseUtil.log("【privilegeChannel】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                // Building the response sits inside the try, so an exception thrown while reading
                // the reply is caught below and also ends as FAIL.
                return new ChannelResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            // Only the exception's toString is logged, not its stack trace, and the caller sees
            // just the FAIL status.
            return new ChannelResp(EnumResultStatus.FAIL);
        }
        // Reached when the reply is empty, so an empty reply and a thrown exception look the same
        // to the caller.
        return new ChannelResp(EnumResultStatus.FAIL);
    }

    /** 频道的商品分类列表 */
    public static TypeResp queryGoodsType(long channelId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // channelId is sent as given; 0 or a negative id is not rejected here.
            map.put("channelId", channelId);
            BaseUtil.log("【queryGoodsType】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/GoodsService.asmx", "/queryGoodsType", map);
            BaseUtil.log("【queryGoodsType】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new TypeResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new TypeResp(EnumResultStatus.FAIL);
        }
        return new TypeResp(EnumResultStatus.FAIL);
    }

    /** 热销商品查询 */
    public static GoodsResp recommendGoods(int pageIndex, int pageRecordCount) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Paging is passed straight through, for example pageIndex 2 with pageRecordCount 10
            // goes out as exactly those two numbers.
            map.put("pageIndex", pageIndex);
            map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【recommendGoods】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/GoodsService.asmx", "/recommendGoods", map);
            BaseUtil.log("【recommendGoods】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new GoodsResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new GoodsResp(EnumResultStatus.FAIL);
        }
        return new GoodsResp(EnumResultStatus.FAIL);
    }

    /** 查询单个商品信息(商品详情页) */
    public static GoodsInfoResp queryGoodsInfo(long goodsId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // One goods id per request; the reply becomes a single GoodsInfoResp rather than a
            // list.
            map.put("goodsId", goodsId);
            BaseUtil.log("【queryGoodsInfo】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/GoodsService.asmx", "/queryGoodsInfo", map);
            BaseUtil.log("【queryGoodsInfo】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new GoodsInfoResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new GoodsInfoResp(EnumResultStatus.FAIL);
        }
        return new GoodsInfoResp(EnumResultStatus.FAIL);
    }

    /** 商品列表查询 */
    public static GoodsResp queryGoodsList(long typeId, int pageIndex, int pageRecordCount) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // typeId narrows the list, and the two paging values that follow work as in
            // recommendGoods, which also returns a GoodsResp.
            map.put("typeId", typeId);
            map.put("pageIndex", pageIndex);
            map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryGoodsList】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/GoodsService.asmx", "/queryGoodsList", map);
            BaseUtil.log("【queryGoodsList】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new GoodsResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new GoodsResp(EnumResultStatus.FAIL);
        }
        return new GoodsResp(EnumResultStatus.FAIL);
    }
}
