// Stand-in for BGARefreshLayout's BGANormalRefreshViewHolder (cn.bingoogolapple.refreshlayout), written from this app's callers.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Plain text header: 下拉刷新 / 释放更新 / 加载中...
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    private TextView mHeaderStatusTv;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        if (mHeaderStatusTv == null) {
            // The header is a single TextView with fixed texts. The library's normal header also
            // shows an arrow and a loading animation.
            mHeaderStatusTv = new TextView(mContext);
            mHeaderStatusTv.setGravity(Gravity.CENTER);
            int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
            mHeaderStatusTv.setPadding(0, padding, 0, padding);
            mHeaderStatusTv.setText("下拉刷新");
        }
        return mHeaderStatusTv;
    }

    @Override
    void changeToState(int state) {
        getRefreshHeaderView();
        switch (state) {
            case STATE_RELEASE_REFRESH:
                mHeaderStatusTv.setText("释放更新");
                break;
            case STATE_REFRESHING:
                mHeaderStatusTv.setText("加载中...");
                break;
            default:
                mHeaderStatusTv.setText("下拉刷新");
                break;
        }
    }
}
