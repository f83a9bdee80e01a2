/*
 * Binds a list of InfoCliente records to RecyclerView rows. Each row shows the client's initial,
 * name, product count, totals and a paid-percent progress bar, plus one button per Cobranza that
 * opens DetailCobranzaActivity for that client and cobranza. setList stores the given list as the
 * shown list and keeps a snapshot in arrayListCopy. filter rebuilds the shown list from that
 * snapshot, so it only has clients to match after setList has run. Taps on a row's client header
 * go to an OnItemClickListener with the row position.
 */
package com.lordavan.cobranzadigital.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.activities.DetailCobranzaActivity;
import com.lordavan.cobranzadigital.utils.Tools;

import java.text.Normalizer;
import java.util.ArrayList;

public class InfoClienteAdapter extends RecyclerView.Adapter<InfoClienteAdapter.ViewHolder> {

    /**
     * These are instance fields shared by all rows. onBindViewHolder resets them before each row's
     * computation, so their values only mean something during one bind.
     */
    private int pagadoPercent =0;
    private int restaPercent=0;

    /**
     * arrayList is what the RecyclerView shows, and arrayListCopy is the full unfiltered snapshot
     * that filter reads from. filter empties and refills arrayList in place.
     */
    ArrayList<InfoCliente> arrayList = new ArrayList<>();
    ArrayList<InfoCliente> arrayListCopy = new ArrayList<>();
    Context context;
    String[] modalidadList;

    /**
     * A null list becomes an empty one. If the previously held list is a different object, it is
     * cleared first. The new list is then kept by reference, not copied, so later filter calls
     * clear and refill the caller's list object. The snapshot is refilled from it and the whole
     * RecyclerView is refreshed. Any exception is swallowed.
     */
    public void setList(ArrayList<InfoCliente> list){

        try {
            ArrayList<InfoCliente> aux = list;
            if (aux == null) {
                aux = new ArrayList<>();
            }
            if (this.arrayList != null && this.arrayList != aux) {
                arrayList.clear();
            }
            arrayList = aux;

            if(arrayListCopy != null){
                arrayListCopy.clear();
            }
            // The snapshot is taken after arrayList is assigned, so it holds every client of the
            // new list whatever an earlier filter left shown.
            arrayListCopy.addAll(arrayList);

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * The context is used for resources, strings, new buttons and starting activities. It must be
     * an Activity, because the cobranza button's click handler casts it to one.
     */
    public InfoClienteAdapter(Context context) {
        this.context = context;
        modalidadList = context.getResources().getStringArray(R.array.array_modalidad_de_pago);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info_cliente, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Any exception while binding is caught at the end, leaving the row only partly filled
            // with what was set before the failure.
            final InfoCliente cliente = arrayList.get(position);

            String nombreCliente = cliente.getNombre();
            // An empty name shows no letter.
            String letter = TextUtils.isEmpty(nombreCliente) ? "" : nombreCliente.substring(0, 1);
            cliente.getDom();

            holder.lblInfoTitleLetter.setText(letter);
            holder.lblInfoTitleCliente.setText(nombreCliente);
            String info = context.getString(R.string.info_products);
            holder.lblInfoClienteCobranzas.setText(String.valueOf(cliente.getProductos()) + " "+ info);

            // When the client has no products, the percentages and amounts stay 0, so the row
            // shows zero totals and an empty bar.
            pagadoPercent = 0;
            restaPercent = 0;
            double total = 0;
            double pagado = 0;
            double resta = 0;
            if (cliente.getProductos() > 0) {
                total = cliente.getTotalProductos();
                pagado = cliente.getTotalPagado();
                resta = cliente.getTotalResta();
                // Truncates toward zero. For a total of 1500 and 600 paid, this is 40% paid and
                // 60% remaining. For 999 of 1000, it is 99%. A total of 0 with something paid
                // counts as 100% paid.
                pagadoPercent = total != 0 ? (int)((100 * pagado) / total) : (pagado > 0 ? 100 : 0);
                restaPercent = 100 - pagadoPercent;
                // If the client paid the total or more, for example 1200 of 1000 (120%), the
                // remaining percent and amount are both shown as 0.
                if (restaPercent <= 0) {
                    restaPercent = 0;
                    resta = 0;
                }
            }

            holder.progressBarInfoGreen.setProgress(pagadoPercent);

            String totalStr = Tools.getMontoLocale(context, total);
            String pagadoStr = Tools.getMontoLocale(context, pagado);
            String restaStr = Tools.getMontoLocale(context, resta);

            holder.lblInfoClienteCobranzasTotal.setText(totalStr);
            holder.lblInfoClienteCobranzasPagado.setText(pagadoStr + "\t\t" + " (" + String.valueOf(pagadoPercent) + "%)");
            holder.lblInfoClienteCobranzasResta.setText(restaStr + "\t\t" + " (" + String.valueOf(restaPercent) + "%)");

            // Rows are recycled, so the list is hidden by default and its old buttons are removed
            // before new ones are added. Without removeAllViews, a reused row would keep the
            // previous client's buttons next to the new ones.
            holder.linearListCobranzas.setVisibility(View.GONE);
            if (cliente.getCobranzas() != null) {
                if (cliente.getCobranzas().size() > 0) {
                    holder.linearListCobranzas.setVisibility(View.VISIBLE);

                    holder.linearListCobranzas.removeAllViews();

                    for (final Cobranza cobranza : cliente.getCobranzas()) {

                        String title = cobranza.getNombre();
                        String date = cobranza.getFechaAlta();
                        // Name and date are joined with no separator between them.
                        String btnText = title + date;

                        MaterialButton btn = new MaterialButton(context);
                        btn.setText(btnText);
                        btn.setTextColor(ContextCompat.getColorStateList(context, R.color.colorTextButtonCobrarHoy));
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_new_releases_24dp));
                        btn.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorButtonCobrarHoy));

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, DetailCobranzaActivity.class);
                                intent.putExtra(Tools.INTENT_ID_CLIENTE, cliente.getIdCliente());
                                intent.putExtra(Tools.INTENT_ID_COBRANZA, cobranza.getIdCobranza());

                                context.startActivity(intent);
                                Activity activity = (Activity) context;
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });

                        holder.linearListCobranzas.addView(btn);
                    }
                }
            }

        } catch (Exception e) {}
    }

    @Override
    public int getItemCount() {
        if (arrayList != null) {
            return arrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * The view lookups are field initializers, which Java runs after super(itemView) returns, so
     * itemView is already set when findViewById is called.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout holderInfoCliente = itemView.findViewById(R.id.holderInfoCliente);
        public LinearLayout linearInfoClienteCobranza = itemView.findViewById(R.id.linearInfoClienteCobranza);
        public LinearLayout linearListCobranzas = itemView.findViewById(R.id.linearListCobranzas);
        public RelativeLayout relativeInfoBar = itemView.findViewById(R.id.relativeInfoBar);
        public ProgressBar progressBarInfoGreen = itemView.findViewById(R.id.progressBarInfoGreen);
        public TextView lblInfoTitleLetter = itemView.findViewById(R.id.lblInfoTitleLetter);
        public TextView lblInfoTitleCliente = itemView.findViewById(R.id.lblInfoTitleCliente);
        public TextView lblInfoClienteCobranzas = itemView.findViewById(R.id.lblInfoClienteCobranzas);
        public TextView lblInfoClienteCobranzasTotal = itemView.findViewById(R.id.lblInfoClienteCobranzasTotal);
        public TextView lblInfoClienteCobranzasPagado = itemView.findViewById(R.id.lblInfoClienteCobranzasPagado);
        public TextView lblInfoClienteCobranzasResta = itemView.findViewById(R.id.lblInfoClienteCobranzasResta);



        public ViewHolder(View itemView) {
            super(itemView);
            linearListCobranzas.setVisibility(View.GONE);

            holderInfoCliente.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the holderInfoCliente area reports clicks here, since the cobranza buttons have
            // their own listeners. getPosition gives the holder's current position in the adapter.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Matching ignores case and accents. The query and each name are upper-cased, decomposed with
     * NFD, stripped of non-ASCII characters, then tested with contains. For example, "jose"
     * becomes "JOSE" and "José Pérez" becomes "JOSE PEREZ", which contains it. An empty query
     * restores the whole snapshot. A null or non-String query, or a client with a null name,
     * throws before arrayList is cleared, so the shown list stays as it was.
     */
    public void filter (CharSequence charSequence){
        try {
            String str = ((String) charSequence).toUpperCase();
            ArrayList<InfoCliente> auxList = new ArrayList<>();

            if (!TextUtils.isEmpty(str)) {
                for (InfoCliente row : arrayListCopy) {
                    String name = row.getNombre().toUpperCase();

                    String strNormalized = Normalizer.normalize(str, Normalizer.Form.NFD);
                    String strNormalizedExpresion = strNormalized.replaceAll("[^\\p{ASCII}]", "");
                    String nameNormalized = Normalizer.normalize(name, Normalizer.Form.NFD);
                    String nameNormalizedExpresion = nameNormalized.replaceAll("[^\\p{ASCII}]", "");

                    if (nameNormalizedExpresion.contains(strNormalizedExpresion)){
                        auxList.add(row);
                    }
                }
            } else{
                auxList.addAll(arrayListCopy);
            }
            if(arrayList != null){
                arrayList.clear();
            }

            arrayList.addAll(auxList);
            notifyDataSetChanged();
            auxList.clear();

        } catch (Exception e) {
        }
    }
}
