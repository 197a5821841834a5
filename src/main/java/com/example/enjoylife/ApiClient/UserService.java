/*
 * Wraps the server's user endpoints as static calls that each return a response object and never
 * throw. Every method follows the same path: take the map from BaseService.setBase(), add its own
 * keys, log the request as JSON, post it with PostUtil.postAction to PATH plus its endpoint name,
 * and log the raw reply. A reply that BaseUtil.isEmpty accepts as non-empty is handed to the
 * response type's string constructor. An empty reply or any exception yields that type's FAIL
 * result instead. Callers therefore always get an object back and must check its status rather
 * than catch errors.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.bean.result.UserStatisticsResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 用户相关
 */
public class UserService {

    /**
     * Service path shared by all nine methods; each pairs it with its own endpoint name, such as
     * "/smsCode" or "/login", in the postAction call.
     */
    private static final String PATH = "/UserService.asmx";

    /**
     *
     * @Fuction 获取验证码
     */
    public static ResultResp smsCode(String mobile) {
        // Sends only the mobile number on top of the base map, under the key "mobile", to
        // "/smsCode".
        String result;
        try {
            // Request parameters start from the map BaseService.setBase() returns; the
            // method-specific keys are added to it before posting.
            Map<String, Object> map = BaseService.setBase();
            map.put("mobile", mobile);
            BaseUtil.log("【smsCode】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/smsCode", map);
            BaseUtil.log("【smsCode】return: " + result);
            // Only a reply BaseUtil.isEmpty rejects is treated as missing; that case skips this
            // return and falls through to the FAIL result at the end.
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            // Any exception from building, logging or posting is logged as text and turned into a
            // FAIL result, so it never reaches the caller.
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 登录
     */
    public static ResultResp login(String mobile, String code, String isp) {
        String result;
        try {
            // Posts three keys, "mobile", "code" and "isp", to "/login"; the reply is wrapped in a
            // ResultResp exactly as in smsCode.
            Map<String, Object> map = BaseService.setBase();
            map.put("mobile", mobile);
            map.put("code", code);
            map.put("isp", isp);
            BaseUtil.log("【login】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/login", map);
            BaseUtil.log("【login】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 获取用户信息
     */
    public static UserResp getUserInfo() {
        String result;
        try {
            // No extra parameters: only the base map goes to "/userInfo". The reply becomes a
            // UserResp, whose FAIL constructor covers both the empty and the exception path.
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【userInfo】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/userInfo", map);
            BaseUtil.log("【userInfo】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new UserResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new UserResp(EnumResultStatus.FAIL);
        }
        return new UserResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 修改昵称
     */
    public static ResultResp modifyUsername(String username) {
        String result;
        try {
            Map<String, Object> map = BaseService.setBase();
            // The new name travels under the key "username" to "/modifyUsername".
            map.put("username", username);
            BaseUtil.log("【modifyUsername】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/modifyUsername", map);
            BaseUtil.log("【modifyUsername】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 修改头像
     */
    public static ResultResp modifyFace(String faceUrl) {
        String result;
        try {
            Map<String, Object> map = BaseService.setBase();
            // The picture address travels under "faceUrl" to "/modifyFace".
            map.put("faceUrl", faceUrl);
            BaseUtil.log("【modifyFace】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/modifyFace", map);
            BaseUtil.log("【modifyFace】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 绑定微信
     */
    public static ResultResp bindWeixin(String code) {
        String result;
        try {
            Map<String, Object> map = BaseService.setBase();
            // Uses the same key "code" as login, but posts it to "/bindWeixin".
            map.put("code", code);
            BaseUtil.log("【bindWeixin】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/bindWeixin", map);
            BaseUtil.log("【bindWeixin】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     *
     * @Fuction 用户统计信息
     */
    public static UserStatisticsResp userStatisticsInfo() {
        String result;
        try {
            // Like getUserInfo, it sends only the base map and wraps the reply in a
            // UserStatisticsResp.
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【userStatisticsInfo】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/userStatisticsInfo", map);
            BaseUtil.log("【userStatisticsInfo】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new UserStatisticsResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new UserStatisticsResp(EnumResultStatus.FAIL);
        }
        return new UserStatisticsResp(EnumResultStatus.FAIL);
    }

    /**
     * @Fuction setPushClientId
     */
    public static ResultResp setPushClientId(String clientId) {
        String result;
        try {
            Map<String, Object> map = BaseService.setBase();
            // The push client id travels under "clientId" to "/setPushClientId".
            map.put("clientId", clientId);
            BaseUtil.log("【setPushClientId】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/setPushClientId", map);
            BaseUtil.log("【setPushClientId】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /**
     * @Fuction 个推一键登录
     */
    public static ResultResp geTuiLogin(String network, String isp, String token, String gyuid) {
        String result;
        try {
            Map<String, Object> map = BaseService.setBase();
            // Four keys, "network", "isp", "token" and "gyuid", go to "/geTuiLogin" in one
            // request.
            map.put("network", network);
            map.put("isp", isp);
            map.put("token", token);
            map.put("gyuid", gyuid);
            BaseUtil.log("【geTuiLogin】post: " + GsonUtil.toJson(map));
            result = PostUtil.postAction(PATH, "/geTuiLogin", map);
            BaseUtil.log("【geTuiLogin】return: " + result);
            if (!BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

}
