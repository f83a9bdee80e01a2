/*
 * Builds rows from AutocompletarPlanItem objects, using one layout for both the collapsed view and
 * the dropdown. Each call inflates a fresh row, hides all four child views, then shows the title
 * alone for a select item, or the title, info and one of two status icons otherwise.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavan.cobranzadigital.R;

import java.util.List;

public class AutocompletarPlanAdapter extends ArrayAdapter<AutocompletarPlanItem> {
    private Context context;
    private LayoutInflater layoutInflater;
    private int layout;

    private List<AutocompletarPlanItem> items;

    /**
     * The text view id 0 only matters for ArrayAdapter's own getView, which both overrides here
     * bypass.
     */
    public AutocompletarPlanAdapter(Context context, int layout, List items) {
        super(context, layout, 0, items);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        View v = null;
        try {
            try {
                // convertView is ignored, so every call inflates a new row.
                v = layoutInflater.inflate(layout, parent, false);

                ImageView imgAutocompletarPlanCobrosCobrado = (ImageView) v.findViewById(R.id.imgAutocompletarPlanCobrosCobrado);
                ImageView imgAutocompletarPlanCobrosPendiente = (ImageView) v.findViewById(R.id.imgAutocompletarPlanCobrosPendiente);
                TextView lblAutocompletarPlanCobrosTitle = (TextView) v.findViewById(R.id.lblAutocompletarPlanCobrosTitle);
                TextView lblAutocompletarPlanCobrosInfo = (TextView) v.findViewById(R.id.lblAutocompletarPlanCobrosInfo);

                // Everything starts hidden so an empty items list yields a blank row and each case
                // below only turns on what it needs.
                imgAutocompletarPlanCobrosCobrado.setVisibility(View.GONE);
                imgAutocompletarPlanCobrosPendiente.setVisibility(View.GONE);
                lblAutocompletarPlanCobrosTitle.setVisibility(View.GONE);
                lblAutocompletarPlanCobrosInfo.setVisibility(View.GONE);

                if (items != null && items.size()>0) {
                    AutocompletarPlanItem pedido = items.get(position);

                    // Example: a select item shows only its title; an item with cobrado true shows
                    // title, info and imgAutocompletarPlanCobrosCobrado, with cobrado false
                    // imgAutocompletarPlanCobrosPendiente instead.
                    if (pedido.isSelect()) {
                        lblAutocompletarPlanCobrosTitle.setVisibility(View.VISIBLE);
                        lblAutocompletarPlanCobrosTitle.setText(pedido.getTitle());
                    } else {
                        lblAutocompletarPlanCobrosTitle.setVisibility(View.VISIBLE);
                        lblAutocompletarPlanCobrosInfo.setVisibility(View.VISIBLE);

                        if (pedido.isCobrado()) imgAutocompletarPlanCobrosCobrado.setVisibility(View.VISIBLE);
                        else imgAutocompletarPlanCobrosPendiente.setVisibility(View.VISIBLE);

                        lblAutocompletarPlanCobrosTitle.setText(pedido.getTitle());
                        lblAutocompletarPlanCobrosInfo.setText(pedido.getInfo());
                    }
                }
                return v;
            } catch (Exception e) {
                // fall back to a plain, unfilled row
                return layoutInflater.inflate(layout, parent, false);
            }
        } catch (Throwable e) {
            // Errors that are not Exceptions, or a failure of the fallback inflate, land here and
            // return v: null if the first inflate failed, otherwise the row as far as it was
            // filled.
            return v;
        }
    }
}
