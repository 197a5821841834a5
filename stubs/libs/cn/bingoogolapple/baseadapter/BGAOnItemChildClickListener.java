// Stand-in for BGABaseAdapter's BGAOnItemChildClickListener (cn.bingoogolapple.baseadapter), written from this app's callers.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 条目中子控件点击
 */
public interface BGAOnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
