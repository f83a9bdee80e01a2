/*
 * A RecyclerView adapter that lists PagoDetalle entries as numbered rows with alternating
 * backgrounds. Each row shows a 1-based index, the date and collected amount on two lines, and the
 * remaining amount. Dates and amounts are formatted through Tools. setItemValues replaces the data
 * and redraws. Any exception during binding is swallowed, which leaves that row's views as they
 * were.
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

public class PagoDetalleAdapter extends RecyclerView.Adapter<PagoDetalleAdapter.ViewHolder> {

    Context context;
    ArrayList<PagoDetalle> arrayList = new ArrayList<>();

    public PagoDetalleAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pago_detalle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {

            PagoDetalle item = arrayList.get(position);
            // The shown index is 1-based: position 0 shows "1".
            String index = String.valueOf(position + 1);
            String fecha = Tools.getFechaFormatoDias(item.getFecha());
            String cobro = Tools.getMontoLocale(context, item.getCobro());
            String infoFecha = fecha + "\n" + cobro;

            // Even positions (0, 2, 4) get the white color and odd ones the gray. Both branches
            // set a color, so a recycled row never keeps its old one.
            if (position % 2 == 0) {
                holder.holderPagoDetalle.setBackgroundColor(context.getResources().getColor(R.color.colorRowWhite));
            } else {
                holder.holderPagoDetalle.setBackgroundColor(context.getResources().getColor(R.color.colorRowGray));
            }

            String resta = Tools.getMontoLocale(context, item.getResta());
            holder.lblPagoDetalleIndex.setText(index);
            holder.lblPagoDetalleFecha.setText(infoFecha);
            holder.lblPagoDetalleResta.setText(resta);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the old list object is
     * emptied in place before the new one is adopted.
     */
    public void setItemValues(ArrayList<PagoDetalle> arrayList) {
        if (arrayList != null) {
            this.arrayList.clear();
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run after super(view) has set itemView, which is why findViewById can
         * be called on it here.
         */
        public LinearLayout holderPagoDetalle = itemView.findViewById(R.id.holderPagoDetalle);
        public TextView lblPagoDetalleIndex = itemView.findViewById(R.id.lblPagoDetalleIndex);
        public TextView lblPagoDetalleFecha = itemView.findViewById(R.id.lblPagoDetalleFecha);
        public TextView lblPagoDetalleResta = itemView.findViewById(R.id.lblPagoDetalleResta);

        public ViewHolder(View view) {
            super(view);

        }
    }
}
