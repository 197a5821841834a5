// Stand-in for com.g.gysdk.GYResponse (one-key login SDK, not served): the answer handed to GyCallBack;
// getMsg() is the JSON text the app parses.
package com.g.gysdk;

public class GYResponse {
    private final String msg;

    GYResponse(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
