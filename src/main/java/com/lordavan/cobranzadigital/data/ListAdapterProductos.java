package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * BaseAdapter for the product spinner rows. It shows the name and the formatted price.
 */
public class ListAdapterProductos extends BaseAdapter {

    ArrayList<ProductoServicio> list = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;

    public ArrayList<ProductoServicio> getList() {
        return list;
    }

    /**
     * A null list is ignored and the current one kept. Otherwise the old list object, if it is a
     * different object, is cleared and the new one used by reference. There is no notify here.
     */
    public void setList(ArrayList<ProductoServicio> list) {
        if (list != null){
            if (this.list != null && this.list != list){
                this.list.clear();
            } else {
                this.list = new ArrayList<>();
            }
            this.list = list;
        }
    }

    public ListAdapterProductos(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Always null and 0, so callers read products through getList().
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = null;

        try {
            // A fresh row is inflated on every call; the recycled view is not reused.
            v = layoutInflater.inflate(R.layout.row_spinner_productos, null);
            TextView lblProducto = v.findViewById(R.id.lblSpinnerProductoTitle);
            TextView lblPrecio = v.findViewById(R.id.lblSpinnerProductoPrecio);

            ProductoServicio producto = list.get(i);

            if (producto != null) {
                lblProducto.setText(producto.getNombre());
                String precio = producto.getPrecio();
                // An empty price shows a blank. A null or non-numeric price throws, and getView
                // then returns the row without a price.
                if (precio.length() == 0 || precio.equals("")){
                    lblPrecio.setText("");
                } else {
                    double doubleValue = Double.valueOf(precio);
                    String pesos = Tools.getMontoLocale(context, doubleValue);
                    lblPrecio.setText(pesos);
                }
            }
        } catch (Exception e) {
            if (v == null) {
                v = new View(context);
            }
        }
        return v;
    }
}
