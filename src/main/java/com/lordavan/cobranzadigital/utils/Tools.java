package com.lordavan.cobranzadigital.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.aminography.primecalendar.PrimeCalendar;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AutocompletarPlanItem;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.PagoDetalle;
import com.lordavan.cobranzadigital.data.RangoFechas;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/** Clase que contiene toda la definición necesaria para que las
 componentes de la APP puedan funcionar en determinados casos */

public class Tools {

    // También se usan métodos relacionados con las fechas y datos usados en los detalles de las cobranzas

    // El tamaño de las fotos del artículo
    public static final int PHOTO_PRODUCTO_SIZE = 400;
    public static final int MAX_LENGTH_ID_COBRO_CARGO_ADICIONAL = 15;
    public static final int APP_COLOR = 0xFF607D8B;
    private static int MIN_WIDTH_QUALITY = 400;
    private static int DEFAULT_MIN_WIDTH_QUALITY = 400;
    public static int ORDER_FECHA_RECIENTE = 1;
    public static int ORDER_FECHA_ANTIGUA = 2;
    public static int ORDER_A_Z = 3;
    public static int ORDER_Z_A = 4;
    public static int ORDER_MAYOR_PRECIO_MENOR_PRECIO = 5;          // Mayor precio, menor precio
    public static int ORDER_MENOR_PRECIO_MAYOR_PRECIO = 6;          // Menor precio, mayor precio
    public static int ORDER_MAYOR_DEUDA_MENOR_DEUDA = 7;          // Mayor deuda, menor deuda
    public static int ORDER_MENOR_DEUDA_MAYOR_DEUDA = 8;          // Menor deuda, mayor deuda
    public static final String STORAGE_CARPETA_ID = "storage_carpeta_id";
    public static String INTENT_FRAGMENT_ID = "intent-fragment-id";
    public static String INTENT_FRAGMENT_TITLE = "intent-fragment-id";              // Título del fragmento actual
    public static String INTENT_ID_CLIENTE = "intent-id-cliente";
    public static String INTENT_ID_PRODUCTO = "intent-id-producto";
    public static String INTENT_ID_COBRO = "intent-id-cobro";
    public static String INTENT_ID_NOTA = "intent-id-nota";
    public static String INTENT_ID_COBRANZA = "intent-id-cobranza";
    public static final String INTENT_PURCHASE_ORDER_ID = "intent-purchase-order-id";
    public static final int ID_FRAGMENT_EDICION_CARPETA = 1;
    public static String ID_FILTRO_LISTA_CLIENTES_ALL = "1";
    public static String ID_FILTRO_LISTA_CLIENTES_COBRAR_HOY = "2";
    public static final int ID_TODOS_LOS_CLIENTES = -1588;
    public static final int ID_TODAS_LAS_COBRANZAS = -1588;
    public static final int MAX_RESULTADOS_DASH_COBROS = 500;
    public static final int PHOTO_COMPRESS_VALUE = 300000;    // Compresión de las imágenes
    public static final String CONTADOR_ADS_DETAIL_COBRANZA_ACTIVITY = "storage-ads-detail-cobranza-activity";
    public static final String DASHBOARD_ID_RANGO_FECHAS = "storage-dashboard-rango-fechas";
    public static final String DASHBOARD_ID_COBRANZAS = "storage-dashboard-id-cobranza";
    public static final String DASHBOARD_ID_CLIENTE = "storage-dashboard-id-cliente";
    public static String FIREBASE_STORAGE_PATH = "cloud_backup/user";     // Ruta del respaldo en la nube
    public static String FIREBASE_STORAGE_FILE_TEMP = "file";      // Nombre del archivo temporal del respaldo
    public static String FIREBASE_STORAGE_FILE = "file.backup";      // Nombre del archivo a guardar en Firebase
    public static String FIREBASE_STORAGE_FILE_EXT = "backup";      // Extensión del archivo de respaldo
    // Códigos para las suscripciones
    public static final String SUSCRIPCION_PRO_MENSUAL = "cd_s_0001";
    public static final String SUSCRIPCION_PRO_3_MESES = "cd_s_0002";
    public static final String SUSCRIPCION_PRO_6_MESES = "cd_s_0003";
    public static final String SUSCRIPCION_PRO_ANUAL = "cd_s_0004";
    public static String STORAGE_FROM_HOME_COBRANZAS = "storage-from-home-cobranzas";
    /**
     * Returned by getTotalCobradoFromCobrosList when any amount cannot be parsed. Compare against
     * it before using a total.
     */
    public static final double ERROR_DOUBLE_VALUE = -1000;                // Valor de error al calcular algo
    public static final int ID_CATALOGO_CARGO_ADICIONAL_OTRO = 8;             // Id del cargo = Otro
    public static String STORAGE_SHOW_ACCOUNT_PRODUCTOS = "storage-show-account-productos";
    public static String STORAGE_USER_CONSENT_HAS_BEEN_GRANTED = "storage-user-consent-has-been-granted";
    public static String STORAGE_APP_ADS_COUNT = "storage-app-ads-count";
    public static String STORAGE_APP_SELECTED_CURRENCY_COUNTRY = "storage-app-selected-currency-country";
    /**
     * Read by getLocale. An empty or absent value means the device's default locale.
     */
    public static String STORAGE_APP_SELECTED_CURRENCY_COUNTRY_CODE = "storage-app-selected-currency-country-code";
    public static String STORAGE_APP_SELECTED_CURRENCY = "storage-app-selected-currency";            // Moneda seleccionada
    public static String STORAGE_PRODUCTO_EDICION_COLOR_BACKGROUND = "storage-producto-edicion-color-background";
    public static String STORAGE_PRODUCTO_EDICION_COLOR_TEXT = "storage-producto-edicion-color-text";
    public static String STORAGE_PRODUCTO_EDICION_COLOR_TITLE = "storage-producto-edicion-color-title";
    public static String JSON_TAG_CLIENTS = "clients";
    public static String JSON_TAG_ACCOUNT = "account";
    public static String STORAGE_SHOW_ACCOUNT = "storage-show-account";            // Habilita-Deshabilita mostrar la info de cuenta en la lista de clientes
    /**
     * Read by getAutocompletarItems, with true as the default.
     */
    public static final String STORAGE_CHECK_MOSTRAR_COBROS_REALIZADOS_AUTOCOMPLETAR_PLAN = "storage-mostrar-cobros-realizados-autocompletar-plan";
    /**
     * Both range keys hold yyyy/MM/dd strings read by rangoFechasPersonalizado. Changing a key
     * string leaves dates already stored under the old one unread.
     */
    public static final String STORAGE_FECHA_RANGO_INICIO = "storage-fecha-rango-inicio";
    public static final String STORAGE_FECHA_RANGO_FIN = "storage-fecha-rango-fin";
    public static final String STORAGE_FILTRO_CLIENTES = "storage-filtro-clientes";
    public static String STORAGE_COBRANZAS_ORDER_OPTION = "storage-cobranzas-order-option";
    // La opción por la que se ordenará la lista: lo más reciente primero, lo más antiguo primero, etc.
    public static String STORAGE_COBROS_FILTER_OPTION = "storage-cobros-filter-option";
    // La opción por la que se filtrarán los cobros realizados
    public static String STORAGE_FILTRO_LISTA_CLIENTES = "storage-filtro-lista-clientes";
    // Posibles filtros para la lista de clientes
    public static final String TIPO_FILTRO_CLIENTES_HOY = "filtro_clientes_2";
    public static final String TIPO_FILTRO_CLIENTES_TODOS = "filtro_clientes_1";
    public static final String TIPO_FILTRO_CLIENTES_TOMORROW = "filtro_clientes_3";
    public static final String TIPO_FILTRO_CLIENTES_VENCIDOS = "filtro_clientes_4";
    /**
     * Each entry is looked up as a single char with indexOf, and its position is the index into
     * codigoCaracteresEspeciales.
     */
    public static final String caracteresEspeciales = "ÜüÁáÉéÍíÓóÚúÑñÅÆØåæø";         // Lista de caracteres que se pasarán como códigos a los documentos, para que se puedan leer
    /**
     * Parallel to caracteresEspeciales: entry i is the byte stringABytes writes for character i.
     * Both arrays must keep the same order and length, 20 each. A character added there without a
     * byte here makes stringABytes index past the end of this array and throw.
     */
    public static final byte[] codigoCaracteresEspeciales = {-36, -4, -63, -31, -55, -23, -51, -19, -45, -13, -38, -6, -47, -15, -59, -58, -40, -27, -26, -8};
    /**
     * Used as the user id for the database reads and writes in this class.
     */
    public static String ID_USER = "1";      // Identificador del usuario en la App
    public static boolean TEST_ADS = false;
    // Para el contador en ads
    public static int MAX_ADS_COUNT = 5;      // Cantidad de clics en diferentes botones para mostrar un Ads
    public static float PDF_TEXT_TITLE_SIZE = 14;
    public static String ID_ADMOB_ADS = "ca-app-pub-0000000000000000~0000000000";   // ID de la aplicación en AdMob
    public static String ID_ADMOB_ADS_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";    // ID del anuncio intersticial
    /**
     * These are instance fields, not static, so they need a Tools object. The style values are
     * distinct powers of two, so they can be combined with | and tested with &. LEFT, CENTRE and
     * RIGHT are plain values from 0 to 2 and cannot be combined.
     */
    public int NORMAL = 0;
    public int BOLD = 1;
    public int ITALIC = 2;
    public int UNDERLINE = 4;
    public int STRIKETHRU = 8;
    public int LEFT = 0;
    public int CENTRE = 1;
    public int RIGHT = 2;

    /** Método que devuelve la información guardada en las preferencias */
    public static String getStringPreference( Context context, String key ) {
        // Reads the default SharedPreferences. A missing key, a value stored with another type, or
        // any failure gives "".
        try {
            // Obtenemos una referencia a los SharedPreferences predeterminados
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            return preferences.getString( key, "" );
        } catch ( Exception e ) {
            return "";
        }
    }

    /** Método que devuelve la información guardada durante la sesión, pero indicando el valor predeterminado cuando no existe nada */
    public static String getStringPreference( Context context, String key, String defaultValue ) {
        // Only a missing key yields defaultValue. A value stored with another type, or any other
        // failure, returns "" instead.
        try {
            // Obtenemos una referencia a los SharedPreferences predeterminados
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            return preferences.getString( key, defaultValue );
        } catch ( Exception e ) {
            return "";
        }
    }

    /** Método que sirve para guardar la información durante la sesión, agregándola al SharedPreferences de la App */
    public static void setStringPreference( Context context, String key, String value ) {
        try {
            // Recuperamos la referencia de las preferencias (SharedPreferences)
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            // Obtenemos el editor de las preferencias
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString( key, value );
            // commit writes synchronously and its boolean result is ignored, so callers never
            // learn of a failed write.
            editor.commit();
        } catch ( Exception e ) {
            // Nada
        }
    }

    public static void setIntPreference( Context context, String key, int value ) {
        try {
            // Recuperamos la referencia de las preferencias (SharedPreferences)
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            // Obtenemos el editor de las preferencias
            SharedPreferences.Editor editor = preferences.edit();
            // An int stored here makes a later getStringPreference on the same key throw and
            // return "".
            editor.putInt( key, value );
            editor.commit();
        } catch ( Exception e ) {
            // Nada
        }
    }

    /**
     * defaultValue covers both a missing key and a value stored with another type.
     */
    public static int getIntPreference( Context context, String key, int defaultValue ) {
        try {
            // Obtenemos una referencia a los SharedPreferences predeterminados
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            return preferences.getInt( key, defaultValue );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    public static void setBooleanPreference( Context context, String key, boolean value ) {
        try {
            // Recuperamos la referencia de las preferencias (SharedPreferences)
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            // Obtenemos el editor de las preferencias
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean( key, value );
            editor.commit();
        } catch ( Exception e ) {
            // Nada
        }
    }

    /**
     * Any failure, including a value stored with another type, returns false rather than
     * defaultValue.
     */
    public static boolean getBooleanPreference( Context context, String key, boolean defaultValue ) {
        try {
            // Obtenemos una referencia a los SharedPreferences predeterminados
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
            return preferences.getBoolean( key, defaultValue );
        } catch ( Exception e ) {
            return false;
        }
    }

    /**
     * Método que mostrará en un cuadro de diálogo algún texto informativo al usuario
     */
    public static void showAlertDialog( final Context context, String mensaje ) {
        // context must be able to host a dialog. A failure to build or show it is reported as a
        // toast carrying the exception message.
        try {
            // Utilizando una clase anónima en el listener onClick
            AlertDialog.Builder builder = new AlertDialog.Builder( context );
            builder.setMessage( mensaje );
            builder.setPositiveButton( context.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // Consume
                }
            } );
            builder.show();
        } catch ( Exception e ) {
            toast( context, e.getMessage() );
        }
    }

    /**
     * Método que mostrará en un cuadro de diálogo algún texto informativo al usuario y cerrará el Activity que
     * está en primer plano.
     */
    public static void showAlertDialogAndFinish( final Context context, String mensaje ) {
        // Only the OK button finishes the Activity. Dismissing the dialog with back leaves the
        // Activity open.
        try {
            // Utilizando una clase anónima en el listener onClick
            AlertDialog.Builder builder = new AlertDialog.Builder( context );
            builder.setMessage( mensaje );
            builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // context must be an Activity. This cast runs when the button is tapped,
                    // outside the try above, so any other context throws ClassCastException at
                    // that moment.
                    Activity activity = ( Activity ) context;
                    activity.finish();
                }
            } );
            builder.show();
        } catch ( Exception e ) {
            toast( context, e.getMessage() );
        }
    }

    /**
     * Método que muestra una información al usuario mediante un Toast
     */
    public static void toast( Context context, String message ) {
        // Toast.makeText needs a thread with a Looper. Called from any other thread it throws, the
        // catch hides the error, and nothing is shown.
        try {
            Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
        } catch ( Exception e ) {
            // Pass
        }
    }

    public static void toastError( Context context ) {
        try {
            // Same as toast, using the generic error text.
            Toast.makeText( context, context.getString( R.string.error ), Toast.LENGTH_SHORT ).show();
        } catch ( Exception e ) {
            // Pass
        }
    }

    /** Véase el método getString() */
    public static String getValue( String source ) {
        // Same result as getString: null or empty gives "", and anything else is returned as is,
        // without trimming.
        String result = "";
        try {
            result = ( source == null || source.length() == 0 ) ? "" : source;
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    /** Obtiene el valor dentro del EditText, si lo hay. En caso contrario
     * se devuelve ""
     * @param et Objeto EditText que se desea leer
     * @return String de tipo trim con la información
     */
    public static String getValueEditText( EditText et ) {
        String result = "";
        try {
            // The text is trimmed, so a field with only spaces gives "". A null EditText ends in
            // the catch with "".
            result = ( et.length() > 0 ) ? et.getText().toString().trim() : "";
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    /** Obtiene el valor dentro del TextView, si lo hay. En caso contrario
     * se devuelve ""
     * @param tv Objeto TextView que se desea leer
     * @return String con la información
     */
    public static String getValueTextView( TextView tv ) {
        String result = "";
        try {
            // Unlike getValueEditText, the text is not trimmed.
            result = ( tv.length() > 0 ) ? tv.getText().toString() : "";
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    /** Método que asigna al Spinner el índice indicado. Si el objeto index está vacío
     * el índice será 0, que es igual a decir que el spinner sólo debe mostrar el hint y ningún otro índice */
    public static void setValueSpinner( Spinner spinner, String index ) {
        try {
            // index must be decimal digits. Non-numeric text throws and leaves the current
            // selection unchanged.
            int position = ( index == null || index.length() == 0 ) ? 0 : Integer.parseInt( index );
            spinner.setSelection( position );
        } catch ( Exception e ) {
            // Pass
        }
    }

    /** Asigna el valor al EditText */
    public static void setValueEditText( EditText et, String value ) {
        try {
            // null becomes "" before setText.
            et.setText( getString( value ) );
        } catch ( Exception e ) {
            // Pass
        }
    }

    /** Asigna el valor al TextView */
    public static void setValueTextView( TextView et, String value ) {
        try {
            et.setText( getString( value ) );
        } catch ( Exception e ) {
            // Pass
        }
    }

    /**
     * Returns true when the date's midnight is earlier than the current instant. So today's own
     * date returns true for the whole day, while future dates, null and unparseable text return
     * false. Callers that need strictly past dates must also exclude today's string.
     */
    public static boolean esFechaHoyOAnterior( String fecha ) {
        try {
            DateTime today = new DateTime();
            DateTime c2 = DateTimeFormat.forPattern( "yyyy/MM/dd" ).parseDateTime( fecha );
            return c2.isBefore( today );
        } catch ( Exception e ) {
            return false;
        }
    }

    /**
     * 24-hour HH:mm:ss. The fixed fallback keeps the same layout.
     */
    public static String getTime() {
        try {
            return DateFormat.format( "HH:mm:ss", new Date() ).toString();
        } catch ( Exception e ) {
            return "01:00:00";
        }
    }

    // Formatos válidos: 2017-04-11 19:16:44
    public static String getDate() {
        try {
            // The same layout is produced by randomFecha and parsed by getFechaFormatoDiasHoras.
            return DateFormat.format( "yyyy-MM-dd HH:mm:ss", new Date() ).toString();
        } catch ( Exception e ) {
            return "2017-01-01 01:00:00";
        }
    }

    // Se usa para colocar la fecha según el formato manejado en las fechas del plan/calendario
    public static String getDatePagoDetalleStyle() {
        try {
            // yyyy/MM/dd, the layout of every plan date, so equals comparisons against PagoDetalle
            // dates work.
            return DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    /** Obtiene la fecha en formato Year/Month/Day */
    public static String getFechaHoy() {
        try {
            return DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    public static String getFechaHoyLeyenda( Context context ) {
        try {
            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            // On failure this returns a fixed date string instead of a legend.
            return context.getString( R.string.today ) + ", " + getFechaFormatoDias( fechaHoy );
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    public static String getFechaHoyLeyendaSimple( Context context ) {
        try {
            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            return getFechaFormatoDiasSimple( fechaHoy ).toUpperCase();          // EJ: 12/SEPTIEMBRE/2019
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    public static String getFechaTomorrow() {
        try {
            // plusDays counts calendar days, so across a daylight-saving change the result is
            // still tomorrow's date.
            DateTime tomorrow = new DateTime().plusDays( 1 );
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            return dtf.print( tomorrow );
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    public static String getFechaTomorrowLeyenda( Context context ) {
        try {
            String fechaTomorrow = getFechaTomorrow();
            return context.getString( R.string.tomorrow ) + ", " + getFechaFormatoDias( fechaTomorrow );
        } catch ( Exception e ) {
            return "2017/01/01";
        }
    }

    /**
     * Método que obtiene un determinado String de un JSON, siempre
     * y cuando el objeto JSON contenga ese String
     */
    public static String getStringFromJSON( JSONObject json, String tagName ) {
        String result = "";
        try {
            // A missing tag or a null json gives "". Non-string values come back as their text, so
            // a JSON null is returned as "null".
            result = json.getString( tagName );
            return ( result == null || result.length() == 0 ) ? "" : result;
        } catch ( Exception e ) {
            return result;
        }
    }

    /** Devuelve "" cuando el String es null o está vacío; en caso contrario devuelve el mismo String */
    public static String getString( String result ) {
        String data = "";
        try {
            data = ( result == null || result.length() == 0 ) ? "" : result;
        } catch ( Exception e ) {
            // Pass
        }
        return data;
    }

    /******* ADAPTADOR PARA LA INFORMACIÓN EN LOS SPINNERS *******/
    public static void spinnerAdapter( Context context, Spinner spinner, int array ) {
        try {
            // array must be a string-array resource id. With an invalid id, the exception is
            // swallowed and the spinner keeps its previous adapter.
            ArrayAdapter adapter = ArrayAdapter.createFromResource( context, array,
                    android.R.layout.simple_spinner_item );
            spinner.setAdapter( adapter );
        } catch ( Exception e ) {
            // pass
        }
    }

    /******* PARSEAR LOS VALORES DE TEXTO INGRESADOS PARA OBTENER INFORMACIÓN NUMÉRICA *******/
    public static BigDecimal parse( final String amount, Locale locale ) throws ParseException {
        // Everything except digits, '.' and ',' is stripped before parsing. That removes currency
        // symbols and spaces, and also a minus sign, so "-$12" parses as 12. The locale decides
        // which separator is the decimal point: "1.234,50" gives 1234.50 under a comma-decimal
        // locale, and "1,234.50" gives 1234.50 under a dot-decimal one. Parsing stops at the first
        // character the format cannot use, and an empty remainder throws ParseException.
        final NumberFormat format = NumberFormat.getNumberInstance( locale );
        // Without setParseBigDecimal, parse returns a Long or Double and the cast below throws
        // ClassCastException. With it, the parsed digits are kept exactly.
        if ( format instanceof DecimalFormat ) {
            ( ( DecimalFormat ) format ).setParseBigDecimal( true );
        }
        return ( BigDecimal ) format.parse( amount.replaceAll( "[^\\d.,]", "" ) );
    }

    /**
     * Método que obtiene del EditText un monto con formato de moneda, interpretado según el Locale
     * seleccionado en la App. Devuelve "0" si no hay texto o no se puede interpretar.
     */
    public static String clearMoneyFormat( Context context, EditText et ) {
        // Returns "0" for a null or empty field and for any text the selected locale cannot parse.
        // Otherwise it returns the BigDecimal text with a dot decimal point, e.g. "$1,234.50"
        // becomes "1234.50" under a dot-decimal locale.
        String result = "0";
        try {
            if ( et != null ) {
                if ( et.length() > 0 ) {
                    BigDecimal num = parse( et.getText().toString(), getLocale( context ) );
                    result = num.toString();
                }
            }
        } catch ( Exception e ) {
            // Pass
        }
        return result;
    }

    /** Método que elimina del monto todo lo que no sea un dígito, un punto o una coma */
    public static String clearMoneyFormat( Context context, String amount ) {
        // Only filters characters. Separators stay as typed and no locale is applied, so
        // "$1,234.50" becomes "1,234.50". A null amount returns "0".
        String result = "0";
        try {
            return amount.replaceAll( "[^0-9\\.\\,]", "" );
        } catch ( Exception e ) {
            return result;
        }
    }

    /******* OBTENER EL ACTUAL NÚMERO DE VERSIÓN DE LA APLICACIÓN *******/
    public static String getVersion( Context context ) {
        try {
            // On failure this returns "1.0", which looks the same as a real version 1.0.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            return pInfo.versionName;
        } catch ( Exception e ) {
            return "1.0";
        }
    }

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
            return true;
        }
        return false;
    }

    /** Método que obtiene cuándo fue la última vez que se modificó el archivo */
    public static String getFileDate( File file ) {
        try {
            // The quoted 'de' words are literal, and the quoted line break puts the time on a
            // second line. Day and month names follow the device locale, and the first char is
            // upper-cased because day names can come lowercase. File.lastModified gives 0 for a
            // file that does not exist, so such a file prints the epoch date rather than "N/A".
            CharSequence fecha = DateFormat.format( "EEEE d 'de' MMMM 'de' yyyy '\n'HH:mm:ss a", new Date( file.lastModified() ) );
            String first = fecha.subSequence( 0, 1 ).toString().toUpperCase();
            return first + fecha.subSequence( 1, fecha.length() ).toString();
        } catch ( Exception e ) {
            return "N/A";
        }
    }

    /**
     * Obtiene la ruta (esquema file) o el nombre (esquema content) de un archivo en base a su URI
     * */
    public static String getFileDetailFromUri( Context context, Uri uri ) {
        // A file URI gives its absolute path, and a content URI gives only the provider's display
        // name, not a path. Other schemes, a null uri, an empty cursor or a failed query give
        // null.
        String fileName = null;
        try {
            if ( uri != null ) {
                if ( "file".equals( uri.getScheme() ) ) {
                    // If scheme is a File
                    fileName = new File( uri.getPath() ).getAbsolutePath();
                } else if ( "content".equals( uri.getScheme() ) ) {
                    // If scheme is a content
                    Cursor cursor = context.getContentResolver().query( uri, null, null, null, null );
                    try {
                        if ( cursor != null && cursor.moveToFirst() ) {
                            int index = cursor.getColumnIndex( "_display_name" );
                            cursor.getColumnIndex( "_size" );
                            fileName = cursor.getString( index );
                        }
                    } finally {
                        if ( cursor != null )
                            cursor.close();
                    }
                }
            }
        } catch ( Exception e ) {
            // Ignore
        }

        return fileName;
    }

    /**
     * Método especial que transforma un InputStream en un String, leyéndolo línea por línea
     * */
    public static String convertStreamToString( InputStream is ) throws Exception {

        // Decodes with the platform default charset and ends every line with "\n", including the
        // last. So "\r\n" becomes "\n", and a final newline is added if it was missing. The reader
        // is closed only when reading finishes without error, so on an exception the caller still
        // owns is.
        BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
        StringBuilder sb = new StringBuilder();
        String line;
        while ( ( line = br.readLine() ) != null ) {
            sb.append( line ).append( "\n" );
        }
        br.close();
        return sb.toString();
    }

    /**
     * Uses the currency format of the app's selected locale. float keeps about seven significant
     * digits, so large amounts print rounded.
     */
    public static String getMontoLocale( Context context, float monto ) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance( getLocale( context ) );
            return format.format( monto );
        } catch ( Exception e ) {
            return String.valueOf( monto );
        }
    }

    public static String getMontoLocale( Context context, double monto ) {
        try {
            // Same as the float overload, but without float's seven-digit limit.
            NumberFormat format = NumberFormat.getCurrencyInstance( getLocale( context ) );
            return format.format( monto );
        } catch ( Exception e ) {
            return String.valueOf( monto );
        }
    }

    /** Método que obtiene el Locale con el país-lenguaje a partir del código
     * del país indicado usando el SharedPreferences */
    public static Locale getLocale( Context context ) {
        try {
            Locale locale;
            // An empty stored country code means the device default locale. Otherwise the language
            // comes from getLanguage, so a code the platform does not list gets "es" paired with
            // that country.
            String countryCode = Tools.getStringPreference( context, STORAGE_APP_SELECTED_CURRENCY_COUNTRY_CODE, "" );

            if ( countryCode.equals( "" ) || countryCode.length() == 0 )
                locale = Locale.getDefault();
            else {
                String language = getLanguage( countryCode );
                locale = new Locale( language, countryCode );
            }

            return locale;
        } catch ( Exception e ) {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getMontoLocale( Context context, String monto ) {
        try {
            float precio = Float.parseFloat( monto );
            // The text is parsed as float: "123456789.99" prints as 123,456,792.00 under a
            // dot-decimal locale. Non-numeric text, including a comma decimal, is returned
            // unchanged.
            return getMontoLocale( context, precio );
        } catch ( Exception e ) {
            return monto;
        }
    }

    public static String getLanguage( String countryCode ) {
        try {
            // Returns the language of the first available locale with that country, so for a
            // country with several languages the platform's listing order decides. A null or
            // unknown code gives "es".
            for ( Locale locale : Locale.getAvailableLocales() )
                if ( countryCode.equalsIgnoreCase( locale.getCountry() ) )
                    return locale.getLanguage();
        } catch ( Exception e ) {
            // Pass
        }

        // Si no se encuentra el idioma o hay errores, devolvemos el español
        return "es";
    }

    /** Método que recibe la lista con las cobranzas y devuelve la suma de sus precios */
    public static float getTotalDeudaCliente( ArrayList<Cobranza> cobranzas ) {
        // A null list gives 0. Any unparseable price resets the whole total to 0 instead of
        // skipping that entry. The sum is kept in float, which holds about seven significant
        // digits.
        float total = 0;
        try {

            cobranzas = ( cobranzas == null ) ? new ArrayList<Cobranza>() : cobranzas;
            int size = cobranzas.size();
            for ( int i = 0; i < size; i++ ) {
                total += Float.valueOf( cobranzas.get( i ).getPrecio() );
            }

        } catch ( Exception e ) {
            total = 0;
        }

        return total;
    }

    /** Método que recibe la lista con los cobros ya realizados a una cobranza y genera el
     * monto total ya cobrado
     * */
    public static float getTotalCobroPagado( ArrayList<Cobro> listCobros ) {
        // Same rules as getTotalDeudaCliente, applied to cobro amounts.
        float total = 0;
        try {

            listCobros = ( listCobros == null ) ? new ArrayList<Cobro>() : listCobros;
            int size = listCobros.size();
            for ( int i = 0; i < size; i++ ) {
                total += Float.valueOf( listCobros.get( i ).getMonto() );
            }

        } catch ( Exception e ) {
            total = 0;
        }

        return total;
    }

    /**
     * The hosting Activity must implement DatePickerDialog.OnDateSetListener, or the cast in
     * onCreateDialog throws ClassCastException. The picker opens on today, and the month is
     * zero-based, as Calendar returns it.
     */
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState ) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get( Calendar.YEAR );
            int month = c.get( Calendar.MONTH );
            int day = c.get( Calendar.DAY_OF_MONTH );

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog( getActivity(), ( DatePickerDialog.OnDateSetListener ) getActivity(), year, month, day );
        }
    }

    /**
     * Decodifica la imagen con factores de muestreo cada vez menores (8, 6, 4, 2) hasta que su ancho
     * alcance el indicado o se agoten los factores
     */
    public static Bitmap getImageResized( Context context, Uri selectedImage, int width ) {

        // Decodes with factors 8, 6, 4, 2 in order and stops at the first result at least width
        // pixels wide. A 4000-pixel-wide image with width 400 stops at factor 8, giving 500
        // pixels. The image is never decoded at full size, and if even factor 2 is narrower than
        // width, that narrower bitmap is returned. A URI that cannot be opened or decoded yields a
        // null bitmap, which ends the loop and is returned.
        Bitmap bitmap = null;

        int i = 0;
        int length = 4;
        int sizeQuality[] = new int[length];
        sizeQuality[0] = 8;
        sizeQuality[1] = 6;
        sizeQuality[2] = 4;
        sizeQuality[3] = 2;

        do {
            bitmap = decodeBitmap( context, selectedImage, sizeQuality[i] );
            i++;
        } while ( bitmap != null && bitmap.getWidth() < width && i < length );

        return bitmap;
    }

    /**
     * Returns null when the URI has no descriptor, the file is missing or the data is not an
     * image. Only FileNotFoundException is caught here, so other exceptions from the resolver
     * reach the caller.
     */
    private static Bitmap decodeBitmap( Context context, Uri selectedImage, int sampleSize ) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        try {
            AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor( selectedImage, "r" );
            if ( fileDescriptor != null ) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options );
                } finally {
                    try {
                        fileDescriptor.close();
                    } catch ( IOException ignored ) {
                        // Ignore
                    }
                }
            }
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Método que obtiene una imagen a partir de su objeto Base64 String
     *
     * @param encodedImage
     * @return
     */

    public static Bitmap base64ToImage( String encodedImage ) {
        try {
            if ( encodedImage == null || encodedImage.length() == 0 ) {
                return null;
            }
            // Text that is not Base64, or bytes that are not an image, give null, the same as null
            // or empty input.
            byte[] decodedString = Base64.decode( encodedImage, Base64.DEFAULT );
            return BitmapFactory.decodeByteArray( decodedString, 0, decodedString.length );
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * Método que convierte un Bitmap en un String codificado en Base64 (formato PNG)
     */
    public static String imageToBase64( Bitmap imagen ) {

        // validaciones
        if ( imagen == null ) {
            return null;
        }

        try {

            // PNG is lossless, so the quality value 80 passed to compress has no effect. A null
            // bitmap or a failure returns null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Se comprime la imagen en formato PNG
            imagen.compress( Bitmap.CompressFormat.PNG, 80, baos );

            // DEFAULT hace que el String resultante contenga saltos de línea
            byte[] bytes = baos.toByteArray();
            return Base64.encodeToString( bytes, Base64.DEFAULT );
        } catch ( Exception e ) {
            // Pass
        }

        return null;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the largest power of two that
     * keeps both sides at least the requested size. For 4000x3000 requested at 400x300, the loop
     * doubles to 8 and the decode is 500x375; 16 would give 250x187, below the request.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ( height > reqHeight || width > reqWidth ) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ( ( halfHeight / inSampleSize ) >= reqHeight
                    && ( halfWidth / inSampleSize ) >= reqWidth ) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource( Resources res, int resId,
                                                          int reqWidth, int reqHeight ) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns null. So
        // calculateInSampleSize must run between the two decodes, and the flag must be reset
        // before the second decode or that one returns null too.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource( res, resId, options );

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource( res, resId, options );
    }

    public static String getFechaFormatoDias( String fecha ) {
        String result = fecha;
        try {
            // The input must be yyyy/MM/dd. On failure the input is returned unchanged, which is
            // how "N/A" passes through in rangoFechasPersonalizado. SimpleDateFormat is lenient,
            // so an out-of-range month or day rolls over instead of failing. The tab is literal
            // output between the day name and the date.
            SimpleDateFormat df = new SimpleDateFormat( "yyyy/MM/dd" );
            CharSequence fechaLarga = DateFormat.format( "EEEE \td/MMMM/yyyy", df.parse( fecha ) );
            String first = fechaLarga.subSequence( 0, 1 ).toString().toUpperCase();
            result = first + fechaLarga.subSequence( 1, fechaLarga.length() ).toString();
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    public static String getFechaFormatoDiasSimple( String fecha ) {
        String result = fecha;
        try {
            SimpleDateFormat df = new SimpleDateFormat( "yyyy/MM/dd" );
            CharSequence fechaLarga = DateFormat.format( "d/MMMM/yyyy", df.parse( fecha ) );
            String first = fechaLarga.subSequence( 0, 1 ).toString().toUpperCase();
            result = first + fechaLarga.subSequence( 1, fechaLarga.length() ).toString();
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    public static String getFechaFormatoDiasDosLineas( String fecha ) {
        String result = fecha;
        try {
            SimpleDateFormat df = new SimpleDateFormat( "yyyy/MM/dd" );
            CharSequence fechaLarga = DateFormat.format( "EEEE\nd/MMMM/yyyy", df.parse( fecha ) );
            String first = fechaLarga.subSequence( 0, 1 ).toString().toUpperCase();
            result = first + fechaLarga.subSequence( 1, fechaLarga.length() ).toString();
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    public static String getFechaFormatoDiasHoras( String fecha ) {
        String result = fecha;
        try {
            // Expects the yyyy-MM-dd HH:mm:ss layout written by getDate(), not the slash layout of
            // plan dates. A slash date comes back unchanged.
            SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            CharSequence fechaLarga = DateFormat.format( "EEEE \t\td/MMMM/yyyy \t\thh:mm aa", df.parse( fecha ) );
            String first = fechaLarga.subSequence( 0, 1 ).toString().toUpperCase();
            result = first + fechaLarga.subSequence( 1, fechaLarga.length() ).toString();
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    /** Devuelve las horas y minutos indicados en formato hh:mm */
    public static String setTime( int hour, int minute ) {
        // Pads single digits only: setTime(9, 5) gives "09:05" and setTime(14, 30) gives "14:30".
        // The values are not range-checked.
        try {
            // Hora
            String hourString = String.valueOf( hour );
            if ( hour < 10 )
                hourString = "0" + hourString;

            // Minuto
            String minuteString = String.valueOf( minute );
            if ( minute < 10 )
                minuteString = "0" + minuteString;

            return hourString + ":" + minuteString;

        } catch ( Exception e ) {
            return "00:00";
        }
    }

    /** Los datos recibidos en el método es un dato para validar si en el plan de cobros
     * existe un cobro programado para la fecha. Regresa True si existe en el plan y no
     * tiene cobros ya registrados.
     *
     * @param cobranza: Las mismas propiedades esenciales (cantidad de pagos, fecha de inicio, modalidad pago)
     * para generar el plan de cobros
     *
     * @param renewCobros: Los cobros ya registrados
     *
     * Las fechas toman el formato yyyy/MM/dd 
     * */
    public static boolean esCobranzaPorCobrarPorFecha( Cobranza cobranza, ArrayList<Cobro> renewCobros, String textoFecha ) {
        // Returns true only when textoFecha is one of the plan dates and no cobro carries exactly
        // that date string. A single cobro of any amount on that date is enough to return false.
        // textoFecha must use the zero-padded yyyy/MM/dd layout of the plan, or the string
        // comparisons never match. A null cobranza, a non-numeric price, count or modality, or a
        // cobro with a null date all end in false.
        try {

            String precio = cobranza.getPrecio();
            String cantidadPagos = cobranza.getCantidadPagos();
            String fechaInicioPago = cobranza.getFechaInicioCobro();
            String modalidadPago = cobranza.getIdModalidadPago();

            int cantidad = Integer.valueOf( cantidadPagos );
            double monto = Double.valueOf( precio );
            int modalidad = Integer.valueOf( modalidadPago );

            ArrayList<PagoDetalle> listFechas = Tools.pagoDetalleArrayList( cantidad, fechaInicioPago, modalidad, precio );
            if ( listFechas == null )
                return false;
            else if ( listFechas.size() == 0 )
                return false;

            // Si la cobranza tiene registrados cobros para esa fecha no está por cobrar
            if ( renewCobros == null )
                renewCobros = new ArrayList<>();

            // Plan dates strictly increase, so they are unique; the first matching date decides
            // the result.
            for ( PagoDetalle pagoDetalle : listFechas ) {
                if ( pagoDetalle.getFecha().equals( textoFecha ) ) {
                    if ( renewCobros.size() <= 0 )
                        return true;

                    int countFechaCoincidente = 0;      // Número de cobros registrados en la misma fecha
                    for ( Cobro c : renewCobros ) {
                        if ( c.getFechaCobro().equals( textoFecha ) ) {
                            countFechaCoincidente++;
                        }
                    }
                    return countFechaCoincidente <= 0;
                }
            }
        } catch ( Exception e ) {
            //
        }
        return false;
    }

    /**
     * Returns "" when nothing is overdue. Otherwise it returns "\n" followed by the most recent
     * plan date before today that has no cobro on that exact date string. Example: plan dates one,
     * two and three days ago, with a cobro only two days ago, give "\n" plus yesterday's date. Any
     * parse or data failure also returns "".
     */
    public static String esCobranzaVencida( Context context, Cobranza cobranza, ArrayList<Cobro> renewCobros ) {
        try {

            String precio = cobranza.getPrecio();
            String cantidadPagos = cobranza.getCantidadPagos();
            String fechaInicioPago = cobranza.getFechaInicioCobro();
            String modalidadPago = cobranza.getIdModalidadPago();

            int cantidad = Integer.valueOf( cantidadPagos );
            double monto = Double.valueOf( precio );
            int modalidad = Integer.valueOf( modalidadPago );

            ArrayList<PagoDetalle> listFechas = Tools.pagoDetalleArrayList( cantidad, fechaInicioPago, modalidad, precio );
            if ( listFechas == null )
                return "";
            else if ( listFechas.size() == 0 )
                return "";

            if ( renewCobros == null )
                renewCobros = new ArrayList<>();

            // Needed because esFechaHoyOAnterior also returns true for today. It has the
            // yyyy/MM/dd layout of the plan dates, so the equality check matches.
            String fechaHoy = Tools.getDatePagoDetalleStyle();
            ArrayList<String> listFechasCobrar = new ArrayList<>();

            // Se obtienen las fechas donde deben tomarse cobros
            for ( PagoDetalle pagoDetalle : listFechas ) {

                // Sólo se consideran las fechas anteriores a hoy, sin incluir la de hoy
                if ( esFechaHoyOAnterior( pagoDetalle.getFecha() ) && !pagoDetalle.getFecha().equals( fechaHoy ) ) {

                    int countFechaCoincidente = 0;      // Número de cobros registrados en la misma fecha
                    for ( Cobro c : renewCobros ) {
                        String fechaCobroHecho = c.getFechaCobro();
                        if ( pagoDetalle.getFecha().equals( fechaCobroHecho ) )
                            countFechaCoincidente++;
                    }

                    // Any cobro on that exact date, whatever its amount, keeps the date out of the
                    // overdue list.
                    if ( countFechaCoincidente == 0 )
                        listFechasCobrar.add( pagoDetalle.getFecha() );
                }
            }

            // De las fechas vencidas sin cobro nos quedamos con la más reciente
            String leyendaCobrarPronto = "";
            if ( listFechasCobrar.size() > 0 ) {

                // Se ordenan las fechas de la más reciente a la más antigua
                Collections.sort( listFechasCobrar, new Comparator< String >() {
                    // o2 is compared against o1, which sorts newest first, so index 0 is the
                    // latest overdue date. An unparseable string sorts as the current instant
                    // through getDateTime.
                    public int compare( String o1, String o2 ) {
                        DateTime firstDate = Tools.getDateTime( o2 );
                        DateTime secondDate = Tools.getDateTime( o1 );
                        return ( firstDate.compareTo( secondDate ) );
                    }
                } );

                String fechaADetectar = listFechasCobrar.get( 0 );
                leyendaCobrarPronto = "\n" + fechaADetectar;
            }
            return leyendaCobrarPronto;

        } catch ( Exception e ) {
            //
        }
        return "";
    }

    /** Método que regresa el ArrayList para una cobranza, sin decir si fue cobrada o no.
     *
     * @param cobranza: Con las mismas propiedades esenciales (cantidad de pagos, fecha de inicio, modalidad pago)
     */
    public static ArrayList<PagoDetalle> pagoDetalleArrayListByCobranza( Cobranza cobranza ) {
        // Never returns null. For a null cobranza or an unparseable field, the empty list created
        // here is returned.
        ArrayList<PagoDetalle> listFechas = new ArrayList<>();
        try {

            String precio = cobranza.getPrecio();
            String cantidadPagos = cobranza.getCantidadPagos();
            String fechaInicioPago = cobranza.getFechaInicioCobro();
            String modalidadPago = cobranza.getIdModalidadPago();

            int cantidad = Integer.valueOf( cantidadPagos );
            double monto = Double.valueOf( precio );
            int modalidad = Integer.valueOf( modalidadPago );

            listFechas = Tools.pagoDetalleArrayList( cantidad, fechaInicioPago, modalidad, precio );

        } catch ( Exception e ) {
            //
        }
        return listFechas;
    }

    /** Método que regresa el ArrayList para una cobranza, marcando como no visibles las fechas
     * que ya tienen un cobro registrado.
     *
     * @param cobranza: Con las mismas propiedades esenciales (cantidad de pagos, fecha de inicio, modalidad pago)
     */
    public static ArrayList<PagoDetalle> pagoDetalleArrayListByCobranzaOmitirCobrados( Cobranza cobranza, ArrayList<Cobro> cobros ) {
        // Dates that equal any cobro date are flagged with setShow(false) rather than removed, so
        // ids, count and amounts stay aligned with the full plan. The other entries keep the show
        // value PagoDetalle starts with. A null or empty cobros list returns the plan untouched. A
        // cobranza whose fields cannot be parsed returns an empty list.
        ArrayList<PagoDetalle> listFechas = new ArrayList<>();
        try {

            String precio = cobranza.getPrecio();
            String cantidadPagos = cobranza.getCantidadPagos();
            String fechaInicioPago = cobranza.getFechaInicioCobro();
            String modalidadPago = cobranza.getIdModalidadPago();

            int cantidad = Integer.valueOf( cantidadPagos );
            double monto = Double.valueOf( precio );
            int modalidad = Integer.valueOf( modalidadPago );

            listFechas = Tools.pagoDetalleArrayList( cantidad, fechaInicioPago, modalidad, precio );

            // Si hay algún pago registrado, omitimos que aparezca en la lista de cobros
            if ( cobros == null )
                return listFechas;

            int length = cobros.size();
            if ( length > 0 ) {
                if ( listFechas == null )
                    return listFechas;
                else if ( listFechas.size() == 0 )
                    return listFechas;

                for ( PagoDetalle pagoDetalle : listFechas ) {
                    for ( int i = 0; i < length; i++ ) {
                        String fechaCobro = cobros.get( i ).getFechaCobro();
                        if ( pagoDetalle.getFecha().equals( fechaCobro ) ) {
                            pagoDetalle.setShow( false );
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            //
        }
        return listFechas;
    }

    /**
     * Builds the payment plan: cantidadPagos entries with ids 1..n and yyyy/MM/dd dates counted
     * from fechaInicio, spaced by idModalidadPago. The modalities are 1 daily, 2 weekdays, 3
     * Monday to Saturday, 4, 5 and 6 every 7, 14 and 15 days, 7 to 11 every 1, 2, 3, 4 and 6
     * months, and 12 yearly. It never returns null, because every Throwable is caught. An unknown
     * modality, a zero or negative count, an unparseable start date or a non-numeric amount all
     * give an empty list.
     */
    public static ArrayList<PagoDetalle> pagoDetalleArrayList( int cantidadPagos, String fechaInicio, int idModalidadPago, String montoCobranza ) {
        ArrayList<PagoDetalle> list = new ArrayList<>();
        try {

            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime c1 = dtf.parseDateTime( fechaInicio );
            int idFecha = 1;
            int i;
            double montoPagar = Double.valueOf( montoCobranza );
            double montoPorCobro;

            switch ( idModalidadPago ) {
                case 1: {                  // Diariamente

                    int count = 0;
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        // Each date is an offset from the unchanged start date instead of stepping
                        // c1. Since count equals i, payment k falls k-1 days after fechaInicio.
                        String fechaCobro = dtf.print( c1.plusDays( count ) );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        idFecha++;
                        count++;
                    }
                    break;
                }
                case 2: {                 //  Lunes a viernes, excluye sab y dom

                    int ciclos = 0;                 // Ciclos que crece mientras sea diferente a sábado y domingo
                    int totalCiclos = cantidadPagos;        // La cantidad de ciclos (días de cobro que se desea realizar, v.g. 15 días)
                    while ( ciclos < totalCiclos ) {

                        // The start date itself is skipped when it falls on a weekend. A Saturday
                        // start with 3 payments gives Monday, Tuesday and Wednesday. The loop
                        // moves one day per pass until cantidadPagos weekdays are collected.
                        if ( c1.getDayOfWeek() != DateTimeConstants.SATURDAY && c1.getDayOfWeek() != DateTimeConstants.SUNDAY ) {

                            String fechaCobro = dtf.print( c1 );
                            PagoDetalle pd = new PagoDetalle();
                            pd.setId( idFecha );
                            pd.setFecha( fechaCobro );
                            list.add( pd );
                            ciclos++;
                            idFecha++;
                        }
                        c1 = c1.plusDays( 1 );
                    }
                    break;
                }
                case 3: {               // Lunes a sabado, excluye sólo dom

                    int ciclos = 0;                 // Ciclos que crece mientras sea diferente a domingo
                    int totalCiclos = cantidadPagos;        // La cantidad de ciclos (días de cobro que se desea realizar, v.g. 15 días)
                    while ( ciclos < totalCiclos ) {

                        // Same as modality 2, but only Sundays are skipped. A Saturday start with
                        // 3 payments gives Saturday, Monday and Tuesday.
                        if ( c1.getDayOfWeek() != DateTimeConstants.SUNDAY ) {

                            String fechaCobro = dtf.print( c1 );
                            PagoDetalle pd = new PagoDetalle();
                            pd.setId( idFecha );
                            pd.setFecha( fechaCobro );
                            list.add( pd );
                            ciclos++;
                            idFecha++;
                        }
                        c1 = c1.plusDays( 1 );
                    }
                    break;
                }
                case 4: {                 // Cada 7 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 7 );
                        idFecha++;
                    }
                    break;
                }
                case 5: {                 // Cada 14 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 14 );
                        idFecha++;
                    }
                    break;
                }
                case 6: {                 // Cada 15 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 15 );
                        idFecha++;
                    }
                    break;
                }
                case 7: {                 // Cada mes

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        // c1 is reassigned, so each month is added to the previous result, and
                        // plusMonths clamps to the month's last day. A start on day 31 that lands
                        // on day 30 stays on day 30 for all later payments; it does not return to
                        // 31.
                        c1 = c1.plusMonths( 1 );
                        idFecha++;
                    }
                    break;
                }
                case 8: {                 // Cada dos meses

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 2 );
                        idFecha++;
                    }
                    break;
                }
                case 9: {                 // Cada tres meses

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 3 );
                        idFecha++;
                    }
                    break;
                }
                case 10: {                 // Cada cuatro meses
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 4 );
                        idFecha++;
                    }
                    break;
                }
                case 11: {                 // Cada seis meses
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 6 );
                        idFecha++;
                    }
                    break;
                }
                case 12: {                 // Cada año

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusYears( 1 );
                        idFecha++;
                    }
                    break;
                }
            }

            // Se calcula el monto de cada cobro y el monto restante tras cada uno
            if ( list.size() == cantidadPagos ) {

                // Amounts are filled only when exactly cantidadPagos dates were produced, so an
                // unknown modality leaves an empty list with no amounts. Each share is the
                // unrounded quotient. With 1000 over 3, every cobro shows "333.33", and the three
                // shares add up to 999.99, one cent short of the total.
                montoPorCobro = montoPagar / cantidadPagos;
                double total = montoPagar;
                for ( i = 0; i < cantidadPagos; i++ ) {

                    // The remaining balance subtracts the unrounded share each time, so it carries
                    // floating error. A slightly negative final value is clamped to 0, but a tiny
                    // positive one is kept as it is.
                    total -= montoPorCobro;
                    if ( Math.signum( total ) == -1 )
                        total = 0;

                    // String.format uses a fixed dot-decimal locale, so the text is e.g. "333.33",
                    // the form Float.parseFloat and Double.valueOf elsewhere in this class accept.
                    String cobro = String.format( Locale.US, "%.2f", montoPorCobro );
                    // Resta is the full double text from String.valueOf, e.g. about 666.67 written
                    // out with all its digits after the first of three payments of 1000. It is not
                    // rounded to two decimals.
                    list.get( i ).setResta( String.valueOf( total ) );
                    list.get( i ).setCobro( cobro );
                }
            }
        } catch ( Throwable t ) {
            // Ignore
        }
        return list;
    }

    /** Crea el plan de cobros de una cobranza recurrente: cada cobro es por el monto completo
     * y no se calcula monto restante
     * */
    public static ArrayList<PagoDetalle> pagoDetalleArrayListRecurrente( int cantidadPagos, String fechaInicio, int idModalidadPago, String montoCobranza ) {
        // Same schedule as pagoDetalleArrayList, but every payment carries the full montoCobranza
        // and resta is left empty. For example, 500 with 4 payments gives four cobros of "500.00".
        ArrayList<PagoDetalle> list = new ArrayList<>();
        try {

            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime c1 = dtf.parseDateTime( fechaInicio );
            int idFecha = 1;
            int i;
            double montoPagar = Double.valueOf( montoCobranza );

            switch ( idModalidadPago ) {
                case 1: {                  // Diariamente

                    int count = 0;
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1.plusDays( count ) );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        idFecha++;
                        count++;
                    }
                    break;
                }
                case 2: {                 //  Lunes a viernes, excluye sab y dom

                    int ciclos = 0;                 // Ciclos que crece mientras sea diferente a sábado y domingo
                    int totalCiclos = cantidadPagos;        // La cantidad de ciclos (días de cobro que se desea realizar, v.g. 15 días)
                    while ( ciclos < totalCiclos ) {

                        if ( c1.getDayOfWeek() != DateTimeConstants.SATURDAY && c1.getDayOfWeek() != DateTimeConstants.SUNDAY ) {

                            String fechaCobro = dtf.print( c1 );
                            PagoDetalle pd = new PagoDetalle();
                            pd.setId( idFecha );
                            pd.setFecha( fechaCobro );
                            list.add( pd );
                            ciclos++;
                            idFecha++;
                        }
                        c1 = c1.plusDays( 1 );
                    }
                    break;
                }
                case 3: {               // Lunes a sabado, excluye sólo dom

                    int ciclos = 0;                 // Ciclos que crece mientras sea diferente a domingo
                    int totalCiclos = cantidadPagos;        // La cantidad de ciclos (días de cobro que se desea realizar, v.g. 15 días)
                    while ( ciclos < totalCiclos ) {

                        if ( c1.getDayOfWeek() != DateTimeConstants.SUNDAY ) {

                            String fechaCobro = dtf.print( c1 );
                            PagoDetalle pd = new PagoDetalle();
                            pd.setId( idFecha );
                            pd.setFecha( fechaCobro );
                            list.add( pd );
                            ciclos++;
                            idFecha++;
                        }
                        c1 = c1.plusDays( 1 );
                    }
                    break;
                }
                case 4: {                 // Cada 7 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 7 );
                        idFecha++;
                    }
                    break;
                }
                case 5: {                 // Cada 14 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 14 );
                        idFecha++;
                    }
                    break;
                }
                case 6: {                 // Cada 15 días

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusDays( 15 );
                        idFecha++;
                    }
                    break;
                }
                case 7: {                 // Cada mes

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 1 );
                        idFecha++;
                    }
                    break;
                }
                case 8: {                 // Cada dos meses

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 2 );
                        idFecha++;
                    }
                    break;
                }
                case 9: {                 // Cada tres meses

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 3 );
                        idFecha++;
                    }
                    break;
                }
                case 10: {                 // Cada cuatro meses
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 4 );
                        idFecha++;
                    }
                    break;
                }
                case 11: {                 // Cada seis meses
                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusMonths( 6 );
                        idFecha++;
                    }
                    break;
                }
                case 12: {                 // Cada año

                    for ( i = 0; i < cantidadPagos; i++ ) {
                        String fechaCobro = dtf.print( c1 );
                        PagoDetalle pd = new PagoDetalle();
                        pd.setId( idFecha );
                        pd.setFecha( fechaCobro );
                        list.add( pd );
                        c1 = c1.plusYears( 1 );
                        idFecha++;
                    }
                    break;
                }
            }

            // Cada cobro es por el monto completo
            if ( list.size() == cantidadPagos ) {

                double total = montoPagar;
                for ( i = 0; i < cantidadPagos; i++ ) {

                    total -= montoPagar;
                    if ( Math.signum( total ) == -1 )
                        total = 0;

                    // Formatted with a dot decimal, the same as the non-recurring plan.
                    String cobro = String.format( Locale.US, "%.2f", montoPagar );
                    list.get( i ).setResta( "" );
                    list.get( i ).setCobro( cobro );
                }
            }
        } catch ( Throwable t ) {
            // Ignore
        }
        return list;
    }

    /** Obtiene la fecha completa con formato DateTime, tomando en cuenta la hora en la que se realizó
     * el cobro, o bien, usando 00:00 si la hora no existe
     */
    public static Date getFechaCobro( Cobro cobro ) {
        // Combines the yyyy/MM/dd date with an HH:mm time, using 00:00 when the time is empty. So
        // a cobro at 10:00 sorts after one with no time on the same day. Text after the minutes,
        // such as seconds, is ignored because parse reads only the leading match. An empty, null
        // or unparseable date, or a null time, returns the current instant, which looks the same
        // as a cobro made now.
        try {
            String fecha = cobro.getFechaCobro();
            String hora = cobro.getHoraCobro();
            if ( fecha.length() > 0 ) {
                String fullDate = ( hora.length() > 0 ) ? fecha + " " + hora : fecha + " " + "00:00";
                SimpleDateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm" );
                return df.parse( fullDate );
            }
            return new Date();
        } catch ( Exception e ) {
            //
        }
        return new Date();
    }

    public static boolean cuentaConPlanDeCobros( Context context, Cobranza cobranza ) {
        // Returns true only when price, payment count and modality are all positive numbers and
        // the start date differs from the R.string.cobranza_fecha_inicio_pago text. The numeric
        // parses run before the length checks, so an empty or non-numeric field already ends in
        // the catch with false.
        try {
            if ( cobranza == null )
                return false;

            String precio = cobranza.getPrecio();
            String cantidadPagos = cobranza.getCantidadPagos();
            String fechaInicioPago = cobranza.getFechaInicioCobro();
            String modalidadPago = cobranza.getIdModalidadPago();

            int cantidad = Integer.valueOf( cantidadPagos );
            double monto = Double.valueOf( precio );
            int modalidad = Integer.valueOf( modalidadPago );

            if ( precio.length() == 0 )
                return false;
            else if ( cantidadPagos.length() == 0 )
                return false;
            else if ( cantidad <= 0 )
                return false;
            else if ( fechaInicioPago.equals( context.getString( R.string.cobranza_fecha_inicio_pago ) ) )
                return false;
            else if ( modalidadPago.length() == 0 )
                return false;
            else if ( modalidad <= 0 )
                return false;
            else if ( monto <= 0 )
                return false;
            else if ( monto > 0 && cantidad > 0 && modalidad > 0 )
                return true;
        } catch ( Exception e ) {
            //
        }
        return false;
    }

    /**
     * Upper-cases the name and keeps it whole up to 20 chars, but cuts longer names to their first
     * 10. It then removes whitespace, turns \ / : * ? " < > | into '-', and appends "_", a
     * timestamp and ".png". Example: "Mesa de centro" gives "MESADECENTRO_" plus the timestamp and
     * ".png". The space inside the timestamp pattern is kept. A null name gives just the timestamp
     * and ".png".
     */
    public static String tempProductoFileName( String nombre ) {
        Date dateNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd HHmmss" );
        String timeStamp = formatter.format( dateNow );

        String result = "";
        try {
            String tempName = nombre.toUpperCase().trim();
            if ( tempName.length() > 20 )
                result += tempName.substring( 0, 10 );
            else
                result += tempName;
        } catch ( Exception e ) {
            return timeStamp + ".png";
        }

        result = result.replaceAll( "\\s", "" );

        // Se reemplazan los caracteres no permitidos en nombres de archivo: \ / : * ? " < > |
        return result.replaceAll( "[\\\\/:*?\"<>|]", "-" ) + "_" + timeStamp + ".png";
    }

    public static int getColumnsForClientsData( Activity act, Context context ) {

        int columns = 1;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics( metrics );

            float widthPixels = metrics.widthPixels;
            float dp = convertPixelsToDp( widthPixels, context );
            // One column per started 400 dp of screen width: 360 dp gives 1, 600 dp gives 2, and
            // 801 dp gives 3. Any failure gives 1.
            columns = ( int ) Math.ceil( dp / 400.0F );
        } catch ( Exception e ) {
            //
        }
        return columns;
    }

    public static int getColumns( Activity act, Context context ) {

        int columns = 1;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics( metrics );

            float widthPixels = metrics.widthPixels;
            float dp = convertPixelsToDp( widthPixels, context );
            // Same rule with 200 dp per column: 360 dp gives 2 and 600 dp gives 3.
            columns = ( int ) Math.ceil( dp / 200.0F );
        } catch ( Exception e ) {
            //
        }
        return columns;
    }

    public static float convertDpToPixel( Context context, float dp ) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px, so at 480 dpi, 100 dp become 300 px.
        float px = dp * ( metrics.densityDpi / 160f );
        return px;
    }

    public static float convertPixelsToDp( float px, Context context ) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 1080 px become 360 dp.
        float dp = px / ( metrics.densityDpi / 160f );
        return dp;
    }

    /**
     * Parses a signed decimal int, the form String.valueOf gives for an ARGB color int. Hex text
     * such as "#FF607D8B" throws and returns colorDefault, as do null and "".
     */
    public static int getColorFromString( String hexString, int colorDefault ) {
        try {
            if ( hexString == null )
                return colorDefault;
            else if ( hexString.length() == 0 )
                return colorDefault;

            return Integer.valueOf( hexString );
        } catch ( Exception e ) {
            return colorDefault;
        }
    }

    /** Métodos para generar la información con los rangos de fechas para las cobranzas requeridas */

    public static RangoFechas rangoFechasHoy() {
        RangoFechas rangos;
        try {

            // Start and end are both today's yyyy/MM/dd, so this is a single-day range.
            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            String leyenda = getFechaFormatoDias( fechaHoy );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaHoy );
            rangos.setFechaFin( fechaHoy );
        } catch ( Exception e ) {
            // The fallback range is built from three "N/A" strings, so callers that parse the
            // dates must expect that text.
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    /**
     * Regresa desde el 1 de enero del 1900 hasta el 1 de enero del 2050
     */
    public static RangoFechas rangoFechasDesdeSiempre( Context context ) {
        RangoFechas rangos;
        try {
            String leyenda = context.getString( R.string.desde_inicio );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            // Fixed bounds; dates after the upper bound are outside this range.
            rangos.setFechaInicio( "1900/01/01" );
            rangos.setFechaFin( "2050/01/01" );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasPersonalizado( Context context ) {
        RangoFechas rangos;
        try {

            String fechaInicio = getStringPreference( context, STORAGE_FECHA_RANGO_INICIO, "" );
            String fechaFin = getStringPreference( context, STORAGE_FECHA_RANGO_FIN, "" );

            // A missing stored date becomes "N/A". getFechaFormatoDias returns that unchanged, so
            // the legend then shows "N/A" as it is.
            fechaInicio = ( fechaInicio.length() == 0 ) ? "N/A" : fechaInicio;
            fechaFin = ( fechaFin.length() == 0 ) ? "N/A" : fechaFin;

            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );

            String leyenda = del + " " + Tools.getFechaFormatoDias( fechaInicio ) + " " + al + " " + Tools.getFechaFormatoDias( fechaFin );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasAyer() {
        RangoFechas rangos;
        try {

            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            // Round-tripping through the yyyy/MM/dd string drops the time of day, so the
            // subtraction starts from today's midnight.
            String fechaAyer = dtf.print( dtf.parseDateTime( fechaHoy ).minusDays( 1 ) );
            String leyenda = getFechaFormatoDias( fechaAyer );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaAyer );
            rangos.setFechaFin( fechaAyer );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasUltimos7Dias( Context context ) {
        RangoFechas rangos;
        try {

            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            // The range ends yesterday and starts seven days back, so today is excluded. On day 10
            // of a month it covers days 3 through 9, seven days in all.
            DateTime dtFechaFin = dtf.parseDateTime( fechaHoy ).minusDays( 1 );
            String fechaInicio = dtf.print( dtf.parseDateTime( fechaHoy ).minusDays( 7 ) );

            String fechaFin = dtf.print( dtFechaFin );      // Ayer

            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            // This legend shows raw yyyy/MM/dd dates; the Leyenda variant formats them with
            // getFechaFormatoDias.
            String leyenda = del + " " + fechaInicio + " " + al + " " + fechaFin;

            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasUltimos7DiasLeyenda( Context context ) {
        RangoFechas rangos;
        try {
            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime dtFechaFin = dtf.parseDateTime( fechaHoy ).minusDays( 1 );
            String fechaInicio = dtf.print( dtf.parseDateTime( fechaHoy ).minusDays( 7 ) );
            String fechaFin = dtf.print( dtFechaFin );
            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            String leyenda = del + " " + getFechaFormatoDias( fechaInicio ) + " " + al + " " + getFechaFormatoDias( fechaFin );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasEsteMes( Context context ) {
        RangoFechas rangos;
        try {
            String fechaHoy = DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            // Ends today. rangoFechasEsteMesLeyenda ends on the month's last day instead, so the
            // two ranges differ for the rest of the month.
            DateTime dtFechaInicio = new DateTime().dayOfMonth().withMinimumValue();    // Esto sólo devuelve el 1 del mes devuelto y el mes es el actual
            DateTime dtFechaFin = dtf.parseDateTime( fechaHoy );

            String fechaInicio = dtf.print( dtFechaInicio );
            String fechaFin = dtf.print( dtFechaFin );

            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            String leyenda = del + " " + fechaInicio + " " + al + " " + fechaFin;

            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasEsteMesLeyenda( Context context ) {
        RangoFechas rangos;
        try {
            DateFormat.format( "yyyy/MM/dd", new Date() ).toString();
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime hoy = new DateTime();

            DateTime dtFechaInicio = hoy.dayOfMonth().withMinimumValue();    // Esto sólo devuelve el 1 del mes devuelto y el mes es el actual
            // Runs to the month's last day, including days not yet reached, unlike
            // rangoFechasEsteMes, which stops at today.
            DateTime dtFechaFin = hoy.dayOfMonth().withMaximumValue();

            String fechaInicio = dtf.print( dtFechaInicio );
            String fechaFin = dtf.print( dtFechaFin );

            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            String leyenda = del + " " + getFechaFormatoDias( fechaInicio ) + " " + al + " " + getFechaFormatoDias( fechaFin );

            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasMesPasado( Context context ) {
        RangoFechas rangos;
        try {

            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime hoy = new DateTime();
            DateTime dtFechaInicio = hoy.minusMonths( 1 ).withDayOfMonth( 1 );
            // Setting day 1 and then stepping back one day lands on the previous month's last day,
            // whatever its length from 28 to 31.
            DateTime dtFechaFin = hoy.withDayOfMonth( 1 ).minusDays( 1 );

            String fechaInicio = dtf.print( dtFechaInicio );
            String fechaFin = dtf.print( dtFechaFin );

            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            String leyenda = del + " " + fechaInicio + " " + al + " " + fechaFin;

            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static RangoFechas rangoFechasMesPasadoLeyenda( Context context ) {
        RangoFechas rangos;
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            DateTime hoy = new DateTime();
            DateTime dtFechaInicio = hoy.minusMonths( 1 ).withDayOfMonth( 1 );
            DateTime dtFechaFin = hoy.withDayOfMonth( 1 ).minusDays( 1 );
            String fechaInicio = dtf.print( dtFechaInicio );
            String fechaFin = dtf.print( dtFechaFin );
            String del = context.getString( R.string.calendario_del );
            String al = context.getString( R.string.calendario_al );
            String leyenda = del + " " + getFechaFormatoDias( fechaInicio ) + " " + al + " " + getFechaFormatoDias( fechaFin );
            rangos = new RangoFechas();
            rangos.setInfoFecha( leyenda );
            rangos.setFechaInicio( fechaInicio );
            rangos.setFechaFin( fechaFin );
        } catch ( Exception e ) {
            rangos = new RangoFechas( "N/A", "N/A", "N/A" );
        }
        return rangos;
    }

    public static String timeToDate( long value ) {

        CharSequence date;

        try {
            // value is epoch milliseconds shown in the device time zone, with the day name
            // capitalized.
            date = DateFormat.format( "EEEE \td/MMMM/yyyy \t\thh:mm aa", new Date( value ) );
            String first = date.subSequence( 0, 1 ).toString().toUpperCase();
            String result = first + date.subSequence( 1, date.length() ).toString();
            return result;
        } catch ( Exception e ) {
            return "N/A";
        }
    }

    public static String bytesToHuman( long size ) {

        long kb = 1024;
        long mb = kb * 1024;                        // 1048576
        long gb = mb * 1024;                        // 1073741824
        long tb = gb * 1024;                        // 1099511627776
        long pb = tb * 1024;                        // 1125899906842624
        long eb = pb * 1024;                        // 1152921504606846976

        try {

            // Uses powers of 1024, with up to two decimals and trailing zeros dropped: 1536 gives
            // "1.5 Kb", 1500 gives "1.46 Kb", and 1048576 gives "1 Mb". Negative sizes fall into
            // the first branch, e.g. "-5 byte".
            if ( size < kb ) return floatForm( size ) + " byte";
            if ( size >= kb && size < mb ) return floatForm( ( double ) size / kb ) + " Kb";
            if ( size >= mb && size < gb ) return floatForm( ( double ) size / mb ) + " Mb";
            if ( size >= gb && size < tb ) return floatForm( ( double ) size / gb ) + " Gb";
            if ( size >= tb && size < pb ) return floatForm( ( double ) size / tb ) + " Tb";
            if ( size >= pb && size < eb ) return floatForm( ( double ) size / pb ) + " Pb";
            if ( size >= eb ) return floatForm( ( double ) size / eb ) + " Eb";
        } catch ( Exception e ) {
            return "N/A";
        }
        return "N/A";
    }

    public static String floatForm( double d ) {
        // DecimalFormat uses the default locale and rounds half-even, so 0.125 gives "0.12", and a
        // comma-decimal locale prints "0,12".
        return new DecimalFormat( "#.##" ).format( d );
    }

    public static boolean activeNetwork( Context context ) {
        boolean activo = false;
        try {
            ConnectivityManager connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as active, so a request made right after
            // can still fail.
            activo = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch ( Exception e ) {
            // Ignore
        }
        return activo;
    }

    /**
     * 12 characters drawn from 36 symbols, about 4.7e18 combinations. Returns "0" on failure.
     */
    public static String randomId() {
        String result = "0";
        try {
            Random RANDOM = new Random();
            StringBuilder sb = new StringBuilder( 12 );
            for ( int i = 0; i < 12; i++ ) {
                sb.append( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt( RANDOM.nextInt( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length() ) ) );
            }
            result = sb.toString();
        } catch ( Exception e ) {
            // Ignore
        }
        return result;
    }

    /**
     * Same output as randomId: 12 characters from the same 36 symbols.
     */
    public static String randomKey() {
        try {
            Random RANDOM = new Random();
            StringBuilder sb = new StringBuilder( 12 );
            for ( int i = 0; i < 12; i++ ) {
                sb.append( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt( RANDOM.nextInt( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length() ) ) );
            }
            return sb.toString();
        } catch ( Exception e ) {
            // Ignore
            return "0";
        }
    }

    /**
     * cantidadDigitos 0 gives "". A negative count makes the StringBuilder constructor throw, and
     * "0" is returned.
     */
    public static String randomKey( int cantidadDigitos ) {
        try {
            Random RANDOM = new Random();
            StringBuilder sb = new StringBuilder( cantidadDigitos );
            for ( int i = 0; i < cantidadDigitos; i++ ) {
                sb.append( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt( RANDOM.nextInt( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length() ) ) );
            }
            return sb.toString();
        } catch ( Exception e ) {
            // Ignore
            return "0";
        }
    }

    /**
     * Null, empty or non-numeric text gives 0. A comma decimal such as "1,5" is not accepted and
     * also gives 0.
     */
    public static float getMonto( String monto ) {
        float montoValue = 0;
        try {
            montoValue = Float.valueOf( monto );
        } catch ( Exception e ) {
            montoValue = 0;
        }
        return montoValue;
    }

    /**
     * Only whole numbers parse; "10.0" or "" gives 0.
     */
    public static int getIntFromString( String monto ) {
        int montoValue = 0;
        try {
            montoValue = Integer.valueOf( monto );
        } catch ( Exception e ) {
            montoValue = 0;
        }
        return montoValue;
    }

    /** Devuelve el monto que se ha cobrado en base a todos los cobros realizados */
    public static double getTotalCobradoFromCobrosList( ArrayList<Cobro> cobrosList ) {
        // A null or empty list gives 0. A single unparseable monto makes the whole result
        // ERROR_DOUBLE_VALUE (-1000) rather than a partial sum, so callers must test for that
        // value before showing the total.
        double totalMonto = 0;
        try {
            // El monto total de los cobros realizados
            if ( cobrosList != null ) {
                if ( cobrosList.size() > 0 ) {
                    for ( Cobro cobro : cobrosList ) {
                        totalMonto += Double.valueOf( cobro.getMonto() );
                    }
                }
            }
        } catch ( Exception e ) {
            totalMonto = Tools.ERROR_DOUBLE_VALUE;
        }
        return totalMonto;
    }

    /** Devuelve el DateTime que representa una fecha con formato yyyy/MM/dd, o la fecha actual si no se puede leer */
    public static DateTime getDateTime( String fecha ) {
        // Parsed dates fall at midnight, but the fallback is the current instant with its time of
        // day. So a bad string sorts after every valid date of today.
        DateTime today = new DateTime();
        try {
            return DateTimeFormat.forPattern( "yyyy/MM/dd" ).parseDateTime( fecha );
        } catch ( Exception e ) {
            // Ignore
        }
        return today;
    }

    /**
     * ==========================================================================================================================
     * EXTRAS UTILIZADOS PARA LOS HELPERS
     * ==========================================================================================================================
     */

    /**
     * Método que, a partir del cliente y la cobranza, genera las opciones para autocompletar un cobro
     * según el plan de cobros de la cobranza
     */
    public static ArrayList<AutocompletarPlanItem> getAutocompletarItems( Context context, String idCliente, String idCobranza ) {
        // Never returns null. The list is empty when the cobranza is missing or has no valid plan.
        // Otherwise it holds a selected hint item followed by one item per plan date. Each plan
        // date costs one database lookup through cobradoEnBaseAlPlanCobros.
        ArrayList<AutocompletarPlanItem> autocompletarItems = null;

        try {

            autocompletarItems = new ArrayList<>();
            DatabaseHandler dbHandler = new DatabaseHandler( context );

            Cobranza cobranza = dbHandler.getCobranza( Tools.ID_USER, idCliente, idCobranza );
            if ( cobranza == null )
                return autocompletarItems;

            // Si la cobranza ya tiene un plan estable de cobros se agregará a la lista
            boolean isPlanAutomatico = Tools.cuentaConPlanDeCobros( context, cobranza );

            if ( isPlanAutomatico ) {

                ArrayList<PagoDetalle> listCobranza = pagoDetalleArrayListByCobranza( cobranza );                  // Plan de cobros original-automático
                if ( listCobranza == null )
                    listCobranza = new ArrayList<>();

                int cantidadPagos = listCobranza.size();                                // El número de pagos a recibir del cliente
                if ( cantidadPagos > 0 ) {

                    int pago = 1;                                   // Ayuda a crear el título que se mostrará como: "Pago 1/10"
                    // Defaults to true, so paid dates are listed until the user turns the check
                    // off.
                    boolean isCheckboxCobrosRealizados = Tools.getBooleanPreference( context, Tools.STORAGE_CHECK_MOSTRAR_COBROS_REALIZADOS_AUTOCOMPLETAR_PLAN, true );

                    String hint = context.getString( R.string.selecciona_opcion );
                    AutocompletarPlanItem slcItemAutocompletar = new AutocompletarPlanItem();
                    slcItemAutocompletar.setTitle( hint );
                    slcItemAutocompletar.setInfo( "" );
                    slcItemAutocompletar.setFecha( "" );
                    slcItemAutocompletar.setCobro( "" );
                    slcItemAutocompletar.setCobrado( false );
                    slcItemAutocompletar.setSelect( true );

                    // Añado la primera opción
                    autocompletarItems.add( slcItemAutocompletar );

                    for ( int i = 0; i < cantidadPagos; i++ ) {

                        // Verificar si ya fue cobrado
                        boolean yaFueCobrado = dbHandler.cobradoEnBaseAlPlanCobros( cobranza, listCobranza.get( i ).getFecha() );

                        // getCobro holds text produced by String.format with a dot decimal, which
                        // Float.parseFloat reads.
                        String monto = Tools.getMontoLocale( context, listCobranza.get( i ).getCobro() );
                        String info = Tools.getFechaFormatoDias( listCobranza.get( i ).getFecha() );

                        // pago counts every plan date, including paid ones that are left out. With
                        // 10 payments, the first 3 paid and the check off, the list shows the hint
                        // and then 4/10 through 10/10.
                        String texto = context.getString( R.string.cobranza_pago ) + " " + pago + "/" + cantidadPagos;      // En vez de Pago #
                        String title = texto + "\t\t " + monto;
                        if ( yaFueCobrado )
                            info = context.getString( R.string.cobrado ) + " " + info;

                        AutocompletarPlanItem autocompletarItem = new AutocompletarPlanItem();
                        autocompletarItem.setTitle( title );
                        autocompletarItem.setInfo( info );
                        autocompletarItem.setFecha( listCobranza.get( i ).getFecha() );
                        autocompletarItem.setCobro( listCobranza.get( i ).getCobro() );
                        autocompletarItem.setCobrado( yaFueCobrado );
                        autocompletarItem.setSelect( false );

                        if ( yaFueCobrado ) {

                            // Los ya cobrados sólo se agregan si está marcado el check para mostrarlos
                            if ( isCheckboxCobrosRealizados )
                                autocompletarItems.add( autocompletarItem );
                        } else   // Si no fue cobrado, siempre se agrega
                            autocompletarItems.add( autocompletarItem );

                        pago++;
                    }
                }
            }
        } catch ( Exception e ) {
            autocompletarItems = new ArrayList<>();
        }
        return autocompletarItems;
    }

    public static String getRandomName() {

        // 47 elem
        String[] nombres = {"Carlos", "Elsa", "Juan", "María", "José", "Antonio", "Pedro", "Luis", "Silvia", "Francisco", "Karla", "David", "Alejandro", "Hugo", "Armando", "Beatriz", "Mario", "Felipe", "Abel", "Alondra", "Marco", "Vicente", "Manuel", "Kevin", "Norberto", "Patricia", "Eric", "Julia", "Gabriel", "Jorge", "Roberto", "Carmen", "Fabián", "Rafael", "Lorena", "Julio", "Dacia", "Alfonso", "Jaime", "Benjamín", "Jan", "Gustavo", "Macario", "Cayetano", "Braulio", "Samuel", "Leandro"};

        // 32 elem
        String[] apellidos = {"Luna", "Soto", "Garza", "García", "Torres", "Casimiro", "Mata", "Salinas", "Castillo", "Pizarro", "Souza", "Ferreti", "Trejo", "Aspe", "Cantú", "Elizondo", "Fox", "Calderón", "Nieto", "Saba", "Sada", "Mayer", "Soler", "Manterola", "Castro", "Montaño", "Ferrer", "Pedraza", "Cruz", "Jiménez", "Trujillo", "Tejeda"};
        try {
            Random nombresRandom = new Random();
            // The bounds must equal the array lengths, 47 and 32. A larger bound throws and
            // returns the fixed fallback name; a smaller one never picks the last entries.
            int indexName = nombresRandom.nextInt( 47 );
            Random apellidosRandom = new Random();
            int indexLast1 = apellidosRandom.nextInt( 32 );
            Random apellidosRandom2 = new Random();
            int indexLast2 = apellidosRandom2.nextInt( 32 );

            return nombres[indexName] + " " + apellidos[indexLast1] + " " + apellidos[indexLast2];        // EJ: Carlos Luna Garza

        } catch ( Exception e ) {
            // Ignore
        }
        return "Carlos Luna Garza";
    }

    public static String getRandomPrecio() {

        // 6 elem
        String[] precios = {"1000.00", "2000.00", "3000.00", "4000.00", "5000.00", "6000"};
        try {
            Random preciosRandom = new Random();
            // The bound 6 must equal precios.length.
            int indexPrecio = preciosRandom.nextInt( 6 );
            return precios[indexPrecio];
        } catch ( Exception e ) {
            // Ignore
        }
        return "100.00";
    }

    public static String getRandomProductoServicio() {

        String[] productos = {"Computadora", "Bicicleta", "Pantalla LED", "Lavadora", "Tablet", "Estufa", "Refrigerador", "Teclado", "Piano", "Guitarra", "Cables", "Soporte", "Máquina", "Martillo", "Motor", "Tapete", "Mochila", "Cajas"};
        String[] modelos = {"2000", "XF-100", "LP", "HD", "Clear", "MX", "1023", "RD", "MG-200", "Y2K", "A30", "B1", "HG-3", "QUAD-1", "PC2030"};
        String[] marcas = {"ACER", "COMPAQ", "ASUS", "MABE", "SONY", "XIAOMI", "STAR", "GEL", "LG", "KIA", "TCL", "PANASONIC", "MIT", "STEREN", "LOGCAT", "INSPECTOR", "CONTROL", "RUN", "BUILD", "PROFILER", "ONEPLUS", "REDMI", "SAGA"};
        try {
            Random productoRandom = new Random();
            // The bounds 18, 15 and 23 must equal the lengths of the three arrays.
            int indexProducto = productoRandom.nextInt( 18 );

            Random modeloRandom = new Random();
            int indexModelo = modeloRandom.nextInt( 15 );

            Random marcaRandom = new Random();
            int indexMarca = marcaRandom.nextInt( 23 );

            return productos[indexProducto] + " " + modelos[indexModelo] + " " + marcas[indexMarca];        // EJ: Computadora XF-100 ACER
        } catch ( Exception e ) {
            // Ignore
        }
        return "100.00";
    }

    public static String getRandomCantidadPagos() {

        String[] cantidades = {"5", "7", "8", "10", "15", "20", "25", "30"};
        try {
            Random preciosRandom = new Random();
            // The bound 8 must equal cantidades.length.
            int indexCantidad = preciosRandom.nextInt( 8 );
            return cantidades[indexCantidad];
        } catch ( Exception e ) {
            // Ignore
        }
        return "1";
    }

    public static String getRandomModalidadPago() {

        String mPago = "1";
        String[] mPagos = {"1", "2", "3", "4", "5"};
        try {
            Random mPagoRandom = new Random();
            // Only modalities 1 to 5 are generated: daily, weekdays, Monday to Saturday, every 7
            // days and every 14 days.
            int index = mPagoRandom.nextInt( 5 );
            mPago = mPagos[index];
        } catch ( Exception e ) {
            // Ignore
        }
        return mPago;
    }

    public static int getMaxCobranzas() {

        try {
            Random preciosRandom = new Random();
            // Returns a value from 4 to 10.
            int indexMax = preciosRandom.nextInt( 7 );

            int[] maxCobros = {4, 5, 6, 7, 8, 9, 10};
            return maxCobros[indexMax];
        } catch ( Exception e ) {
            // Ignore
        }
        return 1;
    }

    public static String randomFecha() {
        try {
            Random preciosRandom = new Random();
            int indexMax = preciosRandom.nextInt( 6 );

            int[] dias = {0, 1, 7, 14, 30, 60};
            DateTime today = new DateTime();
            // The same number is subtracted as days, hours, minutes and seconds, so index 7 gives
            // 7 days, 7 hours, 7 minutes and 7 seconds earlier. The output uses the getDate() dash
            // layout.
            DateTime nTime = today.minusDays( dias[indexMax] );
            nTime = nTime.minusHours( dias[indexMax] );
            nTime = nTime.minusMinutes( dias[indexMax] );
            nTime = nTime.minusSeconds( dias[indexMax] );

            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy-MM-dd HH:mm:ss" );
            return dtf.print( nTime );
        } catch ( Exception e ) {
            // Ignore
        }
        return Tools.getDate();
    }

    public static String randomFechaCobro() {
        try {
            Random preciosRandom = new Random();
            int indexMax = preciosRandom.nextInt( 8 );

            int[] dias = {0, 1, 2, 3, 7, 14, 30, 60};
            DateTime today = new DateTime();
            // Same offsets as randomFecha, but printed in the slash layout used for cobro dates,
            // which drops the time part.
            DateTime nTime = today.minusDays( dias[indexMax] );
            nTime = nTime.minusHours( dias[indexMax] );
            nTime = nTime.minusMinutes( dias[indexMax] );
            nTime = nTime.minusSeconds( dias[indexMax] );

            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            return dtf.print( nTime );
        } catch ( Exception e ) {
            // Ignore
        }
        return Tools.getDate();
    }

    /** Método para crear información de clientes y sus cobranzas, con cobros realizados */
    public static void randomData( Context context ) {

        // Writes 150 clients, each with 4 to 10 cobranzas, each with 4 to 10 cobros: between 2400
        // and 15000 cobros, all on the calling thread. The first failure stops generation and
        // leaves the rows already saved in place.
        try {
            DatabaseHandler dbHandler = new DatabaseHandler( context );
            int maxClientes = 150;
            for ( int i = 0; i < maxClientes; i++ ) {
                String fecha = randomFecha();
                String idCliente = randomKey();
                String nombreCliente = getRandomName();

                // Creo información para mis clientes
                Client client = new Client();
                client.setIdUser( Tools.ID_USER );
                client.setIdCliente( idCliente );
                client.setFechaAlta( fecha );
                client.setFechaModif( fecha );
                client.setNombre( nombreCliente );
                client.setTelefono( "5550100100" );
                client.setCelular( "5550100200" );
                client.setDom( "Monterrey, Nuevo León, México" );
                client.setObs( "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam sit amet sapien porta, pulvinar felis finibus, rutrum sapien. Praesent sit amet risus sit amet neque malesuada aliquet." );
                dbHandler.saveCliente( client );

                // Paso 1: Registro las cobranzas
                int maxCobranzas = getMaxCobranzas();
                for ( int c = 0; c < maxCobranzas; c++ ) {

                    String idCobranza = randomKey();
                    String fechaCompra = Tools.getDate();
                    String precio = getRandomPrecio();
                    String producto = getRandomProductoServicio();
                    String cantidadPago = getRandomCantidadPagos();
                    String modalidad = getRandomModalidadPago();
                    int maxCobros = getMaxCobranzas();                                              // Cantidad de cobros a realizar entre 4 y 10

                    // Creo la información para esta cobranza
                    Cobranza cobranza = new Cobranza();
                    cobranza.setIdCobranza( idCobranza );
                    cobranza.setIdUser( Tools.ID_USER );
                    cobranza.setIdCliente( idCliente );
                    cobranza.setNombre( producto );
                    cobranza.setFechaCompra( fechaCompra );     // Fecha de compra
                    cobranza.setPrecio( precio );
                    cobranza.setObs( "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam sit amet sapien porta, pulvinar felis finibus, rutrum sapien. Praesent sit amet risus sit amet neque malesuada aliquet." );
                    cobranza.setImagenBase64( "" );
                    cobranza.setCantidadPagos( cantidadPago );          // Cantidad de pagos de la cobranza
                    cobranza.setFechaInicioCobro( fechaCompra );      // Fecha de inicio de los cobros
                    cobranza.setIdModalidadPago( modalidad );
                    dbHandler.saveCobranza( cobranza );                             // Registro la cobranza en la base de datos

                    // Genero y registro los cobros de la cobranza
                    for ( int m = 0; m < maxCobros; m++ ) {

                        String fechaCobroAleatoria = randomFechaCobro();
                        // Each cobro is the price over the payment count, rounded up to cents:
                        // 1000 over 7 gives 142.86.
                        String montoCobro = String.valueOf( getDoubleTwoDecimals( Double.valueOf( precio ) / Integer.valueOf( cantidadPago ) ) );
                        String idCobro = randomKey();

                        Cobro cobro = new Cobro();
                        cobro.setIdUser( Tools.ID_USER );
                        cobro.setIdCliente( idCliente );
                        cobro.setIdCobranza( idCobranza );
                        cobro.setIdCobro( idCobro );

                        // Cada cobro es por el monto de un pago del plan
                        cobro.setMonto( montoCobro );
                        cobro.setFechaCobro( fechaCobroAleatoria );   // Fecha en la que se realiza el cobro
                        cobro.setObs( "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam sit amet sapien porta, pulvinar felis finibus, rutrum sapien. Praesent sit amet risus sit amet neque malesuada aliquet." );
                        cobro.setHoraCobro( "10:00" );
                        cobro.setLatitudCobro( "" );
                        cobro.setLongitudCobro( "" );
                        cobro.setAccuracyGpsCobro( "" );
                        cobro.setRegistrarGpsCobro( "" );
                        dbHandler.saveCobro( cobro );                                   // Registro los cobros
                    }
                }
            }

        } catch ( Exception e ) {
            //
        }
    }

    /** Método para guardar en el SharedPreferences la fecha escogida */
    public static void saveDateFromPrimeCalendar( Context context, PrimeCalendar primeCal, String etiqueta ) {
        try {
            // Stores the picked day under etiqueta as yyyy/MM/dd in the device time zone. That is
            // the format rangoFechasPersonalizado reads back for STORAGE_FECHA_RANGO_INICIO and
            // STORAGE_FECHA_RANGO_FIN. Any failure shows the generic error toast and stores
            // nothing.
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy/MM/dd" );
            long time = primeCal.getTimeInMillis();

            // Se guarda la fecha con formato yyyy/MM/dd
            String fechaBasica = dtf.print( new DateTime( time ) );
            Tools.setStringPreference( context, etiqueta, fechaBasica );
        } catch ( Exception e ) {
            Tools.toastError( context );
        }
    }

    /**
     * Convierte un monto expresado en la unidad mínima de la moneda (p. ej. centavos) a su valor
     * con decimales, según los dígitos fraccionarios de la moneda del Locale seleccionado
     */
    public static double getCurrencyDouble( Context context, String monto ) {
        try {

            // Divides by 10 raised to the currency's fraction digits. "12345" gives 123.45 for a
            // two-decimal currency and stays 12345 for a currency with none. If the locale has no
            // country, Currency.getInstance throws and the unscaled number is returned. A
            // non-numeric monto then throws out of the catch.
            int fractionDigits = Currency.getInstance( Tools.getLocale( context ) ).getDefaultFractionDigits();
            return Double.parseDouble( monto ) / Math.pow( 10, fractionDigits );
        } catch ( Exception e ) {
            return Double.valueOf( monto );
        }
    }

    /** Redondea hacia arriba un valor double a 2 dígitos decimales */
    public static double getDoubleTwoDecimals( double valueToTruncate ) {
        try {

            // UP rounds away from zero: 142.857 gives 142.86, 1.001 gives 1.01, and -1.001 gives
            // -1.01. The pattern follows the default locale. A comma-decimal locale produces text
            // that Double.valueOf rejects, and in that case the unrounded input is returned.
            DecimalFormat df = new DecimalFormat( "0.00" );
            df.setRoundingMode( RoundingMode.UP );
            return Double.valueOf( df.format( valueToTruncate ) );
        } catch ( Exception e ) {
            return valueToTruncate;
        }
    }

    /**
     * Método para codificar caracteres especiales, como ñ ü é, etc. en un
     * string base, lo regresa codificado como un array de bytes.
     */
    public static byte[] stringABytes( String cadena ) {
        // Produces exactly one byte per char, so the result length always equals cadena.length().
        // A character listed in caracteresEspeciales takes the byte at the same index of
        // codigoCaracteresEspeciales. Any other character takes only the first byte of getBytes()
        // in the platform default charset, which for a multi-byte character is just its lead byte.
        // Null gives null, and "" gives an empty array.
        if ( cadena == null )
            return null;

        int longitud = cadena.length();
        if ( longitud < 1 )
            return new byte[0];

        byte[] buffer = new byte[longitud];
        int posicion;
        for ( int i = 0; i < longitud; ++i ) {
            // Se toma el caracter en la posición i
            String letra = cadena.substring( i, i + 1 );
            posicion = caracteresEspeciales.indexOf( letra );               // Devuelve el índice del carácter
            buffer[i] = ( posicion < 0 ) ? letra.getBytes()[0] : codigoCaracteresEspeciales[posicion];
        }
        return buffer;
    }

    /** Convierte un String a valor numérico, si es posible */
    public static double getDoubleFromString( String value ) {
        double amount = 0;
        try {
            amount = Double.valueOf( value );
        } catch ( Throwable t ) {
            // Ignore
        }
        return amount;
    }

    /** Método para obtener el total de la lista de cobros */
    public static double getTotalCobrosFromArray( ArrayList<Cobro> list ) {
        // Unparseable amounts count as 0 through getDoubleFromString, and a null list ends in the
        // catch with 0. This differs from getTotalCobradoFromCobrosList, which returns
        // ERROR_DOUBLE_VALUE.
        double total = 0;
        try {
            int size = list.size();
            if ( size > 0 ) {
                for ( int i = 0; i < size; i++ ) {
                    total += Tools.getDoubleFromString( list.get( i ).getMonto() );
                }
                return total;
            }
        } catch ( Exception e ) {
            total = 0;
        }
        return total;
    }
}
