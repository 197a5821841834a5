/*
 * Builds the cells of a grid of hot-city names for the city picker, one plain centered TextView
 * per name. The grid reads the count and the names straight from the list given to the
 * constructor, so later changes to that list show only after the adapter is told the data changed.
 */
package com.example.enjoylife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.enjoylife.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Hot-city grid of the city picker: one centered name per cell.
 */
public class CYBChangeCityGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;

    public CYBChangeCityGridViewAdapter(Context context, ArrayList<String> list) {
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
        // The grid hands back a cell it built earlier as convertView, so styling happens only when
        // a new TextView is made. A recycled cell keeps its padding, colors and single-line
        // setting.
        TextView cityName = (TextView) convertView;
        if (cityName == null) {
            int padding = DisplayUtil.dipToPx(context, 8);
            cityName = new TextView(context);
            cityName.setGravity(Gravity.CENTER);
            cityName.setPadding(0, padding, 0, padding);
            cityName.setTextSize(14);
            cityName.setTextColor(Color.parseColor("#333333"));
            cityName.setBackgroundColor(Color.parseColor("#F5F5F5"));
            cityName.setSingleLine(true);
        }
        // The text is set on every call, new or recycled, because a reused cell still shows the
        // name from its old position.
        cityName.setText(list.get(position));
        return cityName;
    }
}
