// Stand-in for com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig (auto-update library, not served):
// the global update settings the app passes to AppUpdateUtils.init; the stand-in's plain dialog and
// system download do not use them.
package com.cretin.www.cretinautoupdatelibrary.model;

public class UpdateConfig {

    public UpdateConfig setDebug(boolean debug) {
        return this;
    }

    public UpdateConfig setDataSourceType(int dataSourceType) {
        return this;
    }

    public UpdateConfig setShowNotification(boolean showNotification) {
        return this;
    }

    public UpdateConfig setNotificationIconRes(int notificationIconRes) {
        return this;
    }

    public UpdateConfig setUiThemeType(int uiThemeType) {
        return this;
    }

    public UpdateConfig setAutoDownloadBackground(boolean autoDownloadBackground) {
        return this;
    }

    public UpdateConfig setNeedFileMD5Check(boolean needFileMD5Check) {
        return this;
    }
}
