package com.example.enjoylife.wxapi;

/**
 * 微信支付回调页：WeChat hands the pay answer to this screen; WXEntryActivity posts it as WXPAY.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
