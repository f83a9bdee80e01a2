/*
 * Shows a dashboard list of payments held as a JSONArray, one row per JSONObject. Each row
 * displays the collection name, date and time, client name, amount paid, additional charges and
 * their sum. A field is read only when its key is present, so missing keys fall back to empty
 * text, and the two amounts are parsed as doubles before Tools.getMontoLocale formats them. Rows
 * alternate white and gray backgrounds by position, and a tap hands the row's JSONObject to the
 * DashboardCobroClickListener.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardCobrosAdapter extends RecyclerView.Adapter<DashboardCobrosAdapter.ViewHolder> {

    /**
     * Null until setList is first called; getItemCount reports zero rows in that state.
     */
    JSONArray list;

    DashboardCobroClickListener dashboardCobroClickListener;

    Context context;

    /**
     * A null argument is replaced by an empty JSONArray, so the list is never null after any call.
     * notifyDataSetChanged then redraws every row.
     */
    public void setList(JSONArray list) {
        if(this.list!= null) this.list = null;
        this.list = list;
        if(this.list == null) this.list = new JSONArray();
        notifyDataSetChanged();
    }

    public DashboardCobrosAdapter(Context context, DashboardCobroClickListener dashboardCobroClickListener){
        this.context = context;
        this.dashboardCobroClickListener = dashboardCobroClickListener;

    }

    @NonNull
    @Override
    public DashboardCobrosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_item, parent, false);
        DashboardCobrosAdapter.ViewHolder vh = new DashboardCobrosAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardCobrosAdapter.ViewHolder viewHolder, int i) {

        try{

            // Every field defaults to empty text, so a key absent from the JSON leaves the
            // matching label blank.
            String cobroId = "", cobroFecha = "", cobroHora = "", cobroMonto = "", cobranzaNombre = "", cobranzaId = "", clienteNombre = "", clienteId = "", cargosAdicionales = "";

            JSONObject cobro = list.getJSONObject(i);

            if(cobro.has("cobroId")) cobroId = cobro.getString("cobroId");
            if(cobro.has("cobroFecha")) cobroFecha = cobro.getString("cobroFecha");
            if(cobro.has("cobroHora")) cobroHora = cobro.getString("cobroHora");
            if(cobro.has("cobroMonto")) cobroMonto = cobro.getString("cobroMonto");
            if(cobro.has("cobranzaNombre")) cobranzaNombre = cobro.getString("cobranzaNombre");
            if(cobro.has("cobranzaId")) cobranzaId = cobro.getString("cobranzaId");
            if(cobro.has("clienteNombre")) clienteNombre = cobro.getString("clienteNombre");
            if(cobro.has("clienteId")) clienteId = cobro.getString("clienteId");
            if(cobro.has("cargosAdicionales")) cargosAdicionales = cobro.getString("cargosAdicionales");



            // Empty amounts become "0" so Double.valueOf does not throw on a missing key. A value
            // that is present but not numeric still throws, and the catch then blanks the whole
            // row. For example, cobroMonto "150.5" with no cargosAdicionales gives cobrado 150.5,
            // cargos 0 and a total of 150.5.
            if(cobroMonto.length()==0) cobroMonto = "0";
            if(cargosAdicionales.length()==0) cargosAdicionales = "0";

            double cobrado = Double.valueOf(cobroMonto);
            double cargos = Double.valueOf(cargosAdicionales);

            // The time is appended after the formatted date with a single space, so a row without
            // cobroHora ends with a trailing space.
            String strDate = Tools.getFechaFormatoDias(cobroFecha);
            strDate = strDate+" "+cobroHora;

            String strMontoCobrado = Tools.getMontoLocale(context,cobrado);
            String strCargos = Tools.getMontoLocale(context,cargos);
            // The total is the sum of the two parsed doubles, not a value read from the JSON.
            String strTotal = Tools.getMontoLocale(context,cobrado+cargos);

            // Hides the client label when there is no client name. Visibility is set in both
            // branches because a recycled holder keeps the visibility left by its previous row.
            if(clienteNombre.length()==0){
                viewHolder.lblClienteNombre.setVisibility(View.GONE);
            }else{
                viewHolder.lblClienteNombre.setVisibility(View.VISIBLE);
            }


            viewHolder.lblCobranzaNombre.setText(cobranzaNombre);
            viewHolder.lblCobroFecha.setText(strDate);
            viewHolder.lblClienteNombre.setText(clienteNombre);
            viewHolder.lblCobrado.setText(strMontoCobrado);
            viewHolder.lblCargos.setText(strCargos);
            viewHolder.lblTotal.setText(strTotal);

            // The parity of the adapter position picks the stripe: rows 0, 2 and 4 are white, and
            // rows 1, 3 and 5 are gray.
            if (i % 2 == 0) {
                viewHolder.holder.setBackgroundColor(context.getResources().getColor(R.color.colorRowWhite));
            } else {
                viewHolder.holder.setBackgroundColor(context.getResources().getColor(R.color.colorRowGray));
            }

        }catch (Exception e){
            viewHolder.lblCobranzaNombre.setText("");
            viewHolder.lblCobroFecha.setText("");
            viewHolder.lblClienteNombre.setText("");
            viewHolder.lblCobrado.setText("");
            viewHolder.lblCargos.setText("");
            viewHolder.lblTotal.setText("");
            // The stripe is still applied on failure, so a blanked row does not keep the
            // background of the row it was recycled from.
            viewHolder.holder.setBackgroundColor(context.getResources().getColor(i % 2 == 0 ? R.color.colorRowWhite : R.color.colorRowGray));
        }

    }

    @Override
    public int getItemCount() {
        if(null!= list){
            return list.length();
        }else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout holder;
        public TextView lblCobranzaNombre, lblCobroFecha, lblClienteNombre, lblCobrado, lblCargos, lblTotal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holderCobros);

            lblCobranzaNombre = itemView.findViewById(R.id.lblCobranzaNombre);
            lblCobroFecha = itemView.findViewById(R.id.lblCobroFecha);
            lblClienteNombre = itemView.findViewById(R.id.lblClienteNombre);
            lblCobrado = itemView.findViewById(R.id.lblCobrado);
            lblCargos = itemView.findViewById(R.id.lblCargos);
            lblTotal = itemView.findViewById(R.id.lblTotal);


            // Labels start blank until the first bind fills them.
            lblCobranzaNombre.setText("");
            lblCobroFecha.setText("");
            lblClienteNombre.setText("");
            lblCobrado.setText("");
            lblCargos.setText("");
            lblTotal.setText("");

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any JSON error during the lookup, such as a position outside the array, is
                    // swallowed and the tap is ignored.
                    if(null!= dashboardCobroClickListener && getItemCount()>0){
                        try{
                            dashboardCobroClickListener.dashboardCobroClickListener(list.getJSONObject(getLayoutPosition()));
                        }catch (Exception e){}
                    }
                }
            });
        }
    }

    public interface DashboardCobroClickListener {

        /**
         * Receives the array's own JSONObject, so any change the listener makes to it also changes
         * the adapter's data.
         */
        public void dashboardCobroClickListener(JSONObject cobro);

    }

}
