/*
 * Lists Cobranza records with their name and locale-formatted price, and forwards row taps to an
 * OnItemClickListener with the tapped view and position. The constructor's list is used directly,
 * so changes to it show once the caller notifies the adapter.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CobranzaAdapter extends RecyclerView.Adapter<CobranzaAdapter.ViewHolder> {

    Context context;
    ArrayList<Cobranza> arrayList;
    OnItemClickListener onItemClickListener;

    public CobranzaAdapter(Context context, ArrayList<Cobranza> arrayList) {
        this.context = context;
        // Held by reference with no setter, so new data must go into this same list.
        this.arrayList = arrayList;
    }

    @Override
    public CobranzaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cobranza, parent, false);
        CobranzaAdapter.ViewHolder viewHolder = new CobranzaAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CobranzaAdapter.ViewHolder holder, int position) {
        Cobranza cobranza = arrayList.get(position);
        String nombre = cobranza.getNombre();
        // The price arrives as text and is handed to Tools with the context to format it for the
        // current locale.
        String precio = Tools.getMontoLocale(context, cobranza.getPrecio());

        holder.lblTitle.setText(nombre);
        holder.lblInfo.setText(precio);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Can be set after construction; until it is, taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holder;
        public TextView lblTitle;
        public TextView lblInfo;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.holderCobranza);

            lblTitle = (TextView) itemView.findViewById(R.id.lblTitleCobranza);
            lblInfo = (TextView) itemView.findViewById(R.id.lblInfoCobranza);

            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Only the position is passed, so the listener looks the record up in its own
                // reference to the list.
                onItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
