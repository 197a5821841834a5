/*
 * Client calls about the device and app: registering device details, checking for a new version,
 * fetching several link addresses, reading a module switch and fetching the agreement address. All
 * methods take the base map from BaseService.setBase and add any keys of their own. They then log
 * its JSON form, post it to the DeviceAppService path, log the reply and wrap it. Every method
 * returns ResultResp, so links, version data and switch states stay inside what ResultResp keeps
 * from the reply text, and callers read them from there. Empty replies and exceptions become a
 * FAIL ResultResp.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumModelName;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

public class DeviceAppService {

    /**
     * 记录设备相关信息的方法
     *
     * @param idfa
     * @param network
     * @param isp
     * @return
     */
    public static ResultResp registerDevice(String idfa,
                                            String network,
                                            String isp) {
        try {
            // If the stored device id is still 0, setBase adds no deviceId key. The request then
            // carries only idfa, network, isp, the four app keys and any non-zero userId.
            Map<String, Object> post_map = BaseService.setBase();
            // The three strings go in unchecked; a null value stays in the HashMap, and whether it
            // is sent depends on PostUtil.
            post_map.put("idfa", idfa);
            post_map.put("network", network);
            post_map.put("isp", isp);
            BaseUtil.log("【registerDevice】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/registerDevice", post_map);
            BaseUtil.log("【registerDevice】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new ResultResp(result);
            } else {
                return new ResultResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            // Only e.toString() is logged, so the stack trace is not recorded and the caller sees
            // just the FAIL status.
            BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 检测新版本
     *
     * @return
     */
    public static ResultResp checkVersion() {
        try {
            // checkVersion adds nothing of its own. The appVersion and appId from setBase are the
            // only version data this request carries.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【checkVersion】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/checkVersion", post_map);
            BaseUtil.log("【checkVersion】return: " + result);
            // Any non-empty text goes to the ResultResp constructor. If parsing it throws, the
            // catch below turns that into FAIL.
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
     * 获取赚钱链接地址
     *
     * @return
     */
    public static ResultResp getZhuanQianLink() {
        try {
            // This method, getShenQianLink, getBusiness, getCustomer and agreement differ only in
            // the method path they post to. Each sends the bare base map.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【getZhuanQianLink】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/getZhuanQianLink", post_map);
            BaseUtil.log("【getZhuanQianLink】return: " + result);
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
     * 获取申钱链接地址
     *
     * @return
     */
    public static ResultResp getShenQianLink() {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【getShenQianLink】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/getShenQianLink", post_map);
            BaseUtil.log("【getShenQianLink】return: " + result);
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
     * 获取招商地址
     *
     * @return
     */
    public static ResultResp getBusiness() {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【getBusiness】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/getBusiness", post_map);
            BaseUtil.log("【getBusiness】return: " + result);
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
     * 获取客服地址
     *
     * @return
     */
    public static ResultResp getCustomer() {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【getCustomer】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/getCustomer", post_map);
            BaseUtil.log("【getCustomer】return: " + result);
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
     * 获取模块开关状态
     *
     * @return
     */
    public static ResultResp checkModelSwitch(EnumModelName model) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // model is an EnumModelName object put straight into the map. The log shows it as
            // GsonUtil renders it, and the switch state comes back inside ResultResp rather than
            // as a boolean.
            post_map.put("model", model);
            BaseUtil.log("【checkModelSwitch】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/checkModelSwitch", post_map);
            BaseUtil.log("【checkModelSwitch】return: " + result);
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
     * 获取用户协议地址
     *
     * @return
     */
    public static ResultResp agreement() {
        try {
            // agreement also posts the bare base map, and the address comes back inside the
            // ResultResp, as with the link getters.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【agreement】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/DeviceAppService.asmx", "/agreement", post_map);
            BaseUtil.log("【agreement】return: " + result);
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
}
