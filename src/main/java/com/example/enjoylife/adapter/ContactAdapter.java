/*
 * Feeds an indexed city list in which the indexing library asks for two kinds of rows: header rows
 * that show a group's index title, and content rows built from a CityEntity. Each create method
 * inflates its own layout and wraps it in the matching private holder. Each bind method casts back
 * to that holder, so the casts hold only while the library pairs title holders with title binds
 * and content holders with content binds.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.enjoylife.R;
import com.example.enjoylife.bean.CityEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * Indexed list of CityEntity rows. Each group gets a letter header view, followed by content rows
 * showing cityPinyin and cityName.
 */
public class ContactAdapter extends IndexableAdapter<CityEntity> {
    private LayoutInflater mInflater;

    public ContactAdapter(Context context) {
        // The inflater is taken once from the constructor's context and reused for every row this
        // adapter creates.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_index_contact, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String title) {
        IndexVH vh = (IndexVH) holder;
        vh.tv.setText(title);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityEntity entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tvPinyin.setText(entity.getCityPinyin());
        vh.tvCity.setText(entity.getCityName());
    }


    private class IndexVH extends RecyclerView.ViewHolder {

        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {

        TextView tvPinyin, tvCity;

        public ContentVH(View itemView) {
            super(itemView);
            // The pinyin goes into the view with id tv_mobile and the city name into the view with
            // id tv_name.
            tvPinyin = (TextView) itemView.findViewById(R.id.tv_mobile);
            tvCity = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


}
