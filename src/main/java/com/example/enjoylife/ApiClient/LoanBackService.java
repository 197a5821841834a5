/*
 * Sends three bill-repayment requests to the /LoanBackService.asmx endpoint, one static method
 * each, all built the same way: the common map from BaseService.setBase plus the method's
 * arguments, logged as JSON, posted with PostUtil.postAction, and the logged reply turned into a
 * typed response. An exception anywhere in that chain, including in the response constructor, is
 * logged and turned into a FAIL response, as is an empty reply, so these methods never throw and
 * never return null.
 */
package com.example.enjoylife.ApiClient;

import com.example.enjoylife.bean.enums.EnumApplyStatus;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CheckApplyResp;
import com.example.enjoylife.bean.result.LoanBackApplyResp;
import com.example.enjoylife.bean.result.PStringItem;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.PostUtil;

import java.util.Map;

/**
 * 账单还款
 */
public class LoanBackService {
    /** 账单申请理财 */
    public static ResultResp applyLoanBack(boolean isSuccess, PStringItem[] mchs ) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // isSuccess and the mchs array go in unchanged, with no emptiness check on mchs,
            // unlike the optional fields in the order calls.
            map.put("isSuccess", isSuccess);
            map.put("mchs", mchs);
            BaseUtil.log("【applyLoanBack】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/LoanBackService.asmx", "/applyLoanBack", map);
            BaseUtil.log("【applyLoanBack】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new ResultResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new ResultResp(EnumResultStatus.FAIL);
        }
        return new ResultResp(EnumResultStatus.FAIL);
    }

    /** 申请账单查询 */
    public static LoanBackApplyResp queryLoanBackApply(EnumApplyStatus status) {
        try {
            Map<String, Object> map = BaseService.setBase();
            // The status filter is put as the enum object; which statuses the server accepts is
            // not checked here.
            map.put("status", status);
            BaseUtil.log("【queryLoanBackApply】post: " + GsonUtil.toJson(map));
            String str = PostUtil.postAction("/LoanBackService.asmx", "/queryLoanBackApply", map);
            BaseUtil.log("【queryLoanBackApply】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new LoanBackApplyResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new LoanBackApplyResp(EnumResultStatus.FAIL);
        }
        return new LoanBackApplyResp(EnumResultStatus.FAIL);
    }

    /** 申请标志 */
    public static CheckApplyResp checkApply() {
        try {
            Map<String, Object> map = BaseService.setBase();
            BaseUtil.log("【checkApply】post: " + GsonUtil.toJson(map));
            // checkApply sends only the base parameters.
            String str = PostUtil.postAction("/LoanBackService.asmx", "/checkApply", map);
            BaseUtil.log("【checkApply】return: " + str);
            if(!BaseUtil.isEmpty(str)){
                return new CheckApplyResp(str);
            }
        } catch (Exception e) {BaseUtil.log(e.toString());
            return new CheckApplyResp(EnumResultStatus.FAIL);
        }
        return new CheckApplyResp(EnumResultStatus.FAIL);
    }
}
