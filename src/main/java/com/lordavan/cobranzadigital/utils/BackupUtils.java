/*
 * Serialises the current user's data (Tools.ID_USER) into org.json structures for backup. Each
 * client holds a "cobranzas" array built by getJSONArrayCobranzas, and each cobranza holds a
 * "cobros" array built by getJSONArrayCobros, with one database query per client and one per
 * cobranza. getCompleteJsonBackup puts this tree and an "account" object under one top-level
 * object. getJsonData returns only the client array, and getJsonBackup renders that array as text.
 * Every method reports failure by returning null instead of throwing, and callers replace a null
 * child array with an empty one.
 */
package com.lordavan.cobranzadigital.utils;

import android.content.Context;

import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUtils {

    /**
     * Returns the text of an object with keys "account" and "clients", where either key is absent
     * when its query returns null; any exception returns null, so a single failure produces no
     * backup at all.
     */
    public static String getCompleteJsonBackup(Context context)
    {
        try {

            // A new handler is created on every call, not shared with the other methods.
            DatabaseHandler dba = new DatabaseHandler(context);

            //Cargamos cuenta
            Account account = dba.getAccount(Tools.ID_USER);

            //Creamos Json Principal
            JSONObject jsonMain = new JSONObject();

            if (account!=null) {

                JSONObject jsonAccount = new JSONObject();

                // Account fields pass through Tools.getValue, while the client fields below go in
                // raw; org.json's put with a null value removes the key, so a null client field is
                // simply missing from the output.
                jsonAccount.put("idUser", Tools.getValue(account.getIdUser()));
                jsonAccount.put("fechaAlta", Tools.getValue(account.getFechaAlta()));
                jsonAccount.put("fechaModif", Tools.getValue(account.getFechaModif()));

                jsonAccount.put("accountName", Tools.getValue(account.getAccountName()));
                jsonAccount.put("accountCompany", Tools.getValue(account.getAccountCompany()));

                jsonAccount.put("accountCompanyAddress", Tools.getValue(account.getAccountCompanyAddress()));
                jsonAccount.put("accountCompanyJob", Tools.getValue(account.getAccountCompanyJob()));
                jsonAccount.put("accountCompanyPhone", Tools.getValue(account.getAccountCompanyPhone()));
                jsonAccount.put("accountCompanyCellphone", Tools.getValue(account.getAccountCompanyCellphone()));
                jsonAccount.put("accountCompanyFax", Tools.getValue(account.getAccountCompanyFax()));
                jsonAccount.put("accountCompanyEmail", Tools.getValue(account.getAccountCompanyEmail()));
                jsonAccount.put("accountCompanyUrl", Tools.getValue(account.getAccountCompanyUrl()));

                jsonAccount.put("accountCompanyLogo", Tools.getValue(account.getAccountCompanyLogo()));

                jsonMain.put("account", jsonAccount);
            }

            //Agregamos Clientes
            ArrayList<Client> clientes = dba.getClientes(Tools.ID_USER);

            if (clientes!=null) {

                int countClientes = clientes.size();

                Client cli;

                JSONArray jarrayClientes = new JSONArray();

                for (int i = 0; i < countClientes; i++) {

                    cli = clientes.get(i);

                    JSONObject jsonCliente = new JSONObject();
                    jsonCliente.put("idUser", cli.getIdUser());
                    jsonCliente.put("idCliente", cli.getIdCliente());
                    jsonCliente.put("fechaAlta", cli.getFechaAlta());
                    jsonCliente.put("fechaModif", cli.getFechaModif());
                    jsonCliente.put("nombre", cli.getNombre());
                    jsonCliente.put("telefono", cli.getTelefono());
                    jsonCliente.put("celular", cli.getCelular());
                    jsonCliente.put("dom", cli.getDom());
                    jsonCliente.put("obs", cli.getObs());

                    // Cobranzas are queried with the global Tools.ID_USER and the client's id, not
                    // with cli.getIdUser().
                    ArrayList<Cobranza> cobranzas = dba.getCobranzas(Tools.ID_USER, cli.getIdCliente());

                    if (cobranzas == null) {
                        cobranzas = new ArrayList<Cobranza>();
                    }

                    JSONArray jarrayCobranzas = getJSONArrayCobranzas(cobranzas, dba);

                    // Null means getJSONArrayCobranzas failed partway; the client is kept, but all
                    // of its cobranzas are replaced by an empty array.
                    if (jarrayCobranzas == null) {
                        jsonCliente.put("cobranzas", new JSONArray());
                    } else {
                        jsonCliente.put("cobranzas", jarrayCobranzas);
                    }

                    jarrayClientes.put(jsonCliente);
                }

                jsonMain.put("clients", jarrayClientes);
            }
            String jsonBackup = jsonMain.toString();
            return jsonBackup;

        }catch (Exception ex){
            return null;
        }

    }


    /**
     * Unlike getCompleteJsonBackup, a null client list returns null here rather than an empty
     * result, and no account data is included.
     */
    public static JSONArray getJsonData(Context context) {

        try {
            DatabaseHandler dba = new DatabaseHandler(context);

            ArrayList<Client> clientes = dba.getClientes(Tools.ID_USER);

            if (clientes==null){
                return null;
            }

            int countClientes = clientes.size();

            Client cli;
            JSONArray jarrayClientes = new JSONArray();

            for (int i = 0; i < countClientes; i++)
            {
                cli = clientes.get(i);
                JSONObject jsonCliente = new JSONObject();
                jsonCliente.put("idUser", cli.getIdUser());
                jsonCliente.put("idCliente", cli.getIdCliente());
                jsonCliente.put("fechaAlta", cli.getFechaAlta());
                jsonCliente.put("fechaModif", cli.getFechaModif());
                jsonCliente.put("nombre", cli.getNombre());
                jsonCliente.put("telefono", cli.getTelefono());
                jsonCliente.put("celular", cli.getCelular());
                jsonCliente.put("dom", cli.getDom());
                jsonCliente.put("obs", cli.getObs());

                ArrayList<Cobranza> cobranzas = dba.getCobranzas(Tools.ID_USER, cli.getIdCliente());

                if (cobranzas==null){
                    cobranzas = new ArrayList<Cobranza>();
                }

                JSONArray jarrayCobranzas = getJSONArrayCobranzas(cobranzas, dba);

                if (jarrayCobranzas==null){
                    jsonCliente.put("cobranzas", new JSONArray());
                }else{
                    jsonCliente.put("cobranzas", jarrayCobranzas);
                }

                jarrayClientes.put(jsonCliente);
            }

            return jarrayClientes;

        }catch (Exception ex){
            return null;
        }
    }


    /**
     * Returns the client array as text, for example "[]" for a user with no clients, or null when
     * getJsonData returns null.
     */
    public static String getJsonBackup(Context context) {

        try {
            JSONArray jarrayClientes = BackupUtils.getJsonData(context);
            if (jarrayClientes!=null){
                String jsonBackup = jarrayClientes.toString();
                return jsonBackup;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }

    }


    /**
     * The list must not be null: a null list throws at size() and comes back as null. An exception
     * on any one cobranza discards the whole array, not just that entry.
     */
    public static JSONArray getJSONArrayCobranzas(ArrayList<Cobranza> cobranzas, DatabaseHandler dba)
    {
        try{
            Cobranza cob;
            int countCobranzas = cobranzas.size();
            JSONArray jarrayCobranzas = new JSONArray();

            for (int i = 0; i < countCobranzas; i++)
            {

                cob = cobranzas.get(i);

                JSONObject jsonCobranza = new JSONObject();
                jsonCobranza.put("idUser", cob.getIdUser());
                jsonCobranza.put("idCliente", cob.getIdCliente());
                jsonCobranza.put("idCobranza", cob.getIdCobranza());
                jsonCobranza.put("fechaAlta", cob.getFechaAlta());
                jsonCobranza.put("fechaModif", cob.getFechaModif());
                jsonCobranza.put("nombre", cob.getNombre());
                jsonCobranza.put("fechaCompra", cob.getFechaCompra());
                jsonCobranza.put("precio", cob.getPrecio());
                jsonCobranza.put("obs", cob.getObs());

                // Cobros are re-queried per cobranza with the global user id and the cobranza's
                // own client and cobranza ids.
                ArrayList<Cobro> cobros = dba.getCobros(Tools.ID_USER, cob.getIdCliente(), cob.getIdCobranza());

                if (cobros == null){
                    cobros = new ArrayList<Cobro>();
                }

                JSONArray jarrayCobros = getJSONArrayCobros(cobros);

                // A failure in getJSONArrayCobros empties only this cobranza's "cobros"; the
                // cobranza is still added.
                if (jarrayCobros == null){
                    jsonCobranza.put("cobros", new JSONArray());
                }else{
                    jsonCobranza.put("cobros", jarrayCobros);
                }

                jarrayCobranzas.put(jsonCobranza);
            }

            return jarrayCobranzas;

        }catch (Exception ex){
            return null;
        }
    }


    /**
     * Same contract as getJSONArrayCobranzas: a null list or any exception returns null, which
     * callers turn into an empty array. Each cobro is copied field by field, with no nested data.
     */
    public static JSONArray getJSONArrayCobros(ArrayList<Cobro> cobros){
        try{
            Cobro co;
            int countCobros = cobros.size();
            JSONArray jarrayCobros = new JSONArray();

            for (int i = 0; i < countCobros; i++)
            {
                co = cobros.get(i);

                JSONObject jsonCobro = new JSONObject();
                jsonCobro.put("idUser", co.getIdUser());
                jsonCobro.put("idCliente", co.getIdCliente());
                jsonCobro.put("idCobranza", co.getIdCobranza());
                jsonCobro.put("idCobro", co.getIdCobro());
                jsonCobro.put("fechaAlta", co.getFechaAlta());
                jsonCobro.put("fechaModif", co.getFechaModif());
                jsonCobro.put("monto", co.getMonto());
                jsonCobro.put("fechaCobro", co.getFechaCobro());
                jsonCobro.put("obs", co.getObs());
                jarrayCobros.put(jsonCobro);

            }

            return jarrayCobros;

        }catch (Exception ex){
            return null;
        }
    }
}
