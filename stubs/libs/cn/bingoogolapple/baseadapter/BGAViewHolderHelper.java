// Stand-in for BGABaseAdapter's BGAViewHolderHelper (cn.bingoogolapple.baseadapter), written from this app's callers.
package cn.bingoogolapple.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One item view of a BGA adapter: finds (and caches) its child views and reports child clicks
 * with the item's current position.
 */
public class BGAViewHolderHelper {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final ViewGroup mAdapterView;
    private final View mConvertView;
    int mPosition;
    BGAOnItemChildClickListener mOnItemChildClickListener;

    BGAViewHolderHelper(ViewGroup adapterView, View convertView) {
        mAdapterView = adapterView;
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    /**
     * 点击该子控件时回调适配器的 BGAOnItemChildClickListener
     */
    public void setItemChildClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onItemChildClick(mAdapterView, v, mPosition);
            }
        });
    }
}
