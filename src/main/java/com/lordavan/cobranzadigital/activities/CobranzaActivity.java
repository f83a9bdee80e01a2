/*
 * Screen for creating or editing one charge record (a Cobranza) of a client, chosen by the client
 * and charge ids passed as intent extras; an empty charge id means a new record. On the first
 * resume the stored record fills the form, and for new records a product spinner can prefill the
 * name and price. One date picker serves two labels, told apart by idFechaPicker, and an optional
 * image picked from the gallery is held as a bitmap until save. Any change to cost, payment count,
 * start date, payment mode or the recurring checkbox rebuilds a payment plan preview card. The
 * save action checks the required fields, builds a Cobranza and writes it through DatabaseHandler.
 */
package com.lordavan.cobranzadigital.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ListAdapterProductos;
import com.lordavan.cobranzadigital.data.PagoDetalleAdapter;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.EspecialCurrencyEditText;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Also receives the date picker's result through onDateSet, so both date labels share this one
 * callback.
 */
public class CobranzaActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private Context context;
    private EditText editCobranzaName;
    private EspecialCurrencyEditText editCobranzaCost;
    private EditText editCobranzaObs;
    private TextView lblCobranzaDate;

    private Spinner spinnerProductos;
    private LinearLayout linearProductos;
    private ListAdapterProductos listAdapterProductos;
    private ArrayList<ProductoServicio> productos = new ArrayList<>();

    private DatabaseHandler databaseHandler;
    private Cobranza cobranza;

    private SecurePreferencesManager securePreferencesManager;

    /**
     * Both ids default to empty when there are no extras; an empty idCobranza marks a new record
     * in the title, loadProductos, saveCobranza and the post-save path.
     */
    private String idCliente = "";
    private String idCobranza = "";
    /**
     * The bitmap is the working image shown on screen; it is converted to this Base64 string only
     * at save, and an empty string is stored when there is no image.
     */
    private String base64Logo = "";
    private Bitmap bitmapLogo = null;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick result.
     */
    private static final int INTENT_GALLERY = 1;
    private ImageView imgProducto;
    private RelativeLayout rlProductoAdd;
    private RelativeLayout rlProductoDelete;

    /**
     * Values for idFechaPicker: 1 routes the picked date to the purchase date label, 2 to the
     * first payment date label, which also rebuilds the plan.
     */
    private static final int ID_FECHA_COMPRA = 1;
    private static final int ID_FECHA_INICIO_COBROS = 2;
    private int idFechaPicker;

    private EditText editCantidadPagos;
    private TextView lblCobranzaInicioPago;
    private TextView lblCobranzaRemainder;
    private Spinner spinnerModalidadCobros;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView rvPlanCobros;
    private PagoDetalleAdapter pagoDetalleAdapter;
    private TextView lblPlanPagosTitle;
    private TextView lblPlanPagosInfo;
    private TextView lblPlanPagosPrice;
    private CardView cardPlanPagos;
    /**
     * Counter bumped by every mostrarTablaPagos call; a deferred plan build runs only if its
     * captured value still equals this field, so only the latest request takes effect.
     */
    private int planGeneracion = 0;
    /**
     * Set after the first load so later resumes, such as returning from the gallery, keep what the
     * user typed.
     */
    private boolean cobranzaCargada = false;


    private MaterialCheckBox checkBoxRecurrente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = CobranzaActivity.this;
        securePreferencesManager = new SecurePreferencesManager(CobranzaActivity.this);
        databaseHandler = new DatabaseHandler(context);

        editCobranzaName = findViewById(R.id.editCobranzaName);
        editCobranzaCost = findViewById(R.id.editCobranzaCost);
        editCobranzaObs = findViewById(R.id.editCobranzaObs);
        lblCobranzaDate = findViewById(R.id.lblCobranzaDate);

        listAdapterProductos = new ListAdapterProductos(context);

        // Reads the ids from the extras bundle; with no bundle both stay empty and the screen acts
        // as a new record for an empty client id.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            idCliente = intent.getString(Tools.INTENT_ID_CLIENTE, "");
            idCobranza = intent.getString(Tools.INTENT_ID_COBRANZA, "");
        }

        // The title depends only on whether a charge id came in, not on whether the database finds
        // that record.
        if (this.idCobranza.length() == 0) {
            getSupportActionBar().setTitle(getString(R.string.new_cobranza));
        } else {
            getSupportActionBar().setTitle(getString(R.string.edit_cobranza));
        }

        lblCobranzaDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                datePicker(ID_FECHA_COMPRA);
            }
        });

        // The cost field follows the app's locale for number format but hides the currency symbol,
        // so the typed text is just the amount.
        editCobranzaCost.setLocale(Tools.getLocale(context));
        editCobranzaCost.showSymbol(false);

        imgProducto = findViewById(R.id.imgProducto);
        rlProductoAdd = findViewById(R.id.rlProductoAdd);
        rlProductoDelete = findViewById(R.id.rlProductoDelete);

        editCantidadPagos = findViewById(R.id.editCantidadPagos);
        lblCobranzaInicioPago = findViewById(R.id.lblCobranzaInicioPago);
        spinnerModalidadCobros = findViewById(R.id.spinnerModalidadCobros);

        rvPlanCobros = findViewById(R.id.rvPlanCobros);
        lblPlanPagosTitle = findViewById(R.id.lblPlanPagosTitle);
        lblPlanPagosInfo = findViewById(R.id.lblPlanPagosInfo);
        lblPlanPagosPrice = findViewById(R.id.lblPlanPagosPrice);
        cardPlanPagos = findViewById(R.id.cardPlanPagos);

        linearProductos = findViewById(R.id.linearProductos);
        spinnerProductos = findViewById(R.id.spinnerProductos);

        checkBoxRecurrente = findViewById(R.id.checkBoxRecurrente);

        lblCobranzaRemainder = findViewById(R.id.lblCobranzaRemainder);

        // The product picker and the plan card start hidden; loadProductos and mostrarTablaPagos
        // show them only when they have content.
        linearProductos.setVisibility(View.GONE);
        cardPlanPagos.setVisibility(View.GONE);

        // One column, vertical: the plan rows are listed one under another.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvPlanCobros.setLayoutManager(layoutManager);

        rlProductoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImageProducto();
            }
        });

        rlProductoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImageProducto();
            }
        });

        lblCobranzaInicioPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(ID_FECHA_INICIO_COBROS);
            }
        });

        // Every selection, including position 0, triggers a rebuild; mostrarTablaPagos itself
        // hides the card when position 0 is selected.
        spinnerModalidadCobros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mostrarTablaPagos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mostrarTablaPagos();
            }
        });

        pagoDetalleAdapter = new PagoDetalleAdapter(context);
        rvPlanCobros.setAdapter(pagoDetalleAdapter);

        // Each edit of the cost, even one character, starts a rebuild, which is why
        // mostrarTablaPagos drops stale requests through planGeneracion.
        editCobranzaCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mostrarTablaPagos();
            }
        });

        // Same as for cost: each keystroke in the payment count reruns the plan, and text that is
        // not a number ends in the toast of mostrarTablaPagos.
        editCantidadPagos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mostrarTablaPagos();
            }
        });

        // Switching between recurring and fixed plans changes which row builder runs and whether
        // the per-payment info is shown.
        checkBoxRecurrente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mostrarTablaPagos();
            }
        });

    }

    /**
     * The fields are read from the database only on the first resume, so edits made before
     * opening the gallery picker are kept. Products are reloaded on every resume.
     */
    @Override
    protected void onResume() {
        // super.onResume is inside the try, so any exception from it, load or loadProductos ends
        // as the generic error toast.
        try {
            super.onResume();
            if (!cobranzaCargada) {
                load();
                cobranzaCargada = true;
            }
            loadProductos();

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Fills the product spinner from the user's stored products, only for new records; when
     * editing it returns at once and the product section stays hidden.
     */
    private void loadProductos() {
        try {
            if (idCobranza.length() != 0)
                return;

            productos = databaseHandler.getProductosServiciosSimple(Tools.ID_USER);

            // A null result is treated as an empty list, so with no products the section simply
            // stays hidden.
            if (productos == null) {
                productos = new ArrayList<>();
            }

            if (productos.size() > 0) {

                listAdapterProductos.setList(productos);
                listAdapterProductos.notifyDataSetChanged();
                spinnerProductos.setAdapter(listAdapterProductos);
                linearProductos.setVisibility(View.VISIBLE);

                // The listener is set after the adapter, and setNombrePrecioProducto ignores
                // position 0, so the spinner's initial selection does not overwrite the form.
                spinnerProductos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        setNombrePrecioProducto(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Copies the chosen product's name and price into the form; position 0 of the adapter list is
     * skipped, and a null product changes nothing.
     */
    private void setNombrePrecioProducto(int position) {
        try {

            if (listAdapterProductos.getList() != null) {

                if (position == 0)
                    return;

                ProductoServicio prod = listAdapterProductos.getList().get(position);

                if (prod != null) {

                    String nombre = prod.getNombre();
                    String precio = prod.getPrecio();

                    // The stored price is first formatted for the locale, then stripped of money
                    // formatting so the currency field receives plain digits, in the same way load
                    // handles the saved price.
                    String price = Tools.getMontoLocale(context, precio);
                    price = Tools.clearMoneyFormat(context, price);

                    editCobranzaName.setText(nombre);
                    editCobranzaCost.setText(price);
                }
            }

        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Up navigation and the save item are handled here; every item returns true, so the menu event
     * counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.action_save) {
            saveCobranza();
        }
        return true;
    }

    private void back() {
        try {

            finish();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Fetches the record by user, client and charge id; when nothing is found the fields keep
     * their defaults, but setImageProducto still runs to show the add-image control.
     */
    private void load() {
        try {
            cobranza = databaseHandler.getCobranza(Tools.ID_USER, this.idCliente, this.idCobranza);

            if (cobranza != null) {

                // The stored Base64 image is decoded into the working bitmap, which
                // setImageProducto then displays.
                bitmapLogo = Tools.base64ToImage(cobranza.getImagenBase64());

                Tools.setValueEditText(editCobranzaName, cobranza.getNombre());
                Tools.setValueTextView(lblCobranzaDate, cobranza.getFechaCompra());

                String price = Tools.getMontoLocale(context, cobranza.getPrecio());
                price = Tools.clearMoneyFormat(context, price);
                editCobranzaCost.setText(price);
                Tools.setValueEditText(editCobranzaObs, cobranza.getObs());
                Tools.setValueEditText(editCantidadPagos, cobranza.getCantidadPagos());
                Tools.setValueTextView(lblCobranzaInicioPago, cobranza.getFechaInicioCobro());

                // The saved payment mode is the spinner position as text; an empty or non-numeric
                // value leaves the selection at 0, for example "3" selects position 3.
                int spinnerModalidadCobrosValue = 0;
                try {
                    String modalidad = cobranza.getIdModalidadPago();

                    if (modalidad.length() > 0)
                        spinnerModalidadCobrosValue = Integer.valueOf(modalidad);

                } catch (Exception ignore) {
                }
                // Changing the selection fires the spinner listener, so restoring the record also
                // triggers a plan rebuild once the other fields are set.
                spinnerModalidadCobros.setSelection(spinnerModalidadCobrosValue);

            }

            setImageProducto();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Validates name, purchase date and cost in that order and stops at the first failure with an
     * alert; the purchase date counts as missing while the label still shows the default date
     * text.
     */
    private void saveCobranza() {
        try {

            if (editCobranzaName.length() == 0) {
                Tools.showAlertDialog(context, context.getString(R.string.alert_cobranza_name));
                return;
            }

            if (lblCobranzaDate.getText().equals(getString(R.string.default_date))) {
                Tools.showAlertDialog(context, context.getString(R.string.alert_cobro_fecha));
                return;
            }

            if (editCobranzaCost.length() == 0) {
                Tools.showAlertDialog(context, context.getString(R.string.alert_cobranza_cost));
                return;
            }

            // The image is encoded only now; if encoding returns null the record is saved with an
            // empty image string rather than null.
            if (this.bitmapLogo == null) {
                this.base64Logo = "";
            } else {
                this.base64Logo = Tools.imageToBase64(this.bitmapLogo);
                if (this.base64Logo == null) this.base64Logo = "";
            }

            String id_cobranza = idCobranza;

            if (this.idCobranza.length() == 0) {
                // Generar nuevo ID
                id_cobranza = Tools.randomId();
            }

            // The total is stored as Double.toString of the parsed amount, for example an entry of
            // 1500 becomes "1500.0".
            String cobranzaPrecioTotal = String.valueOf(editCobranzaCost.getCurrencyDouble());
            String cobranzaCantidadPagos = "";
            String cobranzaFechaInicioCobro = "";
            String cobranzaModalidadPago = "";

            // Payment count and start date are optional: an empty field or the unchanged
            // placeholder label is saved as an empty string.
            if (editCantidadPagos.length() > 0)
                cobranzaCantidadPagos = editCantidadPagos.getText().toString();

            if (!lblCobranzaInicioPago.getText().toString().equals(getString(R.string.default_cobranza_fecha_inicio)))
                cobranzaFechaInicioCobro = lblCobranzaInicioPago.getText().toString();

            // The mode is saved as the selected position, so 0, the first entry, is stored as "0".
            try {
                int position = spinnerModalidadCobros.getSelectedItemPosition();
                cobranzaModalidadPago = String.valueOf(position);
            } catch (Exception ignore) {
            }

            Cobranza cobranza = new Cobranza();

            cobranza.setIdCobranza(id_cobranza);
            cobranza.setIdUser(Tools.ID_USER);
            cobranza.setIdCliente(this.idCliente);

            cobranza.setNombre(Tools.getValueEditText(editCobranzaName));
            cobranza.setFechaCompra(Tools.getValueTextView(lblCobranzaDate));
            cobranza.setPrecio(cobranzaPrecioTotal);
            cobranza.setObs(Tools.getValueEditText(editCobranzaObs));
            cobranza.setImagenBase64(base64Logo);
            cobranza.setCantidadPagos(cobranzaCantidadPagos);
            cobranza.setFechaInicioCobro(cobranzaFechaInicioCobro);
            cobranza.setIdModalidadPago(cobranzaModalidadPago);

            // A new record shows a toast and closes the screen; an edited record stays open and
            // the dialog's OK button may show a full-screen ad, counted under its own key.
            if (databaseHandler.saveCobranza(cobranza)) {

                if (this.idCobranza.length() == 0) {
                    Tools.toast(context, context.getString(R.string.save_ok));
                    back();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.save_ok));

                    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            InterstitialAdManager.tryToShowAdMillion(CobranzaActivity.this, getString(R.string.ads_interstitial_full_screen), "COUNTER_DETAIL_COBRANZA");
                        }
                    });

                    builder.show();
                }

            } else {
                Tools.showAlertDialog(context, context.getString(R.string.save_error));
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Stores which label should receive the result before showing the shared picker; the tag
     * passed to show differs per label, and ids other than 1 or 2 show nothing.
     */
    public void datePicker(int id) {

        Tools.DatePickerFragment date = new Tools.DatePickerFragment();

        idFechaPicker = id;

        if (this.idFechaPicker == ID_FECHA_COMPRA) {
            date.show(getSupportFragmentManager(), getString(R.string.cobro_date));
        }

        if (this.idFechaPicker == ID_FECHA_INICIO_COBROS) {
            date.show(getSupportFragmentManager(), getString(R.string.cobranza_fecha_inicio_pago));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setDate(final Calendar calendar) {

        // Formats as four-digit year, two-digit month and day separated by slashes, the same text
        // that save stores and the plan builder receives.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String dateString = dateFormat.format(calendar.getTime());

        if (this.idFechaPicker == ID_FECHA_COMPRA) {
            lblCobranzaDate.setText(dateString);
        }

        // Only the first payment date feeds the plan, so only this branch rebuilds the preview.
        if (this.idFechaPicker == ID_FECHA_INICIO_COBROS) {
            lblCobranzaInicioPago.setText(dateString);
            mostrarTablaPagos();
        }

    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, as GregorianCalendar expects, so the values pass
        // through unchanged.
        setDate(new GregorianCalendar(year, month, day));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks or other request codes are ignored and keep the current image.
        if (requestCode == INTENT_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The image is decoded with its size bounded by a 600 by 100 override; since
                    // submit is not tied to a view, the listener stores the bitmap and updates the
                    // views itself.
                    Glide.with(context)
                            .asBitmap()
                            .load(data.getData())
                            .apply(new RequestOptions().override(600, 100))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // A failed load clears the working image, which brings back
                                    // the add control in place of the previous picture.
                                    bitmapLogo = null;
                                    runOnUiThread(CobranzaActivity.this::setImageProducto);
                                    // Returning false lets Glide continue its normal handling
                                    // after the listener runs.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    bitmapLogo = resource;
                                    // submit() calls back on a Glide thread.
                                    runOnUiThread(CobranzaActivity.this::setImageProducto);
                                    return false;
                                }
                            }).submit();
                } catch (Exception e) {
                    Tools.toast(context, e.getMessage());
                }
            }
        }
    }

    /**
     * Picking an image is allowed only when the stored preferences report the pro version;
     * otherwise an alert explains the limit.
     */
    private void addImageProducto() {
        try {

            if (securePreferencesManager.isCuentaConVersionPro()) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, INTENT_GALLERY);

            } else {
                String mensaje = getString(R.string.alert_pro_version);
                Tools.showAlertDialog(context, mensaje);
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Asks for confirmation; only OK clears both image fields and switches the views back to the
     * add control, while cancel leaves everything as it was.
     */
    private void deleteImageProducto() {
        try {

            String titulo = getResources().getString(R.string.important);
            String mensaje = getResources().getString(R.string.cobranza_delete_image_ask);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo);
            builder.setMessage(mensaje);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    bitmapLogo = null;
                    base64Logo = null;
                    imgProducto.setImageResource(android.R.color.transparent);
                    setImageProducto();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelar
                }
            });

            builder.show();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Hides all three image views first, then shows either the add control alone when there is no
     * bitmap, or the image with its delete control.
     */
    private void setImageProducto() {

        try {

            rlProductoAdd.setVisibility(View.GONE);
            rlProductoDelete.setVisibility(View.GONE);
            imgProducto.setVisibility(View.GONE);

            if (this.bitmapLogo == null) {
                rlProductoAdd.setVisibility(View.VISIBLE);
                return;
            }

            imgProducto.setVisibility(View.VISIBLE);
            imgProducto.setImageBitmap(this.bitmapLogo);
            rlProductoDelete.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Hides the card and takes a new generation number before any check, so an invalid input both
     * hides the preview and cancels any build still pending.
     */
    private void mostrarTablaPagos() {
        try {

            cardPlanPagos.setVisibility(View.GONE);
            final int generacion = ++planGeneracion;

            if (editCobranzaCost.length() == 0)
                return;

            if (editCantidadPagos.length() == 0)
                return;

            // The plan needs a chosen start date; while the label shows this placeholder text
            // nothing is built.
            if (lblCobranzaInicioPago.getText().toString().equals(getString(R.string.cobranza_fecha_inicio_pago)))
                return;

            // Position 0 of the payment mode spinner counts as no mode selected.
            if (spinnerModalidadCobros.getSelectedItemPosition() == 0)
                return;

            // Non-numeric text throws here and ends in the outer catch, which toasts the exception
            // message.
            final int cantidadPagos = Integer.valueOf(editCantidadPagos.getText().toString());

            if (cantidadPagos <= 0)
                return;

            // Only counts from 1 to 249 produce a plan; 0, negative or 250 and above leave the
            // card hidden.
            if (cantidadPagos >= 250)
                return;

            final String precio = String.valueOf(editCobranzaCost.getCurrencyDouble());
            final double cobranzaPrecio = Double.valueOf(precio);
            // Per-payment amount shown in the info line, for example a cost of 1000 over 4
            // payments gives 250.
            final double cobro = (cobranzaPrecio / cantidadPagos);

            // A zero or negative total stops here, after the division, so no card is shown for it.
            if (cobranzaPrecio <= 0)
                return;

            final String fechaInicioPago = lblCobranzaInicioPago.getText().toString();
            final int indexModalidadPago = spinnerModalidadCobros.getSelectedItemPosition();

            // Mode names are looked up by the same index as the spinner position to label the plan
            // title.
            final String[] modalidadList = getResources().getStringArray(R.array.array_modalidad_de_pago);

            // A modal, non-cancelable progress dialog is shown while the request is queued.
            final ProgressDialog progressDialog = ProgressDialog.show(context,
                    getString(R.string.cobranza_plan_de_cobros),
                    getString(R.string.procesando_info),
                    false, false);

            // Cierra el diálogo en un thread diferente; el plan se arma en el hilo principal
            Thread worker = new Thread() {
                public void run() {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    } catch (Exception ignored) {
                    } finally {

                        // Only the latest request builds the plan. If the builder throws, the
                        // card stays hidden and an error is shown.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (generacion != planGeneracion)
                                        return;

                                    if (checkBoxRecurrente.isChecked()) {
                                        // The recurring and the fixed builder get the same count,
                                        // start date, mode index and price text; only their output
                                        // rows differ.
                                        pagoDetalleAdapter.setItemValues(Tools.pagoDetalleArrayListRecurrente(cantidadPagos, fechaInicioPago,  indexModalidadPago, precio));
                                    } else {
                                        pagoDetalleAdapter.setItemValues(Tools.pagoDetalleArrayList(cantidadPagos, fechaInicioPago,  indexModalidadPago, precio));
                                    }

                                    // The title reads as the plan name followed by the selected
                                    // mode name in brackets.
                                    String CabeceraTabla = getString(R.string.cobranza_plan_de_cobros) + " (" + modalidadList[indexModalidadPago] + ")";
                                    lblPlanPagosTitle.setText(CabeceraTabla);

                                    // The info line joins the count, a label and the
                                    // locale-formatted per-payment amount, for example 4, the
                                    // label and 250 in local money format.
                                    String info = String.valueOf(cantidadPagos) + " " + getString(R.string.cobranza_title_cantidad_de_pagos) + " " + Tools.getMontoLocale(context, cobro);
                                    lblPlanPagosInfo.setText(info);
                                    // Both labels are hidden first and shown again only for fixed
                                    // plans, so a recurring plan never shows the per-payment
                                    // amount or the remainder label.
                                    lblPlanPagosInfo.setVisibility(View.GONE);
                                    lblCobranzaRemainder.setVisibility(View.GONE);

                                    if (checkBoxRecurrente.isChecked()) {
                                        lblPlanPagosInfo.setVisibility(View.GONE);
                                        lblCobranzaRemainder.setVisibility(View.GONE);
                                    } else {
                                        lblPlanPagosInfo.setVisibility(View.VISIBLE);
                                        lblCobranzaRemainder.setVisibility(View.VISIBLE);
                                    }

                                    // The card header shows the full price in locale money format,
                                    // not the per-payment amount.
                                    String price = Tools.getMontoLocale(context, cobranzaPrecio);
                                    lblPlanPagosPrice.setText(price);

                                    cardPlanPagos.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    Tools.toastError(context);
                                }
                            }
                        });
                    }
                }
            };

            // The worker only closes the progress dialog; every view change happens in the posted
            // runnable on the main thread.
            worker.start();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }

}
