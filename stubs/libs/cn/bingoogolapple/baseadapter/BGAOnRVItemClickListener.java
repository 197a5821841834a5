// Stand-in for BGABaseAdapter's BGAOnRVItemClickListener (cn.bingoogolapple.baseadapter), written from this app's callers.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 条目点击
 */
public interface BGAOnRVItemClickListener {
    void onRVItemClick(ViewGroup parent, View itemView, int position);
}
