/*
 * Builds the catalogue of additional charge types from localized strings, each with a numeric id
 * and an active flag. catalogoCargosAdicionales keeps the active entries and sorts them by
 * description. catalogoCargosAdicionalesString derives the matching array of descriptions in that
 * same order, so index i in both refers to the same charge.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Catalogos {

    public static ArrayList<CatalogoCargoAdicional> catalogoCargosAdicionales(Context context){
        try{
            ArrayList<CatalogoCargoAdicional> list = new ArrayList<>();
            ArrayList<CatalogoCargoAdicional> listNew = new ArrayList<>();

            // Ids 1 to 7 are fixed here. The eighth entry takes its id from Tools, so other code
            // can test for that charge through the constant.
            list.add(new CatalogoCargoAdicional(1, context.getString(R.string.cargo_adicional_interes), true));
            list.add(new CatalogoCargoAdicional(2, context.getString(R.string.cargo_adicional_interes_moratorio), true));
            list.add(new CatalogoCargoAdicional(3, context.getString(R.string.cargo_adicional_combustible), true));
            list.add(new CatalogoCargoAdicional(4, context.getString(R.string.cargo_adicional_peaje), true));
            list.add(new CatalogoCargoAdicional(5, context.getString(R.string.cargo_adicional_papeleria), true));
            list.add(new CatalogoCargoAdicional(6, context.getString(R.string.cargo_adicional_transporte), true));
            list.add(new CatalogoCargoAdicional(7, context.getString(R.string.cargo_adicional_tramites), true));
            list.add(new CatalogoCargoAdicional(Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO, context.getString(R.string.cargo_adicional_otro), true));

            // Every entry above is created active, so this filter keeps all eight. Creating one
            // with false would drop that charge from both the list and the string array.
            for (CatalogoCargoAdicional cargoAdicional : list) {
                if (cargoAdicional.isActivo()){
                    listNew.add(cargoAdicional);
                }
            }

            // order by asc
            Collections.sort(listNew, new Comparator<CatalogoCargoAdicional>() {
                @Override
                public int compare(CatalogoCargoAdicional f1, CatalogoCargoAdicional f2) {
                    // String.compareTo orders by character code, so uppercase sorts before
                    // lowercase, and the order can change with the device language.
                    return f1.getDesc().compareTo(f2.getDesc());
                }
            } );

            return listNew;
        }catch (Exception ex){
            // Any failure yields an empty list rather than null.
            return new ArrayList<CatalogoCargoAdicional>();
        }
    }


    /**
     * Returns null only if building the array throws. An empty catalogue gives a zero-length
     * array.
     */
    public static String[] catalogoCargosAdicionalesString(Context context){
        try{
            ArrayList<CatalogoCargoAdicional> list =  catalogoCargosAdicionales(context);
            int size = list.size();
            String[] returnList = new String[size];
            for(int i = 0; i < size; i++){
                returnList[i] = list.get(i).getDesc();
            }
            return returnList;
        }catch (Exception ex){
            return null;
        }
    }
}
