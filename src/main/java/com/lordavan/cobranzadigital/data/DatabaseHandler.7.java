package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * Every public method opens its own database handle and closes it in finally, closing the cursor
 * first. Read methods return null when there are no rows or when any exception occurs; they never
 * return an empty list.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Used to resolve the prompt text for the simple product list.
     */
    private Context context;

    public ProductoServicio getProductoServicio(String USER, String ID) {
        SQLiteDatabase db = getReadableDatabase();
        ProductoServicio item = null;
        Cursor cursor = null;

        try {
            String query = "SELECT * FROM productos WHERE idUser = ?  AND idProductoServicio = ? ";
            // String.valueOf turns a null argument into the text "null", so a null user or id
            // matches rows holding that text instead of throwing.
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER), String.valueOf(ID)});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    item = getProductoServicioFromCursor(cursor);
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on both success and failure paths. Any exception above has already been
            // swallowed, leaving item null.
            db.close();
        }
        return item;
    }

    public ArrayList<ProductoServicio> getProductosServicios(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ProductoServicio> itemsList = null;
        Cursor cursor = null;

        try {
            // COLLATE LOCALIZED sorts names with Android's collator for the current locale, rather
            // than by byte value.
            String query = "SELECT * FROM productos WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only when rows exist, so callers get null, not an empty
                // list, for a user with no products.
                itemsList = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        ProductoServicio item = getProductoServicioFromCursor(cursor);
                        itemsList.add(item);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return itemsList;
    }

    public ArrayList<ProductoServicio> getProductosServiciosSimple(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ProductoServicio> itemsList = null;
        Cursor cursor = null;

        try {
            String query = "SELECT nombre, precio FROM productos WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
                itemsList = new ArrayList<>();
                // The first entry is a prompt row with an empty price, so real products start at
                // index 1. With no products the result is null and the prompt row is absent too.
                ProductoServicio header = new ProductoServicio();
                header.setNombre(context.getString(R.string.selecciona_opcion));
                header.setPrecio("");
                itemsList.add(header);
                if (cursor.moveToFirst()) {
                    do {
                        ProductoServicio item = new ProductoServicio();
                        // Indices 0 and 1 follow the explicit SELECT list (nombre, precio), not
                        // the table layout.
                        item.setNombre(Tools.getString(cursor.getString(0)));
                        item.setPrecio(Tools.getString(cursor.getString(1)));
                        itemsList.add(item);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return itemsList;
    }


    /**
     * Reads columns by position, so it only works on a SELECT * cursor over productos, with index
     * 0 skipped and columns 1 to 8 in table order. Adding or reordering columns shifts every
     * field. Any read error yields null instead of an item.
     */
    public ProductoServicio getProductoServicioFromCursor(Cursor cursor) {
        try {
            ProductoServicio item = new ProductoServicio();

            // Index 1 is idUser. Column 0 is never read here.
            item.setIdUser(Tools.getString(cursor.getString(1)));
            item.setIdProductoServicio(Tools.getString(cursor.getString(2)));
            item.setFechaAlta(Tools.getString(cursor.getString(3)));
            item.setFechaModif(Tools.getString(cursor.getString(4)));
            item.setNombre(Tools.getString(cursor.getString(5)));
            item.setPrecio(Tools.getString(cursor.getString(6)));
            item.setDescripcion(Tools.getString(cursor.getString(7)));
            item.setBase64(Tools.getString(cursor.getString(8)));

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public String getNextProductoServicioID(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String nextIndex = "0";

        try {
            String query;
            // The cast makes the ordering numeric, so "10" ranks above "9". Plain text order would
            // pick "9". SQLite casts non-numeric text to 0, so such ids sort lowest.
            query = "SELECT idProductoServicio FROM productos WHERE idUser = ? order by cast(idProductoServicio as integer) desc limit 1 ";

            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null) {
                // With no rows for this user the first id is "1". If the highest is "7", the
                // result is "8". If the top value does not parse as an int, the exception is
                // caught and "0" is returned.
                if (cursor.getCount() <= 0) {
                    nextIndex = "1";
                } else {
                    if (cursor.moveToFirst()) {
                        nextIndex = String.valueOf(Integer.parseInt(Tools.getString(cursor.getString(0))) + 1);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return nextIndex;
    }

    public boolean eliminarProducto(String USER, String ID) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false, exist = true;
        int deleted = 0;

        try {
            String whereCondition = "idUser = ? AND idProductoServicio = ? ";
            String[] whereArgs = {String.valueOf(USER), String.valueOf(ID)};
            // The existence check comes before the delete so that an already-absent row can be
            // told apart from a delete that removed nothing.
            String query = "SELECT * FROM productos WHERE " + whereCondition;
            cursor = db.rawQuery(query, whereArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // delete
                    deleted = db.delete("productos", whereCondition, whereArgs);
                    exist = true;
                } else {
                    exist = false;
                }
            } else {
                exist = false;
            }

            // A missing row counts as success. False comes only from an exception or from a
            // matched row that the delete did not remove.
            if (exist) {
                if (deleted > 0) {
                    result = true;
                }
            } else {
                result = true;
            }

        } catch (Exception e) {
            // Any exception during the check or the delete reports failure.
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public boolean saveNota(Nota item) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            String query;
            // The argument order (idNota, idUser) must match the placeholder order in both the
            // SELECT and the UPDATE where-clause, because the same array serves both.
            String[] args = {String.valueOf(item.getIdNota()), String.valueOf(item.getIdUser())};
            query = "SELECT * FROM notas WHERE idNota = ?  AND idUser = ? ";
            cursor = db.rawQuery(query, args);

            int updated = 0;
            long inserted = 0;
            // Both dates come from the clock at save time. On update only fechaModif is written,
            // so the stored fechaAlta is kept.
            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();
            boolean existe = false;
            ContentValues values;


            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // update
                    values = new ContentValues();
                    values.put("fechaModif", fechaModif);
                    values.put("titulo", item.getTitulo());
                    values.put("info", item.getInfo());
                    values.put("color", item.getColor());
                    String where = "idNota = ?  AND idUser = ? ";

                    // Zero rows updated is treated as failure even though the row was just found.
                    updated = db.update("notas", values, where, args);

                    existe = true;
                } else {
                    // insert
                    values = new ContentValues();
                    values.put("idUser", item.getIdUser());
                    values.put("idNota", item.getIdNota());
                    values.put("fechaAlta", fechaAlta);
                    values.put("fechaModif", fechaModif);
                    values.put("titulo", item.getTitulo());
                    values.put("info", item.getInfo());
                    values.put("color", item.getColor());

                    inserted = db.insert("notas", null, values);

                    existe = false;
                }
            }

            if (existe) {
                if (updated > 0) {
                    result = true;
                }
            } else {
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
                // success.
                if (inserted > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public boolean saveNotaBackup(Nota item) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            String query;
            String[] args = {String.valueOf(item.getIdNota()), String.valueOf(item.getIdUser())};
            query = "SELECT * FROM notas WHERE idNota = ?  AND idUser = ? ";
            cursor = db.rawQuery(query, args);

            int updated = 0;
            long inserted = 0;
            // Unlike saveNota, the dates come from the item itself, so restored notes keep their
            // recorded creation and modification times.
            String fechaAlta = item.getFechaAlta();
            String fechaModif = item.getFechaModif();
            boolean existe = false;
            ContentValues values;


            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // update
                    values = new ContentValues();
                    values.put("fechaModif", fechaModif);
                    values.put("titulo", item.getTitulo());
                    values.put("info", item.getInfo());
                    values.put("color", item.getColor());
                    String where = "idNota = ?  AND idUser = ? ";

                    updated = db.update("notas", values, where, args);

                    existe = true;
                } else {
                    // insert
                    values = new ContentValues();
                    values.put("idUser", item.getIdUser());
                    values.put("idNota", item.getIdNota());
                    values.put("fechaAlta", fechaAlta);
                    values.put("fechaModif", fechaModif);
                    values.put("titulo", item.getTitulo());
                    values.put("info", item.getInfo());
                    values.put("color", item.getColor());

                    inserted = db.insert("notas", null, values);

                    existe = false;
                }
            }

            if (existe) {
                if (updated > 0) {
                    result = true;
                }
            } else {
                if (inserted > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public Nota getNota(String USER, String ID) {
        SQLiteDatabase db = getReadableDatabase();
        Nota item = null;
        Cursor cursor = null;

        try {
            String query = "SELECT * FROM notas WHERE idUser = ?  AND idNota = ? ";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER), String.valueOf(ID)});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    item = getNotaFromCursor(cursor);
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return item;
    }

    public ArrayList<Nota> getNotasOrdenFechaModif(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Nota> itemsList = null;
        Cursor cursor = null;

        try {
            // datetime() compares fechaModif as a timestamp, newest first. Values it cannot parse
            // become NULL, and SQLite sorts those last in DESC order.
            String query = "SELECT * FROM notas WHERE idUser = ? ORDER BY datetime(fechaModif) DESC";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
                itemsList = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        Nota item = getNotaFromCursor(cursor);
                        itemsList.add(item);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return itemsList;
    }

    public ArrayList<Nota> getNotas(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Nota> itemsList = null;
        Cursor cursor = null;

        try {
            String query = "SELECT * FROM notas WHERE idUser = ? ORDER BY titulo COLLATE LOCALIZED";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
                itemsList = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        Nota item = getNotaFromCursor(cursor);
                        itemsList.add(item);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return itemsList;
    }

    /**
     * Same positional contract as the producto mapper: a SELECT * cursor over notas, with columns
     * 1 to 7 read in table order. Returns null on any read error, so callers' lists can hold null
     * entries.
     */
    public Nota getNotaFromCursor(Cursor cursor) {
        try {
            Nota note = new Nota();

            note.setIdUser(Tools.getString(cursor.getString(1)));
            note.setIdNota(Tools.getString(cursor.getString(2)));
            note.setFechaAlta(Tools.getString(cursor.getString(3)));
            note.setFechaModif(Tools.getString(cursor.getString(4)));
            note.setTitulo(Tools.getString(cursor.getString(5)));
            note.setInfo(Tools.getString(cursor.getString(6)));
            note.setColor(Tools.getString(cursor.getString(7)));

            return note;
        } catch (Exception e) {
            return null;
        }
    }

    public String getNextNotaID(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String nextIndex = "0";

        try {
            // Same numbering rule as products, scoped per user: no notes gives "1", highest "12"
            // gives "13", and any error leaves "0".
            String query = "SELECT idNota FROM notas WHERE idUser = ? order by cast(idNota as integer) desc limit 1 ";

            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    nextIndex = "1";
                } else {
                    if (cursor.moveToFirst()) {
                        nextIndex = String.valueOf(Integer.parseInt(Tools.getString(cursor.getString(0))) + 1);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return nextIndex;
    }

    public boolean eliminarNota(String USER, String ID) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false, exist = true;
        int deleted = 0;

        try {
            String whereCondition = "idUser = ? AND idNota = ? ";
            String[] whereArgs = {String.valueOf(USER), String.valueOf(ID)};
            String query = "SELECT * FROM notas WHERE " + whereCondition;
            cursor = db.rawQuery(query, whereArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // delete
                    deleted = db.delete("notas", whereCondition, whereArgs);
                    exist = true;
                } else {
                    exist = false;
                }
            } else {
                exist = false;
            }

            // Same outcome rule as eliminarProducto: absent notes report true.
            if (exist) {
                if (deleted > 0) {
                    result = true;
                }
            } else {
                result = true;
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public boolean saveCobroCargoAdicional(CobroCargoAdicional item) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            // A charge is identified by all five key columns. The args array must list them in
            // this same order.
            String where = "idUser = ?  AND idCliente = ?  AND idCobranza = ?  AND idCobro = ?  AND idCobroCargoAdicional = ? ";
            String[] args = {String.valueOf(item.getIdUser()), String.valueOf(item.getIdCliente()),
                    String.valueOf(item.getIdCobranza()), String.valueOf(item.getIdCobro()),
                    String.valueOf(item.getIdCobroCargoAdicional())};
            String query = "SELECT * FROM cobros_cargos_adicionales WHERE " + where;
            cursor = db.rawQuery(query, args);

            int updated = 0;
            long inserted = 0;
            ContentValues values;
            boolean exists;

            if (cursor != null) {
                values = new ContentValues();
                if (cursor.getCount() > 0) {
                    // update
                    values.put("fechaModif", item.getFechaModif());
                    // This rewrites the key column with the value it was just matched on, so the
                    // row identity stays the same. fechaAlta is left untouched on update.
                    values.put("idCobroCargoAdicional", item.getIdCobroCargoAdicional());
                    values.put("idTipoCargo", item.getIdTipoCargo());
                    values.put("tipoCargoDesc", item.getTipoCargoDesc());
                    values.put("monto", item.getMonto());
                    values.put("addDeuda", item.getAddDeuda());

                    updated = db.update("cobros_cargos_adicionales",
                            values,
                            where,
                            args);

                    exists = true;
                } else {
                    // insert
                    values.put("idUser", item.getIdUser());
                    values.put("idCliente", item.getIdCliente());
                    values.put("idCobranza", item.getIdCobranza());
                    values.put("idCobro", item.getIdCobro());
                    values.put("fechaAlta", item.getFechaAlta());
                    values.put("fechaModif", item.getFechaModif());
                    values.put("idCobroCargoAdicional", item.getIdCobroCargoAdicional());
                    values.put("idTipoCargo", item.getIdTipoCargo());
                    values.put("tipoCargoDesc", item.getTipoCargoDesc());
                    values.put("monto", item.getMonto());
                    values.put("addDeuda", item.getAddDeuda());

                    inserted = db.insert("cobros_cargos_adicionales", null, values);

                    exists = false;
                }
            } else {
                exists = false;
            }

            if (exists) {
                if (updated > 0) {
                    result = true;
                }
            } else {
                if (inserted > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public CobroCargoAdicional getCobroCargoAdicional(String USER, String IDCLI, String IDCOB, String IDCOBRO, String IDCARGOADIC) {

        // The lookup is not implemented: the database is only opened and closed.
        SQLiteDatabase db = getReadableDatabase();
        CobroCargoAdicional item = null;
        db.close();

        return item;
    }

}
