/*
 * Wraps two remote pack queries: a paged list filtered by pack type, and the details of one pack.
 * Each method starts from the shared map built by BaseService.setBase, adds its own keys, and logs
 * the map as JSON. It then posts the map to the ActivityService path and wraps the reply text in a
 * response object. An empty reply or any exception becomes a response built from
 * EnumResultStatus.FAIL, so callers always get an object back and must check its status instead of
 * catching errors.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.PackInfoResp;
import com.example.enjoylife.bean.result.PackResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

public class ActivityService {

    /**
     * 获取所有礼包信息
     *
     * @param type
     * @param pageIndex
     * @param pageRecordCount
     *
     * @return
     */
    public static PackResp queryPack(EnumPackType type,
                                     int pageIndex,
                                     int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // The enum object itself goes into the map, so how it is written on the wire is left
            // to PostUtil.
            post_map.put("type", type);
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【queryPack】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/ActivityService.asmx", "/queryPack", post_map);
            BaseUtil.log("【queryPack】return: " + result);
            // The PackResp constructor runs inside the try, so a reply that makes it throw also
            // ends as a FAIL PackResp.
            if (! BaseUtil.isEmpty(result)) {
                return new PackResp(result);
            } else {
                return new PackResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new PackResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 查看礼包详情
     *
     * @param packId
     *
     * @return
     */
    public static PackInfoResp queryPackInfo(long packId) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            post_map.put("packId", packId);
            BaseUtil.log("【queryPackInfo】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/ActivityService.asmx", "/queryPackInfo", post_map);
            BaseUtil.log("【queryPackInfo】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new PackInfoResp(result);
            } else {
                return new PackInfoResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new PackInfoResp(EnumResultStatus.FAIL);
        }
    }

}
