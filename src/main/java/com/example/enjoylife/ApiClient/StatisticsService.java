/*
 * Reports click counts for goods, packages, channels, adverts and buy-now taps through five static
 * calls to the /StatisticsService.asmx endpoint. Each call builds its map from BaseService.setBase
 * and adds what was clicked, plus a source string for all but the advert click. It then logs the
 * map as JSON, posts it with PostUtil.postAction, logs the reply and wraps it in a ResultResp. An
 * exception or empty reply returns a FAIL ResultResp instead of throwing, so a caller can fire
 * these calls without a try block of its own.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 数据统计
 */
public class StatisticsService {
    /** 商品点击量 */
    public static ResultResp goodsClick(String source, long goodsId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // source is added without any check, unlike the optional fields in OrderService, so it
            // is part of every request from this method.
            map.put("source", source);
            map.put("goodsId", goodsId);
            BaseUtil.log("【goodsClick】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/StatisticsService.asmx", "/goodsClick", map);
            BaseUtil.log("【goodsClick】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            // The click is not retried; a failed report is logged and then dropped.
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 套餐点击量 */
    public static ResultResp packClick(String source, long packId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Same shape as goodsClick, with packId as the clicked item's key.
            map.put("source", source);
            map.put("packId", packId);
            BaseUtil.log("【packClick】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/StatisticsService.asmx", "/packClick", map);
            BaseUtil.log("【packClick】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 频道点击量 */
    public static ResultResp channelClick(String source, long channelId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // Same shape again, keyed by channelId, the key GoodsService.queryGoodsType also
            // sends.
            map.put("source", source);
            map.put("channelId", channelId);
            BaseUtil.log("【channelClick】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/StatisticsService.asmx", "/channelClick", map);
            BaseUtil.log("【channelClick】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 广告点击量 */
    public static ResultResp advertClick(long advertId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // advertClick is the only call here without a source; the advert id alone identifies
            // the click.
            map.put("advertId", advertId);
            BaseUtil.log("【advertClick】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/StatisticsService.asmx", "/advertClick", map);
            BaseUtil.log("【advertClick】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 立即购买点击量 */
    public static ResultResp goodsBuyClick(String source, long goodsId, long specId) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // goodsBuyClick also records the chosen spec, the same goodsId and specId pair that
            // OrderService.createGoodsOrder sends.
            map.put("source", source);
            map.put("goodsId", goodsId);
            map.put("specId", specId);
            BaseUtil.log("【goodsBuyClick】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/StatisticsService.asmx", "/goodsBuyClick", map);
            BaseUtil.log("【goodsBuyClick】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        // Reached only when the reply is empty, which the caller sees as the same FAIL as an
        // exception.
        return new ResultResp(EnumResultStatus.FAIL);
    }
}
