// Stand-in for EasyNavigationBar (com.next.easynavigation.view, androidx line), written from this app's callers.
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom navigation: a content frame showing the selected tab's fragment (through the given
 * FragmentManager) above a row of tabs (icon + title). In mode 2 the custom view sits in the
 * middle of the row and counts as a tab position; with addAsFragment(true) it has a fragment too.
 * Fragments are all added in build(); the selected one is shown and gets userVisibleHint true,
 * the others are hidden with hint false, as a pager adapter would do.
 */
public class EasyNavigationBar extends LinearLayout {
    private static final int MODE_ADD = 2;

    private String[] mTitleItems = new String[0];
    private int[] mNormalIconItems;
    private int[] mSelectIconItems;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private int mNavigationHeight = 50;
    private int mTabTextSize = 12;
    private int mIconSize = 24;
    private int mNormalTextColor = 0xFF666666;
    private int mSelectTextColor = 0xFF333333;
    private int mMode;
    private View mCustomView;
    private boolean mAddAlignBottom = true;
    private FragmentManager mFragmentManager;
    private boolean mAddAsFragment;
    private OnTabClickListener mOnTabClickListener;

    private final FrameLayout mContentLayout;
    private final LinearLayout mTabLayout;
    private final List<View> mTabViews = new ArrayList<>();
    private int mCentrePosition = -1;
    private int mSelectedPosition = -1;
    private final Adapter mAdapter = new Adapter();

    public interface OnTabClickListener {
        /**
         * @return true 表示已处理，不切换选项卡
         */
        boolean onTabClickEvent(View view, int position);
    }

    /**
     * 按位置取 fragmentList 中的 Fragment
     */
    public class Adapter {
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipChildren(false);
        mContentLayout = new FrameLayout(context);
        mContentLayout.setId(View.generateViewId());
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(HORIZONTAL);
        mTabLayout.setClipChildren(false);
        mTabLayout.setBackgroundColor(0xFFFFFFFF);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        mTitleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        mNormalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        mSelectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        mFragmentList = fragmentList;
        return this;
    }

    /**
     * 选项卡栏高度 (dp)
     */
    public EasyNavigationBar navigationHeight(int navigationHeight) {
        mNavigationHeight = navigationHeight;
        return this;
    }

    /**
     * 标题文字大小 (sp)
     */
    public EasyNavigationBar tabTextSize(int tabTextSize) {
        mTabTextSize = tabTextSize;
        return this;
    }

    /**
     * 图标大小 (dp)
     */
    public EasyNavigationBar iconSize(int iconSize) {
        mIconSize = iconSize;
        return this;
    }

    public EasyNavigationBar normalTextColor(int normalTextColor) {
        mNormalTextColor = normalTextColor;
        return this;
    }

    public EasyNavigationBar selectTextColor(int selectTextColor) {
        mSelectTextColor = selectTextColor;
        return this;
    }

    /**
     * 2: 中间加入 addCustomView 的控件
     */
    public EasyNavigationBar mode(int mode) {
        mMode = mode;
        return this;
    }

    public EasyNavigationBar addCustomView(View customView) {
        mCustomView = customView;
        return this;
    }

    /**
     * 中间控件的位置规则；这里中间控件总在选项卡栏正中
     */
    public EasyNavigationBar addLayoutRule(int layoutRule) {
        return this;
    }

    /**
     * 中间控件贴齐选项卡栏底部（否则垂直居中）
     */
    public EasyNavigationBar addAlignBottom(boolean addAlignBottom) {
        mAddAlignBottom = addAlignBottom;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /**
     * 中间控件是否对应一个 Fragment
     */
    public EasyNavigationBar addAsFragment(boolean addAsFragment) {
        mAddAsFragment = addAsFragment;
        return this;
    }

    /**
     * 是否可滑动切换；这里内容不能滑动，只能点选项卡切换
     */
    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    public EasyNavigationBar onTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
        return this;
    }

    /**
     * Tabs built here hold only an icon and a title, while the library's tabs can also show
     * message counts and hint dots.
     */
    public EasyNavigationBar build() {
        mTabLayout.removeAllViews();
        mTabViews.clear();
        mTabLayout.getLayoutParams().height = dp(mNavigationHeight);
        mCentrePosition = mCustomView != null && mMode == MODE_ADD ? mTitleItems.length / 2 : -1;
        for (int i = 0; i < mTitleItems.length; i++) {
            if (i == mCentrePosition) {
                LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                lp.gravity = mAddAlignBottom ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
                addTab(mCustomView, lp);
            }
            addTab(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            transaction.add(mContentLayout.getId(), fragment);
            if (i != 0) {
                transaction.hide(fragment);
            }
            fragment.setUserVisibleHint(i == 0);
        }
        transaction.commitNowAllowingStateLoss();
        mSelectedPosition = 0;
        updateTabs();
        return this;
    }

    private void addTab(View tab, LayoutParams lp) {
        final int position = mTabViews.size();
        mTabViews.add(tab);
        tab.setOnClickListener(v -> {
            if (mOnTabClickListener != null && mOnTabClickListener.onTabClickEvent(v, position)) {
                return;
            }
            selectTab(position);
        });
        mTabLayout.addView(tab, lp);
    }

    private View createTab(int index) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        tab.addView(icon, new LayoutParams(dp(mIconSize), dp(mIconSize)));
        TextView title = new TextView(getContext());
        title.setText(mTitleItems[index]);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSize);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    /**
     * 选中 position 处的选项卡（不回调 OnTabClickListener）
     */
    public void selectTab(int position) {
        if (position == mCentrePosition && !mAddAsFragment) {
            return;
        }
        if (position != mSelectedPosition && position < mFragmentList.size()) {
            Fragment old = mFragmentList.get(mSelectedPosition);
            Fragment current = mFragmentList.get(position);
            mFragmentManager.beginTransaction().hide(old).show(current).commitNowAllowingStateLoss();
            old.setUserVisibleHint(false);
            current.setUserVisibleHint(true);
            mSelectedPosition = position;
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int position = 0; position < mTabViews.size(); position++) {
            if (position == mCentrePosition) {
                continue;
            }
            int index = mCentrePosition >= 0 && position > mCentrePosition ? position - 1 : position;
            boolean selected = position == mSelectedPosition;
            LinearLayout tab = (LinearLayout) mTabViews.get(position);
            int[] icons = selected ? mSelectIconItems : mNormalIconItems;
            if (icons != null && index < icons.length) {
                ((ImageView) tab.getChildAt(0)).setImageResource(icons[index]);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? mSelectTextColor : mNormalTextColor);
        }
    }

    /**
     * This Adapter only looks up fragmentList by position, while in the library getAdapter returns
     * the pager adapter behind its ViewPager.
     */
    public Adapter getAdapter() {
        return mAdapter;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
