/*
 * Shows dialog list rows whose text comes from ArrayAdapter and adds a start-side icon per row
 * from a parallel list of drawable resource ids.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavan.cobranzadigital.R;

import java.util.Arrays;
import java.util.List;

public class AlertDialogListAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by row position, so it needs at least as many entries as the text items; a 0 entry
     * shows no icon.
     */
    private List<Integer> images;

    public AlertDialogListAdapter(Context context, List<String> objects, List<Integer> images) {
        super(context, R.layout.select_dialog_item,objects);
        this.images = images;
    }

    public AlertDialogListAdapter(Context context, String[] items, Integer[] images) {
        super(context, R.layout.select_dialog_item, items);
        this.images = Arrays.asList(images);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        int left = images.get(position);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, 0, 0, 0);
        // 12 dp is converted to pixels for the current screen, e.g. 24 px at density 2.0.
        textView.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics())
        );
        return v;
    }

}
