/*
 * Fills a RecyclerView with collection rows, binding each CobranzaItem into labels for title,
 * client, price and payment count. It also shows the paid and remaining amounts with their
 * percentages, and a progress bar. setList installs the list and snapshots it into arrayListCopy,
 * and filter rebuilds arrayList from that snapshot, so setList must run before any filtering. A
 * row click reaches the registered OnItemClickListener with that row's position. Exceptions in
 * setList, binding and filter are caught and dropped.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.text.Normalizer;
import java.util.ArrayList;

public class CobranzaItemAdapter extends RecyclerView.Adapter<CobranzaItemAdapter.ViewHolder> {

    /**
     * These are the items currently shown. After setList this is the caller's own list object, so
     * the clear and addAll in filter change that list too.
     */
    ArrayList<CobranzaItem> arrayList = new ArrayList<>();
    /**
     * This unfiltered snapshot is what filter always searches, so narrowing a search never loses
     * items.
     */
    ArrayList<CobranzaItem> arrayListCopy = new ArrayList<>();
    Context context;
    OnItemClickListener onItemClickListener;

    public CobranzaItemAdapter(Context context) {
        this.context = context;
    }


    public ArrayList<CobranzaItem> getArrayList() {
        return this.arrayList;
    }

    /**
     * A null list becomes an empty one, so the adapter shows zero rows instead of failing.
     */
    public void setList(ArrayList<CobranzaItem> list) {
        try {
            if(list==null){
                list = new ArrayList<>();
            }
            // The previous list is cleared only when it is a different object. Clearing the
            // incoming list itself would empty what is about to be shown.
            if(this.arrayList!=null && this.arrayList!=list){
                this.arrayList.clear();
            }
            this.arrayList = list;

            if(this.arrayListCopy!=null){
                this.arrayListCopy.clear();
            }
            // The items are copied into the snapshot instead of sharing the list, so filtering
            // arrayList in place cannot shrink the snapshot.
            this.arrayListCopy.addAll(this.arrayList);
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holder;
        public TextView lblTitle, lblTitleCliente;
        public TextView lblPrecio, lblPagado, lblResta, lblPagadoPercent, lblRestaPercent, lblCobros;
        public TextView lblFechaUltimoCobro, lblFechaProximoCobro;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holderCobranzaItem);
            lblTitle = itemView.findViewById(R.id.lblInfoCobranzaItemTitle);
            lblTitleCliente = itemView.findViewById(R.id.lblInfoCobranzaItemClienteTitle);
            lblPrecio = itemView.findViewById(R.id.lblInfoCobranzaItemPrecio);
            lblPagado = itemView.findViewById(R.id.lblInfoCobranzaItemPagado);
            lblResta = itemView.findViewById(R.id.lblInfoCobranzaItemResta);

            lblPagadoPercent = itemView.findViewById(R.id.lblInfoCobranzaItemPagadoPercent);
            lblRestaPercent = itemView.findViewById(R.id.lblInfoCobranzaItemRestaPercent);

            lblCobros = itemView.findViewById(R.id.lblInfoCobranzaItemCountCobros);

            lblFechaUltimoCobro = itemView.findViewById(R.id.lblInfoCobranzaItemUltimoCobroFecha);
            lblFechaProximoCobro = itemView.findViewById(R.id.lblInfoCobranzaItemProximoCobroFecha);
            lblFechaUltimoCobro.setVisibility(View.GONE);
            lblFechaProximoCobro.setVisibility(View.GONE);

            progressBar = itemView.findViewById(R.id.progressBarCobranzaItemGreen);

            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position indexes arrayList as it is currently filtered, which is the list
                // getArrayList returns.
                onItemClickListener.onItemClick(itemView, getLayoutPosition());
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cobranza_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {
            // Any exception during binding ends it for this row without notice. Labels not yet set
            // then keep the text of whatever item the recycled view showed before.
            CobranzaItem obj = arrayList.get(position);

            holder.lblTitle.setText(obj.getNombre());
            holder.lblTitleCliente.setText(this.context.getString(R.string.cliente) + ": " + obj.getCliente());
            holder.lblPrecio.setText(this.context.getString(R.string.price) + ": " + obj.getPrecio());
            holder.lblCobros.setText(this.context.getString(R.string.cobros_realizados) + ": " + obj.getCobrosRealizados());

            // The percentage goes in brackets after the amount, so the values "500" and "50%" give
            // "500 (50%)".
            holder.lblPagado.setText(obj.getPagado() + " (" + obj.getPorcentajePagado() + ")");
            holder.lblResta.setText(obj.getResta() + " (" + obj.getPorcentajeResta() + ")");

            holder.lblPagadoPercent.setText(this.context.getString(R.string.paid_put));
            holder.lblRestaPercent.setText(this.context.getString(R.string.remainder));

            holder.progressBar.setProgress(obj.getPorcentajePagadoInt());

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (arrayList != null) {
            return arrayList.size();
        } else {
            return 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }


    public void filter(CharSequence text) {

        try {

            // Text that is null, or that is not a String, throws here before anything changes, and
            // the exception is swallowed, so the list stays as it was. Empty text restores every
            // item.
            String charText = ((String) text).toUpperCase();
            ArrayList<CobranzaItem> tempList = new ArrayList<>();
            if (!TextUtils.isEmpty(charText)) {
                // Accent-insensitive match on the item name, always against the full list
                for (CobranzaItem obj : arrayListCopy) {
                    String objName = obj.getNombre().toUpperCase();

                    // Decomposing to NFD and dropping non-ASCII characters removes accents, so
                    // "CAFÉ" becomes "CAFE". Both the query and the name go through this step, so
                    // a search for "cafe" matches "Café".
                    charText = Normalizer.normalize(charText, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    objName = Normalizer.normalize(objName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    if (objName.contains(charText)) {
                        tempList.add(obj);
                    }
                }
            } else {
                tempList.addAll(arrayListCopy);
            }
            // arrayList is rebuilt in place instead of being replaced, so a caller holding the
            // list from getArrayList sees the filtered items.
            arrayList.clear();
            arrayList.addAll(tempList);
            notifyDataSetChanged();
            tempList.clear();

        } catch (Exception e) {
        }


    }
}
