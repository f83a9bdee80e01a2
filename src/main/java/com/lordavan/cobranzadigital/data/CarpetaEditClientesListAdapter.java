/*
 * Lists ClienteCarpeta entries as rows, each with a name and a checkbox that mirrors the entry's
 * activo flag. Ticking a box or tapping its row writes the new state back into the shared list,
 * then calls updateCheckStatus on the host interface. setList also calls updateCheckStatus
 * whenever it replaces the data. The host reads the edited flags back through getList, which
 * returns the same list object the rows modify.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.util.ArrayList;

public class CarpetaEditClientesListAdapter extends RecyclerView.Adapter<CarpetaEditClientesListAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount and setList work before any data arrives. setList replaces this
     * reference with the caller's list and does not copy it.
     */
    ArrayList<ClienteCarpeta> list = new ArrayList<>();

    Context context;
    CarpetaEditClientesListAdapterInterface adapterInterface;

    public CarpetaEditClientesListAdapter(Context context, CarpetaEditClientesListAdapterInterface adapterInterface) {
        this.context = context;
        this.adapterInterface = adapterInterface;
    }

    /**
     * The old list object is cleared before the reference is swapped, so any code still holding it
     * sees it emptied. The rows are refreshed first, and then the host is told so it can recompute
     * from the new flags.
     */
    public void setList(ArrayList<ClienteCarpeta> list) {
        if (this.list != null){
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
        adapterInterface.updateCheckStatus();
    }

    @Override
    public CarpetaEditClientesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cliente_carpeta, parent, false);
        CarpetaEditClientesListAdapter.ViewHolder viewHolder = new CarpetaEditClientesListAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CarpetaEditClientesListAdapter.ViewHolder holder, int position) {
        try{
            ClienteCarpeta clienteCarpeta = list.get(position);
            String nombre = clienteCarpeta.getNombre();
            boolean activo = clienteCarpeta.isActivo();

            holder.lblTitle.setText(nombre);
            // Sets the box from the model so a recycled row does not keep the previous entry's
            // tick.
            holder.checkBox.setChecked(activo);

        }catch (Exception ex){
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
        public LinearLayout holder;
        public TextView lblTitle;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.linearClienteCarpeta);

            lblTitle = (TextView) itemView.findViewById(R.id.lblClienteCarpeta);

            checkBox = (CheckBox) itemView.findViewById(R.id.checkboxClienteCarpeta);

            // Each change copies the box state into the entry at this row's layout position and
            // notifies the host. The change can come from the user or from setChecked in code.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    list.get(getLayoutPosition()).setActivo(checkBox.isChecked());
                    adapterInterface.updateCheckStatus();
                }
            });

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere in the row flips the box, so the whole row acts as a
                    // toggle.
                    if (checkBox.isChecked()){
                        checkBox.setChecked(false);
                    }else{
                        checkBox.setChecked(true);
                    }
                    list.get(getLayoutPosition()).setActivo(checkBox.isChecked());
                    adapterInterface.updateCheckStatus();
                }
            });
        }
    }

    /**
     * Called after every activo change and after each setList, so an implementer can recompute
     * anything derived from the flags through getList.
     */
    public interface CarpetaEditClientesListAdapterInterface{
        void updateCheckStatus();
    }

    /**
     * Returns the live list, not a copy, so its activo values reflect every toggle made so far.
     */
    public ArrayList<ClienteCarpeta> getList(){
        return list;
    }
}
