/*
 * Shows one row per CobranzaSimplePercentDetail, with its title and its total formatted by
 * Tools.getMontoLocale. The total is followed by its share of a grand total that is passed in with
 * the list. setList replaces the list and granTotal together and then redraws, so the percentages
 * refer to the grand total given with the current list.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CobranzaSimplePercentDetailAdapter extends RecyclerView.Adapter<CobranzaSimplePercentDetailAdapter.ViewHolder> {

    /**
     * setList stores the caller's list object itself. A null list gives zero rows from
     * getItemCount.
     */
    ArrayList<CobranzaSimplePercentDetail> list = new ArrayList<>();
    Context context;
    double granTotal = 0;

    public CobranzaSimplePercentDetailAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<CobranzaSimplePercentDetail> list, double grantotal) {
        this.list = list;
        this.granTotal = grantotal;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lblTitle, lblTotal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            lblTotal = itemView.findViewById(R.id.lblTotal);
            // Labels start blank until the row is first bound.
            lblTitle.setText("");
            lblTotal.setText("");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cobranza_simple_percent_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A bind that throws, for example on a null list entry, is swallowed. A new row then stays
        // blank and a recycled row keeps its old text.
        try {
            CobranzaSimplePercentDetail obj = list.get(position);
            String title = obj.getTitle();
            obj.getId();
            double total = obj.getTotal();

            // Share of granTotal in percent. Total 250 with granTotal 1000 gives (250000 / 1000) /
            // 10 = 25.0, shown as "25.00 %". A zero granTotal gives 0 rather than Infinity or
            // NaN.
            double percent = this.granTotal != 0 ? ((total * 1000) / this.granTotal) / 10 : 0;
            // String.format here uses the default locale, so the decimal separator follows the
            // device settings.
            String internalTotal = Tools.getMontoLocale(context, total) + " (" + String.format("%.2f", percent) + " %)";

            holder.lblTitle.setText(title);
            holder.lblTotal.setText(internalTotal);

        } catch (Exception ignore) {
        }
    }

    @Override
    public int getItemCount() {

        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

}
