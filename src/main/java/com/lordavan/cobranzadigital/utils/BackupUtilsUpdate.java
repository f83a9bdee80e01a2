/*
 * Writes a full backup of the current user's data to a file as one JSON object, using Gson to turn
 * each stored entity into a JSON tree. getJsonBackup gathers five top-level arrays: clientes,
 * account, productos, notas and carpetas. Within clientes, each client nests its cobranzas, each
 * cobranza nests its cobros, and each cobro nests its additional charges under "cargos". Each
 * builder catches its own exceptions and returns an empty array in their place, so a failing query
 * shrinks the backup instead of aborting it. One Gson instance and one DatabaseHandler are created
 * in the constructor and shared by every builder.
 */
package com.lordavan.cobranzadigital.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.ProductoServicio;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

public class BackupUtilsUpdate {
    /**
     * Default Gson settings are used, so the field names of each entity class become the JSON keys
     * of the backup.
     */
    private Gson gson;
    private DatabaseHandler databaseHandler;
    private Context context;

    public BackupUtilsUpdate(Context context){
        this.context = context;
        this.databaseHandler = new DatabaseHandler(context);
        this.gson = new Gson();
    }

    /**
     * The result is true only when the file was written completely and exists afterwards. The
     * return in finally overrides the one in catch.
     */
    public boolean getJsonBackup(File file){
        // written becomes true only after the writer has been closed without error.
        boolean written = false;

        try {

            JsonObject fileJson = new JsonObject();

            fileJson.add("clientes", this.getJsonClientes());
            // "account" is an array of zero or one element, not a plain object.
            fileJson.add("account", this.getAccount());

            fileJson.add("productos", this.getJsonArrayProductos());

            fileJson.add("notas", this.getJsonArrayNotas());

            fileJson.add("carpetas", this.getJsonArrayCarpetas());

            // FileWriter replaces any existing content of the file.
            Writer writer = new FileWriter(file);
            try {
                gson.toJson(fileJson, writer);
            } finally {
                // Closing in finally releases the file even when toJson throws; a partly written
                // file may then remain, but written stays false.
                writer.close();
            }
            written = true;

        }catch (Exception ex) {

            return file.exists();

        }
        finally {
            return written && file.exists();
        }
    }

    public JsonArray getJsonClientes(){
        try {

            ArrayList<Client> clientes = this.databaseHandler.getClientes(Tools.ID_USER);
            if (clientes == null) {
                clientes = new ArrayList<Client>();
            }
            if (clientes.size() > 0) {
                JsonArray jarray = new JsonArray();
                for (Client client : clientes) {
                    try {
                    // The cast relies on Client serialising as a JSON object; a ClassCastException
                    // is caught below and skips only this client.
                    JsonElement clientElement = gson.toJsonTree(client);
                    JsonObject clientJson = (JsonObject) clientElement;

                    ArrayList<Cobranza> cobranzas = this.databaseHandler.getCobranzas(Tools.ID_USER, client.getIdCliente());
                    if (cobranzas == null) {
                        cobranzas = new ArrayList<Cobranza>();
                    }
                    // clientJson and clientElement are the same object, so adding "cobranzas" here
                    // is what puts the nested array into jarray.
                    clientJson.add("cobranzas", this.getJsonArrayCobranzas(cobranzas));
                    jarray.add(clientElement);
                    } catch (Exception ex) {
                        // Only this client is left out of the backup.
                    }
                }
                return jarray;
            } else {
                return new JsonArray();
            }

        }catch (Exception ex){
            // A failing client list query leaves all clients out of the backup.
            return new JsonArray();
        }
    }

    public JsonArray getJsonArrayCobranzas(ArrayList<Cobranza> cobranzas){
        try {
            // A null list and an empty list both produce [].
            int cobranzasCount = 0;
            if (cobranzas != null) {
                cobranzasCount = cobranzas.size();
            }
            if (cobranzasCount > 0) {
                JsonArray jarray = new JsonArray();
                for (Cobranza cobranza : cobranzas) {
                    // There is no per-item catch here, unlike for clients: one failing cobranza
                    // empties the whole client's "cobranzas", while the client itself is kept.
                    JsonElement cobranzaElement = gson.toJsonTree(cobranza);
                    JsonObject cobranzaJson = (JsonObject) cobranzaElement;

                    ArrayList<Cobro> cobros = this.databaseHandler.getCobros(Tools.ID_USER, cobranza.getIdCliente(), cobranza.getIdCobranza());
                    if (cobros == null) {
                        cobros = new ArrayList<Cobro>();
                    }
                    cobranzaJson.add("cobros", this.getJsonArrayCobrosIncluyendoCargosAdicionales(cobros));
                    jarray.add(cobranzaJson);
                }
                return jarray;
            }else{
                return new JsonArray();
            }
        }catch (Exception ex){
            return new JsonArray();
        }
    }


    /**
     * Produces cobros without a "cargos" key; otherwise it follows the same empty-array rules as
     * the cargos variant below.
     */
    public JsonArray getJsonArrayCobros(ArrayList<Cobro> cobros){
        try {
            int count = 0;
            if (cobros != null) {
                count = cobros.size();
            }
            if (count > 0) {
                JsonArray jarray = new JsonArray();
                for (Cobro cobro : cobros) {
                    JsonElement jsonElement = gson.toJsonTree(cobro);
                    jarray.add(jsonElement);
                }
                return jarray;
            }else{
                return new JsonArray();
            }
        }catch (Exception ex){
            return new JsonArray();
        }
    }


    public JsonArray getJsonArrayCobrosIncluyendoCargosAdicionales(ArrayList<Cobro> cobros){
        try {
            int count = 0;
            if (cobros != null) {
                count = cobros.size();
            }
            if (count > 0) {
                JsonArray jarray = new JsonArray();
                for (Cobro cobro : cobros) {
                    JsonElement jsonElement = gson.toJsonTree(cobro);
                    JsonObject cobroJson = (JsonObject) jsonElement;
                    ArrayList<CobroCargoAdicional> cargosAdicionales;
                    try {
                        // The lookup uses the ids stored on the cobro itself, including its
                        // idUser, unlike the other queries, which use Tools.ID_USER.
                        cargosAdicionales = this.databaseHandler.getCobroCargoAdicionalByCobro(
                        cobro.getIdUser(),
                        cobro.getIdCliente(),
                        cobro.getIdCobranza(),
                        cobro.getIdCobro()
                    );
                    } catch (Exception ex) {
                        // A failing charges lookup gives this cobro an empty "cargos" array, but
                        // the cobro is kept.
                        cargosAdicionales = null;
                    }
                    if (cargosAdicionales==null){
                        cargosAdicionales = new ArrayList<CobroCargoAdicional>();
                    }
                    cobroJson.add("cargos", this.getJsonArrayCargosAdicionales(cargosAdicionales));
                    jarray.add(cobroJson);
                }
                return jarray;
            }else{
                return new JsonArray();
            }
        }catch (Exception ex){
            // An exception that lands here drops every cobro of this cobranza, not just the
            // failing one.
            return new JsonArray();
        }
    }


    public JsonArray getJsonArrayCargosAdicionales(ArrayList<CobroCargoAdicional> cargosAdicionales){

        try {
            int count = 0;
            if (cargosAdicionales != null) {
                count = cargosAdicionales.size();
            }
            if (count > 0) {
                JsonArray jarray = new JsonArray();
                for (CobroCargoAdicional cargoAdicional : cargosAdicionales) {
                    JsonElement jsonElement = gson.toJsonTree(cargoAdicional);
                    jarray.add(jsonElement);
                }
                return jarray;
            }else{
                return new JsonArray();
            }
        }catch (Exception ex){
            return new JsonArray();
        }
    }


    /**
     * Wrapping the single account in an array keeps the "account" key an array in every case: []
     * when there is no account or the query fails.
     */
    public JsonArray getAccount(){
        try {
            Account account = this.databaseHandler.getAccount(Tools.ID_USER);
            if (account!=null){
                JsonArray jsonArray = new JsonArray();
                JsonElement jsonElement = gson.toJsonTree(account);
                jsonArray.add(jsonElement);
                return jsonArray;
            }else{
                return new JsonArray();
            }
        }catch (Exception ex){
            return new JsonArray();
        }
    }

    /**
     * Products are serialised one to one with Gson, with no nesting; a null or empty list gives
     * [].
     */
    public JsonArray getJsonArrayProductos(){

        try {
            ArrayList<ProductoServicio> productos = this.databaseHandler.getProductosServicios(Tools.ID_USER);
            if (productos == null) {
                productos = new ArrayList<ProductoServicio>();
            }
            if (productos.size() > 0) {
                JsonArray arrayproductos = new JsonArray();
                for (ProductoServicio producto : productos) {
                    JsonElement prodElement = gson.toJsonTree(producto);
                    arrayproductos.add(prodElement);
                }
               return arrayproductos;
            }else{
                return new JsonArray();
            }

        }catch (Exception ex){
            return new JsonArray();
        }
    }

    public JsonArray getJsonArrayCarpetas(){
        JsonArray jarray = new JsonArray();
        // Because the return is in finally, this method always returns an array; an exception
        // partway through resets it to empty instead of keeping the folders already added.
        try {
            ArrayList<Carpeta> carpetas = this.databaseHandler.getListaCarpetas(Tools.ID_USER);
            if (carpetas==null){
                carpetas = new ArrayList<Carpeta>();
            }
            if (carpetas.size()>0) {
                for (Carpeta carpeta : carpetas) {
                    JsonElement carpJson = gson.toJsonTree(carpeta);
                    jarray.add(carpJson);
                }
            }
        }catch (Exception ex){
            jarray = new JsonArray();
        }finally {
            return jarray;
        }
    }


    /**
     * Notes follow the same pattern: one element per Nota, and [] on null, empty or failure.
     */
    public JsonArray getJsonArrayNotas(){
        try {
            ArrayList<Nota> notas = this.databaseHandler.getNotas(Tools.ID_USER);
            if (notas == null){
                notas = new ArrayList<Nota>();
            }
            if (notas.size()>0) {
                JsonArray jarray = new JsonArray();
                for (Nota nota : notas) {
                    JsonElement notaJsonElem = gson.toJsonTree(nota);
                    jarray.add(notaJsonElem);
                }
                return jarray;
            }else{
                return new JsonArray();
            }
        }catch (Exception e){
            return new JsonArray();
        }
    }
}
