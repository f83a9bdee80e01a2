/*
 * A RecyclerView adapter for ProductoServicio items with name search. list is what is displayed,
 * and listCopy holds every item from the last setList call. filter rebuilds list from listCopy,
 * keeping only items whose accent-stripped, upper-cased name contains the query, then redraws.
 * Each row shows the name, the price formatted by Tools and an optional round thumbnail decoded
 * from Base64 and loaded with Glide. A row tap passes the item at that position to the
 * ClickListener.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.text.Normalizer;
import java.util.ArrayList;

public class ProductoServicioAdapter extends RecyclerView.Adapter<ProductoServicioAdapter.ViewHolder> {

    Context context;
    ArrayList<ProductoServicio> list = new ArrayList<>();
    /**
     * The full set that filter always starts from, so narrowing the query and then widening it
     * again brings items back.
     */
    ArrayList<ProductoServicio> listCopy = new ArrayList<>();
    public ClickListener clickListener;

    public interface ClickListener {
        void onClickListener(ProductoServicio item);
    }

    public ProductoServicioAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public ArrayList<ProductoServicio> getList() {
        return list;
    }

    /**
     * Adopts the caller's list object as the displayed list, which filter later clears and refills
     * in place, and copies its items into listCopy. Unlike filter, it does not call
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<ProductoServicio> list) {
        if (this.list != null) this.list.clear();
        this.list = list;
        listCopy.clear();
        listCopy.addAll(this.list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_producto_servicio, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        try {

            ProductoServicio ps = list.get(pos);
            String nombre = ps.getNombre();
            // Any exception from here onward is swallowed, which leaves the recycled row showing
            // its earlier content.
            double importeNeto = Double.valueOf(ps.getPrecio());
            String importeNetoLocale = Tools.getMontoLocale(context, importeNeto);
            holder.lblTitle.setText(nombre);
            holder.lblInfo.setText(importeNetoLocale);

            String imgB64 = ps.getBase64();
            // The decoded bytes are resized to 100x100 and cropped to a circle. An empty string
            // clears the image view so a recycled row does not keep the previous thumbnail.
            if (imgB64.length() > 0) {
                byte[] b = Base64.decode(imgB64, Base64.DEFAULT);
                Glide.with(context)
                        .load(b)
                        .apply(new RequestOptions()
                                .override(100, 100))
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.img);
            } else {
                Glide.with(context).clear(holder.img);
            }

        } catch (Exception e) {
        }
    }


    @Override
    public int getItemCount() {
        int res = 0;
        if (list != null) res = list.size();
        return res;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout holder;
        private TextView lblTitle;
        private TextView lblInfo;
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holderProducto);
            lblTitle = itemView.findViewById(R.id.lblProductoTitle);
            lblInfo = itemView.findViewById(R.id.lblProductoPrecio);
            img = itemView.findViewById(R.id.imgThumbProductoServicio);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && list != null) {
                        // Reads list at click time, so after filtering the item reported is the
                        // one at that position in the filtered list.
                        clickListener.onClickListener(list.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    // Filters by name, ignoring case and accents
    public void filter(CharSequence constraint) {
        try {
            // A null constraint makes toUpperCase throw, and the catch leaves the list unchanged.
            String charText = (String) constraint;
            charText = charText.toUpperCase();

            ArrayList<ProductoServicio> lista = new ArrayList<>();

            if (TextUtils.isEmpty(charText)) {
                lista.addAll(listCopy);
            } else {
                for (final ProductoServicio item : listCopy) {
                    String nombreUpperCase = item.getNombre().toUpperCase();
                    // NFD splits an accented letter into its base letter plus a combining mark,
                    // and the ASCII-only pass drops the mark. For example, "CAFÉ" becomes "CAFE",
                    // so the query "cafe" matches it. A query with only non-ASCII characters
                    // becomes empty and then matches every item.
                    charText = Normalizer.normalize(charText, Normalizer.Form.NFD);
                    charText = charText.replaceAll("[^\\p{ASCII}]", "");
                    nombreUpperCase = Normalizer.normalize(nombreUpperCase, Normalizer.Form.NFD);
                    nombreUpperCase = nombreUpperCase.replaceAll("[^\\p{ASCII}]", "");
                    if (nombreUpperCase.contains(charText)) {
                        lista.add(item);
                    }
                }
            }
            // list is the object handed to setList, so filtering also changes the caller's list;
            // listCopy is left untouched.
            list.clear();
            list.addAll(lista);
            notifyDataSetChanged();
            lista.clear();
        } catch (Exception e) {
        }
    }

}
