/*
 * A RecyclerView adapter that shows a list of Notificacion rows. setList swaps in the data and
 * triggers a full redraw. onBindViewHolder resets both type icons on each bind, then shows the one
 * that matches tipo and builds a tab-separated title from the fields for that type. When a
 * callback was given to the constructor, each ViewHolder forwards a tap on its row with the
 * Notificacion at that position. Errors in setList and in binding are swallowed.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.util.ArrayList;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionAdapter.ViewHolder> {

    Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any setList call.
     */
    ArrayList<Notificacion> list = new ArrayList<>();
    NotificacionAdapterOnClick notificacionAdapterOnClick;

    public interface NotificacionAdapterOnClick {
        void onNotificacionClickItem(Notificacion notificacion);
    }

    public NotificacionAdapter(Context context, NotificacionAdapterOnClick NotificacionAdapterOnClick) {
        this.context = context;
        this.notificacionAdapterOnClick = NotificacionAdapterOnClick;
    }

    /**
     * A null argument becomes an empty list, which clears the view. The previous list object is
     * emptied in place, so any outside reference to it also sees it empty.
     */
    public void setList(ArrayList<Notificacion> arrayList) {
        try {
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            // Skipping clear when the same object is passed back keeps the new data from being
            // wiped before it is assigned.
            if (list != null && list != arrayList) list.clear();
            this.list = arrayList;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notificacion, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        try {
            // Rows are recycled, so both icons are hidden first; otherwise a row could keep the
            // icon from its previous item.
            holder.relImgCobrarHoy.setVisibility(View.GONE);
            holder.relImgCobroVencido.setVisibility(View.GONE);

            final Notificacion item = list.get(pos);
            String infoText = "";
            String tipo = item.getTipo();
            String info = item.getInfo();
            String cliente = item.getNombreCliente();

            String cobranza = item.getNombreCobranza();

            // A null tipo matches neither branch, so the row gets an empty title and no icon.
            if (Notificacion.TIPO_COBRAR_HOY.equals(tipo)) {
                holder.relImgCobrarHoy.setVisibility(View.VISIBLE);
                String montoLocale = item.getMonto();
                // For example, info "Cobrar hoy" and monto "$100" give the title "Cobrar
                // hoy\t\t$100".
                infoText = info + "\t\t" + montoLocale;
            } else if (Notificacion.TIPO_COBRO_VENCIDO.equals(tipo)) {
                holder.relImgCobroVencido.setVisibility(View.VISIBLE);
                String fechaVencida = item.getFechaCobroVencido();
                String montoVencido = item.getMonto();
                // For example, info "Vencido", date "01/02" and amount "$50" give
                // "Vencido\t\t01/02\t\t$50".
                infoText = info + "\t\t" + fechaVencida+ "\t\t" + montoVencido;
            }

            holder.lblTitle.setText(infoText);
            holder.lblCliente.setText(cliente);
            holder.lblCobranza.setText(cobranza);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Guards against list being null, although setList never stores null.
        int res = 0;
        if (list != null) res = list.size();
        return res;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout holder;

        TextView lblTitle;
        TextView lblCliente;
        TextView lblCobranza;

        RelativeLayout relImgCobrarHoy;
        RelativeLayout relImgCobroVencido;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holderNotificacion);

            lblTitle = itemView.findViewById(R.id.lblNotificacionTitle);
            lblCliente = itemView.findViewById(R.id.lblNotificacionCliente);
            lblCobranza = itemView.findViewById(R.id.lblNotificacionCobranza);
            relImgCobrarHoy = itemView.findViewById(R.id.relImgCobrarHoy);
            relImgCobroVencido = itemView.findViewById(R.id.relImgCobroVencido);

            // The callback is fixed in the constructor, so either every holder gets a click
            // listener or none does.
            if (notificacionAdapterOnClick != null) {
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so the tap reports whatever item is
                        // bound now, not the one bound when the holder was created.
                        Notificacion notificacion = list.get(getLayoutPosition());
                        notificacionAdapterOnClick.onNotificacionClickItem(notificacion);
                    }
                });
            }
        }

    }


}
