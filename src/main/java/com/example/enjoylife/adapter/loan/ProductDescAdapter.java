/*
 * Shows loan product terms as a plain list, each string in the platform's one-line text row
 * layout.
 */
package com.example.enjoylife.adapter.loan;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Loan product terms, one text row per term.
 */
public class ProductDescAdapter extends ArrayAdapter<String> {

    public ProductDescAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
