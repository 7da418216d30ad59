/*
 * Uses the platform's one-line list row and sets its text to the item's title string resource, in
 * place of the toString text that ArrayAdapter would show. The row view comes from super.getView,
 * so recycled rows are reused.
 */
package com.obmeren.obd.gpobdscanner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmeren.obd.gpobdscanner.menu.model.MenuItem;

import java.util.List;

/**
 * Lists menu items by their titles.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context, List<MenuItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
