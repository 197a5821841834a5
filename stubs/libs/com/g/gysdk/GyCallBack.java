// Stand-in for com.g.gysdk.GyCallBack (one-key login SDK, not served): result callback of GYManager.
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
