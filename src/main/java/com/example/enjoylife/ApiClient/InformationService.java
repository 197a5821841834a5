/*
 * Fetches advertising content from the /InformationService.asmx endpoint through three static
 * calls that share one pattern: start from BaseService.setBase, log the request map as JSON, post
 * it with PostUtil.postAction, log the reply, and build an AdvertResp or BannerResp from the reply
 * string. Exceptions and empty replies both yield a response carrying EnumResultStatus.FAIL, so
 * callers check its status rather than catching errors.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 资讯信息
 */
public class InformationService {
    /** 资讯页广告 */
    public static AdvertResp loanPageAd() {
        try {
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【loanPageAd】post: " + GsonUtil.toJson(map));
            // No extra parameters are added; the base map alone is the request.
            String str = PostUtil.postAction("/InformationService.asmx", "/loanPageAd", map);
            BaseUtil.log("【loanPageAd】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new AdvertResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new AdvertResp(EnumResultStatus.FAIL);
        }
        return new AdvertResp(EnumResultStatus.FAIL);
    }

    /** 首页广告 */
    public static AdvertResp firstPageAd() {
        try {
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【firstPageAd】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/InformationService.asmx", "/firstPageAd", map);
            BaseUtil.log("【firstPageAd】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new AdvertResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new AdvertResp(EnumResultStatus.FAIL);
        }
        return new AdvertResp(EnumResultStatus.FAIL);
    }

    /** banner广告 */
    public static BannerResp getBanner(EnumAdvertPosition position) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // The enum constant itself is placed in the map, so how it appears in the request
            // depends on how GsonUtil and PostUtil render an enum value.
            map.put("position", position);
            BaseUtil.log("【getBanner】post: " + GsonUtil.toJson(map));
            // The operation path here is /banner, not the method's own name, unlike the other
            // calls in this class.
            String str = PostUtil.postAction("/InformationService.asmx", "/banner", map);
            BaseUtil.log("【getBanner】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new BannerResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new BannerResp(EnumResultStatus.FAIL);
        }
        return new BannerResp(EnumResultStatus.FAIL);
    }
}
