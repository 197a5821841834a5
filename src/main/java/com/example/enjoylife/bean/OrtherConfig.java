/*
 * Holds whether the user accepted the user agreement; false until set.
 */
package com.example.enjoylife.bean;

/**
 * 其它配置，以 Gson JSON（Base64）存于 InitApplication.otherConfigFile
 */
public class OrtherConfig {
    private boolean agreement; //是否已同意用户协议

    public boolean isAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }
}
