/*
 * Drives the cobranza and cobro screens under Robolectric, from the home screen through clients,
 * one client, a cobranza's detail and the cobro editor. Each step clicks a view or menu item. The
 * started activity is then picked up with next or with shadowOf(...).getNextStartedActivity(), and
 * idle or await from the test base runs between steps before views are read. Fixtures are stored
 * directly through DatabaseHandler for client c1 and cobranza b1. Tests check both what the
 * screens show and what ends up stored. Dialogs are found through ShadowDialog, and list rows are
 * read by laying out the RecyclerView and collecting its visible texts.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.activities.CobranzaActivity;
import com.lordavan.cobranzadigital.activities.CobranzasHomeActivity;
import com.lordavan.cobranzadigital.activities.CobroActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.activities.DetailCobranzaActivity;
import com.lordavan.cobranzadigital.data.Catalogos;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Cobranzas and cobros, from Home → clients → a client. */
public class CobranzasTest extends AppTestBase {

    /**
     * These ids are shared by the fixtures and by the database lookups that check the results.
     */
    private static final String CLIENTE = "c1", COBRANZA = "b1";
    /**
     * Base64 image data, decoded and written to the cache as foto.png so the picker result has a
     * real file to point at.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    @Test
    public void newCobranza() {
        // A stored product gives the product spinner an entry to choose, which fills in the name
        // and cost.
        ProductoServicio p = new ProductoServicio();
        p.setIdUser(Tools.ID_USER);
        p.setNombre("Lavadora");
        p.setPrecio("1500");
        assertTrue(db().saveProductoServicio(p));
        storeClient();
        DetailClientActivity client = openClient(startHome());
        client.findViewById(R.id.fabAddCobranza).performClick();
        CobranzaActivity c = next(client, CobranzaActivity.class);

        // With nothing filled in, the name check fails first and nothing is saved.
        save(c, R.id.action_save);
        assertAlert(R.string.alert_cobranza_name);
        ((Spinner) c.findViewById(R.id.spinnerProductos)).setSelection(1);
        idle();
        // The product fills in the name and a formatted cost. Each value in texts() is followed by
        // "|".
        assertEquals("Lavadora|1,500.00|", texts(c, R.id.editCobranzaName, R.id.editCobranzaCost));
        save(c, R.id.action_save);
        assertAlert(R.string.alert_cobro_fecha);
        // DatePickerDialog months count from zero, so 2024, 5, 1 is 2024/06/01.
        pickDate(c, R.id.lblCobranzaDate, 2024, 5, 1);
        // Clearing the cost makes the third save fail on the cost check.
        type(c, R.id.editCobranzaCost, "");
        save(c, R.id.action_save);
        assertAlert(R.string.alert_cobranza_cost);
        // All three saves failed, so the client still has no cobranzas and the lookup gives null.
        assertNull(db().getInfoCobranzas(Tools.ID_USER, CLIENTE));

        // Digits fill from the cents, so "100000" is 1,000.00, the price checked after saving.
        type(c, R.id.editCobranzaCost, "100000");
        type(c, R.id.editCobranzaObs, "A plazos");
        type(c, R.id.editCantidadPagos, "4");
        // The label's first text: the plan and the save both read it as "no date".
        assertEquals(app.getString(R.string.default_cobranza_fecha_inicio), text(c, R.id.lblCobranzaInicioPago));
        // The label's starting text equals both resources, so it matches the value Tools treats as
        // "no start date".
        assertEquals(app.getString(R.string.cobranza_fecha_inicio_pago), text(c, R.id.lblCobranzaInicioPago));
        pickDate(c, R.id.lblCobranzaInicioPago, 2024, 5, 3);
        ((Spinner) c.findViewById(R.id.spinnerModalidadCobros)).setSelection(4);
        RecyclerView plan = c.findViewById(R.id.rvPlanCobros);
        View card = c.findViewById(R.id.cardPlanPagos);
        // The plan card shows only once the count, start and mode are all set, here with four
        // rows.
        await(() -> card.getVisibility() == View.VISIBLE && plan.getAdapter().getItemCount() == 4);
        String fecha = "2|" + Tools.getFechaFormatoDias("2024/06/10") + "\n";
        // 1,000 split in four is 250 per payment, and 500 remains after the second one.
        assertEquals(fecha + "$250.00|$500.00|", rowText(plan, 1));
        // Recurring charges the full 1,000 each time and leaves the remaining column empty.
        c.findViewById(R.id.checkBoxRecurrente).performClick();
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(fecha + "$1,000.00||", rowText(plan, 1));

        save(c, R.id.action_save);
        // A new cobranza closes the screen on save, unlike an edit, which shows save_ok.
        assertTrue(c.isFinishing());
        // The id is generated, so it is read from the client's first cobranza entry.
        Cobranza b = db().getCobranza(Tools.ID_USER, CLIENTE, db().getInfoCobranzas(Tools.ID_USER, CLIENTE).get(0).getIdCobranza());
        // The price is stored as a plain decimal, "1000.0", not as the formatted text.
        assertEquals("Lavadora|1000.0|2024/06/01|A plazos|4|2024/06/03|4", join(b.getNombre(), b.getPrecio(),
                b.getFechaCompra(), b.getObs(), b.getCantidadPagos(), b.getFechaInicioCobro(), b.getIdModalidadPago()));
    }

    @Test
    public void editCobranza() {
        storeCobranza();
        CobranzaActivity c = editCobranza(openCobranza(startHome()).get());
        // The form is filled from the stored cobranza, with the cost formatted as 1,000.00.
        assertEquals("Lavadora|1,000.00|2024/06/01|4|2024/06/03|", texts(c, R.id.editCobranzaName, R.id.editCobranzaCost,
                R.id.lblCobranzaDate, R.id.editCantidadPagos, R.id.lblCobranzaInicioPago));
        Spinner modo = c.findViewById(R.id.spinnerModalidadCobros);
        RecyclerView plan = c.findViewById(R.id.rvPlanCobros);
        // The mode spinner and the plan are restored asynchronously, so the test waits for both.
        await(() -> modo.getSelectedItemPosition() == 4 && plan.getAdapter().getItemCount() == 4);

        type(c, R.id.editCobranzaName, "Lavadora grande");
        type(c, R.id.editCantidadPagos, "5");
        // Changing the mode to position 7 along with five payments rebuilds a plan of five rows.
        // The stored mode id is then "7".
        modo.setSelection(7);
        await(() -> plan.getAdapter().getItemCount() == 5);
        save(c, R.id.action_save);
        // Saving an edit shows a save_ok alert instead of closing the screen.
        assertAlert(R.string.save_ok);
        Cobranza b = cobranza();
        assertEquals("Lavadora grande|1000.0|5|7", join(b.getNombre(), b.getPrecio(), b.getCantidadPagos(), b.getIdModalidadPago()));
    }

    @Test
    public void cobranzaImage() throws Exception {
        storeCobranza();
        CobranzaActivity unpaid = editCobranza(openCobranza(startHome()).get());
        // On the unpaid home the image action shows the pro-version alert. It starts no picker and
        // shows no image.
        unpaid.findViewById(R.id.rlProductoAdd).performClick();
        assertAlert(R.string.alert_pro_version);
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertEquals(View.GONE, unpaid.findViewById(R.id.imgProducto).getVisibility());

        // startHomePaid from the test base opens the same flow as a paid user, where the image
        // action opens a picker.
        ActivityController<DetailCobranzaActivity> detail = openCobranza(startHomePaid());
        CobranzaActivity c = editCobranza(detail.get());
        c.findViewById(R.id.rlProductoAdd).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // The picker result points at the file written just above. The screen then loads it and
        // shows imgProducto.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> c.findViewById(R.id.imgProducto).getVisibility() == View.VISIBLE);
        save(c, R.id.action_save);
        assertAlert(R.string.save_ok);

        // The image is saved as Base64 with the cobranza and must decode back into an image.
        assertNotNull(Tools.base64ToImage(cobranza().getImagenBase64()));
        // The detail reloads on resume and now shows the thumbnail.
        detail.pause().resume();
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.imgThumbProducto).getVisibility());
    }

    @Test
    public void cobranzaDetail() {
        storeCobranza();
        // k1 carries a 20.00 cargo, but only cobro amounts count toward the totals: 250 + 250 =
        // 500 of 1,000.
        storeCobro("k1", "250.0", "2024/06/03", "10:00", "Primer pago");
        storeCargo("k1");
        storeCobro("k2", "250.0", "2024/06/10", "", "");
        ActivityController<DetailCobranzaActivity> detail = openCobranza(startHome());
        DetailCobranzaActivity d = detail.get();

        assertEquals("2 cobros|$1,000.00|$500.00\t\t (50%)|$500.00\t\t (50%)|", totals(d));
        assertEquals(50, ((ProgressBar) d.findViewById(R.id.progressBarInfoCobrosGreen)).getProgress());
        RecyclerView rv = d.findViewById(R.id.rvCobros);
        // A row with cargos shows the cobro amount, a total that includes them (250 + 20 = 270), a
        // note that cargos are included, and the date with its time.
        String conCargo = "$250.00|" + app.getString(R.string.total_cobrado) + ": $270.00\n" + app.getString(R.string.incluye_cargos_adicionales)
                + "\n" + Tools.getFechaFormatoDias("2024/06/03") + "\t\t10:00|Primer pago|";
        assertEquals(conCargo, rowText(rv, 0));

        // Newest first, remembered.
        ((Spinner) d.findViewById(R.id.spinnerOrderCobro)).setSelection(0);
        idle();
        assertEquals("$250.00|" + Tools.getFechaFormatoDias("2024/06/10") + "|", rowText(rv, 0));
        assertEquals(conCargo, rowText(rv, 1));
        assertEquals(Tools.ORDER_FECHA_RECIENTE, Tools.getIntPreference(app, Tools.STORAGE_COBROS_FILTER_OPTION, -1));
        // Back from a cobro, the reloaded list keeps that order.
        detail.pause().resume();
        assertEquals("$250.00|" + Tools.getFechaFormatoDias("2024/06/10") + "|", rowText(rv, 0));

        // Deleting the cobranza also removes its cobros and their cargos, as the lookups below
        // show.
        save(d, R.id.action_delete_cobranza);
        assertAlert(R.string.alert_delete_cobranza);
        assertTrue(d.isFinishing());
        assertNull(cobranza());
        assertNull(db().getCobros(Tools.ID_USER, CLIENTE, COBRANZA));
        assertEquals(0, cargos("k1").size());
    }

    @Test
    public void newCobro() {
        storeCobranza();
        storeCobro("k1", "250.0", "2024/06/03", "", "");
        ActivityController<DetailCobranzaActivity> detail = openCobranza(startHome());
        detail.get().findViewById(R.id.fabAddCobro).performClick();
        CobroActivity c = next(detail.get(), CobroActivity.class);
        assertEquals(app.getString(R.string.new_cobro), c.getSupportActionBar().getTitle());
        // A new cobro has nothing to delete, so the delete item is hidden.
        assertFalse(menu(c).findItem(R.id.action_delete_cobro).isVisible());

        save(c, R.id.action_save_cobro);
        assertAlert(R.string.alert_cobro_monto);
        // Read as cents, this is 50.00. It is replaced once a plan date is picked.
        type(c, R.id.editMontoCobro, "5000");
        save(c, R.id.action_save_cobro);
        assertAlert(R.string.alert_cobro_fecha);

        // The plan: the hint and 4 dates; unticked (stored, read by Tools), the paid one goes.
        Spinner plan = c.findViewById(R.id.spinnerAutocompletarPlanCobros);
        // The plan spinner holds the hint plus four dates, and its adapter is set after loading
        // finishes.
        await(() -> plan.getAdapter() != null && plan.getAdapter().getCount() == 5);
        ((CheckBox) c.findViewById(R.id.checkBoxAutocompletarPlanCobros)).setChecked(false);
        await(() -> plan.getAdapter().getCount() == 4);
        // Position 1 is now 06/10. Picking it fills in the date and that payment's 250.00.
        plan.setSelection(1);
        idle();
        assertEquals("2024/06/10|250.00|", texts(c, R.id.lblCobroDate, R.id.editMontoCobro));

        c.findViewById(R.id.lblCobroTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time is stored zero-padded, as "09:05".
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        type(c, R.id.editCobroObs, "Segundo pago");

        // The "Otro" type shows the description form. "2000" typed as cents is 20.00.
        addCargo(c, app.getString(R.string.cargo_adicional_otro), "Envío", "2000");
        addCargo(c, app.getString(R.string.cargo_adicional_interes), "", "500");
        // Clicking the interest row asks to delete it, and assertAlert confirms. Only the 20.00
        // cargo remains, so the total is 250 + 20 = 270.
        click(c.findViewById(R.id.rvCargos), 1);
        assertAlert(R.string.cargo_adicional_delete_ask);
        assertEquals(total("270.00"), text(c, R.id.lblTotalCobro));

        save(c, R.id.action_save_cobro);
        assertTrue(c.isFinishing());
        // Index 1 is the new cobro, saved after k1.
        Cobro nuevo = db().getCobros(Tools.ID_USER, CLIENTE, COBRANZA).get(1);
        assertEquals("250.0|2024/06/10|09:05|Segundo pago", join(nuevo.getMonto(), nuevo.getFechaCobro(), nuevo.getHoraCobro(), nuevo.getObs()));
        ArrayList<CobroCargoAdicional> guardados = cargos(nuevo.getIdCobro());
        CobroCargoAdicional g = guardados.get(0);
        // Only the remaining cargo is stored, with the type id "8" that the "Otro" entry gives and
        // its amount 20.0.
        assertEquals("1|8|Envío|20.0", join("" + guardados.size(), g.getIdTipoCargo(), g.getTipoCargoDesc(), g.getMonto()));

        detail.pause().resume();
        // The totals count the two 250 cobros and not the cargo, so paid stays at 500.
        assertEquals("2 cobros|$1,000.00|$500.00\t\t (50%)|$500.00\t\t (50%)|", totals(detail.get()));
    }

    @Test
    public void editAndDeleteCobro() {
        storeCobranza();
        storeCobro("k1", "250.0", "2024/06/03", "10:00", "Primer pago");
        storeCargo("k1");
        ActivityController<DetailCobranzaActivity> detail = openCobranza(startHome());
        RecyclerView rv = detail.get().findViewById(R.id.rvCobros);
        CobroActivity c = openCobro(detail.get(), rv);

        assertEquals(app.getString(R.string.edit_cobro), c.getSupportActionBar().getTitle());
        assertEquals("250.00|2024/06/03|10:00|Primer pago|" + total("270.00") + "|",
                texts(c, R.id.editMontoCobro, R.id.lblCobroDate, R.id.lblCobroTime, R.id.editCobroObs, R.id.lblTotalCobro));
        // Read as cents, this is 300.00. The cobro keeps its id, and its cargo is left in place.
        type(c, R.id.editMontoCobro, "30000");
        save(c, R.id.action_save_cobro);
        assertEquals("300.0", db().getCobro(Tools.ID_USER, CLIENTE, COBRANZA, "k1").getMonto());
        assertEquals(1, cargos("k1").size());

        detail.pause().resume();
        CobroActivity c2 = openCobro(detail.get(), rv);
        // Deleting the cobro also removes its cargo.
        save(c2, R.id.action_delete_cobro);
        assertAlert(R.string.alert_delete_cobro);
        assertTrue(c2.isFinishing());
        assertNull(db().getCobro(Tools.ID_USER, CLIENTE, COBRANZA, "k1"));
        assertEquals(0, cargos("k1").size());

        detail.pause().resume();
        // With no cobros left, the detail shows its empty view and zero paid.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.rvNoCobros).getVisibility());
        assertEquals("0 cobros|$1,000.00|$0.00\t\t (0%)|$1,000.00\t\t (100%)|", totals(detail.get()));
    }

    @Test
    public void allCobranzas() {
        storeCobranza();
        // A second client with one cobranza, so the home screen lists cobranzas from both clients.
        db().saveCliente(new Client(Tools.ID_USER, "c2", Tools.getDate(), Tools.getDate(), "Luis", "", "", "", ""));
        db().saveCobranza(new Cobranza(Tools.ID_USER, "c2", "t1", Tools.getDate(), Tools.getDate(), "Televisor",
                "2024/06/01", "800.0", "", "", "", "", "0"));

        ActivityController<CobranzasHomeActivity> controller = Robolectric.buildActivity(CobranzasHomeActivity.class).setup();
        CobranzasHomeActivity home = controller.get();
        RecyclerView rv = home.findViewById(R.id.rvListaCobranzas);
        await(() -> rv.getVisibility() == View.VISIBLE);
        assertEquals(2, rv.getAdapter().getItemCount());
        // A reload on resume hands the list to the adapter on the main thread.
        ArrayList<Thread> notified = new ArrayList<>();
        // Records which thread delivers the adapter's change notice.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add(Thread.currentThread());
            }
        });
        controller.pause().resume();
        await(() -> !notified.isEmpty());
        // The change notice must come on the main thread, even though the data is loaded
        // elsewhere.
        assertEquals(Looper.getMainLooper().getThread(), notified.get(0));
        ((SearchView) menu(home).findItem(R.id.action_search).getActionView()).setQuery("telev", false);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0).startsWith("Televisor|"));
        // Clicking the row starts the detail for that cobranza's own client and id, and this
        // screen finishes.
        click(rv, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailCobranzaActivity.class.getName() + "|c2|t1", join(detail.getComponent().getClassName(),
                detail.getStringExtra(Tools.INTENT_ID_CLIENTE), detail.getStringExtra(Tools.INTENT_ID_COBRANZA)));
        assertTrue(home.isFinishing());
    }

    /**
     * A new handler on each call, so every read goes back to the stored data.
     */
    private DatabaseHandler db() {
        return new DatabaseHandler(app);
    }

    private Cobranza cobranza() {
        return db().getCobranza(Tools.ID_USER, CLIENTE, COBRANZA);
    }

    private ArrayList<CobroCargoAdicional> cargos(String idCobro) {
        return db().getCobroCargoAdicionalByCobro(Tools.ID_USER, CLIENTE, COBRANZA, idCobro);
    }

    private void storeClient() {
        assertTrue(db().saveCliente(new Client(Tools.ID_USER, CLIENTE, Tools.getDate(), Tools.getDate(), "Ana", "", "", "", "")));
    }

    /** Ana's cobranza: 1,000 in 4 payments every 7 days from 2024/06/03. */
    private void storeCobranza() {
        storeClient();
        // The last three arguments are the number of payments, the start date and the mode id.
        // Mode 4 is weekly, as the plan dates in these tests show.
        assertTrue(db().saveCobranza(new Cobranza(Tools.ID_USER, CLIENTE, COBRANZA, Tools.getDate(), Tools.getDate(), "Lavadora",
                "2024/06/01", "1000.0", "", "", "4", "2024/06/03", "4")));
    }

    private void storeCobro(String id, String monto, String fecha, String hora, String obs) {
        // The Cobro constructor takes the observation before the time, which is why obs comes
        // before hora here.
        assertTrue(db().saveCobro(new Cobro(Tools.ID_USER, CLIENTE, COBRANZA, id, "", "", monto, fecha, obs, hora, "", "", "", "")));
    }

    /** 20.00 of interest. */
    private void storeCargo(String idCobro) {
        // Only the amount, 20.0, is checked elsewhere, through the "total cobrado" text and the
        // cargo counts.
        assertTrue(db().saveCobroCargoAdicional(new CobroCargoAdicional(Tools.ID_USER, CLIENTE, COBRANZA, idCobro,
                Tools.getDate(), Tools.getDate(), "x1", "1", "", "20.0", "0")));
    }

    /** Home → clients → Ana. */
    private DetailClientActivity openClient(HomeActivity home) {
        // Each step checks that exactly one row is listed, so only client c1 may be stored when
        // this runs.
        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rvClients);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        click(rv, 0);
        return next(main, DetailClientActivity.class);
    }

    /** … → Ana → her cobranza (the controller brings the test back to it). */
    private ActivityController<DetailCobranzaActivity> openCobranza(HomeActivity home) {
        DetailClientActivity client = openClient(home);
        RecyclerView rv = client.findViewById(R.id.rvCobranzas);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        click(rv, 0);
        Intent intent = shadowOf(client).getNextStartedActivity();
        assertEquals(DetailCobranzaActivity.class.getName(), intent.getComponent().getClassName());
        // The detail is built from the captured intent, so the test keeps its controller to pause
        // and resume it later.
        ActivityController<DetailCobranzaActivity> ctl = Robolectric.buildActivity(DetailCobranzaActivity.class, intent).setup();
        idle();
        return ctl;
    }

    private CobranzaActivity editCobranza(DetailCobranzaActivity detail) {
        detail.findViewById(R.id.rlCobranzaEdit).performClick();
        return next(detail, CobranzaActivity.class);
    }

    private CobroActivity openCobro(DetailCobranzaActivity detail, RecyclerView rv) {
        // Opens the first row, which is k1 in these tests.
        click(rv, 0);
        return next(detail, CobroActivity.class);
    }

    private static void addCargo(CobroActivity c, String tipo, String desc, String monto) {
        c.findViewById(R.id.btnAddCargo).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinnerCargo)).setSelection(Arrays.asList(Catalogos.catalogoCargosAdicionalesString(c)).indexOf(tipo));
        idle();
        boolean otro = tipo.equals(c.getString(R.string.cargo_adicional_otro));
        // Only the "Otro" type shows the description form.
        assertEquals(otro ? View.VISIBLE : View.GONE, d.findViewById(R.id.linearCargoOtroForm).getVisibility());
        ((EditText) d.findViewById(R.id.editCargoOtroDesc)).setText(desc);
        ((EditText) d.findViewById(R.id.editMontoCargoAdicional)).setText(monto);
        d.findViewById(R.id.btnDialogCargoSave).performClick();
        idle();
        // A valid cargo closes the dialog on save.
        assertFalse(d.isShowing());
    }

    private static void pickDate(Activity a, int label, int y, int m, int d) {
        a.findViewById(label).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePickerDialog.updateDate expects.
        dialog.updateDate(y, m, d);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        idle();
    }

    private static void save(Activity a, int item) {
        // clickMenuItem gives false when nothing handles the item, so an unknown id fails here.
        assertTrue(shadowOf(a).clickMenuItem(item));
        idle();
    }

    private static Menu menu(Activity a) {
        // A fresh menu is built from the activity's onCreateOptionsMenu, so its items can be
        // inspected without a toolbar.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The dialog on screen ends with {@code message}; the user answers OK. */
    private void assertAlert(int message) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        // The check uses endsWith, so any text shown before the expected message is allowed.
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().endsWith(app.getString(message)));
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Package-visible so CobranzaRulesTest can read the same four labels.
     */
    static String totals(DetailCobranzaActivity d) {
        return texts(d, R.id.lblInfoCobrosCantidad, R.id.lblInfoCobrosTotal, R.id.lblInfoCobrosPagado, R.id.lblInfoCobrosResta);
    }

    private String total(String monto) {
        return app.getString(R.string.total_cobro_suma) + " $" + monto;
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(text(a, id)).append('|');
        }
        return sb.toString();
    }

    /**
     * Width is exactly 1000 and height is left open. The layout gives 2000 pixels of height so the
     * manager creates rows, and a row outside that area comes back as null.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static void click(RecyclerView rv, int position) {
        row(rv, position).performClick();
    }

    /** The visible texts of a list row, each followed by "|". */
    private static String rowText(RecyclerView rv, int position) {
        StringBuilder sb = new StringBuilder();
        collect(row(rv, position), sb);
        return sb.toString();
    }

    /**
     * Walks the views depth-first and skips hidden subtrees. Every TextView, buttons included,
     * adds its text followed by "|".
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String join(String... parts) {
        return String.join("|", parts);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
