package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lordavan.cobranzadigital.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Replaces local data with the contents of a backup: a JSON array of clients. Each client has
     * a "cobranzas" array, and each cobranza has a "cobros" array. Returns true only if the whole
     * walk finishes without an exception. Failed individual saves do not change the result.
     */
    public boolean restoreBackup(String jsonObject) {
        boolean result=false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Clearing runs before the JSON is parsed, so malformed input returns false after
            // deleteDatabase has already run. This method opens no transaction, so rows saved
            // before an exception stay in place.
            deleteDatabase();

            // org.json throws JSONException if the text is not a JSON array. That lands in the
            // catch and the method returns false. An empty array "[]" saves nothing and returns
            // true.
            JSONArray jsonArrClientes = new JSONArray(jsonObject);
            int quantityClientes      = jsonArrClientes.length();

            if (quantityClientes > 0){
                for (int i = 0; i < quantityClientes; i++) {
                    JSONObject jsonCliente = jsonArrClientes.getJSONObject(i);
                    String idUser          = Tools.getStringFromJSON(jsonCliente, "idUser");
                    String idCliente       = Tools.getStringFromJSON(jsonCliente, "idCliente");
                    String fechaAlta       = Tools.getStringFromJSON(jsonCliente, "fechaAlta");
                    String fechaModif      = Tools.getStringFromJSON(jsonCliente, "fechaModif");
                    String nombre          = Tools.getStringFromJSON(jsonCliente, "nombre");
                    String telefono        = Tools.getStringFromJSON(jsonCliente, "telefono");
                    String celular         = Tools.getStringFromJSON(jsonCliente, "celular");
                    String dom             = Tools.getStringFromJSON(jsonCliente, "dom");
                    String obs             = Tools.getStringFromJSON(jsonCliente, "obs");
                    Client client          = new Client(idUser, idCliente, fechaAlta, fechaModif, nombre, telefono, celular, dom, obs);
                    // Children are restored only under a parent that saved. A client whose save
                    // returns false has all of its cobranzas and cobros skipped.
                    boolean savedCliente   = saveCliente(client);

                    if (savedCliente){
                        // The nested arrays are read as strings and then parsed again. One client
                        // whose "cobranzas" value is not array text throws, and that aborts the
                        // rest of the restore.
                        String cobranzasBackup      = Tools.getStringFromJSON(jsonCliente, "cobranzas");
                        JSONArray jsonArrCobranzas  = new JSONArray(cobranzasBackup);
                        int quantityCobranzas       = jsonArrCobranzas.length();

                        if (quantityCobranzas > 0){
                            for (int j = 0; j < quantityCobranzas; j++) {
                                JSONObject jsonCobranza     = jsonArrCobranzas.getJSONObject(j);
                                String idUserCobranza       = Tools.getStringFromJSON(jsonCobranza, "idUser");
                                String idClienteCobranza    = Tools.getStringFromJSON(jsonCobranza, "idCliente");
                                String idCobranza           = Tools.getStringFromJSON(jsonCobranza, "idCobranza");
                                String fechaAltaCobranza    = Tools.getStringFromJSON(jsonCobranza, "fechaAlta");
                                String fechaModifCobranza   = Tools.getStringFromJSON(jsonCobranza, "fechaModif");
                                String nombreCobranza       = Tools.getStringFromJSON(jsonCobranza, "nombre");
                                String fechaCompra          = Tools.getStringFromJSON(jsonCobranza, "fechaCompra");
                                String precio               = Tools.getStringFromJSON(jsonCobranza, "precio");
                                String observacion          = Tools.getStringFromJSON(jsonCobranza, "obs");
                                // Read here but parsed only after saveCobranza succeeds. A bad
                                // "cobros" value therefore fails after its cobranza row is already
                                // written.
                                String cobros               = Tools.getStringFromJSON(jsonCobranza, "cobros");
                                String base64               = Tools.getStringFromJSON(jsonCobranza, "imagenBase64");
                                String cantidadPagos        = Tools.getStringFromJSON(jsonCobranza, "cantidadPagos");
                                String fechaInicioCobro     = Tools.getStringFromJSON(jsonCobranza, "fechaInicioCobro");
                                String idModalidadPago      = Tools.getStringFromJSON(jsonCobranza, "idModalidadPago");

                                // Dates come from the backup, not the current time, so restored
                                // rows keep their original fechaAlta and fechaModif.
                                Cobranza cobranza      = new Cobranza(idUserCobranza, idClienteCobranza, idCobranza, fechaAltaCobranza, fechaModifCobranza, nombreCobranza, fechaCompra, precio, observacion, base64, cantidadPagos, fechaInicioCobro, idModalidadPago);
                                boolean savedCobranza  = saveCobranza(cobranza);

                                if (savedCobranza){
                                    JSONArray jsonArrCobros     = new JSONArray(cobros);
                                    int quantityCobros          = jsonArrCobros.length();

                                    if (quantityCobros > 0){
                                        for (int k = 0; k < quantityCobros; k++) {
                                            JSONObject jsonCobro     = jsonArrCobros.getJSONObject(k);
                                            String idUserCobro       = Tools.getStringFromJSON(jsonCobro, "idUser");
                                            String idClienteCobro    = Tools.getStringFromJSON(jsonCobro, "idCliente");
                                            String idCobranzaCobro   = Tools.getStringFromJSON(jsonCobro, "idCobranza");
                                            String idCobro           = Tools.getStringFromJSON(jsonCobro, "idCobro");
                                            String fechaAltaCobro    = Tools.getStringFromJSON(jsonCobro, "fechaAlta");
                                            String fechaModifCobro   = Tools.getStringFromJSON(jsonCobro, "fechaModif");
                                            String montoCobro        = Tools.getStringFromJSON(jsonCobro, "monto");
                                            String fechaCobro        = Tools.getStringFromJSON(jsonCobro, "fechaCobro");
                                            String obsCobro          = Tools.getStringFromJSON(jsonCobro, "obs");
                                            String horaCobro         = Tools.getStringFromJSON(jsonCobro, "horaCobro");
                                            String latitud           = Tools.getStringFromJSON(jsonCobro, "latitudCobro");
                                            String longitud          = Tools.getStringFromJSON(jsonCobro, "longitudCobro");
                                            String accuracyGps       = Tools.getStringFromJSON(jsonCobro, "accuracyGpsCobro");
                                            String registrarGps      = Tools.getStringFromJSON(jsonCobro, "registrarGpsCobro");

                                            Cobro cobro              = new Cobro(idUserCobro, idClienteCobro, idCobranzaCobro, idCobro, fechaAltaCobro, fechaModifCobro, montoCobro, fechaCobro, obsCobro, horaCobro, latitud, longitud, accuracyGps, registrarGps);
                                            // The return value is ignored. A cobro that fails to
                                            // save neither stops the loop nor changes the result.
                                            saveCobro(cobro);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            result = true;
        } catch (Exception err){
            result = false;
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * Upsert into the account table keyed by idUser, stamping the current date. Returns false when
     * no row was inserted or updated, or on any exception.
     */
    public boolean saveAccount(Account account){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            c = db.rawQuery("SELECT * FROM account WHERE idUser = ? ", new String[]{String.valueOf(account.getIdUser())});

            // Both stamps take the time of this call. Only the insert branch writes fechaAlta, so
            // an existing account keeps its original creation date.
            String fechaAlta        = Tools.getDate();
            String fechaModif       = Tools.getDate();

            if (c != null ) {
                if  (c.getCount() <= 0) { // no account row yet: insert it
                    ContentValues values = new ContentValues();
                    values.put("idUser",                    account.getIdUser());

                    values.put("fechaAlta",                 fechaAlta);
                    values.put("fechaModif",                fechaModif);

                    values.put("accountName",               account.getAccountName());
                    values.put("accountCompany",            account.getAccountCompany());
                    values.put("accountCompanyAddress",     account.getAccountCompanyAddress());
                    values.put("accountCompanyJob",         account.getAccountCompanyJob());

                    values.put("accountCompanyPhone",       account.getAccountCompanyPhone());
                    values.put("accountCompanyCellphone",   account.getAccountCompanyCellphone());
                    values.put("accountCompanyFax",         account.getAccountCompanyFax());
                    values.put("accountCompanyEmail",       account.getAccountCompanyEmail());
                    values.put("accountCompanyUrl",         account.getAccountCompanyUrl());
                    values.put("accountCompanyLogo",        account.getAccountCompanyLogo());

                    // SQLiteDatabase.insert returns -1 on failure, which the > 0 test turns into
                    // false.
                    long newId = db.insert("account", null, values);
                    result = newId > 0;
                } else {
                    // The update leaves idUser and fechaAlta untouched and refreshes only
                    // fechaModif plus the profile fields.
                    ContentValues values = new ContentValues();
                    values.put("fechaModif",                fechaModif);

                    values.put("accountName",               account.getAccountName());
                    values.put("accountCompany",            account.getAccountCompany());
                    values.put("accountCompanyAddress",     account.getAccountCompanyAddress());
                    values.put("accountCompanyJob",         account.getAccountCompanyJob());

                    values.put("accountCompanyPhone",       account.getAccountCompanyPhone());
                    values.put("accountCompanyCellphone",   account.getAccountCompanyCellphone());
                    values.put("accountCompanyFax",         account.getAccountCompanyFax());
                    values.put("accountCompanyEmail",       account.getAccountCompanyEmail());
                    values.put("accountCompanyUrl",         account.getAccountCompanyUrl());
                    values.put("accountCompanyLogo",        account.getAccountCompanyLogo());

                    // The update count is 0 when no row matches. That also yields false, even
                    // though the SELECT above found one.
                    int affectedRows = db.update("account", values, "idUser = ? ", new String[]{String.valueOf(account.getIdUser())});
                    result = affectedRows > 0;
                }
            }
        } catch (Exception error) {
            result = false;
        } finally {
            if (c != null ) {
                c.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * Same upsert as saveAccount, but both dates are taken from the Account itself rather than the
     * clock. A restored account therefore keeps its original timestamps.
     */
    public boolean saveAccountBackup(Account account){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            c = db.rawQuery("SELECT * FROM account WHERE idUser = ? ", new String[]{String.valueOf(account.getIdUser())});

            String fechaAlta        = account.getFechaAlta();
            String fechaModif       = account.getFechaModif();

            if (c != null ) {
                if  (c.getCount() <= 0) { // no account row yet: insert it
                    ContentValues values = new ContentValues();
                    values.put("idUser",                    account.getIdUser());

                    values.put("fechaAlta",                 fechaAlta);
                    values.put("fechaModif",                fechaModif);

                    values.put("accountName",               account.getAccountName());
                    values.put("accountCompany",            account.getAccountCompany());
                    values.put("accountCompanyAddress",     account.getAccountCompanyAddress());
                    values.put("accountCompanyJob",         account.getAccountCompanyJob());

                    values.put("accountCompanyPhone",       account.getAccountCompanyPhone());
                    values.put("accountCompanyCellphone",   account.getAccountCompanyCellphone());
                    values.put("accountCompanyFax",         account.getAccountCompanyFax());
                    values.put("accountCompanyEmail",       account.getAccountCompanyEmail());
                    values.put("accountCompanyUrl",         account.getAccountCompanyUrl());
                    values.put("accountCompanyLogo",        account.getAccountCompanyLogo());

                    long newId = db.insert("account", null, values);
                    result = newId > 0;
                } else {
                    // On an existing row the backup's fechaAlta is ignored and the stored one is
                    // kept. Only fechaModif is copied from the backup.
                    ContentValues values = new ContentValues();

                    values.put("fechaModif",                fechaModif);

                    values.put("accountName",               account.getAccountName());
                    values.put("accountCompany",            account.getAccountCompany());
                    values.put("accountCompanyAddress",     account.getAccountCompanyAddress());
                    values.put("accountCompanyJob",         account.getAccountCompanyJob());

                    values.put("accountCompanyPhone",       account.getAccountCompanyPhone());
                    values.put("accountCompanyCellphone",   account.getAccountCompanyCellphone());
                    values.put("accountCompanyFax",         account.getAccountCompanyFax());
                    values.put("accountCompanyEmail",       account.getAccountCompanyEmail());
                    values.put("accountCompanyUrl",         account.getAccountCompanyUrl());
                    values.put("accountCompanyLogo",        account.getAccountCompanyLogo());

                    int affectedRows = db.update("account", values, "idUser = ? ", new String[]{String.valueOf(account.getIdUser())});
                    result = affectedRows > 0;
                }
            }
        } catch (Exception error) {
            result = false;
        } finally {
            if (c != null ) {
                c.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * Maps the cursor's current row to an Account. The caller must have moved the cursor onto a
     * row. Any exception, such as an unpositioned cursor or too few columns, returns null instead
     * of throwing.
     */
    public Account getAccountFromCursor(Cursor c){
        try{
            Account prodServ = new Account();

            // The indexes depend on the column order of the account table, because callers use
            // SELECT *. Column 0 is never read. Adding or reordering columns shifts every field
            // here.
            prodServ.setIdUser(Tools.getString(c.getString(1)));

            prodServ.setFechaAlta(Tools.getString(c.getString(2)));
            prodServ.setFechaModif(Tools.getString(c.getString(3)));

            prodServ.setAccountName(Tools.getString(c.getString(4)));
            prodServ.setAccountCompany(Tools.getString(c.getString(5)));
            prodServ.setAccountCompanyAddress(Tools.getString(c.getString(6)));
            prodServ.setAccountCompanyJob(Tools.getString(c.getString(7)));

            prodServ.setAccountCompanyPhone(Tools.getString(c.getString(8)));
            prodServ.setAccountCompanyCellphone(Tools.getString(c.getString(9)));
            prodServ.setAccountCompanyFax(Tools.getString(c.getString(10)));
            prodServ.setAccountCompanyEmail(Tools.getString(c.getString(11)));
            prodServ.setAccountCompanyUrl(Tools.getString(c.getString(12)));
            prodServ.setAccountCompanyLogo(Tools.getString(c.getString(13)));

            return prodServ;
        } catch (Exception error){
            return null;
        }
    }

    /**
     * Returns the account for idUser, or null when there is no row or the query throws. If several
     * rows match, only the first is read.
     */
    public Account getAccount(String idUser) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        Account prodServ = null;

        try
        {
            c = db.rawQuery("SELECT * FROM account WHERE idUser = ? ", new String[]{String.valueOf(idUser)});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    prodServ = getAccountFromCursor(c);
                }
            }
        } catch (Exception error) {
            prodServ = null;
        } finally {
            if (c != null) {
                c.close();
            }
            // The database is closed on every path, so each call opens and closes its own
            // connection.
            db.close();
        }

        return prodServ;
    }


    /**
     * Upsert into productos keyed by the pair idProductoServicio and idUser. The same product id
     * under another user is a separate row. Dates come from the clock at call time.
     */
    public boolean saveProductoServicio(ProductoServicio prodServ){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            // Both key parts must be passed in the same order as in the update below, or the
            // SELECT and the UPDATE would match different rows.
            c = db.rawQuery("SELECT * FROM productos WHERE idProductoServicio = ?  AND idUser = ? ",
                    new String[]{String.valueOf(prodServ.getIdProductoServicio()), String.valueOf(prodServ.getIdUser())});
            String fechaAlta    = Tools.getDate();
            String fechaModif   = Tools.getDate();

            if (c != null ) {
                if  (c.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    // On update only fechaModif is refreshed. fechaAlta stays as first inserted.
                    values.put("fechaModif", fechaModif);

                    values.put("nombre", prodServ.getNombre());
                    values.put("precio", prodServ.getPrecio());
                    values.put("descripcion", prodServ.getDescripcion());
                    values.put("base64", prodServ.getBase64());

                    int affectedRows = db.update("productos", values,
                            "idProductoServicio = ?  AND idUser = ? ",
                            new String[]{String.valueOf(prodServ.getIdProductoServicio()), String.valueOf(prodServ.getIdUser())});

                    result = affectedRows > 0;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("idUser",                    prodServ.getIdUser());
                    values.put("idProductoServicio",        prodServ.getIdProductoServicio());

                    values.put("fechaAlta",                 fechaAlta);
                    values.put("fechaModif",                fechaModif);
                    values.put("nombre",                    prodServ.getNombre());
                    values.put("precio",                    prodServ.getPrecio());

                    values.put("descripcion",               prodServ.getDescripcion());
                    values.put("base64",                    prodServ.getBase64());

                    // insert returns -1 on failure, so result is false in that case.
                    long newId = db.insert("productos", null, values);
                    result = newId > 0;
                }
            }
        } catch (Exception error) {
            result = false;
        } finally {
            if (c != null ) {
                c.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * Same upsert as saveProductoServicio, but the dates come from the ProductoServicio, so
     * restored products keep their backup timestamps.
     */
    public boolean saveProductoServicioBackup(ProductoServicio prodServ){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            c = db.rawQuery("SELECT * FROM productos WHERE idProductoServicio = ?  AND idUser = ? ",
                    new String[]{String.valueOf(prodServ.getIdProductoServicio()), String.valueOf(prodServ.getIdUser())});
            String fechaAlta    = prodServ.getFechaAlta();
            String fechaModif   = prodServ.getFechaModif();

            if (c != null ) {
                if  (c.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    // An existing row takes the backup's fechaModif. Its stored fechaAlta is kept,
                    // and the backup's fechaAlta is used only when inserting.
                    values.put("fechaModif", fechaModif);

                    values.put("nombre", prodServ.getNombre());
                    values.put("precio", prodServ.getPrecio());
                    values.put("descripcion", prodServ.getDescripcion());
                    values.put("base64", prodServ.getBase64());

                    int affectedRows = db.update("productos", values,
                            "idProductoServicio = ?  AND idUser = ? ",
                            new String[]{String.valueOf(prodServ.getIdProductoServicio()), String.valueOf(prodServ.getIdUser())});

                    result = affectedRows > 0;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("idUser",                    prodServ.getIdUser());
                    values.put("idProductoServicio",        prodServ.getIdProductoServicio());

                    values.put("fechaAlta",                 fechaAlta);
                    values.put("fechaModif",                fechaModif);
                    values.put("nombre",                    prodServ.getNombre());
                    values.put("precio",                    prodServ.getPrecio());

                    values.put("descripcion",               prodServ.getDescripcion());
                    values.put("base64",                    prodServ.getBase64());

                    long newId = db.insert("productos", null, values);
                    result = newId > 0;
                }
            }
        } catch (Exception error) {
            result = false;
        } finally {
            if (c != null ) {
                c.close();
            }
            db.close();
        }

        return result;
    }

}
