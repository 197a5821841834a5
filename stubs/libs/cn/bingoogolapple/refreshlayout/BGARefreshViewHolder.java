// Stand-in for BGARefreshLayout's BGARefreshViewHolder (cn.bingoogolapple.refreshlayout), written from this app's callers.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Supplies the refresh header a BGARefreshLayout shows and, when loading more is enabled, the
 * "加载中..." footer.
 */
public abstract class BGARefreshViewHolder {
    static final int STATE_IDLE = 0;
    static final int STATE_PULL_DOWN = 1;
    static final int STATE_RELEASE_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    protected Context mContext;
    protected boolean mIsLoadingMoreEnabled;
    private TextView mLoadMoreFooterView;
    private int mLoadMoreBackgroundColorRes = -1;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /**
     * 设置加载更多底部的背景颜色资源
     */
    public void setLoadMoreBackgroundColorRes(int colorRes) {
        mLoadMoreBackgroundColorRes = colorRes;
        if (mLoadMoreFooterView != null) {
            mLoadMoreFooterView.setBackgroundResource(colorRes);
        }
    }

    /**
     * 下拉刷新头部
     */
    public abstract View getRefreshHeaderView();

    /**
     * 头部切换到 state (STATE_*)
     */
    abstract void changeToState(int state);

    /**
     * 加载更多底部，不能加载更多时为 null
     */
    public View getLoadMoreFooterView() {
        if (!mIsLoadingMoreEnabled) {
            return null;
        }
        if (mLoadMoreFooterView == null) {
            // This footer is a plain centered TextView built in code, while the library's default
            // footer is inflated from a layout and also shows a loading animation.
            mLoadMoreFooterView = new TextView(mContext);
            mLoadMoreFooterView.setText("加载中...");
            mLoadMoreFooterView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            mLoadMoreFooterView.setPadding(0, padding, 0, padding);
            if (mLoadMoreBackgroundColorRes != -1) {
                mLoadMoreFooterView.setBackgroundResource(mLoadMoreBackgroundColorRes);
            }
        }
        return mLoadMoreFooterView;
    }
}
