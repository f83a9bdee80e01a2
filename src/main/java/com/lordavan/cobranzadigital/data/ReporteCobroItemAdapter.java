/*
 * A RecyclerView adapter that lists ReporteCobroItem rows. Each row shows the client name, the
 * charge name, the total formatted by Tools, and the payment date (formatted over two lines by
 * Tools) followed by the time. An extra-charges label appears only when cargosAdicionales is
 * positive. setList replaces the data and redraws, and errors during binding are swallowed.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class ReporteCobroItemAdapter extends RecyclerView.Adapter<ReporteCobroItemAdapter.ViewHolder> {

    Context context;
    ArrayList<ReporteCobroItem> list = new ArrayList<>();
    public ClickListener clickListener;

    /**
     * Declares a callback with the item and its position, stored in clickListener; the ViewHolder
     * shown here registers no tap handler.
     */
    public interface ClickListener {
        void onClickListener(ReporteCobroItem item, int position);
    }

    public ReporteCobroItemAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Adopts the caller's list after emptying the previous list object in place. A null list is
     * accepted, and getItemCount then reports 0.
     */
    public void setList(ArrayList<ReporteCobroItem> list) {
        if (this.list != null) this.list.clear();
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<ReporteCobroItem> getList() {
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_reporte_cobro_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        try {
            // Hidden before each bind because rows are recycled, so a row without extra charges
            // never keeps the label from a previous item.
            holder.lblReporteCobroItemInfoAdicional.setVisibility(View.GONE);
            ReporteCobroItem item = list.get(pos);
            String clienteNombre = item.getClienteNombre();
            String cobranzaNombre = item.getCobranzaNombre();
            // The row shows totalCobro, not montoCobro. For example, a total of 150.0 is formatted
            // by Tools, whatever the split between base amount and charges.
            String monto = Tools.getMontoLocale(context, item.getTotalCobro());
            if (item.getCargosAdicionales() > 0) holder.lblReporteCobroItemInfoAdicional.setVisibility(View.VISIBLE);
            String fecha = Tools.getFechaFormatoDiasDosLineas(item.getCobroFecha());
            String hora = item.getCobroHora();
            // The time is appended after a space to the formatted date's last line, so the text is
            // the formatted date followed by " " and the time.
            fecha += " " + hora;
            holder.lblReporteCobroItemClienteNombre.setText(clienteNombre);
            holder.lblReporteCobroItemCobranzaInfo.setText(cobranzaNombre);
            holder.lblReporteCobroItemMontoTotal.setText(monto);
            holder.lblReporteCobroItemFechaCobro.setText(fecha);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setList has stored null.
        int res = 0;
        if (list != null) res = list.size();
        return res;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout holder;
        private TextView lblReporteCobroItemClienteNombre;
        private TextView lblReporteCobroItemCobranzaInfo;
        private TextView lblReporteCobroItemMontoTotal;
        private TextView lblReporteCobroItemFechaCobro;
        private TextView lblReporteCobroItemInfoAdicional;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holderReporteCobroItem);
            lblReporteCobroItemClienteNombre = itemView.findViewById(R.id.lblReporteCobroItemClienteNombre);
            lblReporteCobroItemCobranzaInfo = itemView.findViewById(R.id.lblReporteCobroItemCobranzaInfo);
            lblReporteCobroItemMontoTotal = itemView.findViewById(R.id.lblReporteCobroItemMontoTotal);
            lblReporteCobroItemFechaCobro = itemView.findViewById(R.id.lblReporteCobroItemFechaCobro);
            lblReporteCobroItemInfoAdicional = itemView.findViewById(R.id.lblReporteCobroItemInfoAdicional);
        }

    }
}
