package com.example.enjoylife.adapter.loan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.enjoylife.util.DisplayUtil;

import java.util.List;

/**
 * Loan product terms, one text row per term.
 */
public class ProductDescAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public ProductDescAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView desc = (TextView) convertView;
        if (desc == null) {
            int padding = DisplayUtil.dipToPx(context, 6);
            desc = new TextView(context);
            desc.setPadding(0, padding, 0, padding);
            desc.setTextSize(13);
            desc.setTextColor(Color.parseColor("#666666"));
        }
        desc.setText(list.get(position));
        return desc;
    }
}
