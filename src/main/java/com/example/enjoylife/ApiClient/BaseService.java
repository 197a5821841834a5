/*
 * Builds the parameters every request shares and fetches a sequence string with a GET. The other
 * service classes call setBase first and then add their own keys.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseService {

    public static final String BASE_URL = "https://api.service.example";
    public static final String BASE_ACTION = "service.example";

    /**
     * 组装每个请求共用的基础参数
     * @return
     */
    public static Map<String, Object> setBase() {
        // A new map is made on each call, so one request can add keys without touching another
        // request's map.
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("appVersion",  Constant.APPVERSION);
        baseMap.put("appId",  Constant.APPID);
        baseMap.put("osType",  Constant.OSTYPE);
        baseMap.put("appIdent",  Constant.APPIDENT);
        // Zero ids are left out rather than sent. With device id 0 and user id 5, the map gets the
        // four app keys plus userId only.
        if (Constant.infodata.getDevice_id() != 0) {
            baseMap.put("deviceId", Constant.infodata.getDevice_id());
        }
        if (Constant.userId.getUser_id() != 0) {
            baseMap.put("userId", Constant.userId.getUser_id());
        }
        return baseMap;
    }

    /**
     * Returns null, not an empty string, when the reply is empty or the call throws, so callers
     * must check for null.
     */
    public static String getRandomStr() {
        try {
            String action = "/null.asmx?getSequence";
            String result = PostUtil.getAction(action);
            BaseUtil.log("【getRandomStr】return: " + result + "||");
            if (! BaseUtil.isEmpty(result)) {
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return null;
        }
    }
}
