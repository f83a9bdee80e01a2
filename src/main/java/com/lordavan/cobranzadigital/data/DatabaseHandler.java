/*
 * Stores the app's collection records in one local SQLite database: clients, their cobranzas (a
 * priced item with payment-plan fields), the cobros paid against each cobranza and extra charges
 * per cobro, plus account, product, note and folder rows. Every row is scoped by idUser; a
 * cobranza is found by idUser, idCliente and idCobranza, and a cobro adds idCobro. Save methods
 * SELECT first and then UPDATE or INSERT, while readers map rows by column position through the
 * *FromCursor helpers, so the column order in the CREATE statements and in onUpgrade's ALTERs is
 * part of the contract. Each method that queries opens the helper's database and closes it before
 * returning, which lets the report builders call getClientes, getCobranzas and getCobros in nested
 * loops. Failures are caught and reported as false, null, an empty list, "" or "0", depending on
 * the method.
 */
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

    // Database Version
    private static final int DATABASE_VERSION = 8;
    // Database Name
    private static final String DATABASE_NAME = "TARJETAS_COBRANZA_DIGITAL";
    // Table Names
    private static final String TABLE_CLIENTES = "clientes";
    /**
     * Most SQL below writes table names as literals ("clientes", "cobros", ...) rather than
     * through these constants, so renaming a table means changing the literals too.
     */
    private static final String TABLE_COBRANZAS = "cobranzas";
    private static final String TABLE_COBROS = "cobros";
    private static final String TABLE_ACCOUNT = "account";
    private static final String TABLE_PRODUCTOS = "productos";
    private static final String TABLE_NOTAS = "notas";
    private static final String TABLE_COBROS_CARGOS_ADICIONALES = "cobros_cargos_adicionales";
    private static final String TABLE_CARPETAS = "carpetas";

    /**
     * Read by getClientesReporteCobros, getCobranzasReporteCobros and getProductosServiciosSimple
     * for the labels of their header entries, by getAllCobranzasByUser for money formatting and by
     * getInfoClientesVencidos, which passes it to Tools.
     */
    private Context context;

    // Create tables sql query
    String CREATE_TABLE_ACCOUNT = "CREATE TABLE " + TABLE_ACCOUNT + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " accountName TEXT, " + " accountCompany TEXT, " + " accountCompanyAddress TEXT, " + " accountCompanyJob TEXT, "
            + " accountCompanyPhone TEXT, " + " accountCompanyCellphone TEXT, " + " accountCompanyFax TEXT, " + " accountCompanyEmail TEXT, "
            + " accountCompanyUrl TEXT, " + " accountCompanyLogo TEXT) ";
    /**
     * These table definitions are instance fields because onUpgrade reuses them to add the tables
     * to older databases; clientes, cobranzas and cobros are defined only inside onCreate, because
     * every version already has them. In each table, column 0 is the autoincrement id and the
     * *FromCursor readers start at index 1.
     */
    String CREATE_TABLE_PRODUCTOS = "CREATE TABLE " + TABLE_PRODUCTOS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idProductoServicio TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " nombre TEXT, " + " precio TEXT, " + " descripcion TEXT, " + " base64 TEXT) ";
    String CREATE_TABLE_NOTAS = "CREATE TABLE " + TABLE_NOTAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idNota TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " titulo TEXT, " + " info TEXT, " + " color TEXT) ";
    /**
     * getCobroCargoAdicionalFromCursor reads this layout by position: idUser at 1 through addDeuda
     * at 11. The table repeats idCliente, idCobranza and idCobro, so deleteClient and
     * deleteCobranza can remove charges with the same WHERE they use on their own tables.
     */
    String CREATE_TABLE_COBROS_CARGOS_ADICIONALES = "CREATE TABLE " + TABLE_COBROS_CARGOS_ADICIONALES + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, "
            + " idCobranza TEXT, " + " idCobro TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " idCobroCargoAdicional TEXT, " + " idTipoCargo TEXT, "
            + " tipoCargoDesc TEXT, " + " monto TEXT, " + " addDeuda TEXT) ";
    /**
     * listIdClientes is a single TEXT column; saveCarpeta stores whatever string the Carpeta holds
     * and getCarpetaFromCursor reads it back from index 9.
     */
    String CREATE_TABLE_CARPETAS = "CREATE TABLE " + TABLE_CARPETAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCarpeta TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " title TEXT, " + " description TEXT, " + " color TEXT, " + " image TEXT, " + " listIdClientes TEXT) ";

    /**
     * The stored Context is read for string resources and money formatting.
     */
    public DatabaseHandler(Context context) {
        // Nothing is opened here: the helper opens the file on the first getReadableDatabase or
        // getWritableDatabase call and runs onCreate or onUpgrade at that moment.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The helper calls onCreate only for a file with no schema yet, so fresh installs get
        // every table in its final layout here and never pass through onUpgrade. Columns 1 to 9 of
        // clientes are what getClienteFromCursor reads, in this order.
        String CREATE_TABLE_CLIENTES = "CREATE TABLE " + TABLE_CLIENTES + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, " + " fechaAlta TEXT, "
                + " fechaModif TEXT, " + " nombre TEXT, " + " telefono TEXT, " + " celular TEXT, " + " dom TEXT, " + " obs TEXT)";
        // The last four columns (imagenBase64, cantidadPagos, fechaInicioCobro, idModalidadPago)
        // are the ones onUpgrade appends to older tables in the same order. Their positions 10 to
        // 13 therefore match on fresh and upgraded databases, which getCobranzaFromCursor relies
        // on.
        String CREATE_TABLE_COBRANZAS = "CREATE TABLE " + TABLE_COBRANZAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, "
                + " idCobranza TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " nombre TEXT, " + " fechaCompra TEXT, " + " precio TEXT, " + " obs TEXT, " + " imagenBase64 TEXT, "
                + " cantidadPagos TEXT, " + " fechaInicioCobro TEXT, " + " idModalidadPago TEXT)";
        // horaCobro through registrarGpsCobro (indices 10 to 14) are the columns onUpgrade appends
        // for older versions in this same order; getCobroFromCursor reads them by those positions.
        String CREATE_TABLE_COBROS = "CREATE TABLE " + TABLE_COBROS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, " + " idCobranza TEXT, "
                + " idCobro TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " monto TEXT, " + " fechaCobro TEXT, " + " obs TEXT, " + " horaCobro TEXT, "
                + " latitudCobro TEXT, " + " longitudCobro TEXT, " + " accuracyGpsCobro TEXT, " + " registrarGpsCobro TEXT)";

        // creating required tables
        sqLiteDatabase.execSQL(CREATE_TABLE_CLIENTES);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBRANZAS);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBROS);
        sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
        sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
        sqLiteDatabase.execSQL(CREATE_TABLE_CARPETAS);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // SQLiteOpenHelper passes the constructor's version as newVersion, so with
        // DATABASE_VERSION at 8 only case 8 is reached. Each case brings every older version
        // straight to its target layout instead of chaining steps, which is why the same ALTERs
        // repeat under each oldVersion. The helper runs onUpgrade inside a transaction, so an
        // ALTER that throws rolls the whole step back and leaves the stored version as it was.
        switch (newVersion) {
            // Target 2 differs from 1 only by the account table.
            case 2:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                }
                break;
            // Target 3 adds the image column to cobranzas for both version 1 and version 2 files.
            case 3:
                if (oldVersion == 1 || oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                break;
            // Target 4: version 1 still lacks the account table and the image column, version 2
            // lacks only the image column, and versions 1 to 3 all lack the GPS and time columns
            // of cobros and the three plan columns of cobranzas.
            case 4:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                }
                break;
            // Target 5 repeats the target-4 steps for each older version and then adds the
            // productos table for all versions before 5.
            case 5:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                }
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                }
                if (oldVersion == 3) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                }
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                break;
            // Target 6 adds notas on top of the target-5 steps; a version 4 file still needs
            // productos, and a version 5 file needs only notas.
            case 6:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                if (oldVersion == 3) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                if (oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                break;
            // Target 7 adds cobros_cargos_adicionales on top of the target-6 steps; the shared
            // last block creates it for every version from 1 to 6.
            case 7:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                if (oldVersion == 3) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                if (oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                if (oldVersion == 5) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                break;
            // Target 8 is the schema onCreate builds. Each oldVersion branch creates only what
            // that version lacks, and the final block adds carpetas to every version from 1 to 7.
            // A version 7 file therefore gets just the carpetas table.
            case 8:
                // Order matters inside these blocks: ADD COLUMN always appends, so running
                // imagenBase64 before cantidadPagos, fechaInicioCobro and idModalidadPago puts
                // them at cobranzas indices 10 to 13. That matches onCreate and the positions
                // getCobranzaFromCursor reads.
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // A version 2 file already has the account table, so this block starts at the
                // cobranzas image column.
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // Version 3 already has imagenBase64, so only the cobro GPS and time columns, the
                // plan columns and the later tables are added.
                if (oldVersion == 3) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column horaCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column latitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column longitudCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column accuracyGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBROS + " add column registrarGpsCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column cantidadPagos text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column fechaInicioCobro text");
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column idModalidadPago text");
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // From version 4 onward every column exists; only tables added after 4 are
                // created.
                if (oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                if (oldVersion == 5) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // Version 6 lacks only the extra-charges table here; carpetas comes from the
                // shared block below.
                if (oldVersion == 6) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // Runs after the per-version blocks for every oldVersion from 1 to 7, so each of
                // them gets the folders table exactly once.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_CARPETAS);
                }
                break;
            // A newVersion outside 2 to 8 changes nothing in the schema, yet the helper still
            // records the new version number afterwards.
            default:
                break;
        }
    }

    // save cliente
    public boolean saveCliente(Client c) {
        // Upserts one client keyed by idUser and idCliente: the SELECT only decides between UPDATE
        // and INSERT. An update rewrites fechaModif and the contact fields but leaves the stored
        // fechaAlta. An insert stamps both dates with Tools.getDate(). Returns true only when a
        // row was written; a null cursor or any exception gives false.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        boolean processExecute = false;
        try {
            // The same array feeds the SELECT and the UPDATE, whose WHERE clauses share
            // placeholder order (idUser, then idCliente).
            String[] whereArgs = new String[]{String.valueOf(c.getIdUser()), String.valueOf(c.getIdCliente())};
            cursor = db.rawQuery("SELECT * FROM " + TABLE_CLIENTES + " WHERE " + "idUser = ?  AND idCliente = ? ", whereArgs);
            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();
            if (cursor != null) {
                if (cursor.getCount() > 0) { //update
                    ContentValues cv = new ContentValues();
                    cv.put("fechaModif", fechaModif);
                    cv.put("nombre", c.getNombre());
                    cv.put("telefono", c.getTelefono());
                    cv.put("celular", c.getCelular());
                    cv.put("dom", c.getDom());
                    cv.put("obs", c.getObs());
                    int rta = db.update(TABLE_CLIENTES, cv, "idUser = ?  AND idCliente = ? ", whereArgs);
                    // update returns the count of rows changed, so 0 (for example, the row
                    // disappeared between the SELECT and the UPDATE) reports false.
                    processExecute = (rta > 0);
                } else { //insert cliente
                    ContentValues cv = new ContentValues();
                    cv.put("idUser", c.getIdUser());
                    cv.put("idCliente", c.getIdCliente());
                    cv.put("fechaAlta", fechaAlta);
                    cv.put("fechaModif", fechaModif);
                    cv.put("nombre", c.getNombre());
                    cv.put("telefono", c.getTelefono());
                    cv.put("celular", c.getCelular());
                    cv.put("dom", c.getDom());
                    cv.put("obs", c.getObs());
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure; the first
                    // row of an empty table gets id 1, so > 0 separates success from failure.
                    long rta = db.insert(TABLE_CLIENTES, null, cv);
                    processExecute = (rta > 0);
                }
            }
        } catch (Exception e) {
            processExecute = false;
        } finally {
            if (cursor != null) cursor.close();
            // Closes the helper's shared database; the next method call reopens it through
            // getWritableDatabase or getReadableDatabase.
            db.close();
        }
        return processExecute;
    }

    /**
     * Same upsert as saveCliente, but the dates come from the Client instead of Tools.getDate(),
     * so restored data keeps its stamps. On update only fechaModif is taken from the object and
     * the stored fechaAlta stays as it was.
     */
    public boolean saveClienteBackup(Client cliente) {
        boolean result = false;
        Cursor cursor = null;

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String[] argsCliente = new String[]{String.valueOf(cliente.getIdUser()), String.valueOf(cliente.getIdCliente())};
            // Built in two pieces, but the placeholders still run idUser then idCliente, the order
            // of argsCliente, which the UPDATE below reuses.
            String queryCliente = "SELECT * FROM clientes WHERE idUser = ? ";
            queryCliente += " AND idCliente = ? ";
            cursor = db.rawQuery(queryCliente, argsCliente);

            String fechaModif = cliente.getFechaModif();
            String fechaAlta = cliente.getFechaAlta();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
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
     * Builds a summary per client by walking getClientes, then getCobranzas per client, then
     * getCobros per cobranza. Each of those opens and closes the database, so the cost is one
     * query for the clients plus one per client and one per cobranza. Only clients with at least
     * one cobranza that Tools.esCobranzaPorCobrarPorFecha flags for fechaAFiltrar are kept. The
     * result is null when getClientes returns null (no clients or a read error) or on any
     * exception, and an empty list when clients exist but none qualify.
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
                    // productos and the money totals cover every cobranza of the client, not only
                    // the flagged ones; only the attached list is filtered.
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
                                // precio is TEXT, so a value that is null, empty or not a number
                                // throws here and counts as 0 in totalProductos.
                                monto = Double.valueOf(cobranza.getPrecio());
                            } catch (Exception e) { }
                            totalProductos = totalProductos + monto;

                            ArrayList<Cobro> listaCobros = getCobros(idUser, cliente.getIdCliente(), cobranza.getIdCobranza());

                            // Called before the cobros are summed and with listaCobros possibly
                            // null, since getCobros returns null when a cobranza has no payments.
                            if (Tools.esCobranzaPorCobrarPorFecha(cobranza, listaCobros, fechaAFiltrar)) {
                                // Flagged cobranzas reach the caller with an empty fechaAlta;
                                // getInfoClientesVencidos uses the same field to carry a due date
                                // instead.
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

                    // Example: precios "100" and "abc" give totalProductos 100; cobros of "30" and
                    // "20" give totalPagado 50 and totalResta 50. Payments above the prices leave
                    // a negative remainder, since nothing here clamps it.
                    double totalRestaDeudor = totalProductos - totalPagado;

                    infoCliente.setProductos(productos);
                    infoCliente.setTotalProductos(totalProductos);
                    infoCliente.setTotalPagado(totalPagado);
                    infoCliente.setTotalResta(totalRestaDeudor);

                    // The client is kept only when at least one cobranza was flagged, and it then
                    // carries only those cobranzas.
                    if (cantVencidas > 0) {
                        infoCliente.setCobranzas(cobranzasVencidas);
                        listaInfoClientes.add(infoCliente);
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception discards the whole list, including clients already processed.
            listaInfoClientes = null;
        }

        return listaInfoClientes;
    }

    /**
     * Same walk and totals as getInfoClientesPorCobrarPorFecha, but the test is
     * Tools.esCobranzaVencida: a non-empty returned string marks the cobranza as overdue. That
     * string is written into the cobranza's fechaAlta, which is how callers receive it. Null means
     * no clients, a read error or an exception; clients without overdue cobranzas are left out.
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

                            // The returned string must not be null: length() on null would throw,
                            // and the outer catch would then turn the whole result into null.
                            String strFechaVencimiento = Tools.esCobranzaVencida(this.context, cobranza, listaCobros);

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
     * Turns a comma-separated id list into bind values. Each part is trimmed, one pair of matching
     * single or double quotes is stripped, a doubled single quote inside quotes becomes one, and
     * empty parts are dropped. Example: " '3', \"7\" ,,12" gives {"3", "7", "12"}. The split
     * happens before quote handling, so a comma inside quotes still splits. A null list gives an
     * empty array.
     */
    private static String[] splitIdList(String idClientes) {
        ArrayList<String> ids = new ArrayList<String>();
        if (idClientes != null) {
            for (String part : idClientes.split(",")) {
                String id = part.trim();
                if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                        || (id.startsWith("\"") && id.endsWith("\"")))) {
                    // substring(1, length - 1) removes exactly the outer pair; the length check
                    // above keeps a lone quote character from reaching this line.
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
     * idUser goes first because both callers write "idUser = ?" before the IN list. Example:
     * idUser "u" with ids {"3", "7"} gives {"u", "3", "7"}.
     */
    private static String[] buildInArgs(String idUser, String[] ids) {
        String[] args = new String[ids.length + 1];
        args[0] = String.valueOf(idUser);
        System.arraycopy(ids, 0, args, 1, ids.length);
        return args;
    }

    /**
     * Emits one placeholder per id, comma-separated: 3 gives "?, ?, ?", and 0 gives an empty
     * string, which leaves "IN ()" in the callers' SQL.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    /**
     * Counts the user's clients whose idCliente is in the list. Unknown ids add nothing, and a
     * repeated id such as "3,3" still counts that client once, because IN matches each row once.
     * Any error gives 0.
     */
    public int getCountClientesByIds(String idUser, String idClientes) {
        int count = 0;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // idClientes is a comma-separated list of ids for the IN clause
            String[] ids = splitIdList(idClientes);
            // The number of placeholders comes from ids.length, so it always matches the arguments
            // buildInArgs returns after idUser.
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
     * Same summary as getInfoClientesOptimizado, restricted to the listed ids, in one SQL
     * statement instead of a query per client and cobranza. The three correlated subqueries match
     * on idCliente alone. SQLite converts the TEXT precio and monto values to numbers for SUM, and
     * SUM is NULL for a client with no rows. Clients come back ordered by name, and the list is
     * never null.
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
                            String idCliente = Tools.getValue(cursor.getString(0));
                            String fechaAlta = Tools.getValue(cursor.getString(1));
                            String fechaModif = Tools.getValue(cursor.getString(2));
                            String nombre = Tools.getValue(cursor.getString(3));
                            String telefono = Tools.getValue(cursor.getString(4));
                            String celular = Tools.getValue(cursor.getString(5));
                            String dom = Tools.getValue(cursor.getString(6));
                            String obs = Tools.getValue(cursor.getString(7));
                            // Indices 8 to 10 are the aliased subqueries cantidadCobranzas,
                            // totalCobranzas and totalCobrado, in SELECT order.
                            int cantidadCobranzas = cursor.getInt(8);
                            double montoCobranzas = cursor.getDouble(9);
                            double totalCobrado = cursor.getDouble(10);
                            // Example: totalCobranzas 300 and totalCobrado 120 give totalResta
                            // 180; this remainder is not clamped at zero.
                            double totalResta = montoCobranzas - totalCobrado;

                            InfoCliente infoCliente = new InfoCliente(idUser, idCliente, fechaAlta, fechaModif, nombre,
                                    telefono, celular, dom, obs, cantidadCobranzas, montoCobranzas, totalCobrado, totalResta);

                            listaInfoClientes.add(infoCliente);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception exception) {
            // An Exception restarts from an empty list, while the Throwable branch below keeps the
            // rows already read.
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
     * Lists every client of the user with the count of cobranzas, their price total, the paid
     * total and the remainder, all from one query ordered by name. It is not filtered by cobranza
     * state and never returns null: no clients or an Exception give an empty list.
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

            // One bind value; the correlated subqueries take no arguments because they use
            // cliente.idCliente from the outer row.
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
     * Starts from the one-query summary of getInfoClientesOptimizado and then loads each client's
     * cobranzas and cobros to attach those that Tools.esCobranzaPorCobrarPorFecha flags. Unlike
     * getInfoClientesPorCobrarPorFecha, clients with nothing flagged stay in the result, just
     * without a cobranzas list set. The totals keep the values from the summary query.
     */
    public ArrayList<InfoCliente> getInfoClientesOptimizadoPorCobrarPorFecha(String idUser, String fechaAFiltrar) {
        ArrayList<InfoCliente> listaInfoClientes = new ArrayList<InfoCliente>();

        try {
            // Replaces the empty list created above; getInfoClientesOptimizado never returns null,
            // so the loop can iterate it directly.
            listaInfoClientes = getInfoClientesOptimizado(idUser);

            for (InfoCliente infoCliente : listaInfoClientes) {
                ArrayList<Cobranza> cobranzasPorCobrarPorFecha = new ArrayList<Cobranza>();

                ArrayList<Cobranza> listaCobranzas = getCobranzas(idUser, infoCliente.getIdCliente());
                int cantidadCobranzas = 0;
                int cantPorCobrarPorFecha = 0;

                // getCobranzas returns null when a client has none; an empty list lets the loop
                // below run zero times.
                if (listaCobranzas == null) {
                    listaCobranzas = new ArrayList<Cobranza>();
                }

                cantidadCobranzas = listaCobranzas.size();

                for (int runs2 = 0; runs2 < cantidadCobranzas; runs2++) {
                    Cobranza cobranza = listaCobranzas.get(runs2);

                    try {
                        Double.valueOf(cobranza.getPrecio());
                    } catch (Exception e) { }

                    // Uses the idCliente stored on the cobranza row, which getCobranzas selected
                    // by this same client.
                    ArrayList<Cobro> listaCobros = getCobros(idUser, cobranza.getIdCliente(), cobranza.getIdCobranza());

                    // Tools receives an empty list rather than null here, while
                    // getInfoClientesPorCobrarPorFecha may pass null.
                    if (listaCobros == null) {
                        listaCobros = new ArrayList<Cobro>();
                    }

                    if (Tools.esCobranzaPorCobrarPorFecha(cobranza, listaCobros, fechaAFiltrar)) {
                        cobranzasPorCobrarPorFecha.add(cobranza);

                        cantPorCobrarPorFecha++;
                    }
                }

                // Clients with no flagged cobranza keep whatever cobranzas value InfoCliente
                // starts with.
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
     * Returns the user's clients ordered by name as ClienteCarpeta rows: only idUser, idCliente
     * and nombre are filled, and activo starts false for each. The list is empty, never null, on
     * no rows or an Exception.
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
     * Same walk and totals as getInfoClientesPorCobrarPorFecha, without any state test: every
     * client is returned with its cobranza count, price total, paid total and remainder. Null when
     * getClientes returns null or on any exception.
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
     * Counts the user's client rows through the cursor row count; no rows and errors both give 0.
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
     * Gives the same number as getTotalClientes; SELECT * and the ORDER BY add work but do not
     * change the count. Errors and Throwables give 0.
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

    // -------------------------------------------------------------------------
    // Clientes section
    // -------------------------------------------------------------------------

    public ArrayList<Client> getClientes(String idUser) {
        // Returns null, not an empty list, when the user has no clients or the query fails; the
        // report builders above test for null for that reason. An entry can itself be null when
        // getClienteFromCursor fails on a row.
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
                // getJsonRepCobros compares its idCliente with this same String.valueOf form to
                // detect the all-clients choice.
                allClients.idCliente = String.valueOf(Tools.ID_TODOS_LOS_CLIENTES);
                clientes.add(allClients);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        clientes.add(getClienteFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            clientes = new ArrayList<>();
        } catch (Throwable e) {
            // errors keep whatever was read so far
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return clientes;
    }

    /**
     * Returns the first row for the pair or null when there is none or an error occurs; the SELECT
     * has no ORDER BY, so duplicates would be returned in whatever order SQLite yields them.
     */
    public Client getCliente(String idUser, String idCliente) {
        Client cliente = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM clientes WHERE idUser = ?  AND idCliente = ? ";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser), String.valueOf(idCliente)});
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

    /**
     * Serialises the cobros with fechaCobro inside the inclusive range, each joined to its
     * cobranza name and price and its client's name, as JSON array text. No rows or any Throwable
     * give "". Neither query variant filters by idUser. BETWEEN compares TEXT, so fechaInicio and
     * fechaFin must use the same text format as the stored fechaCobro for the range to hold.
     */
    public String getJsonRepCobros(String idCliente, String fechaInicio, String fechaFin) {
        String jsonRepCobros = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Tools.ID_TODOS_LOS_CLIENTES is the idCliente of the virtual "all clients" entry built
            // in getClientesReporteCobros.
            boolean oneClient = !String.valueOf(Tools.ID_TODOS_LOS_CLIENTES).equals(idCliente);

            // LEFT JOIN keeps a cobro whose cobranza is missing. The client join also requires
            // cobranza.idCliente, so such a cobro gets null for both the cobranza columns and
            // cliente.nombre.
            String sql = oneClient
                    ? "SELECT cobro.idUser, cobro.idCliente, cobro.idCobranza, cobro.idCobro, cobro.monto, cobro.horaCobro, cobro.fechaCobro, cobranza.nombre, cobranza.precio, cliente.nombre " +
                    " FROM cobros cobro " +
                    " LEFT JOIN cobranzas cobranza " +
                    " ON cobro.idCobranza = cobranza.idCobranza AND cobro.idCliente = cobranza.idCliente " +
                    " LEFT OUTER JOIN clientes cliente " +
                    " ON cobro.idCliente = cliente.idCliente AND cobranza.idCliente = cliente.idCliente " +
                    " WHERE cobro.idCliente = ? AND cobro.fechaCobro BETWEEN (?) AND (?)"
                    : "SELECT cobro.idUser, cobro.idCliente, cobro.idCobranza, cobro.idCobro, cobro.monto, cobro.horaCobro, cobro.fechaCobro, cobranza.nombre, cobranza.precio, cliente.nombre " +
                    " FROM cobros cobro " +
                    " LEFT JOIN cobranzas cobranza " +
                    " ON cobro.idCobranza = cobranza.idCobranza AND cobro.idCliente = cobranza.idCliente " +
                    " LEFT OUTER JOIN clientes cliente " +
                    " ON cobro.idCliente = cliente.idCliente AND cobranza.idCliente = cliente.idCliente " +
                    " WHERE cobro.fechaCobro BETWEEN (?) AND (?)";

            // The all-clients query has no client placeholder, so it gets the two dates alone.
            cursor = db.rawQuery(sql, oneClient ? new String[]{String.valueOf(idCliente), fechaInicio, fechaFin} : new String[]{fechaInicio, fechaFin});
            if (cursor != null && cursor.getCount() > 0) {
                JSONArray jsonArray = new JSONArray();

                if (cursor.moveToFirst()) {
                    do {
                        // Keys carry their table prefix (cobro_, cobranza_, cliente_) because
                        // cobranza.nombre and cliente.nombre would otherwise share a name.
                        JSONObject json = new JSONObject();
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

                // Set only after the cursor had rows; an empty result leaves jsonRepCobros as "".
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

    /**
     * Returns the next client id as the highest existing id plus one. CAST makes the order
     * numeric: with ids "9" and "10", a text order would pick "9", while this picks 10 and returns
     * "11". A user with no clients gets "1". A top id that Integer.parseInt rejects, or any other
     * error, gives "0".
     */
    public String getNextClienteID(String idUser) {
        String id = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String sql = "SELECT idCliente FROM clientes " +
                    "WHERE idUser = ? " +
                    "order by cast(idCliente as integer) desc limit 1 ";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(idUser)});
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    id = "1";
                } else {
                    if (cursor.moveToFirst()) {
                        // CAST turns non-numeric text into 0 for the sort, but parseInt still sees
                        // the raw text; a value such as "abc" throws here and the catch returns
                        // "0".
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

    /**
     * Reads positions 1, 2 and 5 of the clientes layout (idUser, idCliente, nombre), so the query
     * must be SELECT * on clientes. Returns an empty ClienteCarpeta, not null, on error.
     */
    public ClienteCarpeta getClienteCarpetaFromCursor(Cursor cursor) {
        try {
            ClienteCarpeta clienteCarpeta = new ClienteCarpeta();
            clienteCarpeta.setIdUser(Tools.getString(cursor.getString(1)));
            clienteCarpeta.setIdCliente(Tools.getString(cursor.getString(2)));
            clienteCarpeta.setNombre(Tools.getString(cursor.getString(5)));
            clienteCarpeta.setActivo(false);
            return clienteCarpeta;
        } catch (Exception e) {
            return new ClienteCarpeta();
        }
    }

    /**
     * Maps a SELECT * row of clientes by position, indices 1 to 9 in onCreate's column order, and
     * returns null if reading fails.
     */
    public Client getClienteFromCursor(Cursor cursor) {
        try {
            Client cliente = new Client();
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
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Cobranzas section
    // -------------------------------------------------------------------------

    public boolean saveCobranza(Cobranza cobranza) {
        // Upserts a cobranza keyed by idUser, idCliente and idCobranza, with the same pattern as
        // saveCliente: an update keeps the stored fechaAlta and refreshes fechaModif, and an
        // insert stamps both with Tools.getDate(). All payment-plan fields are rewritten on
        // update.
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
            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();

            // A null cursor skips both branches, and result stays false.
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

                    // Returning from inside try still runs the finally block, so the cursor and
                    // database are closed on both paths.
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
            // On insert both dates come from the object; on update only fechaModif does, so an
            // existing row keeps its own fechaAlta.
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

    /**
     * Returns each cobranza's raw precio text for the user, for callers to add up. No rows or an
     * error give an empty list, never null. The precio is passed through Tools.getValue first.
     */
    public ArrayList<String> getTotalCobranzas(String idUser) {
        ArrayList<String> totalCobranzas = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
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

    /**
     * Counts the user's cobranzas by cursor rows; the selected precio column is not read. Any
     * Throwable gives 0.
     */
    public int getAllCobranzasByUserCount(String idUser) {
        int total = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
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

    /**
     * Returns every cobranza of the user joined with its client name and its payment totals. An
     * exception stops the loop and returns the items built so far, never null.
     */
    public ArrayList<CobranzaItem> getAllCobranzasByUser(String idUser)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        ArrayList<CobranzaItem> cobranzaItems = new ArrayList<>();

        // Cursor indices below depend on this column order. Columns 16 to 18 repeat cantidadPagos,
        // fechaInicioCobro and idModalidadPago and are the ones read. Within the user, the cobros
        // join matches on idCobranza and idCliente, so a cobranza is identified by the pair, and the GROUP BY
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
                " ON a.idCliente = b.idCliente AND a.idUser = b.idUser " +
                " LEFT OUTER JOIN cobros c " +
                " ON a.idCobranza = c.idCobranza AND a.idCliente = c.idCliente AND a.idUser = c.idUser " +
                " WHERE a.idUser = ? " +
                " GROUP BY a.idCobranza, a.idCliente ORDER BY a.nombre COLLATE LOCALIZED";

        try
        {
            c = db.rawQuery(query, new String[]{String.valueOf(idUser)});
            if (c != null && c.getCount() > 0)
            {
                if(c.moveToFirst())
                {
                    do {
                        // The raw text is kept for setPrecioRaw below, while setPrecio receives
                        // the locale-formatted amount.
                        String precio = Tools.getValue(c.getString(6));
                        int cobrosRealizados = 0;
                        float totalPagado = 0;

                        try {
                            // COUNT over the LEFT JOINed cobros is 0 for a cobranza without
                            // payments, since COUNT skips the NULL idCobro.
                            cobrosRealizados = c.getInt(13);
                        }
                        catch(Exception e) { }

                        try {
                            // SUM is NULL for a cobranza without payments; an exception from
                            // reading it leaves totalPagado at 0.
                            totalPagado = c.getFloat(14);
                        }
                        catch(Exception e) { }

                        double totalPrecio = 0;
                        double totalResta = 0;
                        double totalPagadoAux = totalPagado;

                        try {
                            totalPrecio = Double.valueOf(precio);
                        }
                        catch(Exception e) { }

                        totalResta = totalPrecio - totalPagadoAux;

                        // Worked example: precio "1000" with 250 paid gives 25 and a remainder of
                        // 75. With 1200 paid it gives 120 and -20, which the block below clamps to
                        // 0. When totalPrecio is 0, nothing paid gives 0% and something paid 100%.
                        int porcentajePagadoInt = totalPrecio != 0 ? (int)((100 * totalPagadoAux) / totalPrecio) : (totalPagadoAux > 0 ? 100 : 0);
                        int porcentajeRestaInt = 100 - porcentajePagadoInt;

                        // Pagado completo o de más: no queda saldo pendiente
                         if (porcentajeRestaInt <= 0) {
                             totalResta = 0;
                             porcentajeRestaInt = 0;
                         }

                        // Each amount is formatted through Tools.getMontoLocale with the stored
                        // context. The clamped totalResta is formatted, so an overpaid cobranza
                        // shows a remainder of 0 rather than a negative amount.
                        String totalPrecioStr = Tools.getMontoLocale(context, totalPrecio);
                        String totalPagadoStr = Tools.getMontoLocale(context, totalPagadoAux);
                        String totalRestaStr = Tools.getMontoLocale(context, totalResta);
                        String porcentajePagadoStr = String.valueOf(porcentajePagadoInt) + "%";
                        String porcentajeRestaStr = String.valueOf(porcentajeRestaInt) + "%";

                        CobranzaItem cobranzaItem = new CobranzaItem();
                        // idUser is read from column 15, near the end of the SELECT, so the index
                        // order follows the query text.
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
            String error = e.getMessage();
        }
        finally {
            if (c != null) c.close();
            db.close();
        }
        return cobranzaItems;
    }

    /**
     * Lists one InfoCobranza per cobranza of the client with its number of cobros, the paid total
     * and the remainder. It returns null when getCobranzas returns null (none or an error) or on
     * an exception. Only the fields copied below reach the result; the payment-plan columns are
     * not carried over.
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
                    // One getCobros query per cobranza, each opening and closing the database.
                    cobros = getCobros(idUser, idCliente, cobranza.getIdCobranza());

                    if(cobros != null)
                    {
                        int totalCobros2 = cobros.size();
                        // totalPagos counts cobro rows, whatever their amounts; a "0" or
                        // unreadable monto still counts as one payment.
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

                    // Example: precio "500" with cobros "100" and "50" gives totalPagado 150 and
                    // totalResta 350; an unreadable precio counts as 0, which makes the remainder
                    // negative.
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
     * Every cobranza of the user, ordered by name. Returns null both when there are none and when
     * the query fails, so callers can't tell the two apart.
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
     * The client's cobranzas ordered by name, or null when it has none or the query fails. The
     * report builders above rely on this null and test for it before looping.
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

    /**
     * Builds a cobranza picker: a virtual entry named from R.string.todas_las_cobranzas comes
     * first, then the client's cobranzas. The virtual entry carries Tools.ID_TODAS_LAS_COBRANZAS
     * in its idCliente field; only nombre and idCliente are set on it. An Exception gives an empty
     * list without that entry.
     */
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
            if(c != null)
            {
                // Primera entrada: opción "todas las cobranzas"
                String nombre = context.getString(R.string.todas_las_cobranzas);
                Cobranza cobranza = new Cobranza();
                cobranza.nombre = nombre;
                cobranza.idCliente = String.valueOf(Tools.ID_TODAS_LAS_COBRANZAS);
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
     * Returns the matching cobranza or null. A null also comes back when a row exists but
     * moveToFirst fails, through the last return.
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

    /**
     * Ids are numbered per client: for a client with cobranzas "1" and "2" this returns "3", while
     * a client without cobranzas starts at "1". The same numeric CAST ordering as getNextClienteID
     * applies, and a failure returns "0".
     */
    public String getNextCobranzaID(String idUser, String idCliente)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        String id = "0";
        try
        {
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
     * Maps a SELECT * row of cobranzas by position, indices 1 to 13. Indices 11 to 13 exist in
     * both created and upgraded tables because onUpgrade appends them in this order. Returns null
     * on error.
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
     * Upserts a cobro keyed by its four ids. Both dates come from Tools.getDate(), and an update
     * keeps the stored fechaAlta. true is returned only from inside a branch; an update of 0 rows,
     * a failed insert, a null cursor or a swallowed exception all fall through to result, which
     * stays false.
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
            // Four bind values in the order of the WHERE clause; the UPDATE below reuses the same
            // array with the same clause.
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

    /**
     * @return true si se actualizo el registro existente o se pudo insertar
     */
    public boolean saveCobroBackup(Cobro cobro) {
        // Same upsert as saveCobro, but fechaAlta and fechaModif come from the Cobro, so restored
        // payments keep their stamps; an update takes only fechaModif from it. The update branch
        // returns directly, while the insert branch sets r, which is returned after finally closes
        // everything.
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

                    int cant = database.update(
                            "cobros",
                            values,
                            "idUser = ? "
                                    + " AND idCliente = ? "
                                    + " AND idCobranza = ? "
                                    + " AND idCobro = ? ", args);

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
        // Returns the monto text of every cobro of the user, for the caller to add up. Both no
        // rows and an exception give an empty list, so the result is never null.
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<String> listaCobros = new ArrayList<>();
        try {
            String sql =
                    "SELECT monto "
                            +" FROM cobros "
                            + "WHERE idUser = ? ";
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

    /**
     * Sums the cobros of one cobranza whose fechaCobro falls between the literal lower bound and
     * fechaCobro, inclusive, through Tools.getTotalCobradoFromCobrosList. Any Throwable is
     * swallowed and the total of the rows collected so far, possibly none, is returned.
     */
    public double getCobrosHastaFecha(
            String idUser,
            String idCliente,
            String idCobranza,
            String fechaCobro) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Cobro> listaCobros = new ArrayList<>();
        try {
            // The lower bound is inlined as text and compared as TEXT, so the stored fechaCobro
            // values must share its year-first, slash-separated shape for the range to select
            // them.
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

    /**
     * A cobranza's payments ordered by fechaCobro as text. Returns null both when there are none
     * and on error; the report builders above test for null.
     */
    public ArrayList<Cobro> getCobros(
            String idUser,
            String idCliente,
            String idCobranza) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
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

    /**
     * The user's cobros across all clients with fechaCobro in the inclusive text range, oldest
     * first; null when none or on error.
     */
    public ArrayList<Cobro> getCobrosByRangoFechas(
            String idUser,
            String fechaDesde,
            String fechaHasta) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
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

    /**
     * All cobros of one client, across its cobranzas, ordered by fechaCobro; null when none or on
     * error.
     */
    public ArrayList<Cobro> getCobrosByCliente(
            String idUser,
            String idCliente) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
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

    /**
     * One cobro by its full key, or null when it is absent, the cursor can't move, or an exception
     * occurs.
     */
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
        return null;
    }

    /**
     * Answers whether the cobranza has a cobro dated exactly fechaCobro: BETWEEN with the same
     * value on both sides is an equality test on the TEXT date. Any Throwable gives false.
     */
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

            // The WHERE names idCliente twice, so the value is bound twice to keep the six
            // placeholders aligned; the two date slots receive the same date.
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

    /**
     * Ids are numbered per cobranza: with cobros "1" to "4" the next is "5", and a cobranza
     * without cobros starts at "1". A null cursor or a failed moveToFirst reaches the final "0",
     * the same value an exception returns.
     */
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

    /**
     * Maps a SELECT * row of cobros by position, indices 1 to 14 in onCreate's column order; the
     * GPS and time fields at 10 to 14 match upgraded tables as well. Returns null on error.
     */
    public Cobro getCobroFromCursor(Cursor cursor) {
        try {
            Cobro cobro = new Cobro();
            cobro.setIdUser(Tools.getString(cursor.getString(1)));
            cobro.setIdCliente(Tools.getString(cursor.getString(2)));
            cobro.setIdCobranza(Tools.getString(cursor.getString(3)));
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

    /**
     * Empties every table but keeps the schema and the stored version. The deletes run one by one
     * outside any transaction, and an exception is swallowed, so a failure partway leaves the
     * remaining tables untouched.
     */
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

    /**
     * Deletes a client and then its cobranzas, cobros and extra charges. true when the client row
     * was deleted, or when there was no such row; false on an exception.
     */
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
                    // The client delete uses idUser and idCliente, but the three cascading deletes
                    // below match idCliente alone, across every idUser. The result reflects only
                    // this first count.
                    int n = database.delete("clientes", where, args);
                    // borrar cobranzas
                    database.delete("cobranzas", "idCliente = ? ", new String[]{String.valueOf(idCliente)});
                    // borrar cobros
                    database.delete("cobros", "idCliente = ? ", new String[]{String.valueOf(idCliente)});
                    // borrar cargos adicionales de esos cobros
                    database.delete("cobros_cargos_adicionales", "idCliente = ? ", new String[]{String.valueOf(idCliente)});
                    // Reached only after all four deletes have run; a child table with nothing to
                    // remove does not change the result.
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
        return true;
    }

    /**
     * Deletes one cobranza, then the extra charges under it, then its cobros through
     * deleteCobrosByCobranza. Returns true when both the cobranza delete and that call report
     * success, or when the cobranza did not exist.
     */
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
                    // The same WHERE fits cobros_cargos_adicionales because that table has idUser,
                    // idCliente and idCobranza columns too. deleteCobrosByCobranza runs after both
                    // deletes here and opens and closes the database on its own.
                    int n = database.delete("cobranzas", where, args);
                    // borrar cargos adicionales de sus cobros
                    database.delete("cobros_cargos_adicionales", where, args);
                    // borrar cobros
                    boolean r = deleteCobrosByCobranza(idUser, idCliente, idCobranza);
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

    /**
     * Deletes every cobro of one cobranza. Returns true when rows were deleted or none existed,
     * and false when the delete removed nothing or an exception occurred.
     */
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

    /**
     * Deletes one cobro directly without a prior SELECT. Unlike the deletes above, a cobro that
     * does not exist returns false, because the count is 0.
     */
    public boolean deleteCobro(String idUser, String idCliente, String idCobranza, String idCobro) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            String where =
                    "idUser = ? "
                            +" AND idCliente = ? "
                            + " AND idCobranza = ? "
                            + " AND idCobro = ?";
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

    /**
     * Replaces the database contents with the clients, cobranzas and cobros of a JSON backup.
     * deleteDatabase empties all eight tables first, while only these three are restored here.
     * Every write goes through saveCliente, saveCobranza and saveCobro, each of which opens and
     * closes the database itself.
     */
    public boolean restoreBackup(String jsonClientes) {
        boolean result=false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            deleteDatabase();

            // Expects a JSON array of client objects. Each has a "cobranzas" member holding an
            // array of cobranza objects, and each of those has a "cobros" member; both are read as
            // text through Tools.getStringFromJSON and parsed again.
            JSONArray jsonArrClientes = new JSONArray(jsonClientes);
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
                    boolean savedCliente   = saveCliente(client);

                    // A client that fails to save has its cobranzas skipped, and a cobranza that
                    // fails skips its cobros; the loop then moves on instead of stopping.
                    if (savedCliente){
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
                                String cobros               = Tools.getStringFromJSON(jsonCobranza, "cobros");
                                String base64               = Tools.getStringFromJSON(jsonCobranza, "imagenBase64");
                                String cantidadPagos        = Tools.getStringFromJSON(jsonCobranza, "cantidadPagos");
                                String fechaInicioCobro     = Tools.getStringFromJSON(jsonCobranza, "fechaInicioCobro");
                                String idModalidadPago      = Tools.getStringFromJSON(jsonCobranza, "idModalidadPago");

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
                                            // saveCobro's result is not checked, so a payment that
                                            // fails to save leaves no trace in the returned value.
                                            saveCobro(cobro);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // true means the whole JSON was walked without an exception, even if some saves above
            // returned false.
            result = true;
        } catch (Exception err){
            // Reached on malformed JSON or any other exception. The tables were already emptied
            // and the rows saved before the failure stay in place, since each save commits on its
            // own.
            result = false;
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * Keeps one account row per idUser. The first save inserts it with both dates from
     * Tools.getDate(), and later saves rewrite fechaModif and every profile field while keeping
     * fechaAlta. Returns true only when a row was written.
     */
    public boolean saveAccount(Account account){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            c = db.rawQuery("SELECT * FROM account WHERE idUser = ? ", new String[]{String.valueOf(account.getIdUser())});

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

                    long newId = db.insert("account", null, values);
                    result = newId > 0;
                } else {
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
     * Same single-row-per-user upsert as saveAccount, with fechaAlta and fechaModif taken from the
     * Account; an update uses only its fechaModif.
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
     * Maps a SELECT * row of account by position, indices 1 to 13 in the table's column order.
     * Returns null on error.
     */
    public Account getAccountFromCursor(Cursor c){
        try{
            Account account = new Account();

            account.setIdUser(Tools.getString(c.getString(1)));

            account.setFechaAlta(Tools.getString(c.getString(2)));
            account.setFechaModif(Tools.getString(c.getString(3)));

            account.setAccountName(Tools.getString(c.getString(4)));
            account.setAccountCompany(Tools.getString(c.getString(5)));
            account.setAccountCompanyAddress(Tools.getString(c.getString(6)));
            account.setAccountCompanyJob(Tools.getString(c.getString(7)));

            account.setAccountCompanyPhone(Tools.getString(c.getString(8)));
            account.setAccountCompanyCellphone(Tools.getString(c.getString(9)));
            account.setAccountCompanyFax(Tools.getString(c.getString(10)));
            account.setAccountCompanyEmail(Tools.getString(c.getString(11)));
            account.setAccountCompanyUrl(Tools.getString(c.getString(12)));
            account.setAccountCompanyLogo(Tools.getString(c.getString(13)));

            return account;
        } catch (Exception error){
            return null;
        }
    }

    /**
     * The account of the user, or null when none exists or the read fails.
     */
    public Account getAccount(String idUser) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        Account account = null;

        try
        {
            c = db.rawQuery("SELECT * FROM account WHERE idUser = ? ", new String[]{String.valueOf(idUser)});
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    account = getAccountFromCursor(c);
                }
            }
        } catch (Exception error) {
            account = null;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }

        return account;
    }


    /**
     * Upserts a product keyed by idProductoServicio and idUser. Its bind order is id first and
     * user second, the reverse of most other methods, and must match the WHERE text. Dates come
     * from Tools.getDate(), and an update keeps fechaAlta.
     */
    public boolean saveProductoServicio(ProductoServicio prodServ){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean result = false;

        try
        {
            c = db.rawQuery("SELECT * FROM productos WHERE idProductoServicio = ?  AND idUser = ? ",
                    new String[]{String.valueOf(prodServ.getIdProductoServicio()), String.valueOf(prodServ.getIdUser())});
            String fechaAlta    = Tools.getDate();
            String fechaModif   = Tools.getDate();

            if (c != null ) {
                if  (c.getCount() > 0) {
                    ContentValues values = new ContentValues();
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

    /**
     * Same upsert as saveProductoServicio, with both dates taken from the object; an update takes
     * only fechaModif from it.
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

    /**
     * Returns the product or null. The catch is empty, so an error also ends in null.
     */
    public ProductoServicio getProductoServicio(String USER, String ID) {
        SQLiteDatabase db = getReadableDatabase();
        ProductoServicio item = null;
        Cursor cursor = null;

        try {
            String query = "SELECT * FROM productos WHERE idUser = ?  AND idProductoServicio = ? ";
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
            db.close();
        }
        return item;
    }

    /**
     * All products of the user ordered by name, or null when there are none or the read fails,
     * since exceptions are swallowed.
     */
    public ArrayList<ProductoServicio> getProductosServicios(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ProductoServicio> itemsList = null;
        Cursor cursor = null;

        try {
            String query = "SELECT * FROM productos WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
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

    /**
     * Returns name and price pairs for a picker, preceded by a header entry labelled
     * R.string.selecciona_opcion with an empty precio. The header is added only when at least one
     * product exists; with none, or on error, the result is null.
     */
    public ArrayList<ProductoServicio> getProductosServiciosSimple(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ProductoServicio> itemsList = null;
        Cursor cursor = null;

        try {
            String query = "SELECT nombre, precio FROM productos WHERE idUser = ? ORDER BY nombre COLLATE LOCALIZED";
            cursor = db.rawQuery(query, new String[]{String.valueOf(USER)});
            if (cursor != null && cursor.getCount() > 0) {
                itemsList = new ArrayList<>();
                ProductoServicio header = new ProductoServicio();
                header.setNombre(context.getString(R.string.selecciona_opcion));
                header.setPrecio("");
                itemsList.add(header);
                if (cursor.moveToFirst()) {
                    do {
                        ProductoServicio item = new ProductoServicio();
                        // This query selects only two columns, so the items are built here at
                        // indices 0 and 1 instead of through getProductoServicioFromCursor, which
                        // needs the full SELECT * layout.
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
     * Maps a SELECT * row of productos by position, indices 1 to 8. Returns null on error.
     */
    public ProductoServicio getProductoServicioFromCursor(Cursor cursor) {
        try {
            ProductoServicio item = new ProductoServicio();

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

    /**
     * Next product id for the user, with the same numeric CAST ordering as getNextClienteID: "1"
     * for the first product, and "0" when the top id can't be parsed or the read fails.
     */
    public String getNextProductoServicioID(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String nextIndex = "0";

        try {
            String query;
            query = "SELECT idProductoServicio FROM productos WHERE idUser = ? order by cast(idProductoServicio as integer) desc limit 1 ";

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

    /**
     * Deletes a product. Returns true when a row was deleted or none existed, and false when a
     * delete of an existing row removed nothing or an exception occurred.
     */
    public boolean eliminarProducto(String USER, String ID) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false, exist = true;
        int deleted = 0;

        try {
            String whereCondition = "idUser = ? AND idProductoServicio = ? ";
            String[] whereArgs = {String.valueOf(USER), String.valueOf(ID)};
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

    /**
     * Upserts a note keyed by idNota and idUser. Dates come from Tools.getDate(), and an update
     * keeps fechaAlta. The existe flag records which branch ran, so the matching count, updated or
     * inserted, decides the result.
     */
    public boolean saveNota(Nota item) {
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

    /**
     * Same upsert as saveNota, with the dates taken from the Nota; an update takes only fechaModif
     * from it.
     */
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

    /**
     * Returns the note or null, including when a swallowed exception occurs.
     */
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

    /**
     * Notes newest first by datetime(fechaModif). A fechaModif that SQLite's datetime() can't
     * parse becomes NULL and sorts last in DESC order. Null when there are no notes or on error.
     */
    public ArrayList<Nota> getNotasOrdenFechaModif(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Nota> itemsList = null;
        Cursor cursor = null;

        try {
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

    /**
     * Notes ordered by title with the device locale; null when there are none or on error.
     */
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
     * Maps a SELECT * row of notas by position, indices 1 to 7. Returns null on error.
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

    /**
     * Next note id with the same numeric CAST ordering as getNextClienteID; "1" for the first note
     * and "0" on a failure.
     */
    public String getNextNotaID(String USER) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String nextIndex = "0";

        try {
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

    /**
     * Deletes a note; true when it was deleted or did not exist, otherwise false.
     */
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

    /**
     * Upserts an extra charge keyed by all five ids. Unlike saveCobro, both dates always come from
     * the item, for inserts and updates alike. The update also writes idCobroCargoAdicional, which
     * the WHERE has already fixed to the same value.
     */
    public boolean saveCobroCargoAdicional(CobroCargoAdicional item) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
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
                // One ContentValues serves both branches; each branch fills only the columns it
                // needs.
                values = new ContentValues();
                if (cursor.getCount() > 0) {
                    // update
                    values.put("fechaModif", item.getFechaModif());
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

    /**
     * All extra charges of one cobro. The list is never null: no rows and Exceptions give an empty
     * list, and a Throwable returns what was read so far.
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
            // Returning from try still runs finally, so the cursor and database are closed before
            // the list reaches the caller.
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
     * Maps a SELECT * row of cobros_cargos_adicionales by position, indices 1 to 11. Returns null
     * on error.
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
            return null;
        }
    }

    /**
     * Deletes every extra charge of one cobro. Returns true when rows were removed or none
     * existed, and false when the delete removed nothing or any Throwable occurs.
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
     * Upserts a folder keyed by idCarpeta and idUser, with both dates from the item; an update
     * keeps the stored fechaAlta. listIdClientes is stored exactly as given. Any Throwable gives
     * false.
     */
    public boolean saveCarpeta(Carpeta item) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        boolean status = false;
        try {
            String sql = "SELECT * FROM carpetas WHERE idCarpeta = ? " +
                    " AND idUser = ? ";
            String[] whereArgs = new String[]{String.valueOf(item.getIdCarpeta()), String.valueOf(item.getIdUser())};
            c = db.rawQuery(sql, whereArgs);
            if (c != null) {
                if (c.getCount() > 0) {
                    ContentValues values = new ContentValues();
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

    /**
     * The user's folders ordered by title. Never null: an Exception gives an empty list, and a
     * Throwable keeps what was read.
     */
    public ArrayList<Carpeta> getListaCarpetas(String idUser) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Carpeta> carpetas = new ArrayList<Carpeta>();
        Cursor c = null;
        try {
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

    /**
     * One folder, or null when it is absent or on any Throwable.
     */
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
     * Maps a SELECT * row of carpetas by position, indices 1 to 9. On error it returns an empty
     * Carpeta instead of null, so callers get an object even for a bad row.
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
     * Deletes a folder. Unlike eliminarNota and eliminarProducto, a folder that does not exist
     * returns false, since status stays at its initial value.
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
     * Returns one JSON object with the paid total, the number of cobros and the extra-charges
     * total for a date range. All three come from scalar subqueries in a single-row SELECT. The
     * user is Tools.ID_USER, not a parameter. An empty idCliente covers every client, and a null
     * one throws and yields an empty object. An Exception also yields an empty object.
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
                // Three groups of four values, one per subquery in text order: cobro total, cobro
                // count, then extra charges with the datetime bounds.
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
                // Without a client, each subquery takes three values: idUser and the two bounds.
                args = new String[]{
                        idUser, fechaInicio, fechaFin,
                        idUser, fechaInicio, fechaFin,
                        idUser, fechaHoraInicio, fechaHoraFin};
            }

            c = db.rawQuery(sql, args);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // ROUND(SUM(...)) is NULL when no row falls in the range; getDouble and getInt
                    // then supply whatever the cursor returns for NULL.
                    response.put("totalCobrado", c.getDouble(0));
                    response.put("totalCobros", c.getInt(1));
                    response.put("totalCobrosAdicionales", c.getDouble(2));
                }
            }
        } catch (Exception e) {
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
     * Lists each cobro with fechaCobro in the range, newest first, as JSON with its cobranza and
     * client names. cargosAdicionales is the rounded sum of that cobro's extra charges whose
     * fechaModif lies within the whole-day datetime bounds. The WHERE has no idUser filter; an
     * Exception gives an empty array.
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
            // SQLite numbers placeholders in text order, and the subquery inside the SELECT list
            // comes before the WHERE. The datetime bounds are therefore bound first, then the
            // fechaCobro bounds, then idCliente.
            String[] args;
            if (idCliente.length() > 0) {
                sql += " WHERE cobro.fechaCobro BETWEEN (?) AND (?)"
                        + " AND cobro.idCliente = ?  "
                        + "ORDER BY cobro.fechaCobro DESC ";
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
                        // Null when the cobro has no extra charges in the range; the value passes
                        // through Tools.getValue like every other column.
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
     * Summarises one client's cobranzas that have at least one cobro with fechaCobro in the range:
     * the sum and count of those cobros and the sum of extra charges by fechaModif within the
     * whole-day bounds. The LEFT JOINs to cobros and extra charges multiply rows, and GROUP BY
     * idCobranza folds them back to one row per cobranza. The correlated subqueries use the cobro
     * row SQLite keeps for each group.
     */
    public JSONArray getDashboardCobranzasByCliente(String idCliente, String fechaInicio, String fechaFin) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray response = new JSONArray();
        Cursor c = null;
        try {
            // fechaCobro is compared with the dates as given, fechaModif with full datetimes
            String fechaHoraInicio = fechaInicio.replace("/", "-") + " 00:00:00";
            String fechaHoraFin = fechaFin.replace("/", "-") + " 23:59:59";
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
            // Order follows the placeholders in the SQL text: sum bounds, count bounds,
            // extra-charge datetime bounds, the WHERE fechaCobro bounds, then idCliente.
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
                        // Column 3 is the in-range sum of all cobros of the cobranza, not the
                        // amount of one cobro, even though it is stored under the key cobroMonto.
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
