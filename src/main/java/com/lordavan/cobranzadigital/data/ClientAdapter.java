/*
 * Shows clients as rows with the name, its first letter and the address, and narrows the rows with
 * a name search. The adapter uses the caller's list as the displayed list and keeps a snapshot of
 * its starting contents. filter rebuilds the displayed list from that snapshot. Row taps report
 * the view and its position in the currently filtered rows to the OnItemClickListener.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.util.ArrayList;

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> {

    Context context;
    /**
     * This is the caller's own list, and filter edits it in place, so the caller sees the filtered
     * contents too.
     */
    ArrayList<Client> arrayList;
    /**
     * The snapshot is taken once in the constructor, so entries added to the caller's list later
     * are not searched by filter.
     */
    ArrayList<Client> arrayListCopy;
    OnItemClickListener onItemClickListener;

    public ClientAdapter(Context context, ArrayList<Client> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.arrayListCopy = new ArrayList<>();
        this.arrayListCopy.addAll(this.arrayList);
    }

    @Override
    public ClientAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_client, parent, false);
        ClientAdapter.ViewHolder viewHolder = new ClientAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ClientAdapter.ViewHolder holder, int position) {
        Client client = arrayList.get(position);
        String nombre = client.getNombre();
        // Requires a non-empty name, because substring throws on an empty one.
        String letter = nombre.substring(0, 1);
        String dom = client.getDom();
        String direccion = "";
        // Without an address, the info line is left blank rather than showing the label alone.
        if (dom.length() > 0){
            direccion = context.getString(R.string.address) + ":\n" + dom;
        }

        holder.lblTitle.setText(nombre);
        holder.lblInfo.setText(direccion);
        holder.lblTitleLetter.setText(letter);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holder;
        public TextView lblTitle;
        public TextView lblInfo;
        public TextView lblTitleLetter;

        public ViewHolder(View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.holderCliente);

            lblTitle = (TextView) itemView.findViewById(R.id.lblTitleCliente);
            lblInfo = (TextView) itemView.findViewById(R.id.lblInfoCliente);
            lblTitleLetter = (TextView) itemView.findViewById(R.id.lblTitleLetter);

            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position counts only the filtered rows, so the listener must resolve it
                // against the same list the adapter shows.
                onItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    /**
     * Matches case-insensitively anywhere in the name: "ana" matches "MARIANA" because both sides
     * are uppercased. An empty query restores every snapshot entry. The argument must be a String;
     * any other CharSequence fails the cast, and the list stays as it was.
     */
    public void filter(CharSequence text) {
        try {
            String searchText = ((String) text).toUpperCase();
            ArrayList<Client> itemsTemp = new ArrayList<>();

            if (!TextUtils.isEmpty(searchText)) {
                // search the full list so a shorter query widens the results again
                for (Client client : arrayListCopy) {
                    if (client.getNombre().toUpperCase().contains(searchText)) {
                        itemsTemp.add(client);
                    }
                }
            } else {
                itemsTemp.addAll(arrayListCopy);
            }

            // Replaces the contents rather than the reference, so arrayList stays the caller's
            // object.
            arrayList.clear();
            arrayList.addAll(itemsTemp);
            notifyDataSetChanged();
            itemsTemp.clear();

        }catch (Exception ex){
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
