// Stand-in for BGABaseAdapter's BGARecyclerViewAdapter (cn.bingoogolapple.baseadapter), written from this app's callers.
package cn.bingoogolapple.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter: inflates itemLayoutId per item, lets the subclass fill it and reports
 * item clicks.
 */
public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<M> mData = new ArrayList<>();
    private final RecyclerView mRecyclerView;
    private final int mItemLayoutId;
    private BGAOnRVItemClickListener mOnRVItemClickListener;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mItemLayoutId = itemLayoutId;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final BGAViewHolderHelper helper;

        Holder(ViewGroup parent, View itemView) {
            super(itemView);
            helper = new BGAViewHolderHelper(parent, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        Holder holder = new Holder(mRecyclerView, itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnRVItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnRVItemClickListener.onRVItemClick(mRecyclerView, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BGAViewHolderHelper helper = ((Holder) holder).helper;
        helper.mPosition = position;
        fillData(helper, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    public M getItem(int position) {
        return mData.get(position);
    }

    public void setOnRVItemClickListener(BGAOnRVItemClickListener listener) {
        mOnRVItemClickListener = listener;
    }

    public void addNewData(List<M> data) {
        mData.addAll(0, data);
        // Each change calls notifyDataSetChanged, so every row rebinds and nothing animates.
        // BGABaseAdapter instead notifies only the inserted range of items.
        notifyDataSetChanged();
    }

    public void addMoreData(List<M> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
