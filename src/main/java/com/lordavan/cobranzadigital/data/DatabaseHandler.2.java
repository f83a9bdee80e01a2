package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    private Context context;

    /**
     * Upserts one client keyed by (idUser, idCliente). An existing row is updated and keeps its
     * fechaAlta; a missing row is inserted with it. Returns false on any exception and closes the
     * database before returning.
     */
    public boolean saveClienteBackup(Client cliente) {
        boolean result = false;
        Cursor cursor = null;

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The same argument array serves both the lookup and the update WHERE clause, so its
            // order (idUser, then idCliente) must match the placeholder order in both.
            String[] argsCliente = new String[]{String.valueOf(cliente.getIdUser()), String.valueOf(cliente.getIdCliente())};
            String queryCliente = "SELECT * FROM clientes WHERE idUser = ? ";
            queryCliente += " AND idCliente = ? ";
            cursor = db.rawQuery(queryCliente, argsCliente);

            String fechaModif = cliente.getFechaModif();
            String fechaAlta = cliente.getFechaAlta();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // fechaAlta and the two key columns are left out on purpose, so an update
                    // never changes the creation date or the row identity.
                    ContentValues valores = new ContentValues();
                    valores.put("fechaModif", fechaModif);
                    valores.put("nombre", cliente.getNombre());
                    valores.put("telefono", cliente.getTelefono());
                    valores.put("celular", cliente.getCelular());
                    valores.put("dom", cliente.getDom());
                    valores.put("obs", cliente.getObs());

                    String queryWherePlantilla = "idUser = ? " +
                            " AND idCliente = ? ";

                    int rows = db.update("clientes", valores, queryWherePlantilla, argsCliente);
                    result = rows > 0;
                } else {
                    ContentValues valores = new ContentValues();
                    valores.put("idUser", cliente.getIdUser());
                    valores.put("idCliente", cliente.getIdCliente());
                    valores.put("fechaAlta", fechaAlta);
                    valores.put("fechaModif", fechaModif);
                    valores.put("nombre", cliente.getNombre());
                    valores.put("telefono", cliente.getTelefono());
                    valores.put("celular", cliente.getCelular());
                    valores.put("dom", cliente.getDom());
                    valores.put("obs", cliente.getObs());

                    // insert returns the new row id, or -1 on failure, so only a positive id
                    // counts as saved.
                    long x = db.insert("clientes", null, valores);
                    result = x > 0;
                }
            }
        } catch (Exception exception) {
            result = false;
        } finally {
            if (cursor != null){
                cursor.close();
            }

            db.close();

        }

        return result;
    }

    /**
     * Returns only clients with at least one cobranza accepted by
     * Tools.esCobranzaPorCobrarPorFecha for fechaAFiltrar, and each one carries just those
     * cobranzas. The totals still cover all of the client's cobranzas and cobros. Returns null if
     * getClientes returns null or any exception occurs.
     */
    public ArrayList<InfoCliente> getInfoClientesPorCobrarPorFecha(String idUser, String fechaAFiltrar) {
        ArrayList<InfoCliente> listaInfoClientes = null;
        try {
            ArrayList<Client> listaClientes = getClientes(idUser);
            if (listaClientes != null) {
                listaInfoClientes = new ArrayList<InfoCliente>();
                int runs = listaClientes.size();

                for (int i = 0; i < runs; i++) {
                    ArrayList<Cobranza> cobranzasVencidas = new ArrayList<Cobranza>();
                    InfoCliente infoCliente = new InfoCliente();
                    Client cliente = listaClientes.get(i);
                    infoCliente.setIdUser(cliente.getIdUser());
                    infoCliente.setIdCliente(cliente.getIdCliente());
                    infoCliente.setFechaAlta(cliente.getFechaAlta());
                    infoCliente.setFechaModif(cliente.getFechaModif());
                    infoCliente.setNombre(cliente.getNombre());
                    infoCliente.setTelefono(cliente.getTelefono());
                    infoCliente.setCelular(cliente.getCelular());
                    infoCliente.setDom(cliente.getDom());
                    infoCliente.setObs(cliente.getObs());

                    ArrayList<Cobranza> listaCobranzas = getCobranzas(idUser, cliente.getIdCliente());
                    int productos = 0;
                    int cantVencidas = 0;
                    double totalProductos = 0;
                    double totalPagado = 0;

                    if (listaCobranzas != null) {
                        productos = listaCobranzas.size();
                        int runs2 = listaCobranzas.size();
                        for (int x = 0; x < runs2; x++) {
                            Cobranza cobranza = listaCobranzas.get(x);
                            double monto = 0;
                            try {
                                // A precio that is null or does not parse as a number counts as 0,
                                // so the client is still listed.
                                monto = Double.valueOf(cobranza.getPrecio());
                            } catch (Exception e) { }
                            totalProductos = totalProductos + monto;

                            ArrayList<Cobro> listaCobros = getCobros(idUser, cliente.getIdCliente(), cobranza.getIdCobranza());

                            if (Tools.esCobranzaPorCobrarPorFecha(cobranza, listaCobros, fechaAFiltrar)) {
                                // The matching Cobranza objects are modified in place: their
                                // fechaAlta is blanked before they are handed out.
                                cobranza.setFechaAlta("");
                                cobranzasVencidas.add(cobranza);

                                cantVencidas++;
                            }

                            if (listaCobros != null) {
                                int runs3 = listaCobros.size();
                                for (int y = 0; y < runs3; y++) {
                                    Cobro cobro = listaCobros.get(y);

                                    double montoCobro = 0;

                                    try {
                                        montoCobro = Double.valueOf(cobro.getMonto());
                                    } catch (Exception e) { }

                                    totalPagado = totalPagado + montoCobro;
                                }

                            }

                        }
                    }

                    double totalRestaDeudor = totalProductos - totalPagado;

                    infoCliente.setProductos(productos);
                    infoCliente.setTotalProductos(totalProductos);
                    infoCliente.setTotalPagado(totalPagado);
                    infoCliente.setTotalResta(totalRestaDeudor);

                    if (cantVencidas > 0) {
                        infoCliente.setCobranzas(cobranzasVencidas);
                        listaInfoClientes.add(infoCliente);
                    }
                }
            }
        } catch (Exception exception) {
            listaInfoClientes = null;
        }

        return listaInfoClientes;
    }

    /**
     * Lists only clients with at least one overdue cobranza. On each overdue cobranza, fechaAlta
     * is replaced by the non-empty string from Tools.esCobranzaVencida. The totals still span all
     * cobranzas. Returns null when getClientes returns null or on any exception.
     */
    public ArrayList<InfoCliente> getInfoClientesVencidos(String idUser) {
        ArrayList<InfoCliente> listaInfoClientes = null;
        try {
            ArrayList<Client> listaClientes = getClientes(idUser);
            if (listaClientes != null) {
                listaInfoClientes = new ArrayList<InfoCliente>();
                int runs = listaClientes.size();

                for (int i = 0; i < runs; i++) {
                    ArrayList<Cobranza> cobranzasVencidas = new ArrayList<Cobranza>();
                    InfoCliente infoCliente = new InfoCliente();
                    Client cliente = listaClientes.get(i);
                    infoCliente.setIdUser(cliente.getIdUser());
                    infoCliente.setIdCliente(cliente.getIdCliente());
                    infoCliente.setFechaAlta(cliente.getFechaAlta());
                    infoCliente.setFechaModif(cliente.getFechaModif());
                    infoCliente.setNombre(cliente.getNombre());
                    infoCliente.setTelefono(cliente.getTelefono());
                    infoCliente.setCelular(cliente.getCelular());
                    infoCliente.setDom(cliente.getDom());
                    infoCliente.setObs(cliente.getObs());

                    ArrayList<Cobranza> listaCobranzas = getCobranzas(idUser, cliente.getIdCliente());
                    int productos = 0;
                    int cantVencidas = 0;
                    double totalProductos = 0;
                    double totalPagado = 0;

                    if (listaCobranzas != null) {
                        productos = listaCobranzas.size();
                        int runs2 = listaCobranzas.size();
                        for (int x = 0; x < runs2; x++) {
                            Cobranza cobranza = listaCobranzas.get(x);
                            double monto = 0;
                            try {
                                monto = Double.valueOf(cobranza.getPrecio());
                            } catch (Exception e) { }
                            totalProductos = totalProductos + monto;

                            ArrayList<Cobro> listaCobros = getCobros(idUser, cliente.getIdCliente(), cobranza.getIdCobranza());

                            String strFechaVencimiento = Tools.esCobranzaVencida(this.context, cobranza, listaCobros);

                            // An empty string means "not overdue". A null return would throw here
                            // and make the whole method return null.
                            if (strFechaVencimiento.length() > 0) {
                                cobranza.setFechaAlta(strFechaVencimiento);
                                cobranzasVencidas.add(cobranza);

                                cantVencidas++;
                            }

                            if (listaCobros != null) {
                                int runs3 = listaCobros.size();
                                for (int y = 0; y < runs3; y++) {
                                    Cobro cobro = listaCobros.get(y);

                                    double montoCobro = 0;

                                    try {
                                        montoCobro = Double.valueOf(cobro.getMonto());
                                    } catch (Exception e) { }

                                    totalPagado = totalPagado + montoCobro;
                                }

                            }

                        }
                    }

                    // Unparsable cobro amounts were counted as 0, so a bad amount raises the
                    // remaining debt instead of failing. For example, cobros "30" and "abc"
                    // against a precio of "100" give 70.
                    double totalRestaDeudor = totalProductos - totalPagado;

                    infoCliente.setProductos(productos);
                    infoCliente.setTotalProductos(totalProductos);
                    infoCliente.setTotalPagado(totalPagado);
                    infoCliente.setTotalResta(totalRestaDeudor);

                    if (cantVencidas > 0) {
                        infoCliente.setCobranzas(cobranzasVencidas);
                        listaInfoClientes.add(infoCliente);
                    }
                }
            }
        } catch (Exception exception) {
            listaInfoClientes = null;
        }

        return listaInfoClientes;
    }

    /**
     * Turns "a, 'b''c', \"7\",, " into ["a", "b'c", "7"]. Matching outer single or double quotes
     * are stripped, doubled single quotes are collapsed, and entries that end up empty are
     * dropped. The doubled-quote collapse runs for double-quoted entries too.
     */
    private static String[] splitIdList(String idClientes) {
        ArrayList<String> ids = new ArrayList<String>();
        if (idClientes != null) {
            for (String part : idClientes.split(",")) {
                String id = part.trim();
                // The length check keeps a lone quote character from reaching substring(1, 0),
                // which would throw.
                if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                        || (id.startsWith("\"") && id.endsWith("\"")))) {
                    id = id.substring(1, id.length() - 1).replace("''", "'");
                }
                if (id.length() > 0) {
                    ids.add(id);
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * idUser must come first because its placeholder comes before the IN list in every query that
     * uses these args. A null idUser is bound as the text "null", because String.valueOf(Object)
     * is chosen here.
     */
    private static String[] buildInArgs(String idUser, String[] ids) {
        String[] args = new String[ids.length + 1];
        args[0] = String.valueOf(idUser);
        System.arraycopy(ids, 0, args, 1, ids.length);
        return args;
    }

    /**
     * Builds one placeholder per id, for example 3 gives "?, ?, ?" and 0 gives an empty string.
     * With no ids the clause becomes "in ()", which SQLite accepts and which matches no rows.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    /**
     * Counts this user's clients whose idCliente appears in the comma-separated idClientes list.
     * Any failure, including an Error, yields 0.
     */
    public int getCountClientesByIds(String idUser, String idClientes) {
        int count = 0;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // idClientes is a comma-separated list of ids for the IN clause
            String[] ids = splitIdList(idClientes);
            String query = "SELECT nombre FROM clientes WHERE idUser = ? AND idCliente in (" + buildPlaceholders(ids.length) + ") ";
            cursor = db.rawQuery(query, buildInArgs(idUser, ids));
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception exception) {
            count = 0;
        } catch (Throwable throwable) {
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return count;
    }

    /**
     * Same row shape and ordering as getInfoClientesOptimizado, limited to the ids in idClientes.
     * The aggregate subqueries do not filter by the ids list.
     */
    public ArrayList<InfoCliente> getInfoClientesOptimizadoByIds(String idUser, String idClientes) {
        ArrayList<InfoCliente> listaInfoClientes = new ArrayList<InfoCliente>();
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // idClientes is a comma-separated list of ids for the IN clause
            String[] ids = splitIdList(idClientes);
            String query = "SELECT " +
                    " cliente.idCliente, " +
                    " cliente.fechaAlta, " +
                    " cliente.fechaModif, " +
                    " cliente.nombre, " +
                    " cliente.telefono, " +
                    " cliente.celular, " +
                    " cliente.dom, " +
                    " cliente.obs, " +
                    " ( " +
                    " SELECT COUNT (idCobranza) FROM cobranzas WHERE idCliente = cliente.idCliente " +
                    " ) AS cantidadCobranzas, " +
                    " ( " +
                    " SELECT SUM (precio) FROM cobranzas WHERE idCliente = cliente.idCliente " +
                    " ) AS totalCobranzas, " +
                    " ( " +
                    " SELECT SUM (monto) FROM cobros WHERE idCliente = cliente.idCliente " +
                    " ) AS totalCobrado " +
                    " FROM clientes cliente " +
                    " WHERE cliente.idUser = ? AND cliente.idCliente in (" + buildPlaceholders(ids.length) + ") " +
                    " ORDER BY cliente.nombre COLLATE LOCALIZED ";

            cursor = db.rawQuery(query, buildInArgs(idUser, ids));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The column indexes 0 to 10 follow the SELECT list order, so adding
                            // or reordering a selected column shifts every index after it.
                            String idCliente = Tools.getValue(cursor.getString(0));
                            String fechaAlta = Tools.getValue(cursor.getString(1));
                            String fechaModif = Tools.getValue(cursor.getString(2));
                            String nombre = Tools.getValue(cursor.getString(3));
                            String telefono = Tools.getValue(cursor.getString(4));
                            String celular = Tools.getValue(cursor.getString(5));
                            String dom = Tools.getValue(cursor.getString(6));
                            String obs = Tools.getValue(cursor.getString(7));
                            int cantidadCobranzas = cursor.getInt(8);
                            double montoCobranzas = cursor.getDouble(9);
                            double totalCobrado = cursor.getDouble(10);
                            // For example, cobranzas priced 100 and 50 with one cobro of 30 give
                            // totalResta = 150 - 30 = 120. In SQL, SUM over no rows is NULL, not
                            // 0.
                            double totalResta = montoCobranzas - totalCobrado;

                            InfoCliente infoCliente = new InfoCliente(idUser, idCliente, fechaAlta, fechaModif, nombre,
                                    telefono, celular, dom, obs, cantidadCobranzas, montoCobranzas, totalCobrado, totalResta);

                            listaInfoClientes.add(infoCliente);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception exception) {
            // An Exception throws away the rows already read and returns an empty list. The
            // Throwable branch below instead keeps the partial list. Java requires the Exception
            // catch to come first.
            listaInfoClientes = new ArrayList<InfoCliente>();
        } catch (Throwable throwable) {
            // keeps the rows read so far
        } finally {
            if (cursor != null){
                cursor.close();
            }

            db.close();
        }

        return listaInfoClientes;
    }

    /**
     * One query computes the per-client count and totals with correlated subqueries, instead of
     * one query per cobranza and cobro. Clients are sorted by name with the LOCALIZED collation,
     * and the result is never null.
     */
    public ArrayList<InfoCliente> getInfoClientesOptimizado(String idUser) {
        ArrayList<InfoCliente> listaInfoClientes = new ArrayList<InfoCliente>();
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT " +
                    " cliente.idCliente, " +
                    " cliente.fechaAlta, " +
                    " cliente.fechaModif, " +
                    " cliente.nombre, " +
                    " cliente.telefono, " +
                    " cliente.celular, " +
                    " cliente.dom, " +
                    " cliente.obs, " +
                    " ( " +
                        " SELECT COUNT (idCobranza) FROM cobranzas WHERE idCliente = cliente.idCliente " +
                    " ) AS cantidadCobranzas, " +
                    " ( " +
                        " SELECT SUM (precio) FROM cobranzas WHERE idCliente = cliente.idCliente " +
                    " ) AS totalCobranzas, " +
                    " ( " +
                        " SELECT SUM (monto) FROM cobros WHERE idCliente = cliente.idCliente " +
                    " ) AS totalCobrado " +
                    " FROM clientes cliente " +
                    " WHERE cliente.idUser = ? " +
                    " ORDER BY cliente.nombre COLLATE LOCALIZED ";

            cursor = db.rawQuery(query, new String[]{String.valueOf(idUser)});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String idCliente = Tools.getValue(cursor.getString(0));
                            String fechaAlta = Tools.getValue(cursor.getString(1));
                            String fechaModif = Tools.getValue(cursor.getString(2));
                            String nombre = Tools.getValue(cursor.getString(3));
                            String telefono = Tools.getValue(cursor.getString(4));
                            String celular = Tools.getValue(cursor.getString(5));
                            String dom = Tools.getValue(cursor.getString(6));
                            String obs = Tools.getValue(cursor.getString(7));
                            int cantidadCobranzas = cursor.getInt(8);
                            double montoCobranzas = cursor.getDouble(9);
                            double totalCobrado = cursor.getDouble(10);
                            double totalResta = montoCobranzas - totalCobrado;

                            InfoCliente infoCliente = new InfoCliente(idUser, idCliente, fechaAlta, fechaModif, nombre,
                                    telefono, celular, dom, obs, cantidadCobranzas, montoCobranzas, totalCobrado, totalResta);

                            listaInfoClientes.add(infoCliente);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception exception) {
            listaInfoClientes = new ArrayList<InfoCliente>();
        } catch (Throwable throwable) {
            // keeps the rows read so far
        } finally {
            if (cursor != null){
                cursor.close();
            }

            db.close();
        }

        return listaInfoClientes;
    }

    /**
     * Returns every client from getInfoClientesOptimizado, not just matching ones. Only clients
     * that have at least one cobranza accepted by Tools.esCobranzaPorCobrarPorFecha get their
     * cobranzas list set. An Exception empties the whole result.
     */
    public ArrayList<InfoCliente> getInfoClientesOptimizadoPorCobrarPorFecha(String idUser, String fechaAFiltrar) {
        ArrayList<InfoCliente> listaInfoClientes = new ArrayList<InfoCliente>();

        try {
            listaInfoClientes = getInfoClientesOptimizado(idUser);

            for (InfoCliente infoCliente : listaInfoClientes) {
                ArrayList<Cobranza> cobranzasPorCobrarPorFecha = new ArrayList<Cobranza>();

                ArrayList<Cobranza> listaCobranzas = getCobranzas(idUser, infoCliente.getIdCliente());
                int cantidadCobranzas = 0;
                int cantPorCobrarPorFecha = 0;

                // Null lists are replaced with empty ones, so the loop and
                // Tools.esCobranzaPorCobrarPorFecha always receive a non-null list.
                if (listaCobranzas == null) {
                    listaCobranzas = new ArrayList<Cobranza>();
                }

                cantidadCobranzas = listaCobranzas.size();

                for (int runs2 = 0; runs2 < cantidadCobranzas; runs2++) {
                    Cobranza cobranza = listaCobranzas.get(runs2);

                    try {
                        Double.valueOf(cobranza.getPrecio());
                    } catch (Exception e) { }

                    ArrayList<Cobro> listaCobros = getCobros(idUser, cobranza.getIdCliente(), cobranza.getIdCobranza());

                    if (listaCobros == null) {
                        listaCobros = new ArrayList<Cobro>();
                    }

                    if (Tools.esCobranzaPorCobrarPorFecha(cobranza, listaCobros, fechaAFiltrar)) {
                        cobranzasPorCobrarPorFecha.add(cobranza);

                        cantPorCobrarPorFecha++;
                    }
                }

                if (cantPorCobrarPorFecha > 0) {
                    infoCliente.setCobranzas(cobranzasPorCobrarPorFecha);
                }
            }
        } catch (Exception exception) {
            listaInfoClientes = new ArrayList<InfoCliente>();
        } catch (Throwable throwable) {
            // keeps the clients loaded so far
        }

        return listaInfoClientes;
    }

    /**
     * Maps every column through getClienteCarpetaFromCursor, in localized name order. An Exception
     * returns an empty list, while an Error keeps the rows read so far.
     */
    public ArrayList<ClienteCarpeta> getListaClientes(String idUser) {
        ArrayList<ClienteCarpeta> listaCliente = new ArrayList<ClienteCarpeta>();
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String queryCliente = "SELECT * FROM clientes " +
                    " WHERE idUser = ? " +
                    " ORDER BY nombre COLLATE LOCALIZED";

            cursor = db.rawQuery(queryCliente, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            ClienteCarpeta clienteCarpeta = getClienteCarpetaFromCursor(cursor);
                            listaCliente.add(clienteCarpeta);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception exception) {
            listaCliente = new ArrayList<ClienteCarpeta>();
        } catch (Throwable throwable) {
            // keeps the rows read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return listaCliente;
    }

    /**
     * Like the per-date and overdue variants, but every client is included and no cobranzas list
     * is attached. This costs one getCobranzas call per client and one getCobros call per
     * cobranza. Returns null on failure.
     */
    public ArrayList<InfoCliente> getInfoClientes(String idUser) {
        ArrayList<InfoCliente> listaInfoClientes = null;
        try {
            ArrayList<Client> listaClientes = getClientes(idUser);
            if (listaClientes != null) {
                listaInfoClientes = new ArrayList<InfoCliente>();
                int runs = listaClientes.size();

                for (int i = 0; i < runs; i++) {
                    InfoCliente infoCliente = new InfoCliente();
                    Client cliente = listaClientes.get(i);
                    infoCliente.setIdUser(cliente.getIdUser());
                    infoCliente.setIdCliente(cliente.getIdCliente());
                    infoCliente.setFechaAlta(cliente.getFechaAlta());
                    infoCliente.setFechaModif(cliente.getFechaModif());
                    infoCliente.setNombre(cliente.getNombre());
                    infoCliente.setTelefono(cliente.getTelefono());
                    infoCliente.setCelular(cliente.getCelular());
                    infoCliente.setDom(cliente.getDom());
                    infoCliente.setObs(cliente.getObs());


                    ArrayList<Cobranza> listaCobranzas = getCobranzas(idUser, cliente.getIdCliente());
                    int productos = 0;
                    double totalProductos = 0;
                    double totalPagado = 0;

                    if (listaCobranzas != null) {
                        productos = listaCobranzas.size();
                        int runs2 = listaCobranzas.size();
                        for (int x = 0; x < runs2; x++) {
                            Cobranza cobranza = listaCobranzas.get(x);
                            double monto = 0;
                            try {
                                monto = Double.valueOf(cobranza.getPrecio());
                            } catch (Exception e) {
                            }
                            totalProductos = totalProductos + monto;

                            ArrayList<Cobro> listaCobros = getCobros(idUser, cliente.getIdCliente(), cobranza.getIdCobranza());
                            if (listaCobros != null) {
                                int runs3 = listaCobros.size();
                                for (int y = 0; y < runs3; y++) {
                                    Cobro cobro = listaCobros.get(y);

                                    double montoCobro = 0;

                                    try {
                                        montoCobro = Double.valueOf(cobro.getMonto());
                                    } catch (Exception e) {
                                    }

                                    totalPagado = totalPagado + montoCobro;
                                }
                            }

                        }
                    }

                    double totalRestaDeudor = totalProductos - totalPagado;

                    infoCliente.setProductos(productos);
                    infoCliente.setTotalProductos(totalProductos);
                    infoCliente.setTotalPagado(totalPagado);
                    infoCliente.setTotalResta(totalRestaDeudor);

                    listaInfoClientes.add(infoCliente);
                }
            }
        } catch (Exception exception) {
            listaInfoClientes = null;
        }

        return listaInfoClientes;
    }

    /**
     * Both counting methods close the database in finally. An exception yields 0, so 0 does not
     * distinguish "no clients" from "query failed".
     */
    public int getTotalClientes(String idUser) {
        int cantidad = 0;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String queryCliente = "SELECT idCliente FROM clientes WHERE idUser = ? ";

            cursor = db.rawQuery(queryCliente, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                cantidad = cursor.getCount();
            }
        } catch (Exception exception) {
            cantidad = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return cantidad;
    }

    /**
     * Also maps Errors to 0. The ORDER BY does not change the count.
     */
    public int getClientesCount(String idUser) {
        int count = 0;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String queryCliente = "SELECT * FROM clientes " +
                    " WHERE idUser = ? " +
                    " ORDER BY nombre COLLATE LOCALIZED";

            cursor = db.rawQuery(queryCliente, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception exception) {
            count = 0;
        } catch (Throwable throwable) {
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return count;
    }
}
