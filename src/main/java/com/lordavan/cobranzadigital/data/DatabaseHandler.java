package com.lordavan.cobranzadigital.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lordavan.cobranzadigital.utils.Tools;

/**
 * Opens the app's SQLite database and keeps its schema current. Fresh installs get the full schema
 * from onCreate. Older installs get there through onUpgrade.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 8;
    // Database Name
    private static final String DATABASE_NAME = "TARJETAS_COBRANZA_DIGITAL";
    // Table Names
    private static final String TABLE_CLIENTES = "clientes";
    private static final String TABLE_COBRANZAS = "cobranzas";
    private static final String TABLE_COBROS = "cobros";
    private static final String TABLE_ACCOUNT = "account";
    private static final String TABLE_PRODUCTOS = "productos";
    private static final String TABLE_NOTAS = "notas";
    private static final String TABLE_COBROS_CARGOS_ADICIONALES = "cobros_cargos_adicionales";
    private static final String TABLE_CARPETAS = "carpetas";

    private Context context;

    // Create tables sql query
    String CREATE_TABLE_ACCOUNT = "CREATE TABLE " + TABLE_ACCOUNT + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " accountName TEXT, " + " accountCompany TEXT, " + " accountCompanyAddress TEXT, " + " accountCompanyJob TEXT, "
            + " accountCompanyPhone TEXT, " + " accountCompanyCellphone TEXT, " + " accountCompanyFax TEXT, " + " accountCompanyEmail TEXT, "
            + " accountCompanyUrl TEXT, " + " accountCompanyLogo TEXT) ";
    /**
     * Whole-table schemas are kept as fields because onUpgrade also runs them to add tables to
     * older databases. Editing one of these changes both fresh installs and upgraded ones.
     */
    String CREATE_TABLE_PRODUCTOS = "CREATE TABLE " + TABLE_PRODUCTOS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idProductoServicio TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " nombre TEXT, " + " precio TEXT, " + " descripcion TEXT, " + " base64 TEXT) ";
    String CREATE_TABLE_NOTAS = "CREATE TABLE " + TABLE_NOTAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idNota TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " titulo TEXT, " + " info TEXT, " + " color TEXT) ";
    String CREATE_TABLE_COBROS_CARGOS_ADICIONALES = "CREATE TABLE " + TABLE_COBROS_CARGOS_ADICIONALES + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, "
            + " idCobranza TEXT, " + " idCobro TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " idCobroCargoAdicional TEXT, " + " idTipoCargo TEXT, "
            + " tipoCargoDesc TEXT, " + " monto TEXT, " + " addDeuda TEXT) ";
    String CREATE_TABLE_CARPETAS = "CREATE TABLE " + TABLE_CARPETAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCarpeta TEXT, " + " fechaAlta TEXT, "
            + " fechaModif TEXT, " + " title TEXT, " + " description TEXT, " + " color TEXT, " + " image TEXT, " + " listIdClientes TEXT) ";

    /**
     * The stored Context is not read by any code in this class.
     */
    public DatabaseHandler(Context context) {
        // DATABASE_VERSION is passed here as the target version. Raising it makes the helper call
        // onUpgrade with the old stored version, so a matching case for the new number must be
        // added to onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // These three tables are defined locally and not as fields because upgrades never recreate
        // them. Upgrades grow them with ALTER TABLE. These definitions must therefore equal the
        // version-1 columns plus every column onUpgrade adds, or fresh and upgraded databases will
        // differ.
        String CREATE_TABLE_CLIENTES = "CREATE TABLE " + TABLE_CLIENTES + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, " + " fechaAlta TEXT, "
                + " fechaModif TEXT, " + " nombre TEXT, " + " telefono TEXT, " + " celular TEXT, " + " dom TEXT, " + " obs TEXT)";
        String CREATE_TABLE_COBRANZAS = "CREATE TABLE " + TABLE_COBRANZAS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, "
                + " idCobranza TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " nombre TEXT, " + " fechaCompra TEXT, " + " precio TEXT, " + " obs TEXT, " + " imagenBase64 TEXT, "
                + " cantidadPagos TEXT, " + " fechaInicioCobro TEXT, " + " idModalidadPago TEXT)";
        String CREATE_TABLE_COBROS = "CREATE TABLE " + TABLE_COBROS + "(" + " id INTEGER PRIMARY KEY, " + " idUser TEXT, " + " idCliente TEXT, " + " idCobranza TEXT, "
                + " idCobro TEXT, " + " fechaAlta TEXT, " + " fechaModif TEXT, " + " monto TEXT, " + " fechaCobro TEXT, " + " obs TEXT, " + " horaCobro TEXT, "
                + " latitudCobro TEXT, " + " longitudCobro TEXT, " + " accuracyGpsCobro TEXT, " + " registrarGpsCobro TEXT)";

        // creating required tables
        sqLiteDatabase.execSQL(CREATE_TABLE_CLIENTES);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBRANZAS);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBROS);
        // From here on, creation reuses the same field strings that onUpgrade runs, so these
        // tables are identical on both paths. No foreign keys are declared, so the creation order
        // carries no constraint.
        sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
        sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
        sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
        sqLiteDatabase.execSQL(CREATE_TABLE_CARPETAS);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // The switch is on newVersion and every case ends in break, so exactly one case runs per
        // upgrade: the one equal to DATABASE_VERSION. That case must therefore hold every step
        // from any older version in a single pass. Version 1 to 8, for example, runs only case 8.
        // Steps per version are: 2 adds account, 3 adds cobranzas.imagenBase64, 4 adds the cobros
        // time/GPS columns and the cobranzas payment-plan columns, 5 adds productos, 6 adds notas,
        // 7 adds cobros_cargos_adicionales, 8 adds carpetas. SQLiteOpenHelper runs this inside a
        // transaction. If any statement throws, the whole upgrade is rolled back and the stored
        // version stays the same.
        switch (newVersion) {
            case 2:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                }
                break;
            case 3:
                if (oldVersion == 1 || oldVersion == 2) {
                    // Only versions 1 and 2 lack imagenBase64. Adding a column that already exists
                    // throws, which would abort the upgrade.
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                break;
            case 4:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_ACCOUNT);
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                // A version-2 database already has account, so it only needs the column. Version 3
                // already has both.
                if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("alter table " + TABLE_COBRANZAS + " add column imagenBase64 text");
                }
                // This shared block runs after the per-version blocks above. Each column appears
                // once on every path, because ADD COLUMN fails on a duplicate.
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
                // productos is new in version 5, so every older version needs it, after its own
                // column work.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                }
                break;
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
                // notas is new in version 6. Versions 1 to 4 receive productos in their own
                // branches first.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                }
                break;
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
                // cobros_cargos_adicionales is new in version 7. Only a version-6 database needs
                // nothing besides this table.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                break;
            // This is the case that runs with DATABASE_VERSION = 8. Worked path from version 3: 5
            // cobros columns, 3 cobranzas columns, then productos, notas and
            // cobros_cargos_adicionales, then carpetas below. Adding version 9 means a new case
            // that repeats each branch here plus the version-9 step, and a version-8 branch for
            // the step alone.
            case 8:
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
                // Version 4 already has every column change, so only the tables added in versions
                // 5 to 7 remain.
                if (oldVersion == 4) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCTOS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                if (oldVersion == 5) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_NOTAS);
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                if (oldVersion == 6) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_COBROS_CARGOS_ADICIONALES);
                }
                // carpetas is new in version 8 and missing from every older version. It runs last
                // on every path.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7) {
                    sqLiteDatabase.execSQL(CREATE_TABLE_CARPETAS);
                }
                break;
            // Any newVersion outside 2 to 8 changes nothing.
            default:
                break;
        }
    }

    // save cliente
    public boolean saveCliente(Client c) {
        // Opening the database can itself run onCreate or onUpgrade. It sits outside the try, so a
        // failure here reaches the caller instead of returning false.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        boolean processExecute = false;
        try {
            // The same (idUser, idCliente) pair is the lookup key and the update filter, so the
            // update touches exactly the rows the query found. No unique constraint exists on
            // these columns, and this lookup alone chooses between update and insert.
            String[] whereArgs = new String[]{String.valueOf(c.getIdUser()), String.valueOf(c.getIdCliente())};
            cursor = db.rawQuery("SELECT * FROM " + TABLE_CLIENTES + " WHERE " + "idUser = ?  AND idCliente = ? ", whereArgs);
            // fechaAlta is written only on insert. An update keeps the original creation date and
            // changes just fechaModif.
            String fechaAlta = Tools.getDate();
            String fechaModif = Tools.getDate();
            if (cursor != null) {
                // If earlier saves left more than one row for the pair, the update below rewrites
                // all of them.
                if (cursor.getCount() > 0) { //update
                    ContentValues cv = new ContentValues();
                    cv.put("fechaModif", fechaModif);
                    cv.put("nombre", c.getNombre());
                    cv.put("telefono", c.getTelefono());
                    cv.put("celular", c.getCelular());
                    cv.put("dom", c.getDom());
                    cv.put("obs", c.getObs());
                    // idUser and idCliente are not put into the values, so the key of an existing
                    // row never changes.
                    int rta = db.update(TABLE_CLIENTES, cv, "idUser = ?  AND idCliente = ? ", whereArgs);
                    // update returns the number of rows changed. Zero rows reports false.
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
                    // insert returns -1 on failure. New row ids for an INTEGER PRIMARY KEY are
                    // assigned from 1, so a positive value means the row was stored.
                    long rta = db.insert(TABLE_CLIENTES, null, cv);
                    processExecute = (rta > 0);
                }
            }
        } catch (Exception e) {
            // Any exception during lookup or write is reported to the caller as false, not
            // rethrown.
            processExecute = false;
        } finally {
            // Both cursor and database are closed on success and on failure. The cursor is closed
            // first because it reads from the database.
            if (cursor != null) cursor.close();
            db.close();
        }
        return processExecute;
    }

}
