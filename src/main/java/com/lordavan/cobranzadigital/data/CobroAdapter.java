/*
 * Shows a list of payments as rows with the formatted amount, the date with an optional time, and
 * an optional note. For each payment bound it asks DatabaseHandler for that payment's additional
 * charges. When there are any, it adds a total that includes them to the date text. A row click
 * reaches the registered OnItemClickListener with that row's layout position.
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

public class CobroAdapter extends RecyclerView.Adapter<CobroAdapter.ViewHolder>{

    Context context;
    /**
     * The list is kept by reference from the constructor. It must be non-null, because
     * getItemCount reads its size without a check.
     */
    ArrayList<Cobro> arrayList;
    OnItemClickListener onItemClickListener;
    DatabaseHandler databaseHandler;

    public CobroAdapter(Context context, ArrayList<Cobro> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // One handler is created per adapter and reused for each row's lookup of additional
        // charges.
        databaseHandler = new DatabaseHandler(this.context);
    }

    @NonNull
    @Override
    public CobroAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cobro, parent, false);
        CobroAdapter.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull CobroAdapter.ViewHolder holder, int position) {

        Cobro obj = arrayList.get(position);

        String internalMonto = Tools.getMontoLocale(context, obj.getMonto());
        float extras = 0;
        // Charges are looked up by the user, client, collection and payment ids together, once for
        // each bind of a row.
        ArrayList<CobroCargoAdicional> extraList = databaseHandler.getCobroCargoAdicionalByCobro(obj.getIdUser(), obj.getIdCliente(), obj.getIdCobranza(), obj.getIdCobro());
        if(extraList!=null && extraList.size()>0){
            // The base amount is added only when charges exist, so extras stays 0 for a plain
            // payment and the else branch shows just the date. If Tools.getMonto reads the base as
            // 100 and the charges are 20 and 30, extras is 150.
            extras = extras+Tools.getMonto(String.valueOf(obj.getMonto()));
            for(CobroCargoAdicional o : extraList){
                // Each charge's monto must be a numeric string, because Float.valueOf throws
                // otherwise and nothing in this bind catches it.
                extras = extras+Float.valueOf(o.getMonto());
            }
        }
        String internalFecha = Tools.getFechaFormatoDias(obj.getFechaCobro());

        if(extras>0){
            String sTitleTotal = context.getString(R.string.total_cobrado) + ": "+Tools.getMontoLocale(context, extras);
            sTitleTotal = sTitleTotal + "\n" + context.getString(R.string.incluye_cargos_adicionales);
            // The info label becomes three lines: the total, a note that charges are included,
            // then the date. When a time is set, it follows the date after two tabs.
            if(obj.getHoraCobro().length()>0){
                sTitleTotal = sTitleTotal + "\n" + internalFecha + "\t\t" + obj.getHoraCobro();
            }else{
                sTitleTotal = sTitleTotal + "\n" + internalFecha;
            }

            internalFecha = sTitleTotal;
        }else{
            if(obj.getHoraCobro().length()>0){
                internalFecha = internalFecha + "\t\t" + obj.getHoraCobro();
            }
        }

        String objcobroobs = obj.getObs();
        if(objcobroobs.length()>0){
            holder.lblInfoCobroObs.setText(objcobroobs);
            holder.lblInfoCobroObs.setVisibility(View.VISIBLE);
        }else{
            // Recycled rows must not keep a previous payment's note
            holder.lblInfoCobroObs.setVisibility(View.GONE);
        }

        // The title always shows the base amount alone, even when the info text carries a larger
        // total.
        holder.lblTitle.setText(internalMonto);
        holder.lblInfo.setText(internalFecha);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holder;
        public TextView lblTitle, lblInfo, lblInfoCobroObs;

        public ViewHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holderCobro);
            lblTitle = itemView.findViewById(R.id.lblTitleCobro);
            lblInfo = itemView.findViewById(R.id.lblInfoCobro);
            lblInfoCobroObs = itemView.findViewById(R.id.lblInfoCobroObs);

            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, getLayoutPosition());
                }
            } catch (Exception e) {
            }
        }

    }
}
