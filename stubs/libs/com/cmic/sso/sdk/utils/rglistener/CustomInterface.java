// Stand-in for com.cmic.sso.sdk.utils.rglistener.CustomInterface (bundled with the one-key login SDK,
// not served): click callback of a view added to the auth page.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
