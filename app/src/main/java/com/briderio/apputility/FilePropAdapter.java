/*
 * Shows FilePropItem rows in a list view. The inherited ArrayAdapter inflates a row or reuses
 * convertView, and getView then writes the item's label and value into the row's two text views.
 */
package com.briderio.apputility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Fills each row's label view and value view from a FilePropItem.
 */
public class FilePropAdapter extends ArrayAdapter<FilePropItem> {

    public FilePropAdapter(Context context, int resource, int textViewResourceId, List<FilePropItem> items) {
        super(context, resource, textViewResourceId, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The row may be a recycled one, so both text views are written on every call; otherwise a
        // reused row would keep the previous item's text.
        View view = super.getView(position, convertView, parent);
        FilePropItem item = getItem(position);
        ((TextView) view.findViewById(R.id.label)).setText(item.label);
        ((TextView) view.findViewById(R.id.value)).setText(item.value);
        return view;
    }
}
