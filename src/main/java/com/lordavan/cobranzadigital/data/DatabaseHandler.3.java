package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
    private Context context;

    // -------------------------------------------------------------------------
    // Clientes section
    // -------------------------------------------------------------------------

    public ArrayList<Client> getClientes(String idUser) {
        // Stays null when the user has no clients or the query fails, so callers must check for
        // null rather than for an empty list.
        ArrayList<Client> clientes = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM clientes WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (cursor != null && cursor.getCount() > 0) {
                clientes = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        clientes.add(getClienteFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            clientes = null;
        } finally {
            if (cursor != null) cursor.close();
            // Each method closes the database when done, so the next call reopens it through the
            // helper.
            db.close();
        }

        return clientes;
    }

    public ArrayList<Client> getClientesReporteCobros(String idUser) {
        ArrayList<Client> clientes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM clientes WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                // First entry is a virtual "All clients" option
                String todos = context.getString(R.string.todos_los_clientes);
                Client allClients = new Client();
                allClients.nombre = todos;
                // This id must stay equal to the one getJsonRepCobros checks before dropping the
                // client filter.
                allClients.idCliente = String.valueOf(-1588);
                clientes.add(allClients);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        clientes.add(getClienteFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // An exception rebuilds the list empty, which also drops the "all clients" entry.
            // Other throwables keep the entries read so far.
            clientes = new ArrayList<>();
        } catch (Throwable e) {
            // errors keep whatever was read so far
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return clientes;
    }

    public Client getCliente(String idUser, String idCliente) {
        Client cliente = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM clientes WHERE idUser = ?  AND idCliente = ? ";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser), String.valueOf(idCliente)});
            // Returns the first matching row, or null when none matches or the read fails.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                cliente = getClienteFromCursor(cursor);
            }
        } catch (Exception e) {
            cliente = null;
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return cliente;
    }

    public String getJsonRepCobros(String idCliente) {
        String jsonRepCobros = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The literal -1588 is the idCliente of the virtual "all clients" entry built in
            // getClientesReporteCobros. Both places must use the same value, or choosing that
            // entry would filter on a client that does not exist.
            boolean oneClient = !String.valueOf(-1588).equals(idCliente);

            // The LEFT JOINs keep a cobro even when no cobranza matches it. In that case the
            // cliente join also fails, because it compares cobranza.idCliente too, so
            // cliente_nombre is read from a NULL column.
            String sql = oneClient
                    ? "SELECT cobro.idUser, cobro.idCliente, cobro.idCobranza, cobro.idCobro, cobro.monto, cobro.horaCobro, cobro.fechaCobro, cobranza.nombre, cobranza.precio, cliente.nombre " +
                    " FROM cobros cobro " +
                    " LEFT JOIN cobranzas cobranza " +
                    " ON cobro.idCobranza = cobranza.idCobranza AND cobro.idCliente = cobranza.idCliente " +
                    " LEFT OUTER JOIN clientes cliente " +
                    " ON cobro.idCliente = cliente.idCliente AND cobranza.idCliente = cliente.idCliente " +
                    " WHERE cobro.idCliente = ?"
                    : "SELECT cobro.idUser, cobro.idCliente, cobro.idCobranza, cobro.idCobro, cobro.monto, cobro.horaCobro, cobro.fechaCobro, cobranza.nombre, cobranza.precio, cliente.nombre " +
                    " FROM cobros cobro " +
                    " LEFT JOIN cobranzas cobranza " +
                    " ON cobro.idCobranza = cobranza.idCobranza AND cobro.idCliente = cobranza.idCliente " +
                    " LEFT OUTER JOIN clientes cliente " +
                    " ON cobro.idCliente = cliente.idCliente AND cobranza.idCliente = cliente.idCliente ";

            // The all-clients query has no placeholder, so it must get null arguments. Passing the
            // one-element array would make the bind fail with too many arguments.
            cursor = db.rawQuery(sql, oneClient ? new String[]{String.valueOf(idCliente)} : null);
            // No rows and any failure both give the empty string, so callers cannot tell them
            // apart.
            if (cursor != null && cursor.getCount() > 0) {
                JSONArray jsonArray = new JSONArray();

                if (cursor.moveToFirst()) {
                    do {
                        JSONObject json = new JSONObject();
                        // Indexes 0 to 9 follow the column order of the SELECT above. Reordering
                        // or adding a column there means renumbering these.
                        json.put("cobro_idUser", Tools.getValue(cursor.getString(0)));
                        json.put("cobro_idCliente", Tools.getValue(cursor.getString(1)));
                        json.put("cobro_idCobranza", Tools.getValue(cursor.getString(2)));
                        json.put("cobro_idCobro", Tools.getValue(cursor.getString(3)));
                        json.put("cobro_monto", Tools.getValue(cursor.getString(4)));
                        json.put("cobro_horaCobro", Tools.getValue(cursor.getString(5)));
                        json.put("cobro_fechaCobro", Tools.getValue(cursor.getString(6)));
                        json.put("cobranza_nombre", Tools.getValue(cursor.getString(7)));
                        json.put("cobranza_precio", Tools.getValue(cursor.getString(8)));
                        json.put("cliente_nombre", Tools.getValue(cursor.getString(9)));
                        jsonArray.put(json);
                    } while (cursor.moveToNext());
                }

                jsonRepCobros = jsonArray.toString();
            }

        } catch (Throwable e) {
            jsonRepCobros = "";
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return jsonRepCobros;
    }

    public String getNextClienteID(String idUser) {
        String id = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The cast makes the order numeric. With ids "9" and "10", a text sort would return
            // "9" and hand out "10" again; here "10" comes back and the next id is "11".
            String sql = "SELECT idCliente FROM clientes " +
                    "WHERE idUser = ? " +
                    "order by cast(idCliente as integer) desc limit 1 ";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                // A user with no clients starts at "1". "0" comes only from a failure, such as a
                // non-numeric top id or one beyond the int range.
                if (cursor.getCount() <= 0) {
                    id = "1";
                } else {
                    if (cursor.moveToFirst()) {
                        int intId = Integer.parseInt(Tools.getString(cursor.getString(0)));
                        id = String.valueOf(intId + 1);
                    }
                }
            }

        } catch (Exception e) {
            id = "0";
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return id;
    }

    public ClienteCarpeta getClienteCarpetaFromCursor(Cursor cursor) {
        try {
            ClienteCarpeta carpeta = new ClienteCarpeta();
            carpeta.setIdUser(Tools.getString(cursor.getString(1)));
            carpeta.setIdCliente(Tools.getString(cursor.getString(2)));
            carpeta.setNombre(Tools.getString(cursor.getString(5)));
            carpeta.setActivo(false);
            return carpeta;
        } catch (Exception e) {
            // Unlike getClienteFromCursor, a failed row here gives an empty object rather than
            // null.
            return new ClienteCarpeta();
        }
    }

    public Client getClienteFromCursor(Cursor cursor) {
        try {
            Client cliente = new Client();
            // Indexes follow the clientes table column order returned by SELECT *, and index 0 is
            // skipped. A column inserted before obs shifts every later field.
            cliente.setIdUser(Tools.getString(cursor.getString(1)));
            cliente.setIdCliente(Tools.getString(cursor.getString(2)));
            cliente.setFechaAlta(Tools.getString(cursor.getString(3)));
            cliente.setFechaModif(Tools.getString(cursor.getString(4)));
            cliente.setNombre(Tools.getString(cursor.getString(5)));
            cliente.setTelefono(Tools.getString(cursor.getString(6)));
            cliente.setCelular(Tools.getString(cursor.getString(7)));
            cliente.setDom(Tools.getString(cursor.getString(8)));
            cliente.setObs(Tools.getString(cursor.getString(9)));
            return cliente;
        } catch (Exception e) {
            // Returning null means a row that fails here is added to the list as a null entry by
            // getClientes and getClientesReporteCobros.
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Cobranzas section
    // -------------------------------------------------------------------------

    public boolean saveCobranza(Cobranza cobranza) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM cobranzas " +
                    "WHERE idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? ";
            // The same three key values serve the lookup and the update's WHERE clause, so their
            // order must match the placeholders in both.
            String[] args = new String[]{
                    String.valueOf(cobranza.getIdUser()),
                    String.valueOf(cobranza.getIdCliente()),
                    String.valueOf(cobranza.getIdCobranza())};

            cursor = db.rawQuery(sql, args);
            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();

            if (cursor != null) {
                // An existing row keeps its original fechaAlta; only fechaModif and the data
                // columns change.
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("fechaModif", fechaModif);
                    values.put("nombre", cobranza.getNombre());
                    values.put("fechaCompra", cobranza.getFechaCompra());
                    values.put("precio", cobranza.getPrecio());
                    values.put("obs", cobranza.getObs());
                    values.put("imagenBase64", cobranza.getImagenBase64());
                    values.put("cantidadPagos", cobranza.getCantidadPagos());
                    values.put("fechaInicioCobro", cobranza.getFechaInicioCobro());
                    values.put("idModalidadPago", cobranza.getIdModalidadPago());

                    int result_update = db.update("cobranzas", values, "idUser = ? " +
                            " AND idCliente = ? " +
                            " AND idCobranza = ? ", args);

                    // Returning inside try still runs the finally block, so the cursor and
                    // database are closed on every path.
                    return (result_update > 0);
                } else {
                    ContentValues newValues = new ContentValues();
                    newValues.put("idUser", cobranza.getIdUser());
                    newValues.put("idCliente", cobranza.getIdCliente());
                    newValues.put("idCobranza", cobranza.getIdCobranza());
                    newValues.put("fechaAlta", fechaAlta);
                    newValues.put("fechaModif", fechaModif);
                    newValues.put("nombre", cobranza.getNombre());
                    newValues.put("fechaCompra", cobranza.getFechaCompra());
                    newValues.put("precio", cobranza.getPrecio());
                    newValues.put("obs", cobranza.getObs());
                    newValues.put("imagenBase64", cobranza.getImagenBase64());
                    newValues.put("cantidadPagos", cobranza.getCantidadPagos());
                    newValues.put("fechaInicioCobro", cobranza.getFechaInicioCobro());
                    newValues.put("idModalidadPago", cobranza.getIdModalidadPago());

                    long row = db.insert("cobranzas", null, newValues);
                    // insert returns -1 on failure, so a row id above zero means the row was
                    // added.
                    return (row > 0);
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        // Reached only when the query throws or gives no cursor, since both save paths return
        // earlier.
        return result;
    }

    // Same as saveCobranza, but keeps the dates stored in the given cobranza
    public boolean saveCobranzaBackup(Cobranza cobranza) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM cobranzas " +
                    "WHERE idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? ";
            String[] args = new String[]{
                    String.valueOf(cobranza.getIdUser()),
                    String.valueOf(cobranza.getIdCliente()),
                    String.valueOf(cobranza.getIdCobranza())};

            cursor = db.rawQuery(sql, args);
            // Neither date is checked here; a null one is put into the row as null.
            String fechaAlta = cobranza.getFechaAlta();
            String fechaModif = cobranza.getFechaModif();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("fechaModif", fechaModif);
                    values.put("nombre", cobranza.getNombre());
                    values.put("fechaCompra", cobranza.getFechaCompra());
                    values.put("precio", cobranza.getPrecio());
                    values.put("obs", cobranza.getObs());
                    values.put("imagenBase64", cobranza.getImagenBase64());
                    values.put("cantidadPagos", cobranza.getCantidadPagos());
                    values.put("fechaInicioCobro", cobranza.getFechaInicioCobro());
                    values.put("idModalidadPago", cobranza.getIdModalidadPago());

                    int result_update = db.update("cobranzas", values, "idUser = ? " +
                            " AND idCliente = ? " +
                            " AND idCobranza = ? ", args);

                    return (result_update > 0);
                } else {
                    ContentValues newValues = new ContentValues();
                    newValues.put("idUser", cobranza.getIdUser());
                    newValues.put("idCliente", cobranza.getIdCliente());
                    newValues.put("idCobranza", cobranza.getIdCobranza());
                    newValues.put("fechaAlta", fechaAlta);
                    newValues.put("fechaModif", fechaModif);
                    newValues.put("nombre", cobranza.getNombre());
                    newValues.put("fechaCompra", cobranza.getFechaCompra());
                    newValues.put("precio", cobranza.getPrecio());
                    newValues.put("obs", cobranza.getObs());
                    newValues.put("imagenBase64", cobranza.getImagenBase64());
                    newValues.put("cantidadPagos", cobranza.getCantidadPagos());
                    newValues.put("fechaInicioCobro", cobranza.getFechaInicioCobro());
                    newValues.put("idModalidadPago", cobranza.getIdModalidadPago());

                    long row = db.insert("cobranzas", null, newValues);
                    return (row > 0);
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return result;
    }

    public ArrayList<String> getTotalCobranzas(String idUser) {
        ArrayList<String> totalCobranzas = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Holds one string per cobranza row, in no set order. An empty list, never null, means
            // either no rows or an error.
            String sql = "SELECT precio FROM cobranzas WHERE idUser = ? ";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});

            if (cursor != null && cursor.getCount() > 0) {
                totalCobranzas = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        totalCobranzas.add(Tools.getValue(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            totalCobranzas = new ArrayList<String>();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return totalCobranzas;
    }

    public int getAllCobranzasByUserCount(String idUser) {
        int total = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Only the row count is used, so the selected column does not matter.
            String sql = "SELECT precio FROM cobranzas WHERE idUser = ? ";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});

            if (cursor != null) {
                total = cursor.getCount();
            }
        } catch (Throwable e) {
            total = 0;
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return total;
    }

}
