package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public method opens the helper's database and closes it in finally, so the next call
 * reopens it. Errors never reach the caller; they come back as an empty result, null or false.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Returns every additional charge for one cobro, matched on all four keys. The list is empty
     * when nothing matches or an Exception occurs.
     */
    public ArrayList<CobroCargoAdicional> getCobroCargoAdicionalByCobro(String idUser, String idCliente, String idCobranza, String idCobro) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CobroCargoAdicional> cargoCobroAdicionalList = new ArrayList<CobroCargoAdicional>();
        Cursor c = null;
        try {
            String sql = "SELECT * FROM cobros_cargos_adicionales WHERE idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? " +
                    " AND idCobro = ? ";
            // String.valueOf on a null id binds the text "null" instead of throwing, so a null key
            // only matches rows that hold that text.
            c = db.rawQuery(sql, new String[]{String.valueOf(idUser), String.valueOf(idCliente),
                    String.valueOf(idCobranza), String.valueOf(idCobro)});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        CobroCargoAdicional item = getCobroCargoAdicionalFromCursor(c);
                        cargoCobroAdicionalList.add(item);
                    } while (c.moveToNext());
                }
            }
            // Returning inside try still runs finally, so the cursor and database are closed
            // before the caller gets the list.
            return cargoCobroAdicionalList;
        } catch (Exception e) {
            return new ArrayList<CobroCargoAdicional>();
        } catch (Throwable e) {
            // keep what was read so far
            return cargoCobroAdicionalList;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /**
     * Fields are read by position starting at index 1, and index 0 is never read. Reordering the
     * table's columns shifts every field.
     */
    public CobroCargoAdicional getCobroCargoAdicionalFromCursor(Cursor c) {
        try {
            CobroCargoAdicional cargoCobroAdicional = new CobroCargoAdicional();
            cargoCobroAdicional.setIdUser(Tools.getString(c.getString(1)));
            cargoCobroAdicional.setIdCliente(Tools.getString(c.getString(2)));
            cargoCobroAdicional.setIdCobranza(Tools.getString(c.getString(3)));
            cargoCobroAdicional.setIdCobro(Tools.getString(c.getString(4)));
            cargoCobroAdicional.setFechaAlta(Tools.getString(c.getString(5)));
            cargoCobroAdicional.setFechaModif(Tools.getString(c.getString(6)));
            cargoCobroAdicional.setIdCobroCargoAdicional(Tools.getString(c.getString(7)));
            cargoCobroAdicional.setIdTipoCargo(Tools.getString(c.getString(8)));
            cargoCobroAdicional.setTipoCargoDesc(Tools.getString(c.getString(9)));
            cargoCobroAdicional.setMonto(Tools.getString(c.getString(10)));
            cargoCobroAdicional.setAddDeuda(Tools.getString(c.getString(11)));
            return cargoCobroAdicional;
        } catch (Exception e) {
            // If any read fails this returns null, and the caller adds that null to its list as it
            // is.
            return null;
        }
    }

    /**
     * Deletes the charges of one cobro. Returns true when rows were removed or when there was
     * nothing to remove.
     */
    public boolean eliminarCargosAdicionalesPorCobro(String idUser, String idCliente, String idCobranza, String idCobro) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        boolean status = false;
        try {
            String whereClause = "idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? " +
                    " AND idCobro = ? ";
            String[] whereArgs = new String[]{String.valueOf(idUser), String.valueOf(idCliente),
                    String.valueOf(idCobranza), String.valueOf(idCobro)};
            String sql = "SELECT * FROM cobros_cargos_adicionales WHERE " + whereClause;
            c = db.rawQuery(sql, whereArgs);
            // The SELECT only decides whether to delete. Both statements use the same whereClause
            // and whereArgs, so they target the same rows.
            if (c != null && c.getCount() > 0) {
                int rows = db.delete("cobros_cargos_adicionales", whereClause, whereArgs);
                if (rows > 0) {
                    status = true;
                }
            } else {
                // nothing to delete counts as success
                status = true;
            }
        } catch (Exception e) {
            status = false;
        } catch (Throwable e) {
            status = false;
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return status;
    }

    /**
     * Upserts a folder keyed on (idCarpeta, idUser). Returns false on any failure, or when the
     * cursor is null.
     */
    public boolean saveCarpeta(Carpeta item) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean status = false;
        try {
            String sql = "SELECT * FROM carpetas WHERE idCarpeta = ? " +
                    " AND idUser = ? ";
            // The argument order idCarpeta, idUser matches both the SELECT and the UPDATE
            // whereClause, so both reuse this array.
            String[] whereArgs = new String[]{String.valueOf(item.getIdCarpeta()), String.valueOf(item.getIdUser())};
            c = db.rawQuery(sql, whereArgs);
            if (c != null) {
                if (c.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    // The update never touches idUser, idCarpeta or fechaAlta, so the creation
                    // date from the first save is kept.
                    values.put("fechaModif", item.getFechaModif());
                    values.put("title", item.getTitle());
                    values.put("description", item.getDescription());
                    values.put("color", item.getColor());
                    values.put("image", item.getImage());
                    values.put("listIdClientes", item.getListIdClientes());
                    String whereClause = "idCarpeta = ?  AND idUser = ? ";
                    int results = db.update("carpetas", values, whereClause, whereArgs);
                    if (results > 0) {
                        status = true;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("idUser", item.getIdUser());
                    values.put("idCarpeta", item.getIdCarpeta());
                    values.put("fechaAlta", item.getFechaAlta());
                    values.put("fechaModif", item.getFechaModif());
                    values.put("title", item.getTitle());
                    values.put("description", item.getDescription());
                    values.put("color", item.getColor());
                    values.put("image", item.getImage());
                    values.put("listIdClientes", item.getListIdClientes());
                    long idx = db.insert("carpetas", null, values);
                    // insert returns -1 on failure, and the first rowid is 1, so > 0 separates
                    // success from failure.
                    if (idx > 0) {
                        status = true;
                    }
                }
            }
        } catch (Exception e) {
            status = false;
        } catch (Throwable e) {
            status = false;
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return status;
    }

    public ArrayList<Carpeta> getListaCarpetas(String idUser) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Carpeta> carpetas = new ArrayList<Carpeta>();
        Cursor c = null;
        try {
            // LOCALIZED is Android's collation for the device locale, so the title order follows
            // local alphabet rules.
            String sql = "SELECT * FROM carpetas WHERE idUser = ? ORDER BY title COLLATE LOCALIZED";

            c = db.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        Carpeta item = getCarpetaFromCursor(c);
                        carpetas.add(item);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            carpetas = new ArrayList<Carpeta>();
        } catch (Throwable e) {
            // keep what was read so far
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return carpetas;
    }

    public Carpeta getCarpeta(String idUser, String idCarpeta) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        Carpeta item = null;
        try {
            String sql = "SELECT * FROM carpetas WHERE idUser = ? " +
                    " AND idCarpeta = ? ";
            c = db.rawQuery(sql, new String[]{String.valueOf(idUser), String.valueOf(idCarpeta)});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // If several rows share the same keys, only the first is returned.
                    item = getCarpetaFromCursor(c);
                }
            }
        } catch (Exception e) {
            item = null;
        } catch (Throwable e) {
            item = null;
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return item;
    }

    /**
     * Unlike the charge reader, a failed read gives an empty Carpeta rather than null, so callers
     * never see null here.
     */
    public Carpeta getCarpetaFromCursor(Cursor c) {
        try {
            Carpeta item = new Carpeta();
            item.setIdUser(Tools.getString(c.getString(1)));
            item.setIdCarpeta(Tools.getString(c.getString(2)));
            item.setFechaAlta(Tools.getString(c.getString(3)));
            item.setFechaModif(Tools.getString(c.getString(4)));
            item.setTitle(Tools.getString(c.getString(5)));
            item.setDescription(Tools.getString(c.getString(6)));
            item.setColor(Tools.getString(c.getString(7)));
            item.setImage(Tools.getString(c.getString(8)));
            item.setListIdClientes(Tools.getString(c.getString(9)));
            return item;
        } catch (Exception e) {
            return new Carpeta();
        }
    }

    /**
     * Unlike eliminarCargosAdicionalesPorCobro, a folder that does not exist returns false.
     */
    public boolean deleteCarpeta(String idUser, String idCarpeta) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean status = false;
        try {
            String whereClause = "idUser = ? AND idCarpeta = ? ";
            String[] whereArgs = new String[]{String.valueOf(idUser), String.valueOf(idCarpeta)};
            String sql = "SELECT * FROM carpetas WHERE " + whereClause;
            c = db.rawQuery(sql, whereArgs);
            if (c != null && c.getCount() > 0) {
                int rows = db.delete("carpetas", whereClause, whereArgs);
                if (rows > 0) {
                    status = true;
                }
            }
        } catch (Exception e) {
            status = false;
        } catch (Throwable e) {
            status = false;
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return status;
    }

    /**
     * Totals for the user in Tools.ID_USER over a date range. An empty idCliente covers all
     * clients. A null idCliente or date throws inside try and yields an empty object.
     */
    public JSONObject getCobrosInfoHeader(String idCliente, String fechaInicio, String fechaFin) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONObject response = new JSONObject();
        Cursor c = null;
        try {
            // fechaCobro is compared with the dates as given, fechaModif with full datetimes
            String fechaHoraInicio = fechaInicio.replace("/", "-") + " 00:00:00";
            String fechaHoraFin = fechaFin.replace("/", "-") + " 23:59:59";
            String sql = "";
            String[] args;
            String idUser = String.valueOf(Tools.ID_USER);
            if (idCliente.length() > 0) {  //Consulta por cliente
                sql = "SELECT (SELECT ROUND(SUM(monto), 2) " +
                        "FROM cobros " +
                        "WHERE idUser = ? " +
                        "AND idCliente = ?  " +
                        "AND fechaCobro BETWEEN (?) AND (?)) as totalCobrado," +
                        "(SELECT COUNT(monto) " +
                        "FROM cobros " +
                        "WHERE idUser = ? " +
                        "AND idCliente = ?  " +
                        "AND fechaCobro BETWEEN (?) AND (?)) as totalCobros," +
                        "(SELECT ROUND(SUM(monto), 2) " +
                        "FROM cobros_cargos_adicionales " +
                        "WHERE idUser = ? " +
                        "AND idCliente = ?  " +
                        "AND fechaModif BETWEEN Datetime(?) AND Datetime(?)) as totalCobrosAdicionales";
                // Twelve placeholders, bound in the order they appear in the text: user, client,
                // start, end for each of the three subqueries.
                args = new String[]{
                        idUser, idCliente, fechaInicio, fechaFin,
                        idUser, idCliente, fechaInicio, fechaFin,
                        idUser, idCliente, fechaHoraInicio, fechaHoraFin};
            } else {
                sql = "SELECT (SELECT ROUND(SUM(monto), 2) " +
                        "FROM cobros " +
                        "WHERE idUser = ? " +
                        "AND fechaCobro BETWEEN (?) AND (?)) as totalCobrado," +
                        "(SELECT COUNT(monto) " +
                        "FROM cobros " +
                        "WHERE idUser = ? " +
                        "AND fechaCobro BETWEEN (?) AND (?)) as totalCobros," +
                        "(SELECT ROUND(SUM(monto), 2) " +
                        "FROM cobros_cargos_adicionales " +
                        "WHERE idUser = ? " +
                        "AND fechaModif BETWEEN Datetime(?) AND Datetime(?)) as totalCobrosAdicionales";
                // Nine placeholders: the same order as the client query without the client id.
                args = new String[]{
                        idUser, fechaInicio, fechaFin,
                        idUser, fechaInicio, fechaFin,
                        idUser, fechaHoraInicio, fechaHoraFin};
            }

            c = db.rawQuery(sql, args);
            // A SELECT made only of scalar subqueries always returns exactly one row.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // SUM over no rows is NULL, and getDouble reads NULL as 0.0, so a range with
                    // no cobros reports 0 rather than failing. COUNT already gives 0.
                    response.put("totalCobrado", c.getDouble(0));
                    response.put("totalCobros", c.getInt(1));
                    response.put("totalCobrosAdicionales", c.getDouble(2));
                }
            }
        } catch (Exception e) {
            // Any failure discards partial keys, so callers see either all three totals or none.
            response = new JSONObject();
        } catch (Throwable e) {
            // keep what was read so far
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return response;
    }

    /**
     * One JSON object per cobro in the range, newest fechaCobro first, with the client and
     * cobranza names when a matching row exists.
     */
    public JSONArray getDashboardItems(String idCliente, String fechaInicio, String fechaFin) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray response = new JSONArray();
        Cursor c = null;
        try {
            // fechaCobro is compared with the dates as given, fechaModif with full datetimes
            String fechaHoraInicio = fechaInicio.replace("/", "-") + " 00:00:00";
            String fechaHoraFin = fechaFin.replace("/", "-") + " 23:59:59";
            String sql = "SELECT cobro.idCobro, "
                    + " cobro.fechaCobro, "
                    + " cobro.horaCobro, "
                    + " cobro.monto, "
                    + " cobranza.nombre, "
                    + " cobranza.idCobranza, "
                    + " cliente.nombre, "
                    + " cliente.idCliente, "
                    + " ( "
                    + "SELECT ROUND(SUM(monto), 2) "
                    + "FROM cobros_cargos_adicionales "
                    + " WHERE idCobro = cobro.idCobro "
                    + "AND idCobranza = cobro.idCobranza "
                    + " AND idCliente = cobro.idCliente "
                    + "AND idUser = cobro.idUser "
                    + " AND fechaModif BETWEEN ? AND ? "
                    + " ) AS total_cargos_adicionales "
                    + " FROM cobros cobro"
                    + " LEFT JOIN cobranzas cobranza ON cobro.idCobranza = cobranza.idCobranza "
                    + "AND cobro.idCliente = cobranza.idCliente "
                    + "AND cobro.idUser = cobranza.idUser"
                    + " LEFT OUTER JOIN clientes cliente ON cobro.idCliente = cliente.idCliente "
                    + "AND cobro.idUser = cliente.idUser";
            String[] args;
            if (idCliente.length() > 0) {
                // Placeholders bind by position in the text. The subquery's fechaModif pair comes
                // first, then the fechaCobro pair, then the client id.
                sql += " WHERE cobro.fechaCobro BETWEEN (?) AND (?)"
                        + " AND cobro.idCliente = ?  "
                        + "ORDER BY cobro.fechaCobro DESC ";
                // Datetime bounds first for the subquery, plain dates for fechaCobro, client last,
                // so this array must follow the text order above.
                args = new String[]{fechaHoraInicio, fechaHoraFin, fechaInicio, fechaFin, idCliente};
            } else {
                sql += " WHERE cobro.fechaCobro BETWEEN (?) AND (?) "
                        + " ORDER BY cobro.fechaCobro DESC ";
                args = new String[]{fechaHoraInicio, fechaHoraFin, fechaInicio, fechaFin};
            }

            c = db.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cobroId", Tools.getValue(c.getString(0)));
                        jsonObject.put("cobroFecha", Tools.getValue(c.getString(1)));
                        jsonObject.put("cobroHora", Tools.getValue(c.getString(2)));
                        jsonObject.put("cobroMonto", Tools.getValue(c.getString(3)));
                        jsonObject.put("cobranzaNombre", Tools.getValue(c.getString(4)));
                        jsonObject.put("cobranzaId", Tools.getValue(c.getString(5)));
                        jsonObject.put("clienteNombre", Tools.getValue(c.getString(6)));
                        jsonObject.put("clienteId", Tools.getValue(c.getString(7)));
                        // Index 8 is the subquery total. It is null when the cobro has no charges
                        // in the range.
                        jsonObject.put("cargosAdicionales", Tools.getValue(c.getString(8)));
                        response.put(jsonObject);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            response = new JSONArray();
        } catch (Throwable e) {
            // keep what was read so far
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return response;
    }

    /**
     * Per-cobranza totals for one client. Only cobranzas with at least one cobro in the range
     * appear, because the WHERE tests cobro.fechaCobro.
     */
    public JSONArray getDashboardCobranzasByCliente(String idCliente, String fechaInicio, String fechaFin) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray response = new JSONArray();
        Cursor c = null;
        try {
            // fechaCobro is compared with the dates as given, fechaModif with full datetimes
            String fechaHoraInicio = fechaInicio.replace("/", "-") + " 00:00:00";
            String fechaHoraFin = fechaFin.replace("/", "-") + " 23:59:59";
            // Output columns 0 to 6 are id, nombre, precio, sum of cobros, count of cobros, sum of
            // charges and client name, in that order. The loop below reads them by index.
            String sql = "SELECT "
                    + " cobranza.idCobranza, "
                    + "cobranza.nombre, "
                    + "cobranza.precio,"
                    + "( SELECT SUM(monto) FROM cobros"
                    + " WHERE idCobranza = cobro.idCobranza "
                    + "AND idCliente = cobro.idCliente "
                    + "AND idUser = cobro.idUser "
                    + "AND fechaCobro BETWEEN (?) AND (?)) AS sum_cobro_fix, "
                    + "( SELECT COUNT(monto) FROM cobros"
                    + " WHERE idCobranza = cobro.idCobranza "
                    + "AND idCliente = cobro.idCliente "
                    + "AND idUser = cobro.idUser "
                    + "AND fechaCobro BETWEEN (?) AND (?)) AS count_cobro_fix, "
                    + "( SELECT SUM(monto) FROM cobros_cargos_adicionales"
                    + " WHERE idCobranza = cobro.idCobranza "
                    + "AND idCliente = cobro.idCliente "
                    + "AND idUser = cobro.idUser "
                    + "AND fechaModif BETWEEN Datetime(?) AND Datetime(?)) AS adicional_monto_fix, "
                    + " cliente.nombre "
                    + "FROM cobranzas cobranza "
                    + "LEFT JOIN cobros cobro ON cobranza.idCobranza = cobro.idCobranza "
                    + "AND cobranza.idCliente = cobro.idCliente "
                    + "AND cobranza.idUser = cobro.idUser "
                    + "LEFT OUTER JOIN clientes cliente ON cobranza.idCliente = cliente.idCliente "
                    + "AND cobranza.idUser = cliente.idUser "
                    + "LEFT OUTER JOIN cobros_cargos_adicionales adicional ON cobranza.idCobranza = adicional.idCobranza "
                    + "AND cobranza.idCliente = adicional.idCliente "
                    + "AND cobranza.idUser = adicional.idUser"
                    + " WHERE cobro.fechaCobro BETWEEN (?) AND (?)"
                    + " AND cobranza.idCliente = ?  "
                    + "GROUP BY cobranza.idCobranza";
            // Bound in text order: two fechaCobro pairs, the fechaModif datetime pair, the outer
            // fechaCobro pair, then the client id.
            String[] args = new String[]{
                    fechaInicio, fechaFin,
                    fechaInicio, fechaFin,
                    fechaHoraInicio, fechaHoraFin,
                    fechaInicio, fechaFin,
                    String.valueOf(idCliente)};

            c = db.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        String cobranzaId = Tools.getValue(c.getString(0));
                        String cobranzaNombre = Tools.getValue(c.getString(1));
                        String cobranzaPrecio = Tools.getValue(c.getString(2));
                        String cobroMonto = Tools.getValue(c.getString(3));
                        String cobroCount = Tools.getValue(c.getString(4));
                        String cargosAdicionales = Tools.getValue(c.getString(5));
                        String clienteNombre = Tools.getValue(c.getString(6));

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cobranzaId", cobranzaId);
                        jsonObject.put("cobranzaNombre", cobranzaNombre);
                        jsonObject.put("cobranzaPrecio", cobranzaPrecio);
                        jsonObject.put("cobroMonto", cobroMonto);
                        jsonObject.put("cobroCount", cobroCount);
                        jsonObject.put("cargosAdicionales", cargosAdicionales);
                        jsonObject.put("clienteNombre", clienteNombre);

                        response.put(jsonObject);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            response = new JSONArray();
        } catch (Throwable e) {
            // keep what was read so far
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return response;
    }
}
