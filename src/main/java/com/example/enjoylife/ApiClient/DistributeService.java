/*
 * Client calls for distribution: listing the distribution types, signing in, reading the sign-in
 * record, doubling, and paged goods and packs for one distribution id. Each method starts from
 * BaseService.setBase, adds its keys, logs the JSON map and posts it to the DistributeService
 * path. It then parses the reply into its own response type: DistributeTypeResp, ResultResp,
 * GoodsResp or PackResp. queryDistributePack returns the same PackResp type as
 * ActivityService.queryPack, so code that reads pack lists can take either result. An empty reply
 * or any exception yields a FAIL response, never null.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.DistributeTypeResp;
import com.example.enjoylife.bean.result.GoodsResp;
import com.example.enjoylife.bean.result.PackResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

public class DistributeService {

    /**
     * 获取分发类型
     *
     * @return
     */
    public static DistributeTypeResp queryDistributeType() {
        try {
            // queryDistributeType adds no keys, so the request holds only the base map.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【queryDistributeType】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DistributeService.asmx", "/queryDistributeType", post_map);
            BaseUtil.log("【queryDistributeType】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new DistributeTypeResp(result);
            } else {
                return new DistributeTypeResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new DistributeTypeResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 获取签到记录接口
     *
     * @return
     */
    public static ResultResp signRecord() {
        try {
            // signRecord posts the same bare map as signIn, and the record comes back only inside
            // a ResultResp.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【signRecord】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DistributeService.asmx", "/signRecord", post_map);
            BaseUtil.log("【signRecord】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            } else {
                return new ResultResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 签到接口
     *
     * @return
     */
    public static ResultResp signIn() {
        try {
            // signIn, signRecord and signDouble each send the bare base map, so the user they act
            // on is set only by the userId that setBase adds when it is non-zero. With user id 0,
            // no userId key is sent.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【signIn】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DistributeService.asmx", "/signIn", post_map);
            BaseUtil.log("【signIn】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            } else {
                return new ResultResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 签到翻倍接口
     *
     * @return
     */
    public static ResultResp signDouble() {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【signDouble】post: " + GsonUtil.toJson(post_map));
            // A FAIL result does not prove nothing was posted. If building ResultResp from a
            // non-empty reply throws, that is caught and reported the same way as a failed post.
            String result = PostUtil.postAction("/DistributeService.asmx", "/signDouble", post_map);
            BaseUtil.log("【signDouble】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            } else {
                return new ResultResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 获取用户相应分发类型的商品信息
     *
     * @param distributeId
     * @param pageIndex
     * @param pageRecordCount
     * @return
     */
    public static GoodsResp queryDistributeGoods(long distributeId,
                                                 int pageIndex,
                                                 int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // distributeId is sent as given, and the paging values are passed through without
            // range checks, so zero or negative values reach the request unchanged.
            post_map.put("distributeId", distributeId);
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryDistributeGoods】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DistributeService.asmx", "/queryDistributeGoods", post_map);
            BaseUtil.log("【queryDistributeGoods】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                // The GoodsResp constructor runs inside the try, so a reply it cannot handle still
                // ends as a FAIL GoodsResp.
                return new GoodsResp(result);
            } else {
                return new GoodsResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new GoodsResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 获取用户相应分发类型的礼包信息
     *
     * @param distributeId
     * @param pageIndex
     * @param pageRecordCount
     * @return
     */
    public static PackResp queryDistributePack(long distributeId,
                                               int pageIndex,
                                               int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // Builds the same three keys as queryDistributeGoods; only the method path and the
            // response type differ.
            post_map.put("distributeId", distributeId);
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryDistributePack】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DistributeService.asmx", "/queryDistributePack", post_map);
            BaseUtil.log("【queryDistributePack】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                // Parsing happens inside the try, so a reply that makes PackResp throw still comes
                // back as a FAIL PackResp.
                return new PackResp(result);
            } else {
                return new PackResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new PackResp(EnumResultStatus.FAIL);
        }
    }

}
