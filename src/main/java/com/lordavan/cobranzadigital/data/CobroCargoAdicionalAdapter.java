/*
 * Renders a list of CobroCargoAdicional items in a RecyclerView, one row per charge, with the
 * formatted amount as the title and a type description as the info line. The constructor loads the
 * charge-type catalog once from Catalogos, and every bind reuses it. Binding looks up each row's
 * numeric type in that catalog, except for the free-text type, whose description comes from the
 * item itself. A tap on a row passes the item and its layout position to the ClickListener.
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

public class CobroCargoAdicionalAdapter extends RecyclerView.Adapter<CobroCargoAdicionalAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount works before setList is called. setList can replace
     * it with null, which getItemCount reports as zero rows.
     */
    ArrayList<CobroCargoAdicional> list= new ArrayList<>();
    Context context;
    public ClickListener clickListener;
    private ArrayList<CatalogoCargoAdicional> catalogoCargosAdicionales;

    public ArrayList<CobroCargoAdicional> getList() {
        return list;
    }

    /**
     * Unless the same instance is passed back, the old list is cleared before it is dropped, so a
     * caller still holding the previous list sees it emptied. No notifyDataSetChanged is issued
     * here, so the caller must refresh the adapter after replacing the list.
     */
    public void setList(ArrayList<CobroCargoAdicional> list) {
        if(this.list!=null && this.list!=list){
            this.list.clear();
            this.list = null;
        }
        this.list = list;
    }

    public CobroCargoAdicionalAdapter(Context context, ClickListener clickListener){
        this.context = context;
        this.clickListener = clickListener;
        // Loaded once, so later changes to the catalog are not seen by this adapter instance.
        catalogoCargosAdicionales = Catalogos.catalogoCargosAdicionales(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cobro_cargo_adicional, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try{
            CobroCargoAdicional cargoAdicional = list.get(i);

            String title = "", info = "";

            title = Tools.getMontoLocale(context,cargoAdicional.getMonto());

            // idTipoCargo must be numeric. A null or non-numeric value throws, and the catch below
            // clears the row's labels.
            int type = Integer.valueOf(cargoAdicional.getIdTipoCargo());

            // Type 8 carries its own description instead of using the catalog
            if(type==Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO){
                info = cargoAdicional.getTipoCargoDesc();
            }else{
                // The loop does not stop at the first match, so with duplicate ids in the catalog
                // the last description wins. An id with no catalog entry leaves info as the empty
                // string.
                for (CatalogoCargoAdicional itemCatalogo: catalogoCargosAdicionales ) {
                    if(type == itemCatalogo.getId()){
                        info = itemCatalogo.getDesc();
                    }
                }
            }

            viewHolder.lblTitle.setText(title);
            viewHolder.lblInfo.setText(info);

        }catch (Exception e){
            viewHolder.lblTitle.setText("");
            viewHolder.lblInfo.setText("");
        }




    }

    @Override
    public int getItemCount() {
        if(null!= list){
            return list.size();
        }else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout holder;
        private TextView lblTitle, lblInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.holderCobroCargoAdicional);

            lblTitle = (TextView) itemView.findViewById(R.id.lblTitleCobroCargoAdicional);
            lblInfo = (TextView) itemView.findViewById(R.id.lblInfoCobroCargoAdicional);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!= clickListener && list!=null){
                        // getLayoutPosition is read at tap time, so the item passed matches the
                        // row's current place in the layout rather than its position when it was
                        // bound.
                        clickListener.onClickListener(list.get(getLayoutPosition()),getLayoutPosition());
                    }
                }
            });
        }
    }

    //======================================================
    //==== INTERFAZ CLICK EN ADAPTADOR
    //======================================================
    public interface ClickListener {
        /**
         * Receives the tapped charge and its position in the list.
         */
        void onClickListener(CobroCargoAdicional cobroCargoAdicional, int pos);
    }

}
