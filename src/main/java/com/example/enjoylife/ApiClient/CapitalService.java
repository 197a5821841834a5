/*
 * Client calls for income and cash-out data: an income summary, paged income details, a cash-out
 * request for an amount, paged cash-out records, and the income and cash-out amounts. Every method
 * follows the same steps. It starts from BaseService.setBase, adds any paging or amount keys, logs
 * the map as JSON, posts it to the CapitalService path, logs the reply and wraps it in the
 * matching response type. An empty reply or any exception produces that type built with
 * EnumResultStatus.FAIL, so no method here returns null or throws to its caller.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CashOutRecordResp;
import com.example.enjoylife.bean.result.CashOutValueResp;
import com.example.enjoylife.bean.result.IncomeInfoResp;
import com.example.enjoylife.bean.result.IncomeResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

public class CapitalService {

    /**
     * 获取收益摘要信息
     *
     * @return
     */
    public static IncomeInfoResp incomeInfo() {
        try {
            // incomeInfo adds no keys of its own. The request holds only what setBase supplies,
            // including userId only when it is non-zero.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【incomeInfo】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CapitalService.asmx", "/incomeInfo", post_map);
            BaseUtil.log("【incomeInfo】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new IncomeInfoResp(result);
            } else {
                return new IncomeInfoResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new IncomeInfoResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 获取收益明细
     *
     * @return
     */
    public static IncomeResp incomeDetail(int pageIndex,
                                          int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // pageIndex and pageRecordCount are passed through without range checks, so zero or
            // negative values reach the request unchanged.
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【incomeDetail】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CapitalService.asmx", "/incomeDetail", post_map);
            BaseUtil.log("【incomeDetail】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new IncomeResp(result);
            } else {
                return new IncomeResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new IncomeResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 申请提现
     *
     * @param value
     * @return
     */
    public static ResultResp cashOut(long value) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // The amount is put in as given, with no sign or range check in this method.
            post_map.put("value", value);
            BaseUtil.log("【cashOut】post: " + GsonUtil.toJson(post_map));
            // A FAIL result does not prove nothing was posted. If building ResultResp from a
            // non-empty reply throws after the post, that is caught and reported the same way as a
            // failure before it.
            String result = PostUtil.postAction("/CapitalService.asmx", "/cashOut", post_map);
            BaseUtil.log("【cashOut】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                // The whole reply text is handed to the ResultResp constructor. Success or failure
                // inside the reply is read there, not here.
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
     * 提现记录
     *
     * @param pageIndex
     * @return
     */
    public static CashOutRecordResp cashOutRecord(int pageIndex,
                                                  int pageRecordCount) {
        try {
            Map<String, Object> post_map = BaseService.setBase();
            // Same paging keys as incomeDetail, also unchecked. Only the method path and the
            // response type differ.
            post_map.put("pageIndex", pageIndex);
            post_map.put("pageRecordCount", pageRecordCount);
            BaseUtil.log("【cashOutRecord】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CapitalService.asmx", "/cashOutRecord", post_map);
            BaseUtil.log("【cashOutRecord】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new CashOutRecordResp(result);
            } else {
                return new CashOutRecordResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new CashOutRecordResp(EnumResultStatus.FAIL);
        }
    }

    /**
     * 查看收益和提现金额
     *
     * @return
     */
    public static CashOutValueResp getCashOutValue() {
        try {
            // Like incomeInfo, this request carries only the base keys from setBase.
            Map<String, Object> post_map = BaseService.setBase();
            BaseUtil.log("【getCashOutValue】post: " + GsonUtil.toJson(post_map));
            String result = PostUtil.postAction("/CapitalService.asmx", "/getCashOutValue", post_map);
            BaseUtil.log("【getCashOutValue】return: " + result);
            if (! BaseUtil.isEmpty(result)) {
                return new CashOutValueResp(result);
            } else {
                return new CashOutValueResp(EnumResultStatus.FAIL);
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
            return new CashOutValueResp(EnumResultStatus.FAIL);
        }
    }
}
