/*
 * Shows one row per client with totals of their collections: product count, total amount, amount
 * paid and amount remaining. Each row also shows paid and remaining percentages and a progress bar
 * filled to the paid share. The amounts come straight from the InfoCliente getters; the adapter
 * only derives the percentages and zeroes the remainder once it is covered. setList swaps the data
 * without notifying the RecyclerView, so the caller must refresh afterwards. Row taps send the
 * layout position to the ClickListener, which can read the entry back through getList.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CobranzaInfoClientesAdapter extends RecyclerView.Adapter<CobranzaInfoClientesAdapter.ViewHolder> {

    /**
     * Starts empty so counting and binding work before setList, and setList never sets it to null.
     */
    private ArrayList<InfoCliente> list = new ArrayList<>();

    /**
     * Shared by all binds but reset at the start of each one, so no value carries over from one
     * row to the next.
     */
    private int pagadoPercent = 0;
    private int restaPercent = 0;

    private Context context;
    ClickListener clickListener;

    public CobranzaInfoClientesAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current one kept. The old list is cleared only when a
     * different object arrives, because clearing the same object would empty the incoming data
     * too.
     */
    public void setList(ArrayList<InfoCliente> list) {
        if (list != null){
            if (this.list != list) {
                this.list.clear();
            }
            this.list = list;
        }
    }

    public ArrayList<InfoCliente> getList(){
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info_cliente, parent, false);
        CobranzaInfoClientesAdapter.ViewHolder viewHolder = new CobranzaInfoClientesAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try{
            InfoCliente infocliente = list.get(position);
            String nombre = infocliente.getNombre();
            // An empty nombre gives an empty letter. If anything below throws, the catch blanks
            // the recycled row.
            String firstLetter = nombre.isEmpty() ? "" : nombre.substring(0, 1);
            infocliente.getDom();

            holder.lblInfoTitleLetter.setText(firstLetter);
            holder.lblInfoTitleCliente.setText(nombre);

            String infoProducts = context.getString(R.string.info_products);
            // The count followed by the localized label, as in "3 " and then the info_products
            // text.
            String cobranzas_value = String.valueOf(infocliente.getProductos()) + " " + infoProducts;
            holder.lblInfoClienteCobranzas.setText(cobranzas_value);

            pagadoPercent = 0;
            restaPercent = 0;

            double double_productos = 0.0;
            double double_pagado;
            double double_resta;

            // With no products, every amount and both percentages stay zero, whatever totals the
            // entry holds.
            if (infocliente.getProductos() > 0) {
                double_productos = infocliente.getTotalProductos();
                double_pagado = infocliente.getTotalPagado();
                double_resta = infocliente.getTotalResta();
                // Truncated, not rounded: 600 of 1500 gives 40% paid and 60% remaining, and 999 of
                // 1000 gives 99% and 1%. Overpaying 1200 of 1000 gives 120% paid, so the remainder
                // turns negative and is clamped below. A total of 0 with something paid is 100%.
                pagadoPercent = double_productos != 0 ? (int) (100*double_pagado/double_productos) : (double_pagado > 0 ? 100 : 0);
                restaPercent = 100 - pagadoPercent;
                // No remainder means the total or more was paid. Both the percentage and the
                // displayed remaining amount are then forced to zero.
                if(restaPercent <= 0){
                    restaPercent = 0;
                    double_resta = 0.0;
                }
            }else{
                double_pagado = 0.0;
                double_resta = 0.0;
            }

            // ProgressBar clamps the value to its range, so an overpaid 120% shows a full bar
            // while the text still reads 120%.
            holder.progressBarInfoGreen.setProgress(pagadoPercent);

            String string_productos = Tools.getMontoLocale(context, double_productos);
            String string_pagado = Tools.getMontoLocale(context, double_pagado);
            String string_resta = Tools.getMontoLocale(context, double_resta);

            holder.lblInfoClienteCobranzasTotal.setText(string_productos);
            // Shows the amount, two tabs, then the percentage in parentheses, such as (40%).
            holder.lblInfoClienteCobranzasPagado.setText(string_pagado + "\t\t (" + String.valueOf(pagadoPercent) + "%)");
            holder.lblInfoClienteCobranzasResta.setText(string_resta + "\t\t (" + String.valueOf(restaPercent) + "%)");

        }catch (Exception ex){
            holder.lblInfoTitleLetter.setText("");
            holder.lblInfoTitleCliente.setText("");
            holder.lblInfoClienteCobranzas.setText("");
            holder.lblInfoClienteCobranzasTotal.setText("");
            holder.lblInfoClienteCobranzasPagado.setText("");
            holder.lblInfoClienteCobranzasResta.setText("");
            holder.progressBarInfoGreen.setProgress(0);
        }
    }

    @Override
    public int getItemCount() {
        if(list != null) {
            return list.size();
        }
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout holderInfoCliente;
        public LinearLayout linearInfoClienteCobranza;
        public RelativeLayout relativeInfoBar;
        public ProgressBar progressBarInfoGreen;

        public TextView lblInfoTitleLetter;
        public TextView lblInfoTitleCliente;
        public TextView lblInfoClienteCobranzas;
        public TextView lblInfoClienteCobranzasTotal;
        public TextView lblInfoClienteCobranzasPagado;
        public TextView lblInfoClienteCobranzasResta;

        public ViewHolder(View itemView) {
            super(itemView);

            holderInfoCliente = (LinearLayout) itemView.findViewById(R.id.holderInfoCliente);
            linearInfoClienteCobranza = (LinearLayout) itemView.findViewById(R.id.linearInfoClienteCobranza);
            relativeInfoBar = (RelativeLayout) itemView.findViewById(R.id.relativeInfoBar);

            progressBarInfoGreen = (ProgressBar) itemView.findViewById(R.id.progressBarInfoGreen);

            lblInfoTitleLetter = (TextView) itemView.findViewById(R.id.lblInfoTitleLetter);
            lblInfoTitleCliente = (TextView) itemView.findViewById(R.id.lblInfoTitleCliente);
            lblInfoClienteCobranzas = (TextView) itemView.findViewById(R.id.lblInfoClienteCobranzas);
            lblInfoClienteCobranzasTotal = (TextView) itemView.findViewById(R.id.lblInfoClienteCobranzasTotal);
            lblInfoClienteCobranzasPagado = (TextView) itemView.findViewById(R.id.lblInfoClienteCobranzasPagado);
            lblInfoClienteCobranzasResta = (TextView) itemView.findViewById(R.id.lblInfoClienteCobranzasResta);

            holderInfoCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setClickListener supplies a listener.
                    if (clickListener != null) {
                        // The layout position indexes the list returned by getList.
                        clickListener.onItemClick(getLayoutPosition());
                    }
                }
            });

        }
    }

    public void setClickListener(CobranzaInfoClientesAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives only the position, so the implementer looks the InfoCliente up through getList.
     */
    public interface ClickListener {
        void onItemClick(int position);
    }

}
