/*
 * Shows a list of InfoCobranza records as RecyclerView rows. Each row has the cobranza name,
 * payment count, price, paid and remaining amounts with percentages, and a progress bar of the
 * paid share. The list is handed in at construction and kept by reference. No method here replaces
 * it or calls a notify method, so whoever holds the list must announce its changes. Taps on a row
 * go to the stored click listener with the row position.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class InfoCobranzaAdapter extends RecyclerView.Adapter<InfoCobranzaAdapter.ViewHolder> {

    /**
     * Shared by all rows and reset at the start of each bind, so they carry no per-row state
     * between binds.
     */
    private int pagadoPercent =0;
    private int restaPercent=0;

    ArrayList<InfoCobranza> arrayList;
    Context context;

    /**
     * getItemCount calls size() on this list, so it must not be null.
     */
    public InfoCobranzaAdapter(Context context, ArrayList<InfoCobranza> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info_cobranza, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Any failure while binding is swallowed, leaving the row with whatever was set before
            // it.
            final InfoCobranza cobranza = arrayList.get(position);

            String nombreCobranza = cobranza.getNombre(  );
            holder.lblInfoCobranzaTitle.setText(nombreCobranza);
            String info = context.getString(R.string.info_cobros);
            holder.lblInfoCobranzasProductos.setText(String.valueOf(cobranza.getTotalPagos()) + " "+ info);

            pagadoPercent = 0;
            restaPercent = 0;
            double total = 0;
            double pagado = 0;
            double resta = 0;
            try {
                // Double.valueOf throws on a null or non-numeric price, and the catch leaves total
                // at 0.
                total = Double.valueOf(cobranza.getPrecio());
            } catch (Exception e) {}
            // With no pagos nothing is paid: the whole price remains.
            resta = total;
            restaPercent = 100;

            // The record's paid and remaining amounts are used only when it has at least one
            // payment.
            if (cobranza.getTotalPagos() > 0) {
                pagado = cobranza.getTotalPagado();
                resta = cobranza.getTotalResta();
                // A price of 0 with something paid counts as 100% paid.
                pagadoPercent = total != 0 ? (int)((100 * pagado) / total) : (pagado > 0 ? 100 : 0);
                restaPercent = 100 - pagadoPercent;
                // Paying the whole price or more clamps the remaining percent and amount to 0.
                if (restaPercent <= 0) {
                    restaPercent = 0;
                    resta = 0;
                }
            }

            holder.progressBarInfoCobranzaGreen.setProgress(pagadoPercent);

            String totalStr = Tools.getMontoLocale(context, total);
            String pagadoStr = Tools.getMontoLocale(context, pagado);
            String restaStr = Tools.getMontoLocale(context, resta);

            holder.lblInfoCobranzasTotal.setText(totalStr);
            holder.lblInfoCobranzasPagado.setText(pagadoStr + "\t\t" + " (" + String.valueOf(pagadoPercent) + "%)");
            holder.lblInfoCobranzasResta.setText(restaStr + "\t\t" + " (" + String.valueOf(restaPercent) + "%)");

        } catch (Exception e) {}
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The view fields are filled by initializers that run after super(itemView), so itemView is
     * set when they look up their views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holderInfoCobranza = itemView.findViewById(R.id.holderInfoCobranza);

        public TextView lblInfoCobranzaTitle = itemView.findViewById(R.id.lblInfoCobranzaTitle);
        public TextView lblInfoCobranzasProductos = itemView.findViewById(R.id.lblInfoCobranzasProductos);
        public TextView lblInfoCobranzasTotal = itemView.findViewById(R.id.lblInfoCobranzasTotal);
        public TextView lblInfoCobranzasPagado = itemView.findViewById(R.id.lblInfoCobranzasPagado);
        public TextView lblInfoCobranzasResta = itemView.findViewById(R.id.lblInfoCobranzasResta);
        public ProgressBar progressBarInfoCobranzaGreen = itemView.findViewById(R.id.progressBarInfoCobranzaGreen);

        public ViewHolder(View itemView) {
            super(itemView);
            holderInfoCobranza.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getPosition gives the holder's position in the adapter at the moment of the tap.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    CobranzaAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(CobranzaAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
