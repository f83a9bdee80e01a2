package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * Every method opens its own database handle and closes it in finally, so results are copied out
 * of the cursor before returning.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * @return true si se actualizo el registro existente o se pudo insertar
     */
    public boolean saveCobroBackup(Cobro cobro) {
        // Stays false unless the insert path succeeds; the update path returns directly.
        boolean r = false;
        Cursor cursor = null;
        SQLiteDatabase database = getWritableDatabase();
        try {
            String queryConsultaNombre =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ? "
                            + " AND idCobranza = ? "
                            + " AND idCobro = ? ";
            String[] args = {
                    String.valueOf(cobro.getIdUser()),
                    String.valueOf(cobro.getIdCliente()),
                    String.valueOf(cobro.getIdCobranza()),
                    String.valueOf(cobro.getIdCobro())};

            cursor = database.rawQuery(queryConsultaNombre, args);

            String fa = cobro.getFechaAlta();
            String fm = cobro.getFechaModif();
            if (cursor != null) {
                if ( cursor.getCount() > 0 ) {

                    ContentValues values = new ContentValues();
                    values.put("fechaModif", fm);
                    values.put("monto", cobro.getMonto());
                    values.put("fechaCobro", cobro.getFechaCobro());
                    values.put("obs", cobro.getObs());
                    values.put("horaCobro", cobro.getHoraCobro());
                    values.put("latitudCobro", cobro.getLatitudCobro());
                    values.put("longitudCobro", cobro.getLongitudCobro());
                    values.put("accuracyGpsCobro", cobro.getAccuracyGpsCobro());
                    values.put("registrarGpsCobro", cobro.getRegistrarGpsCobro());

                    // The same args serve as the WHERE values, so their order must match the four
                    // placeholders. The update leaves fechaAlta and the key columns as first
                    // inserted.
                    int cant = database.update(
                            "cobros",
                            values,
                            "idUser = ? "
                                    + " AND idCliente = ? "
                                    + " AND idCobranza = ? "
                                    + " AND idCobro = ? ", args);

                    // The finally block still runs on this return and closes the cursor and
                    // database.
                    return cant > 0;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("idUser", cobro.getIdUser());
                    values.put("idCliente", cobro.getIdCliente());
                    values.put("idCobranza", cobro.getIdCobranza());
                    values.put("idCobro", cobro.getIdCobro());
                    values.put("fechaAlta", fa);
                    values.put("fechaModif", fm);
                    values.put("monto", cobro.getMonto());
                    values.put("fechaCobro", cobro.getFechaCobro());
                    values.put("obs", cobro.getObs());
                    values.put("horaCobro", cobro.getHoraCobro());
                    values.put("latitudCobro", cobro.getLatitudCobro());
                    values.put("longitudCobro", cobro.getLongitudCobro());
                    values.put("accuracyGpsCobro", cobro.getAccuracyGpsCobro());
                    values.put("registrarGpsCobro", cobro.getRegistrarGpsCobro());

                    // executing
                    long id = database.insert("cobros", null, values);
                    // insert returns -1 on failure, so any positive row id counts as saved.
                    r = id > 0;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return r;
    }

    /**
     * NO SE TIENE EN CUENTA EL ID DE LA COBRANZA
     */
    public ArrayList<String> getTotalCobros(
            String idUser) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        // Never null: no rows or an error both give an empty list.
        ArrayList<String> listaCobros = new ArrayList<>();
        try {
            String sql =
                    "SELECT monto "
                            +" FROM cobros "
                            + "WHERE idUser = ? ";
            // Filters on idUser only, so montos from every client and cobranza of the user are
            // included.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    listaCobros = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            listaCobros.add(Tools.getValue(cursor.getString(0)));
                        }
                        while (cursor.moveToNext());
                    }
                } else {
                    return new ArrayList<>();
                }
            }

        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return listaCobros;
    }

    public double getCobrosHastaFecha(
            String idUser,
            String idCliente,
            String idCobranza,
            String fechaCobro) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Cobro> listaCobros = new ArrayList<>();
        try {
            String sql = "SELECT * "
                    + " FROM cobros "
                    + "WHERE idUser = ?"
                    + " AND idCliente = ?  "
                    + " AND idCobranza = ?  "
                    + " AND fechaCobro BETWEEN  '1900/01/01' AND ?  "
                    + " ORDER BY fechaCobro ASC";
            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente),
                    String.valueOf(idCobranza),
                    String.valueOf(fechaCobro)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            Cobro c = getCobroFromCursor(cursor);
                            listaCobros.add(c);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return Tools.getTotalCobradoFromCobrosList(listaCobros);
    }

    public ArrayList<Cobro> getCobros(
            String idUser,
            String idCliente,
            String idCobranza) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        // Null, not an empty list, when nothing matches or on error; callers must check for null.
        ArrayList<Cobro> listaCobros = null;
        try {
            String sql =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ?  "
                            + " AND idCobranza = ? "
                            + "ORDER BY fechaCobro ASC";
            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente),
                    String.valueOf(idCobranza)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    listaCobros = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            Cobro c = getCobroFromCursor(cursor);
                            listaCobros.add(c);
                        }
                        while (cursor.moveToNext());
                    }
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return listaCobros;
    }

    public ArrayList<Cobro> getCobrosByRangoFechas(
            String idUser,
            String fechaDesde,
            String fechaHasta) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        // Null when nothing matches or on error, as in getCobros.
        ArrayList<Cobro> listaCobros = null;
        try {
            String sql =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND fechaCobro BETWEEN ? AND ?  "
                            + "ORDER BY fechaCobro ASC";
            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(fechaDesde),
                    String.valueOf(fechaHasta)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    listaCobros = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            Cobro c = getCobroFromCursor(cursor);
                            listaCobros.add(c);
                        }
                        while (cursor.moveToNext());
                    }
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return listaCobros;
    }

    public ArrayList<Cobro> getCobrosByCliente(
            String idUser,
            String idCliente) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        // Null when nothing matches or on error, as in getCobros.
        ArrayList<Cobro> listaCobros = null;
        try {
            String sql =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ?  "
                            + "ORDER BY fechaCobro ASC";
            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    listaCobros = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            Cobro c = getCobroFromCursor(cursor);
                            listaCobros.add(c);
                        }
                        while (cursor.moveToNext());
                    }
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return listaCobros;
    }

    public Cobro getCobro(
            String idUser,
            String idCliente,
            String idCobranza,
            String idCobro) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ?  "
                            + " AND idCobranza = ? "
                            + " AND idCobro = ?";

            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente),
                    String.valueOf(idCobranza),
                    String.valueOf(idCobro)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // With several matching rows only the first is returned. The Cobro holds
                    // copied strings, so it stays valid after the cursor and database are closed.
                    if (cursor.moveToFirst()) {
                        return getCobroFromCursor(cursor);
                    }
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        // Also reached when no row matches.
        return null;
    }

    public boolean cobradoEnBaseAlPlanCobros(Cobranza cobranza, String fechaCobro) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql =
                    "SELECT * "
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ?  "
                            + " AND idCobranza = ? "
                            + " AND idCliente = ? "
                            + " AND fechaCobro BETWEEN  ? AND ? ";

            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(cobranza.getIdUser()),
                    String.valueOf(cobranza.getIdCliente()),
                    String.valueOf(cobranza.getIdCobranza()),
                    String.valueOf(cobranza.getIdCliente()),
                    String.valueOf(fechaCobro),
                    String.valueOf(fechaCobro)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // An error reads the same as "not collected on that date".
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return false;
    }

    public String getNextCobroID(
            String idUser,
            String idCliente,
            String idCobranza) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql =
                    "SELECT idCobro"
                            +" FROM cobros "
                            + "WHERE idUser = ? "
                            + " AND idCliente = ?  "
                            + " AND idCobranza = ? "
                            + " order by cast(idCobro as integer) desc limit 1 ";

            cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente),
                    String.valueOf(idCobranza)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        String nextId = Tools.getString(cursor.getString(0));
                        // An idCobro that is not an integer makes parseInt throw, and the method
                        // then returns "0". Only "1" means no cobro exists yet for this cobranza.
                        int nextIdInt = Integer.parseInt(nextId) + 1;
                        return String.valueOf(nextIdInt);
                    }
                } else {
                    return "1";
                }
            }

        } catch (Exception e) {
            return "0";
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        return "0";
    }

    public Cobro getCobroFromCursor(Cursor cursor) {
        // Leaves the cursor position alone and does not close it; the caller owns the cursor. Any
        // read error gives null, and the list-building callers add that null as an element.
        try {
            Cobro cobro = new Cobro();
            cobro.setIdUser(Tools.getString(cursor.getString(1)));
            cobro.setIdCliente(Tools.getString(cursor.getString(2)));
            cobro.setIdCobranza(Tools.getString(cursor.getString(3)));
            // Columns are read by position and assume the `SELECT *` column order of `cobros`:
            // index 0 is never read, and indexes 1 to 14 must stay in the order idUser, idCliente,
            // idCobranza, idCobro, fechaAlta, fechaModif, monto, fechaCobro, obs, horaCobro,
            // latitudCobro, longitudCobro, accuracyGpsCobro, registrarGpsCobro. A column added
            // before these shifts every value.
            cobro.setIdCobro(Tools.getString(cursor.getString(4)));
            cobro.setFechaAlta(Tools.getString(cursor.getString(5)));
            cobro.setFechaModif(Tools.getString(cursor.getString(6)));
            cobro.setMonto(Tools.getString(cursor.getString(7)));
            cobro.setFechaCobro(Tools.getString(cursor.getString(8)));
            cobro.setObs(Tools.getString(cursor.getString(9)));
            cobro.setHoraCobro(Tools.getString(cursor.getString(10)));
            cobro.setLatitudCobro(Tools.getString(cursor.getString(11)));
            cobro.setLongitudCobro(Tools.getString(cursor.getString(12)));
            cobro.setAccuracyGpsCobro(Tools.getString(cursor.getString(13)));
            cobro.setRegistrarGpsCobro(Tools.getString(cursor.getString(14)));
            return cobro;
        } catch (Exception e) {
            return null;
        }
    }

    public void deleteDatabase() {
        SQLiteDatabase database = getWritableDatabase();
        try {
            // delete all
            database.delete("clientes", null, null);
            database.delete("cobranzas", null, null);
            database.delete("cobros", null, null);
            database.delete("account", null, null);
            database.delete("productos", null, null);
            database.delete("notas", null, null);
            database.delete("cobros_cargos_adicionales", null, null);
            database.delete("carpetas", null, null);
        } catch (Exception e) {}
        finally {
            database.close();
        }
    }

    public boolean deleteClient(String idUser, String idCliente) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            String where =
                    "idUser = ? "
                            +" AND idCliente = ? ";
            String[] args = {String.valueOf(idUser), String.valueOf(idCliente)};
            cursor = database.rawQuery("SELECT * FROM clientes WHERE " + where, args);
            // si existe, borrar
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Each delete commits on its own. An exception after this one leaves the
                    // earlier deletes in place and returns false.
                    int n = database.delete("clientes", where, args);
                    // borrar cobranzas
                    database.delete("cobranzas", "idCliente = ? ", new String[]{String.valueOf(idCliente)});
                    // borrar cobros
                    database.delete("cobros", "idCliente = ? ", new String[]{String.valueOf(idCliente)});
                    return n > 0;
                } else {
                    // no hay nada para borrar asi que retornamos true
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        // Reached only if the cursor is null.
        return true;
    }

    public boolean deleteCobranza(String idUser, String idCliente, String idCobranza) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            String where =
                    "idUser = ? "
                            +" AND idCliente = ? "
                            + " AND idCobranza = ? ";
            String[] args = {String.valueOf(idUser), String.valueOf(idCliente), String.valueOf(idCobranza)};
            cursor = database.rawQuery("SELECT * FROM cobranzas WHERE " + where, args);
            // si existe, borrar
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int n = database.delete("cobranzas", where, args);
                    // borrar cobros
                    boolean r = deleteCobrosByCobranza(idUser, idCliente, idCobranza);
                    // True only when the cobranza row was removed and the cobros step reported
                    // success.
                    return n > 0 && r;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        // no hay nada para borrar asi que retornamos true
        return true;
    }

    public boolean deleteCobrosByCobranza(String idUser, String idCliente, String idCobranza) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            String where =
                    "idUser = ? "
                            +" AND idCliente = ? "
                            + " AND idCobranza = ? ";
            String[] args = {String.valueOf(idUser), String.valueOf(idCliente), String.valueOf(idCobranza)};
            cursor = database.rawQuery("SELECT * FROM cobros WHERE " + where, args);
            // si existe, borrar
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int n = database.delete("cobros", where, args);
                    // Reached only when matching rows exist, so false means those rows were found
                    // but none were deleted.
                    return n > 0;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            database.close();
            database = null;
        }
        // no hay nada para borrar asi que retornamos true
        return true;
    }

    public boolean deleteCobro(String idUser, String idCliente, String idCobranza, String idCobro) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            String where =
                    "idUser = ? "
                            +" AND idCliente = ? "
                            + " AND idCobranza = ? "
                            + " AND idCobro = ?";
            // There is no existence check here, unlike the other delete methods, so a cobro that
            // is not found gives false.
            int n = database.delete("cobros", where, new String[]{
                    String.valueOf(idUser),
                    String.valueOf(idCliente),
                    String.valueOf(idCobranza),
                    String.valueOf(idCobro)});
            return n > 0;
        } catch (Exception e) {
            return false;
        } finally {
            database.close();
            database = null;
        }
    }

}
