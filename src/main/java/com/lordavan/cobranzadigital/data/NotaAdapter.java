/*
 * Shows Nota records as cards with a title, text and a background color taken from the note.
 * setList swaps the list without notifying, so the caller must call a notify method afterwards. A
 * tap on a card passes the Nota at that position, not the position itself, to the ClickListener
 * given to the constructor.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class NotaAdapter extends RecyclerView.Adapter<NotaAdapter.ViewHolder> {
    ArrayList<Nota> list = new ArrayList<>();
    Context context;
    public ClickListener clickListener;

    public NotaAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * If the old list is a different object, it is cleared before the new one is kept by
     * reference. A null list is accepted, and getItemCount then reports 0.
     */
    public void setList(ArrayList<Nota> list) {
        if(this.list != null && this.list != list){
            this.list.clear();
        }
        this.list = list;
    }

    @NonNull
    @Override
    public NotaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_nota, parent, false);

        NotaAdapter.ViewHolder pvh = new NotaAdapter.ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull NotaAdapter.ViewHolder holder, int position) {
        try {
            Nota nota = list.get(position);

            String title = nota.getTitulo();
            String info = nota.getInfo();
            String color = nota.getColor();

            holder.lblTitle.setText(title);
            holder.lblInfo.setText(info);

            // Tools.getColorFromString turns the note's stored color string into a color int, with
            // Color.WHITE passed as its second argument.
            int intColor = Tools.getColorFromString(color, Color.WHITE);
            holder.card.setCardBackgroundColor(intColor);

            // An empty title hides the title line; a titled note shows it again on a reused view.
            // A null title throws, and the catch ends the binding.
            if (title.length() == 0) {
                holder.lblTitle.setVisibility(View.GONE);
            } else {
                holder.lblTitle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (list !=null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Views are looked up in the constructor, not in field initializers. The outer adapter can
     * still read these private fields because this is an inner class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout holder;
        private CardView card;
        private TextView lblTitle, lblInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.cardNota);
            holder = itemView.findViewById(R.id.holderNota);
            lblTitle = itemView.findViewById(R.id.lblNotaTitle);
            lblInfo = itemView.findViewById(R.id.lblNotaInfo);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && list != null) {
                        // getLayoutPosition is the holder's position as last laid out, and the
                        // Nota is read from the adapter's current list at the time of the tap.
                        clickListener.onClickListener(list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    public interface ClickListener{
        void onClickListener(Nota nota);
    }
}
