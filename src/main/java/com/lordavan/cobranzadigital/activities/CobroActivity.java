/*
 * Edits one cobro (amount, date, optional time and notes) together with its list of additional
 * charges, and writes them through DatabaseHandler. onCreate reads the client, cobranza and cobro
 * ids from the intent extras and wires the views. It then calls load, mostrarTotal and
 * loadAutocompletarPlan in that order. The cargos list is the one the RecyclerView adapter shows,
 * so load, addCargo and deleteCargo change it in place, notify the adapter and recompute the
 * total. A worker thread builds the plan items for the spinner, and picking one fills the date and
 * amount. saveCobro checks the input, saves the cobro, then deletes and rewrites all of its
 * charges under the same keys.
 */
package com.lordavan.cobranzadigital.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AutocompletarPlanAdapter;
import com.lordavan.cobranzadigital.data.AutocompletarPlanItem;
import com.lordavan.cobranzadigital.data.CatalogoCargoAdicional;
import com.lordavan.cobranzadigital.data.Catalogos;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.CobroCargoAdicionalAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.EspecialCurrencyEditText;
import com.lordavan.cobranzadigital.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Creates or edits one cobro of a cobranza, with its additional charges. An empty cobro id means
 * a new cobro.
 */
public class CobroActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * The activity itself, used for dialogs, preferences, toasts and the database helper.
     */
    private Context context;
    private DatabaseHandler databaseHandler;

    /**
     * All three ids stay empty when the intent has no extras; together with Tools.ID_USER they key
     * every database call here.
     */
    private String idCliente = "";
    private String idCobranza = "";
    private String idCobro = "";

    /**
     * The amount is read back with getCurrencyDouble, which is parsed with the locale set in
     * onCreate.
     */
    private EspecialCurrencyEditText editMontoCobro;
    /**
     * Holds the default_date text until a date is picked or loaded, and saveCobro rejects that
     * text.
     */
    private TextView lblCobroDate;
    /**
     * Holds the default_hora text until a time is picked or loaded, and saveCobro turns that text
     * into an empty time.
     */
    private TextView lblCobroTime;
    private EditText editCobroObs;
    private TextView lblTotalCobro;

    /**
     * Hidden by the plan worker when there are no plan items.
     */
    private LinearLayout linearAutoCompletarPlanCobros;
    /**
     * Progress row, shown when a plan load starts and hidden only by the newest worker's result.
     */
    private LinearLayout linearCobrosGenerando;
    private Spinner spinnerAutocompletarPlanCobros;
    private CheckBox checkBoxAutocompletarPlanCobros;

    private RecyclerView rvCargos;
    private Button btnAddCargo;
    private CobroCargoAdicionalAdapter cobroCargoAdicionalAdapter;
    // The adapter holds this same list; it is only changed in place.
    private ArrayList<CobroCargoAdicional> cargos = new ArrayList<>();
    // Only the latest plan-loading worker may update the spinner.
    private int planLoadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = CobroActivity.this;
        databaseHandler = new DatabaseHandler(context);

        // getExtras returns null when the intent carries no extras, so the ids keep their empty
        // defaults.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            idCliente = intent.getString(Tools.INTENT_ID_CLIENTE, "");
            idCobranza = intent.getString(Tools.INTENT_ID_COBRANZA, "");
            idCobro = intent.getString(Tools.INTENT_ID_COBRO, "");
        }

        if (idCobro.length() == 0) {
            getSupportActionBar().setTitle(getString(R.string.new_cobro));
        } else {
            getSupportActionBar().setTitle(getString(R.string.edit_cobro));
        }

        editMontoCobro = findViewById(R.id.editMontoCobro);
        lblCobroDate = findViewById(R.id.lblCobroDate);
        lblCobroTime = findViewById(R.id.lblCobroTime);
        editCobroObs = findViewById(R.id.editCobroObs);
        lblTotalCobro = findViewById(R.id.lblTotalCobro);
        linearAutoCompletarPlanCobros = findViewById(R.id.linearAutoCompletarPlanCobros);
        linearCobrosGenerando = findViewById(R.id.linearCobrosGenerando);
        spinnerAutocompletarPlanCobros = findViewById(R.id.spinnerAutocompletarPlanCobros);
        checkBoxAutocompletarPlanCobros = findViewById(R.id.checkBoxAutocompletarPlanCobros);
        rvCargos = findViewById(R.id.rvCargos);
        btnAddCargo = findViewById(R.id.btnAddCargo);

        // Parsing and display of the amount follow the app's locale, and the currency symbol is
        // hidden.
        editMontoCobro.setLocale(Tools.getLocale(context));
        editMontoCobro.showSymbol(false);

        // Placeholders that load overwrites only with non-empty stored values; saveCobro and
        // timePicker compare against these same strings.
        lblCobroDate.setText(getString(R.string.default_date));
        lblCobroTime.setText(getString(R.string.default_hora));

        lblCobroDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        lblCobroTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker();
            }
        });

        // Every edit of the amount recomputes the total, including text set by load and
        // autocompletar.
        editMontoCobro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mostrarTotal();
            }
        });

        // A one-column staggered grid lays the charges out as a plain vertical list.
        rvCargos.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Tapping a charge row asks to delete the charge at that adapter position.
        cobroCargoAdicionalAdapter = new CobroCargoAdicionalAdapter(context, new CobroCargoAdicionalAdapter.ClickListener() {
            @Override
            public void onClickListener(CobroCargoAdicional cobroCargoAdicional, int pos) {
                deleteCargo(pos);
            }
        });
        // The adapter gets the list while it is still empty; load and addCargo fill this same
        // instance later.
        cobroCargoAdicionalAdapter.setList(cargos);
        rvCargos.setAdapter(cobroCargoAdicionalAdapter);

        btnAddCargo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCargo();
            }
        });

        // The preference read by Tools.getAutocompletarItems; true shows the dates already paid.
        checkBoxAutocompletarPlanCobros.setChecked(Tools.getBooleanPreference(context, Tools.STORAGE_CHECK_MOSTRAR_COBROS_REALIZADOS_AUTOCOMPLETAR_PLAN, true));
        // Each toggle saves the choice and starts a new plan load, which supersedes any load still
        // running.
        checkBoxAutocompletarPlanCobros.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tools.setBooleanPreference(context, Tools.STORAGE_CHECK_MOSTRAR_COBROS_REALIZADOS_AUTOCOMPLETAR_PLAN, isChecked);
                loadAutocompletarPlan();
            }
        });

        // load sets the amount before the stored charges are added, so the watcher's total misses
        // them, and mostrarTotal runs again afterwards to include them.
        load();
        mostrarTotal();
        loadAutocompletarPlan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cobro, menu);
        // Only an existing cobro can be deleted.
        MenuItem itemDelete = menu.findItem(R.id.action_delete_cobro);
        // The menu resource may lack the delete entry, so it is checked for null first.
        if (itemDelete != null)
            itemDelete.setVisible(idCobro.length() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.action_save_cobro) {
            saveCobro();
        } else if (item.getItemId() == R.id.action_delete_cobro) {
            deleteCobro();
        }
        // Every item counts as handled, including unknown ids.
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
     * Edit mode: fills the fields and the charges of the stored cobro.
     */
    private void load() {
        try {
            if (idCobro.length() == 0)
                return;

            // Returns null when nothing matches; the fields then keep their placeholders, but the
            // charges below are still loaded.
            Cobro cobro = databaseHandler.getCobro(Tools.ID_USER, idCliente, idCobranza, idCobro);

            if (cobro != null) {
                // The stored amount string is passed through the locale formatting and the clear
                // step before it goes into the currency field; setting it fires the total watcher.
                String monto = Tools.getMontoLocale(context, cobro.getMonto());
                monto = Tools.clearMoneyFormat(context, monto);
                editMontoCobro.setText(monto);

                // An empty stored date leaves the placeholder, so the user must pick a date before
                // saving again.
                if (Tools.getString(cobro.getFechaCobro()).length() > 0)
                    lblCobroDate.setText(cobro.getFechaCobro());

                if (Tools.getString(cobro.getHoraCobro()).length() > 0)
                    lblCobroTime.setText(cobro.getHoraCobro());

                Tools.setValueEditText(editCobroObs, cobro.getObs());
            }

            ArrayList<CobroCargoAdicional> list = databaseHandler.getCobroCargoAdicionalByCobro(Tools.ID_USER, idCliente, idCobranza, idCobro);
            if (list != null) {
                for (CobroCargoAdicional cargo : list) {
                    // Null rows from the query are skipped, so the list and the adapter hold only
                    // real charges.
                    if (cargo != null)
                        cargos.add(cargo);
                }
            }
            // The adapter shares the list, so a notify is enough to show the loaded charges.
            cobroCargoAdicionalAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Builds the plan dates on a worker thread (one query per date). The section stays hidden when
     * the cobranza has no plan.
     */
    private void loadAutocompletarPlan() {
        try {
            // The progress row appears at once; only the result of this call or a later one hides
            // it.
            linearCobrosGenerando.setVisibility(View.VISIBLE);
            // Each call takes a new number. For example, two quick checkbox toggles start workers
            // 2 and 3; if worker 2 finishes last, it sees planLoadGeneration is 3 and leaves the
            // views alone.
            final int generation = ++planLoadGeneration;

            Thread worker = new Thread() {
                public void run() {
                    // Runs off the main thread, because it queries the store once for each plan
                    // date.
                    final ArrayList<AutocompletarPlanItem> items = Tools.getAutocompletarItems(context, idCliente, idCobranza);

                    // Views are touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Results are also dropped once the activity is finishing.
                                if (isFinishing() || generation != planLoadGeneration)
                                    return;

                                linearCobrosGenerando.setVisibility(View.GONE);

                                if (items.size() == 0) {
                                    linearAutoCompletarPlanCobros.setVisibility(View.GONE);
                                    return;
                                }

                                linearAutoCompletarPlanCobros.setVisibility(View.VISIBLE);
                                AutocompletarPlanAdapter adapter = new AutocompletarPlanAdapter(context, R.layout.item_autocompletar_plan_cobros, items);
                                // A new adapter replaces the old one on each load, so the spinner
                                // reflects the current checkbox setting.
                                spinnerAutocompletarPlanCobros.setAdapter(adapter);
                                spinnerAutocompletarPlanCobros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The position indexes the same items list that was given
                                        // to the adapter, so both stay in step.
                                        autocompletar(items.get(position));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            } catch (Exception e) {
                                // Only a generic error toast is shown here, because the exception
                                // message is not used.
                                Tools.toastError(context);
                            }
                        }
                    });
                }
            };

            worker.start();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * A plan date fills the date and the amount; the hint item does nothing.
     */
    private void autocompletar(AutocompletarPlanItem item) {
        try {
            // A null item or the hint item returns before any field is changed.
            if (item == null || item.isSelect())
                return;

            lblCobroDate.setText(item.getFecha());

            String monto = Tools.getMontoLocale(context, item.getCobro());
            monto = Tools.clearMoneyFormat(context, monto);
            // Setting the amount fires the text watcher, which updates the total.
            editMontoCobro.setText(monto);

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * A parse failure counts as 0, which saveCobro rejects and mostrarTotal adds as nothing.
     */
    private double getMontoCobro() {
        try {
            return editMontoCobro.getCurrencyDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Amount of the cobro plus its listed charges.
     */
    private void mostrarTotal() {
        try {
            // Example: an amount of 100 with charges stored as "20.0" and "5.5" gives a total of
            // 125.5.
            double total = getMontoCobro();

            for (CobroCargoAdicional cargo : cargos) {
                try {
                    // Charge amounts are strings written by String.valueOf(double); a string that
                    // cannot be parsed is skipped rather than stopping the sum.
                    total += Double.valueOf(cargo.getMonto());
                } catch (Exception ignore) {
                }
            }

            String sTotal = getString(R.string.total_cobro_suma) + " " + Tools.getMontoLocale(context, total);
            lblTotalCobro.setText(sTotal);

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void addCargo() {
        try {
            // Inflated without a parent because the view becomes the dialog's content.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_cargo_cobro, null);

            final Spinner spinnerCargo = view.findViewById(R.id.spinnerCargo);
            final LinearLayout linearCargoOtroForm = view.findViewById(R.id.linearCargoOtroForm);
            final EditText editCargoOtroDesc = view.findViewById(R.id.editCargoOtroDesc);
            final EspecialCurrencyEditText editMontoCargoAdicional = view.findViewById(R.id.editMontoCargoAdicional);
            Button btnDialogCargoSave = view.findViewById(R.id.btnDialogCargoSave);
            Button btnDialogCargoCancel = view.findViewById(R.id.btnDialogCargoCancel);

            editMontoCargoAdicional.setLocale(Tools.getLocale(context));
            editMontoCargoAdicional.showSymbol(false);

            // Sorted by description, so the position is mapped back to the catalogue id.
            final ArrayList<CatalogoCargoAdicional> catalogo = Catalogos.catalogoCargosAdicionales(context);
            // Lookups by position into catalogo, both here and on save, assume this string list
            // has the same entries in the same order.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, Catalogos.catalogoCargosAdicionalesString(context));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCargo.setAdapter(adapter);

            // The description form starts hidden and appears only while the catalogue's "other"
            // entry is selected.
            linearCargoOtroForm.setVisibility(View.GONE);
            spinnerCargo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if (catalogo.get(position).getId() == Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO) {
                        linearCargoOtroForm.setVisibility(View.VISIBLE);
                    } else {
                        linearCargoOtroForm.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.add_cargo_adicional));
            builder.setView(view);
            // The dialog is built before the button listeners so they can dismiss it.
            final AlertDialog dialog = builder.create();

            btnDialogCargoSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = spinnerCargo.getSelectedItemPosition();
                        // With no selection the spinner reports a negative position, so nothing is
                        // added.
                        if (position < 0 || position >= catalogo.size())
                            return;

                        int idTipoCargo = catalogo.get(position).getId();

                        // An amount that cannot be parsed stays 0 and is rejected below.
                        double monto = 0;
                        try {
                            monto = editMontoCargoAdicional.getCurrencyDouble();
                        } catch (Exception ignore) {
                        }

                        // Only the "other" type keeps a description; every other type stores an
                        // empty one.
                        String desc = "";
                        if (idTipoCargo == Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO)
                            desc = Tools.getValueEditText(editCargoOtroDesc);

                        // On a warning the dialog stays open, so the user can correct the input.
                        if (monto <= 0 || (idTipoCargo == Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO && desc.length() == 0)) {
                            Tools.showAlertDialog(context, getString(R.string.cargo_adicional_warning));
                            return;
                        }

                        // Ids, dates and the cobro keys are set when the cobro is saved.
                        CobroCargoAdicional cargo = new CobroCargoAdicional();
                        cargo.setIdCobroCargoAdicional(Tools.randomKey(Tools.MAX_LENGTH_ID_COBRO_CARGO_ADICIONAL));
                        cargo.setIdTipoCargo(String.valueOf(idTipoCargo));
                        cargo.setTipoCargoDesc(desc);
                        // For example, 12.5 is stored as "12.5", which mostrarTotal reads back
                        // with Double.valueOf.
                        cargo.setMonto(String.valueOf(monto));
                        cargo.setAddDeuda("0");

                        // The charge lives only in memory until saveCobro writes the whole list.
                        cargos.add(cargo);
                        cobroCargoAdicionalAdapter.notifyDataSetChanged();
                        mostrarTotal();

                        dialog.dismiss();
                    } catch (Exception e) {
                        Tools.toast(context, e.getMessage());
                    }
                }
            });

            btnDialogCargoCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void deleteCargo(final int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.important));
            builder.setMessage(getString(R.string.cargo_adicional_delete_ask));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The bounds are checked again at confirm time, because the position was
                    // captured when the dialog opened.
                    if (position >= 0 && position < cargos.size()) {
                        // Only the in-memory list changes; the stored rows are replaced when the
                        // cobro is saved.
                        cargos.remove(position);
                        cobroCargoAdicionalAdapter.notifyDataSetChanged();
                        mostrarTotal();
                    }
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

    private void saveCobro() {
        try {
            // Checks run in order: a positive amount first, then a real date, and each failure
            // stops the save.
            double monto = getMontoCobro();

            if (monto <= 0) {
                Tools.showAlertDialog(context, getString(R.string.alert_cobro_monto));
                return;
            }

            String fechaCobro = Tools.getValueTextView(lblCobroDate);
            // An empty label or the unchanged placeholder counts as no date.
            if (fechaCobro.length() == 0 || fechaCobro.equals(getString(R.string.default_date))) {
                Tools.showAlertDialog(context, getString(R.string.alert_cobro_fecha));
                return;
            }

            // The default label means no time was chosen.
            String horaCobro = Tools.getValueTextView(lblCobroTime);
            if (horaCobro.equals(getString(R.string.default_hora)))
                horaCobro = "";

            // An existing cobro keeps its id; a new one gets a random id here.
            String id_cobro = idCobro;
            if (idCobro.length() == 0) {
                // Generar nuevo ID
                id_cobro = Tools.randomId();
            }

            Cobro cobro = new Cobro();
            cobro.setIdUser(Tools.ID_USER);
            cobro.setIdCliente(idCliente);
            cobro.setIdCobranza(idCobranza);
            cobro.setIdCobro(id_cobro);
            cobro.setMonto(String.valueOf(monto));
            cobro.setFechaCobro(fechaCobro);
            cobro.setHoraCobro(horaCobro);
            cobro.setObs(Tools.getValueEditText(editCobroObs));
            // The GPS fields are saved blank.
            cobro.setLatitudCobro("");
            cobro.setLongitudCobro("");
            cobro.setAccuracyGpsCobro("");
            cobro.setRegistrarGpsCobro("");

            // When the cobro cannot be saved, its charges are left untouched.
            if (!databaseHandler.saveCobro(cobro)) {
                Tools.showAlertDialog(context, getString(R.string.save_error));
                return;
            }

            // The listed charges replace the stored ones.
            databaseHandler.eliminarCargosAdicionalesPorCobro(Tools.ID_USER, idCliente, idCobranza, id_cobro);

            // Each charge in the list gets the cobro's keys. New charges get their creation date
            // now, loaded ones keep theirs, and all of them get a new modification date.
            for (CobroCargoAdicional cargo : cargos) {
                cargo.setIdUser(Tools.ID_USER);
                cargo.setIdCliente(idCliente);
                cargo.setIdCobranza(idCobranza);
                cargo.setIdCobro(id_cobro);
                if (Tools.getString(cargo.getFechaAlta()).length() == 0)
                    cargo.setFechaAlta(Tools.getDate());
                cargo.setFechaModif(Tools.getDate());
                databaseHandler.saveCobroCargoAdicional(cargo);
            }

            Tools.toast(context, getString(R.string.save_ok));
            // The activity closes only after a successful save.
            back();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void deleteCobro() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(getString(R.string.alert_delete_cobro));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Charges are deleted only after the cobro itself is deleted. The menu shows
                    // this action only for an existing cobro, so idCobro is not empty here.
                    if (databaseHandler.deleteCobro(Tools.ID_USER, idCliente, idCobranza, idCobro)) {
                        databaseHandler.eliminarCargosAdicionalesPorCobro(Tools.ID_USER, idCliente, idCobranza, idCobro);
                        Tools.toast(context, getString(R.string.delete_ok));
                        back();
                    } else {
                        Tools.toast(context, getString(R.string.delete_error));
                    }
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
     * The activity implements DatePickerDialog.OnDateSetListener, and onDateSet writes the picked
     * date to lblCobroDate.
     */
    public void datePicker() {
        Tools.DatePickerFragment date = new Tools.DatePickerFragment();
        date.show(getSupportFragmentManager(), getString(R.string.cobro_date));
    }

    /**
     * Opens on the time already chosen, or on the current time.
     */
    private void timePicker() {
        try {
            // Starts at the current time, used when no time has been chosen yet.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            String hora = Tools.getValueTextView(lblCobroTime);
            // A label such as "14:05" splits into hour 14 and minute 5. If only the hour part
            // parses, the minute stays the current one.
            if (!hora.equals(getString(R.string.default_hora))) {
                try {
                    String[] partes = hora.split(":");
                    hour = Integer.valueOf(partes[0]);
                    minute = Integer.valueOf(partes[1]);
                } catch (Exception ignore) {
                }
            }

            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    lblCobroTime.setText(Tools.setTime(hourOfDay, minute));
                }
            }, hour, minute, true);
            timePickerDialog.show();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months start at 0, and GregorianCalendar takes them that way too. For
        // example, month 0 and day 5 format as MM "01" and dd "05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        lblCobroDate.setText(dateFormat.format(new GregorianCalendar(year, month, day).getTime()));
    }
}
