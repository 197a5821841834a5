// Stand-in for BGABaseAdapter's BGAAdapterViewAdapter (cn.bingoogolapple.baseadapter), written from this app's callers.
package cn.bingoogolapple.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter: inflates itemLayoutId per row and lets the subclass fill it.
 */
public abstract class BGAAdapterViewAdapter<M> extends BaseAdapter {
    protected Context mContext;
    protected List<M> mData = new ArrayList<>();
    private final int mItemLayoutId;
    private BGAOnItemChildClickListener mOnItemChildClickListener;

    public BGAAdapterViewAdapter(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public M getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BGAViewHolderHelper helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            helper = new BGAViewHolderHelper(parent, convertView);
            convertView.setTag(helper);
            setItemChildListener(helper);
        } else {
            helper = (BGAViewHolderHelper) convertView.getTag();
        }
        helper.mPosition = position;
        helper.mOnItemChildClickListener = mOnItemChildClickListener;
        fillData(helper, position, getItem(position));
        return convertView;
    }

    /**
     * 为条目中的子控件设置点击事件（创建条目时调用一次）
     */
    protected void setItemChildListener(BGAViewHolderHelper helper) {
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /**
     * 替换数据（保存的就是传入的这个列表）
     */
    public void setData(List<M> data) {
        mData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * 在头部添加新数据
     */
    public void addNewData(List<M> data) {
        // A null list throws here because nothing checks it, unlike BGABaseAdapter, which skips a
        // null or empty list.
        mData.addAll(0, data);
        notifyDataSetChanged();
    }

    /**
     * 在尾部添加更多数据
     */
    public void addMoreData(List<M> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setItem(M oldModel, M newModel) {
        int position = mData.indexOf(oldModel);
        if (position >= 0) {
            mData.set(position, newModel);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
