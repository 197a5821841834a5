/*
 * Client calls for stored-value cards: a paged list of the user's cards filtered by goods type,
 * activating one card, and activating with a recharge to a given account. Each method starts from
 * the map built by BaseService.setBase and adds its keys. It then logs the map, posts it to the
 * CardService path and parses the reply into the matching response type. Empty replies and any
 * exception, including one thrown while parsing, produce a FAIL response, so callers inspect the
 * status instead of handling errors.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CardInfoResp;
import com.example.enjoylife.bean.result.CardResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

public class CardService {

    /**
     * 查看我的储值卡
     *
     * @param type
     * @param pageIndex
     * @param pageRecordCount
     * @return
     */
    public static CardResp queryMyCard(EnumGoodsType type,
                                       int pageIndex,
                                       int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // The type enum is placed in the map as an object. Its wire form depends on PostUtil,
            // while the log line shows it as GsonUtil.toJson renders it.
            post_map.put("type", type);
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryMyCard】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CardService.asmx", "/queryMyCard", post_map);
            BaseUtil.log("【queryMyCard】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new CardResp(result);
            } else {
                return new CardResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new CardResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 激活储值卡
     *
     * @param cardId       储值卡ID
     * @return
     */
    public static CardInfoResp activateCard(long cardId) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // cardId is sent as given; nothing here checks that it is positive.
            post_map.put("cardId", cardId);
            BaseUtil.log("【activateCard】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CardService.asmx", "/activateCard", post_map);
            BaseUtil.log("【activateCard】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new CardInfoResp(result);
            } else {
                return new CardInfoResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new CardInfoResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 储值卡激活充值
     *
     * @param rechargeAccount
     * @param cardId
     * @return
     */
    public static ResultResp activateRecharge(String rechargeAccount,
                                              long cardId) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // rechargeAccount is put into the map unchecked, and a null value stays in the
            // HashMap. The log line that follows writes the account out in full with the rest of
            // the map.
            post_map.put("rechargeAccount", rechargeAccount);
            post_map.put("cardId", cardId);
            BaseUtil.log("【activateRecharge】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CardService.asmx", "/activateRecharge", post_map);
            BaseUtil.log("【activateRecharge】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                // Unlike activateCard, which parses into CardInfoResp, this call yields only a
                // ResultResp.
                return new ResultResp(result);
            } else {
                return new ResultResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
    }

}
