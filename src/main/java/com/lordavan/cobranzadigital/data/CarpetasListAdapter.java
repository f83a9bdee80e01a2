/*
 * Shows folders (Carpeta) as rows with a title and a count of their clients, taken from
 * DatabaseHandler for Tools.ID_USER. Each folder stores its client ids as one text value, which
 * onBindViewHolder reshapes into a quoted id list before the count query. Row taps hand the
 * Carpeta at that position to the CarpetaClickListener given to the constructor.
 * getCountClientesCarpeta counts ids from the same kind of text by parsing it as a JSON array
 * instead of querying the database.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CarpetasListAdapter extends RecyclerView.Adapter<CarpetasListAdapter.ViewHolder> {

    ArrayList<Carpeta> list = new ArrayList<>();

    Context context;
    Gson gson;
    /**
     * Created once per adapter and reused on each bind, and each bind runs one count call per row
     * shown.
     */
    DatabaseHandler databaseHandler;

    CarpetaClickListener carpetaClickListener;

    public CarpetasListAdapter(Context context, CarpetaClickListener carpetaClickListener) {
        this.context = context;
        this.carpetaClickListener = carpetaClickListener;

        gson = new Gson();
        databaseHandler = new DatabaseHandler(context);
    }

    /**
     * Clears the previous list object before adopting the new one, then redraws every row.
     */
    public void setList(ArrayList<Carpeta> list) {
        if (this.list != null){
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CarpetasListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_carpeta, parent, false);
        CarpetasListAdapter.ViewHolder viewHolder = new CarpetasListAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CarpetasListAdapter.ViewHolder holder, int position) {
        try{
            Carpeta carpeta = list.get(position);
            String title = carpeta.getTitle();
            String listIdClientes = carpeta.getListIdClientes();
            // Empty id text is treated as an empty array, so the replaces below turn it into an
            // empty string.
            String clientesIds = (listIdClientes.length() == 0) ? "[]" : listIdClientes;
            // Strips the brackets and turns double quotes into single quotes. For example,
            // ["7","12"] becomes '7','12'.
            clientesIds = clientesIds.replace("[","").replace("]","").replace("\"","'");
            int clientesCarpeta = databaseHandler.getCountClientesByIds(Tools.ID_USER, clientesIds);
            String desc = "";
            // Only a count of exactly 1 picks the singular label; 0 and anything above 1 pick the
            // plural. The number is then prefixed, as in "0 " followed by the plural text.
            if (clientesCarpeta == 1){
                desc = context.getString(R.string.cliente_en_carpeta);
            }else{
                desc = context.getString(R.string.clientes_en_carpeta);
            }
            desc = clientesCarpeta + " " + desc;

            holder.lblTitle.setText(title);
            holder.lblDescription.setText(desc);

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

    public interface CarpetaClickListener{
        void carpetaClickListener(Carpeta carpeta);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout holder;
        public TextView lblTitle;
        public TextView lblDescription;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.linearCarpeta);

            lblTitle = (TextView) itemView.findViewById(R.id.lblCarpetaTitle);
            lblDescription = (TextView) itemView.findViewById(R.id.lblCarpetaDesc);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener, taps do nothing.
                    if (carpetaClickListener != null) {
                        carpetaClickListener.carpetaClickListener(list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * Returns the element count of a JSON array string, so ["7","12"] gives 2. Null, empty or
     * unparseable text gives 0. Non-array JSON also gives 0, because the cast to JsonArray throws
     * and the catch returns 0.
     */
    public int getCountClientesCarpeta(String listClientesString){
        try {
            if (listClientesString == null || listClientesString.length() == 0){
                return 0;
            }
            JsonParser parser = new JsonParser();
            JsonArray listArray = (JsonArray) parser.parse(listClientesString);
            if (listArray == null){
                return 0;
            }
            return listArray.size();
        }catch (Exception ex){
            return 0;
        }
    }
}
