/*
 * Device record that Gson turns into JSON and back. A new instance starts with device_id 0, which
 * means the device is not yet registered, with lastDate null and firstZ false.
 */
package com.example.enjoylife.bean;

/**
 * 设备信息，以 Gson JSON（Base64）存于 Constant.configFile
 */
public class InfoData {
    private long device_id; //设备ID，0 为未注册
    private String lastDate; //贷款首页上次打开日期
    private boolean firstZ; //是否已首次返现

    public long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(long device_id) {
        this.device_id = device_id;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public boolean isFirstZ() {
        return firstZ;
    }

    public void setFirstZ(boolean firstZ) {
        this.firstZ = firstZ;
    }
}
