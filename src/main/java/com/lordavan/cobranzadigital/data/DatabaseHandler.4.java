package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper
{
    private Context context;
    /**
     * Returns every cobranza joined with its client name and its payment totals. An exception
     * stops the loop and returns the items built so far, never null.
     */
    public ArrayList<CobranzaItem> getAllCobranzasByUser(String idUser)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        ArrayList<CobranzaItem> cobranzaItems = new ArrayList<>();

        // Cursor indices below depend on this column order. Columns 16 to 18 repeat cantidadPagos,
        // fechaInicioCobro and idModalidadPago and are the ones read. The cobros join matches on
        // both idCobranza and idCliente, so a cobranza is identified by the pair, and the GROUP BY
        // uses the same pair. COLLATE LOCALIZED sorts names using the device locale.
        String query = "SELECT a.idCliente, a.idCobranza, a.fechaAlta, a.fechaModif, a.nombre, " +
                "a.fechaCompra, a.precio, a.obs, a.imagenBase64, a.cantidadPagos, a.fechaInicioCobro, a.idModalidadPago, b.nombre, "+
                " COUNT(c.idCobro), " +
                " SUM(c.monto)," +
                " a.idUser," +
                " a.cantidadPagos," +
                " a.fechaInicioCobro," +
                " a.idModalidadPago " +
                " FROM cobranzas a " +
                " LEFT JOIN clientes b " +
                " ON a.idCliente = b.idCliente " +
                " LEFT OUTER JOIN cobros c " +
                " ON a.idCobranza = c.idCobranza AND a.idCliente = c.idCliente " +
                " GROUP BY a.idCobranza, a.idCliente ORDER BY a.nombre COLLATE LOCALIZED";

        try
        {
            c = db.rawQuery(query, null);
            if (c != null && c.getCount() > 0)
            {
                if(c.moveToFirst())
                {
                    do {
                        String precio = Tools.getValue(c.getString(6));
                        int cobrosRealizados = 0;
                        float totalPagado = 0;

                        try {
                            cobrosRealizados = c.getInt(13);
                        }
                        catch(Exception e) { }

                        try {
                            // SUM(c.monto) is NULL when the LEFT JOIN finds no cobros. If reading
                            // it throws, totalPagado stays 0.
                            totalPagado = c.getFloat(14);
                        }
                        catch(Exception e) { }

                        double totalPrecio = 0;
                        double totalResta = 0;
                        double totalPagadoAux = totalPagado;

                        try {
                            // An unparseable or empty precio counts as 0.
                            totalPrecio = Double.valueOf(precio);
                        }
                        catch(Exception e) { }

                        totalResta = totalPrecio - totalPagadoAux;

                        // Worked example: precio "1000" with 250 paid gives 25 and a remainder of
                        // 75. With 1200 paid it gives 120 and -20, which the block below clamps to
                        // 0. When totalPrecio is 0 the division is on doubles and does not throw.
                        // With nothing paid it yields NaN, which casts to 0. With something paid
                        // it yields Infinity, which casts to Integer.MAX_VALUE, and the remainder
                        // then goes negative and is clamped.
                        int porcentajePagadoInt = (int)((100 * totalPagadoAux) / totalPrecio);
                        int porcentajeRestaInt = 100 - porcentajePagadoInt;

                        // Pagado de más: no queda saldo pendiente
                         if (Integer.signum(porcentajeRestaInt) == -1) {
                             totalResta = 0;
                             porcentajeRestaInt = 0;
                         }

                        String totalPrecioStr = Tools.getMontoLocale(context, totalPrecio);
                        String totalPagadoStr = Tools.getMontoLocale(context, totalPagadoAux);
                        String totalRestaStr = Tools.getMontoLocale(context, totalResta);
                        String porcentajePagadoStr = String.valueOf(porcentajePagadoInt) + "%";
                        String porcentajeRestaStr = String.valueOf(porcentajeRestaInt) + "%";

                        CobranzaItem cobranzaItem = new CobranzaItem();
                        cobranzaItem.setIdUser(Tools.getValue(c.getString(15)));
                        cobranzaItem.setIdCliente(Tools.getValue(c.getString(0)));
                        cobranzaItem.setIdCobranza(Tools.getValue(c.getString(1)));
                        cobranzaItem.setCliente(Tools.getValue(c.getString(12)));
                        cobranzaItem.setNombre(Tools.getValue(c.getString(4)));
                        cobranzaItem.setPrecio(totalPrecioStr);
                        cobranzaItem.setPagado(totalPagadoStr);
                        cobranzaItem.setResta(totalRestaStr);
                        cobranzaItem.setPorcentajePagado(porcentajePagadoStr);
                        cobranzaItem.setPorcentajeResta(porcentajeRestaStr);
                        cobranzaItem.setPorcentajePagadoInt(porcentajePagadoInt);
                        cobranzaItem.setPorcentajeRestaInt(porcentajeRestaInt);
                        cobranzaItem.setCobrosRealizados(String.valueOf(cobrosRealizados));
                        cobranzaItem.setCobrosRealizadosInt(cobrosRealizados);

                        cobranzaItem.setCantidadPagosPlan(Tools.getValue(c.getString(16)));
                        cobranzaItem.setFechaInicioCobroPlan(Tools.getValue(c.getString(17)));
                        cobranzaItem.setIdModalidadPagoPlan(Tools.getValue(c.getString(18)));
                        cobranzaItem.setPrecioRaw(precio);

                        cobranzaItems.add(cobranzaItem);

                    } while (c.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            // Errors are swallowed, so the caller receives a possibly partial list.
            String error = e.getMessage();
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return cobranzaItems;
    }

    /**
     * Returns null when the client has no cobranzas or when anything throws, otherwise one entry
     * per cobranza with its totals.
     */
    public ArrayList<InfoCobranza> getInfoCobranzas(String idUser, String idCliente)
    {
        try
        {
            ArrayList<Cobranza> cobranzas;
            cobranzas = getCobranzas(idUser, idCliente);

            if(cobranzas != null)
            {
                int totalCobranzas = cobranzas.size();

                ArrayList<InfoCobranza> infoCobranzas = new ArrayList<InfoCobranza>();

                for(int i = 0; i < totalCobranzas; i++)
                {
                    InfoCobranza infoCobranza = new InfoCobranza();

                    Cobranza cobranza = cobranzas.get(i);

                    infoCobranza.setIdUser(cobranza.getIdUser());
                    infoCobranza.setIdCliente(cobranza.getIdCliente());
                    infoCobranza.setIdCobranza(cobranza.getIdCobranza());
                    infoCobranza.setFechaAlta(cobranza.getFechaAlta());
                    infoCobranza.setFechaModif(cobranza.getFechaModif());
                    infoCobranza.setNombre(cobranza.getNombre());
                    infoCobranza.setFechaCompra(cobranza.getFechaCompra());
                    infoCobranza.setPrecio(cobranza.getPrecio());
                    infoCobranza.setObs(cobranza.getObs());
                    infoCobranza.setImagenBase64(cobranza.getImagenBase64());

                    double totalCobros = 0;
                    double totalResta = 0;
                    double totalPrecio = 0;
                    int totalPagos = 0;

                    ArrayList<Cobro> cobros;
                    // One query per cobranza, so the cost grows with the number of cobranzas of
                    // the client.
                    cobros = getCobros(idUser, idCliente, cobranza.getIdCobranza());

                    if(cobros != null)
                    {
                        int totalCobros2 = cobros.size();
                        // Counts every cobro, including those whose monto does not parse and adds
                        // 0 to the total.
                        totalPagos = totalCobros2;

                        for(int j = 0; j < totalCobros2; j++)
                        {
                            Cobro cobro = cobros.get(j);
                            double monto = 0;

                            try {
                                monto = Double.valueOf(cobro.getMonto());
                            }
                            catch(Exception e) { }

                            totalCobros += monto;
                        }
                    }

                    try {
                        totalPrecio = Double.valueOf(cobranza.getPrecio());
                    }
                    catch(Exception e) { }

                    // Not clamped here, so an overpaid cobranza gets a negative totalResta, unlike
                    // in getAllCobranzasByUser.
                    totalResta = totalPrecio - totalCobros;

                    infoCobranza.setTotalPagos(totalPagos);
                    infoCobranza.setTotalPagado(totalCobros);
                    infoCobranza.setTotalResta(totalResta);

                    infoCobranzas.add(infoCobranza);
                }

                return infoCobranzas;
            }
        }
        catch (Exception ignored)
        {}

        return null;
    }

    /**
     * Returns null, not an empty list, when the user has no cobranzas or the query fails. Callers
     * must check for null.
     */
    public ArrayList<Cobranza> getCobranzasByUser(String idUser)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        ArrayList<Cobranza> cobranzas = new ArrayList<>();
        try
        {
            String query = "SELECT * FROM cobranzas WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";
            c = db.rawQuery(query, new String[]{String.valueOf(idUser)});
            if (c != null && c.getCount() > 0)
            {
                cobranzas = new ArrayList<>();
                if(c.moveToFirst())
                {
                    do {
                        cobranzas.add(getCobranzaFromCursor(c));
                        } while (c.moveToNext());
                }
            }
            else
                return null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return cobranzas;
    }

    /**
     * Same null-on-empty rule as getCobranzasByUser, scoped to one client.
     */
    public ArrayList<Cobranza> getCobranzas(String idUser, String idCliente)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        ArrayList<Cobranza> cobranzas = new ArrayList<>();
        try
        {
            String query = "SELECT * FROM cobranzas WHERE idUser = ? " +
                    "AND idCliente = ? ORDER BY nombre COLLATE LOCALIZED";
            c = db.rawQuery(query, new String[]{String.valueOf(idUser), String.valueOf(idCliente)});
            if (c != null && c.getCount() > 0)
            {
                cobranzas = new ArrayList<>();
                if(c.moveToFirst())
                {
                    do {
                        cobranzas.add(getCobranzaFromCursor(c));
                    } while (c.moveToNext());
                }
            }
            else
                return null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return cobranzas;
    }

    public ArrayList<Cobranza> getCobranzasReporteCobros(String idUser, String idCliente)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        ArrayList<Cobranza> cobranzas = new ArrayList<>();
        try
        {
            String query = "SELECT * FROM cobranzas WHERE idUser = ? " +
                    "AND idCliente = ? ORDER BY nombre COLLATE LOCALIZED";
            c = db.rawQuery(query, new String[]{String.valueOf(idUser), String.valueOf(idCliente)});
            // The "all" entry is added whenever a cursor was obtained, even with no rows. On an
            // exception the list is reset and has no "all" entry.
            if(c != null)
            {
                // Primera entrada: opción "todas las cobranzas"
                String nombre = context.getString(R.string.todas_las_cobranzas);
                Cobranza cobranza = new Cobranza();
                cobranza.nombre = nombre;
                // Marks the synthetic "all" entry so it can be told apart from real cobranzas,
                // which get no idCliente of this value.
                cobranza.idCliente = String.valueOf(-1588);
                cobranzas.add(cobranza);

                if (c.getCount() > 0)
                {
                    if(c.moveToFirst())
                    {
                        do {
                            cobranzas.add(getCobranzaFromCursor(c));
                        } while (c.moveToNext());
                    }
                }
            }
        }
        catch (Exception e) {
            cobranzas = new ArrayList<>();
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return cobranzas;
    }

    /**
     * Returns null when there is no match or on any error.
     */
    public Cobranza getCobranza(String idUser, String idCliente, String idCobranza)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try
        {
            String query = "SELECT * FROM cobranzas WHERE idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? ";
            c = db.rawQuery(query, new String[]{String.valueOf(idUser), String.valueOf(idCliente),
                    String.valueOf(idCobranza)});
            if (c != null && c.getCount() > 0)
            {
                if(c.moveToFirst())
                    return getCobranzaFromCursor(c);
            }
            else return null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return null;
    }

    public String getNextCobranzaID(String idUser, String idCliente)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        String id = "0";
        try
        {
            // The cast makes the ordering numeric, so "10" sorts after "9". A text sort would pick
            // "9" and hand out a duplicate "10".
            String query = "SELECT idCobranza FROM cobranzas WHERE idUser = ?"
                    + " AND idCliente = ?  "
                    + " order by cast(idCobranza as integer) desc limit 1 ";

            c = db.rawQuery(query, new String[]{String.valueOf(idUser), String.valueOf(idCliente)});
            if(c != null)
            {
                if (c.getCount() > 0)
                {
                    if(c.moveToFirst())
                        id = String.valueOf((Integer.parseInt(Tools.getString(c.getString(0)))) + 1);
                }
                else id = "1";
            }
        }
        catch (Exception ignored) { id = "0"; }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return id;
    }

    /**
     * Reads by position from a SELECT * on cobranzas, so it depends on the table's column order.
     * Index 0 is skipped and indices 1 to 13 map to the fields below. Returns null if any read
     * throws, so callers can add null entries to their lists.
     */
    public Cobranza getCobranzaFromCursor(Cursor c)
    {
        try {
            Cobranza cobranza = new Cobranza();
            cobranza.setIdUser(Tools.getString(c.getString(1)));
            cobranza.setIdCliente(Tools.getString(c.getString(2)));
            cobranza.setIdCobranza(Tools.getString(c.getString(3)));
            cobranza.setFechaAlta(Tools.getString(c.getString(4)));
            cobranza.setFechaModif(Tools.getString(c.getString(5)));
            cobranza.setNombre(Tools.getString(c.getString(6)));
            cobranza.setFechaCompra(Tools.getString(c.getString(7)));
            cobranza.setPrecio(Tools.getString(c.getString(8)));
            cobranza.setObs(Tools.getString(c.getString(9)));
            cobranza.setImagenBase64(Tools.getString(c.getString(10)));

            cobranza.setCantidadPagos(Tools.getString(c.getString(11)));
            cobranza.setFechaInicioCobro(Tools.getString(c.getString(12)));
            cobranza.setIdModalidadPago(Tools.getString(c.getString(13)));

            return cobranza;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Inserts or updates one cobro keyed by idUser, idCliente, idCobranza and idCobro. Returns
     * true only when a row was actually written.
     */
    public boolean saveCobro(Cobro cobro)
    {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;

        boolean result = false;

        try
        {
            String query = "SELECT * FROM cobros WHERE idUser = ? " +
                    " AND idCliente = ? " +
                    " AND idCobranza = ? " +
                    " AND idCobro = ? ";
            String[] args = new String[]{String.valueOf(cobro.getIdUser()), String.valueOf(cobro.getIdCliente()),
                    String.valueOf(cobro.getIdCobranza()), String.valueOf(cobro.getIdCobro())};

            c = db.rawQuery(query, args);

            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();

            if(c != null)
            {
                if (c.getCount() > 0)
                {
                    ContentValues register = new ContentValues();
                    register.put("fechaModif", fechaModif);
                    register.put("monto", cobro.getMonto());
                    register.put("fechaCobro", cobro.getFechaCobro());
                    register.put("obs", cobro.getObs());
                    register.put("horaCobro", cobro.getHoraCobro());
                    register.put("latitudCobro", cobro.getLatitudCobro());
                    register.put("longitudCobro", cobro.getLongitudCobro());
                    register.put("accuracyGpsCobro", cobro.getAccuracyGpsCobro());
                    register.put("registrarGpsCobro", cobro.getRegistrarGpsCobro());

                    // Updates only the mutable fields. The four key columns and fechaAlta keep
                    // their stored values. Uses the same args as the lookup, so the WHERE clauses
                    // must stay in the same order.
                    int r_update = db.update("cobros", register, "idUser = ? " +
                            " AND idCliente = ? " +
                            " AND idCobranza = ? " +
                            " AND idCobro = ? ", args);

                    if (r_update > 0) return true;

                }
                else
                {
                    ContentValues register = new ContentValues();
                    register.put("idUser", cobro.getIdUser());
                    register.put("idCliente", cobro.getIdCliente());
                    register.put("idCobranza", cobro.getIdCobranza());
                    register.put("idCobro", cobro.getIdCobro());
                    register.put("fechaAlta", fechaAlta);
                    register.put("fechaModif", fechaModif);
                    register.put("monto", cobro.getMonto());
                    register.put("fechaCobro", cobro.getFechaCobro());
                    register.put("obs", cobro.getObs());
                    register.put("horaCobro", cobro.getHoraCobro());
                    register.put("latitudCobro", cobro.getLatitudCobro());
                    register.put("longitudCobro", cobro.getLongitudCobro());
                    register.put("accuracyGpsCobro", cobro.getAccuracyGpsCobro());
                    register.put("registrarGpsCobro", cobro.getRegistrarGpsCobro());

                    long r_insert = db.insert("cobros", null, register);
                    // insert returns -1 on failure. Any failure, including zero rows updated, ends
                    // at the false result.
                    if (r_insert > 0L) return true;
                }

            }
        }
        catch (Exception e) { }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return result;
    }
}
