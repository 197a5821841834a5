// Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout, androidx build), written from this app's callers.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Vertical layout: refresh header (from the BGARefreshViewHolder), the content view(s) of the
 * layout file, and the load-more footer. Dragging down past a threshold while the content is at
 * its top refreshes; reaching the end of the content (scrolling, or dragging up there) loads more.
 * Both go through the BGARefreshLayoutDelegate.
 */
public class BGARefreshLayout extends LinearLayout {
    private BGARefreshViewHolder mRefreshViewHolder;
    private BGARefreshLayoutDelegate mDelegate;
    private View mHeaderView;
    private View mFooterView;
    private boolean mPullDownRefreshEnable = true;
    private int mState = BGARefreshViewHolder.STATE_IDLE;
    private boolean mIsLoadingMore;

    private final int mTouchSlop;
    private final int mRefreshThreshold;
    private float mDownY;
    private boolean mDragging;
    private boolean mLoadMoreAsked;
    private boolean mAtBottom;
    private final Rect mTmpRect = new Rect();
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::onContentScrolled;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public interface BGARefreshLayoutDelegate {
        /**
         * 开始刷新
         */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * 开始加载更多；返回 false 表示没有更多数据，不进入加载更多状态
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 填满高度的内容只占头部和底部之外的高度
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                lp.height = 0;
                lp.weight = 1;
            }
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        if (mRefreshViewHolder != null) {
            removeView(mHeaderView);
            removeView(mFooterView);
        }
        mRefreshViewHolder = refreshViewHolder;
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        mHeaderView.setVisibility(GONE);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterView = refreshViewHolder.getLoadMoreFooterView();
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        mPullDownRefreshEnable = pullDownRefreshEnable;
    }

    /**
     * 切换到正在刷新状态，并回调代理
     */
    public void beginRefreshing() {
        if (mState == BGARefreshViewHolder.STATE_REFRESHING) {
            return;
        }
        changeState(BGARefreshViewHolder.STATE_REFRESHING);
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (mState == BGARefreshViewHolder.STATE_REFRESHING) {
            changeState(BGARefreshViewHolder.STATE_IDLE);
        }
    }

    /**
     * 询问代理是否加载更多，返回 true 时显示加载更多底部
     */
    public void beginLoadingMore() {
        if (mIsLoadingMore || mFooterView == null || mDelegate == null
                || mState == BGARefreshViewHolder.STATE_REFRESHING) {
            return;
        }
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
        }
    }

    public void endLoadingMore() {
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mFooterView.setVisibility(GONE);
        }
    }

    private void changeState(int state) {
        mState = state;
        if (mRefreshViewHolder != null) {
            mRefreshViewHolder.changeToState(state);
            // The header is only switched between GONE and VISIBLE, so it neither follows the
            // finger nor animates. BGARefreshLayout itself moves the header with the drag and
            // slides it away when refreshing ends.
            mHeaderView.setVisibility(state == BGARefreshViewHolder.STATE_IDLE ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                mLoadMoreAsked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && canPullDown()) {
                    mDragging = true;
                    return true;
                }
                if (dy < -mTouchSlop && !mLoadMoreAsked && !canContentScroll(1)) {
                    mLoadMoreAsked = true;
                    beginLoadingMore();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                mLoadMoreAsked = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && dy > mTouchSlop && canPullDown()) {
                    mDragging = true;
                }
                if (mDragging) {
                    changeState(dy > mRefreshThreshold ? BGARefreshViewHolder.STATE_RELEASE_REFRESH
                            : BGARefreshViewHolder.STATE_PULL_DOWN);
                    return true;
                }
                if (dy < -mTouchSlop && !mLoadMoreAsked && !canContentScroll(1)) {
                    mLoadMoreAsked = true;
                    beginLoadingMore();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == BGARefreshViewHolder.STATE_RELEASE_REFRESH) {
                        beginRefreshing();
                    } else {
                        changeState(BGARefreshViewHolder.STATE_IDLE);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPullDown() {
        return mPullDownRefreshEnable && mRefreshViewHolder != null && !mIsLoadingMore
                && mState != BGARefreshViewHolder.STATE_REFRESHING && !canContentScroll(-1);
    }

    /**
     * 内容中是否有可见的控件还能朝 direction (-1 上, 1 下) 滚动
     */
    private boolean canContentScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView && canScroll(child, direction)) {
                return true;
            }
        }
        return false;
    }

    private boolean canScroll(View view, int direction) {
        if (!view.isShown() || !view.getGlobalVisibleRect(mTmpRect)) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 内容滚动到底部时加载更多
     */
    private void onContentScrolled() {
        boolean atBottom = canContentScroll(-1) && !canContentScroll(1);
        if (atBottom && !mAtBottom) {
            beginLoadingMore();
        }
        mAtBottom = atBottom;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }
}
