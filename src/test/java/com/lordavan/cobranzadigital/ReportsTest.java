/*
 * Drives the app's report, dashboard and notification screens under Robolectric against a database
 * filled by seed, and checks the amounts each screen shows. seed writes two clients, two
 * cobranzas, two cobros and one additional charge with dates relative to today through day, so the
 * expected figures hold whatever day the tests run; ReportRulesTest reuses day, seed and cobro.
 * Each test seeds first, then reaches a screen by clicking through from the home activity or by
 * building it directly. Results are read through small helpers that return the WebView's last
 * loaded HTML, a TextView's text or a RecyclerView's item count, and lists are given a fixed
 * layout before their rows are read.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lordavan.cobranzadigital.activities.ClientesHomeActivity;
import com.lordavan.cobranzadigital.activities.DashboardActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.activities.DetailCobranzaActivity;
import com.lordavan.cobranzadigital.activities.NotificacionesActivity;
import com.lordavan.cobranzadigital.activities.ReportActivity;
import com.lordavan.cobranzadigital.activities.ReporteCobrosActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Reports, dashboards and notifications. */
public class ReportsTest extends AppTestBase {

    /** yyyy/MM/dd of today plus {@code days}. */
    static String day(int days) {
        // Uses the same yyyy/MM/dd pattern as the range strings Tools builds, so values compare as
        // plain strings; a negative count gives a past day, so day(-3) is three days before today.
        return DateTimeFormat.forPattern("yyyy/MM/dd").print(new DateTime().plusDays(days));
    }

    /**
     * Ana owes a fridge of 1000 in 5 daily payments from 3 days ago, paid 300 two days ago and 150.50
     * today (with a charge of 20); Beto owes a TV of 500 in 2 daily payments from today, nothing paid.
     */
    static void seed(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        // Both clients sit on account "1", the same first argument every cobranza and cobro here
        // carries; tests later look the clients up by c1 and c2.
        db.saveCliente(new Client("1", "c1", Tools.getDate(), Tools.getDate(), "Ana López", "555-1234", "", "Calle 1", ""));
        db.saveCliente(new Client("1", "c2", Tools.getDate(), Tools.getDate(), "Beto Ruiz", "", "", "", ""));
        // 1000 spread over 5 dates is 200 per plan date, and the TV's 500 over 2 is 250, the
        // amount ReportRulesTest reads from the TV's notice.
        db.saveCobranza(new Cobranza("1", "c1", "k1", Tools.getDate(), Tools.getDate(), "Refrigerador", day(-3),
                "1000", "", "", "5", day(-3), "1"));
        db.saveCobranza(new Cobranza("1", "c2", "k2", Tools.getDate(), Tools.getDate(), "Televisor", day(0),
                "500", "", "", "2", day(0), "1"));
        // p1 on day(-2) and p2 on today decide which plan dates count as paid and which range
        // choices include each cobro.
        db.saveCobro(cobro("c1", "k1", "p1", "300", day(-2)));
        db.saveCobro(cobro("c1", "k1", "p2", "150.5", day(0)));
        // The charge of 20 hangs on cobro p2 by its id, so totals that add charges give 150.50 +
        // 20 = 170.50 for that row and 450.50 + 20 = 470.50 for Ana, while paid-only totals stay
        // at 450.50.
        db.saveCobroCargoAdicional(new CobroCargoAdicional("1", "c1", "k1", "p2", Tools.getDate(), Tools.getDate(),
                "g1", "8", "Envío", "20", "0"));
    }

    static Cobro cobro(String cliente, String cobranza, String id, String monto, String fecha) {
        // Only client, cobranza, id, amount and date vary between callers; the account is always
        // "1" and the time always 10:00.
        return new Cobro("1", cliente, cobranza, id, "", "", monto, fecha, "", "10:00", "", "", "", "");
    }

    @Test
    public void clientReportShowsTotalsAndRemembersAccountChoice() {
        seed(app);
        // The account's business name shows in the HTML only while the account section is
        // rendered, so it marks whether the checkbox setting took effect.
        new DatabaseHandler(app).saveAccount(new Account("1", "", "", "Ana", "Abarrotes Ana", "", "", "", "", "", "", "", ""));
        ReportActivity report = openReport();

        // The remainder 549.50 is 1000 − 300 − 150.50; the 20 charge is not subtracted from what
        // is owed.
        String html = html(report);
        assertTrue(html.contains("Ana López"));
        assertTrue(html.contains("Refrigerador"));
        assertTrue(html.contains("$450.50"));   // paid
        assertTrue(html.contains("$549.50"));   // remainder
        assertTrue(html.contains("Abarrotes Ana"));
        assertNull(ShadowToast.getLatestToast());

        CheckBox check = report.findViewById(R.id.checkboxShowAccount);
        // Starts checked with no stored preference; unchecking must both redraw the HTML without
        // the business name and store false, which the last line reads back with a default of true
        // so only a written false passes.
        assertTrue(check.isChecked());
        check.performClick();
        await(() -> !html(report).contains("Abarrotes Ana") && html(report).contains("$549.50"));
        assertFalse(Tools.getBooleanPreference(app, Tools.STORAGE_SHOW_ACCOUNT, true));
    }

    @Test
    public void reportPdfIsWrittenThenOpenedAndShared() {
        seed(app);
        ReportActivity report = openReport();
        // The write permission is granted before the click that writes the PDF.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        report.findViewById(R.id.rlReportPDF).performClick();
        idle();
        // The file name is the client's name upper-cased with the space removed, then an
        // eight-digit date and a six-digit time, which is what the regex below checks.
        File folder = app.getExternalFilesDir(app.getString(R.string.app_name) + "/" + app.getString(R.string.reports));
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("ANALÓPEZ_\\d{8}_\\d{6}\\.pdf"));
        assertTrue(new File(folder, files[0]).length() > 0);

        // After writing, a list dialog offers the next step: entry 0 opens the file with
        // ACTION_VIEW through the app's content authority, entry 1 shares it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.lordavan.cobranzadigital.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(files[0]));

        // A second click writes again and brings up a new dialog, this time answered with the
        // share entry.
        report.findViewById(R.id.rlReportPDF).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT rather than from the started intent itself.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void dashboardShowsTotalsAndCobrosOfTheRange() {
        seed(app);
        HomeActivity home = startHome();
        home.findViewById(R.id.rlRepCobros).performClick();
        DashboardActivity dashboard = next(home, DashboardActivity.class);

        await(() -> text(dashboard, R.id.lblDashboardInfoTotalClientes).length() > 0
                && text(dashboard, R.id.lblDashboardCobrosTotal).length() > 0);
        // Totals over all data: products 1000 + 500 = 1,500.00, paid 300 + 150.50 = 450.50, and
        // still owed 1500 − 450.50 = 1,049.50.
        assertEquals("2", text(dashboard, R.id.lblDashboardInfoTotalClientes));
        assertEquals("2", text(dashboard, R.id.lblDashboardInfoTotalCobranzas));
        assertEquals("2", text(dashboard, R.id.lblDashboardInfoTotalCobros));
        assertEquals("$1,500.00", text(dashboard, R.id.lblDashboardInfoTotalProductos));
        assertEquals("$450.50", text(dashboard, R.id.lblDashboardInfoTotalPagado));
        assertEquals("$1,049.50", text(dashboard, R.id.lblDashboardInfoTotalResta));
        assertNull(ShadowToast.getLatestToast());
        // Today: one cobro.
        assertEquals("1", text(dashboard, R.id.lblDashboardCobrosTotal));
        assertEquals("$150.50", text(dashboard, R.id.lblDashboardCobradoTotal));

        // Position 5 widens the range so both cobros count, giving 300 + 150.50 = 450.50.
        select(dashboard.findViewById(R.id.spinnerDashboardRangos), 5);
        await(() -> text(dashboard, R.id.lblDashboardCobrosTotal).equals("2"));
        assertEquals("$450.50", text(dashboard, R.id.lblDashboardCobradoTotal));
    }

    @Test
    public void paymentsDashboardForOneClientAndACustomRange() {
        seed(app);
        HomeActivity home = startHome();
        home.findViewById(R.id.rlCobranzas).performClick();
        // As next() does, keeping the controller to turn the device at the end.
        ActivityController<ClientesHomeActivity> controller = Robolectric.buildActivity(ClientesHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ClientesHomeActivity clients = controller.get();
        ((BottomNavigationView) clients.findViewById(R.id.bottomNavClientes)).setSelectedItemId(R.id.tab_clientes_dashboard);
        idle();

        Spinner fecha = clients.findViewById(R.id.spinnerFecha);
        Spinner cliente = clients.findViewById(R.id.spinnerClientes);
        assertEquals(3, cliente.getCount());   // all clients, Ana, Beto
        select(fecha, 5);
        // Client position 1 is Ana, after the all-clients entry at 0.
        select(cliente, 1);
        clients.findViewById(R.id.btnConsultar).performClick();
        // The summary card turns visible once results are shown; the grand total is 450.50 paid
        // plus 20 in charges, 470.50.
        await(() -> clients.findViewById(R.id.cardResumen).getVisibility() == View.VISIBLE);
        assertEquals("Ana López", text(clients, R.id.lblCliente));
        assertEquals("$450.50", text(clients, R.id.lblTotalCobrado));
        assertEquals("2", text(clients, R.id.lblTotalCobros));
        assertEquals("$20.00", text(clients, R.id.lblTotalGastosAdicionales));
        assertEquals("$470.50", text(clients, R.id.lblGranTotal));
        assertEquals(2, items(clients, R.id.rvDashboard));
        assertEquals(1, items(clients, R.id.rvResumen));
        // All of Ana's total comes from one cobranza, hence 100 %.
        assertEquals("$470.50 (100 %)", text(clients, R.id.lblTotalResumen));
        RecyclerView list = clients.findViewById(R.id.rvDashboard);
        layout(list);
        assertEquals("$170.50", text(list.getChildAt(0), R.id.lblTotal));   // today's 150.50 + 20
        RecyclerView resumen = clients.findViewById(R.id.rvResumen);
        layout(resumen);
        assertEquals("Refrigerador", text(resumen.getChildAt(0), R.id.lblTitle));

        // Custom range: from two days ago to yesterday, all clients.
        select(cliente, 0);
        // Position 6 is the custom range, which asks for the start date and then the end date;
        // each pickDay answers the latest dialog.
        select(fecha, 6);
        pickDay(-2);
        pickDay(-1);
        // The start day lands in the same preference that Tools.rangoFechasPersonalizado reads in
        // ReportRulesTest.
        assertEquals(day(-2), Tools.getStringPreference(app, "storage-fecha-rango-inicio", ""));
        clients.findViewById(R.id.btnConsultar).performClick();
        // Of the two cobros, only p1 on day(-2) falls inside day(-2)..day(-1), giving one row of
        // 300.
        await(() -> items(clients, R.id.rvDashboard) == 1);
        assertEquals("1", text(clients, R.id.lblTotalCobros));
        assertEquals("$300.00", text(clients, R.id.lblTotalCobrado));
        assertNull(ShadowToast.getLatestToast());

        // Turning the device restores the header fragment without a crash.
        controller.recreate();
        idle();
    }

    @Test
    public void notificationsListTodayAndOverdueAndHomeBadge() {
        seed(app);
        HomeActivity home = startHome();
        // Three notices: the fridge's unpaid past plan dates day(-3) and day(-1), and the TV's
        // payment due today.
        await(() -> text(home, R.id.lblNotificacionesCount).equals("3"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.relNotificacionesShape).getVisibility());

        home.findViewById(R.id.rlNotificaciones).performClick();
        NotificacionesActivity notificaciones = next(home, NotificacionesActivity.class);
        RecyclerView rv = notificaciones.findViewById(R.id.rvNotificaciones);
        await(() -> rv.getAdapter().getItemCount() == 3);
        layout(rv);
        // The screen lists today's TV notice first and then overdue ones newest first, the reverse
        // of the order loadNotificaciones returns in ReportRulesTest.
        assertEquals("Beto Ruiz", text(rv.getChildAt(0), R.id.lblNotificacionCliente));
        assertTrue(text(rv.getChildAt(1), R.id.lblNotificacionTitle).contains(day(-1)));
        assertTrue(text(rv.getChildAt(2), R.id.lblNotificacionTitle).contains(day(-3)));

        // Tapping a notice opens the cobranza detail with both the cobranza id and the client id
        // as extras.
        rv.getChildAt(0).findViewById(R.id.holderNotificacion).performClick();
        Intent detail = shadowOf(notificaciones).getNextStartedActivity();
        assertEquals(DetailCobranzaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("k2", detail.getStringExtra(Tools.INTENT_ID_COBRANZA));
        assertEquals("c2", detail.getStringExtra(Tools.INTENT_ID_CLIENTE));
    }

    @Test
    public void cobrosReportListsAClientsCobrosWithCharges() {
        seed(app);
        ReporteCobrosActivity report = Robolectric.buildActivity(ReporteCobrosActivity.class).setup().get();
        // All clients first, with today's cobros: p2 alone.
        await(() -> text(report, R.id.lblRepCobCantidadCobros).equals("1"));
        // Unlike the dashboard's paid figure, this report's total adds charges: 150.50 + 20 =
        // 170.50.
        assertEquals("$170.50", text(report, R.id.lblRepCobTotalCobrado));
        select(report.findViewById(R.id.spinnerRepCobDate), 5);   // since the start
        await(() -> text(report, R.id.lblRepCobCantidadCobros).equals("2"));
        assertEquals("$470.50", text(report, R.id.lblRepCobTotalCobrado));

        select(report.findViewById(R.id.spinnerRepCob), 2);   // Beto: nothing
        await(() -> text(report, R.id.lblRepCobCantidadCobros).equals("0"));
        assertEquals("$0.00", text(report, R.id.lblRepCobTotalCobrado));
        assertNull(ShadowToast.getLatestToast());   // an empty report, no error

        select(report.findViewById(R.id.spinnerRepCob), 1);   // Ana
        await(() -> text(report, R.id.lblRepCobCantidadCobros).equals("2"));
        RecyclerView rv = report.findViewById(R.id.rvRepCob);
        layout(rv);
        assertEquals("$470.50", text(report, R.id.lblRepCobTotalCobrado));
        // p2's row: 150.50 plus its 20 charge, with the charge note shown.
        View p2 = rv.getChildAt(0);
        // The test does not fix the row order, so when the first row is not p2's the second one is
        // taken.
        if (!text(p2, R.id.lblReporteCobroItemMontoTotal).equals("$170.50")) p2 = rv.getChildAt(1);
        assertEquals("$170.50", text(p2, R.id.lblReporteCobroItemMontoTotal));
        assertEquals(View.VISIBLE, p2.findViewById(R.id.lblReporteCobroItemInfoAdicional).getVisibility());
        assertEquals("Refrigerador", text(p2, R.id.lblReporteCobroItemCobranzaInfo));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Reaches the report as a user would: home, client list, a client's detail, then the report
     * button; it returns only after the HTML mentions the fridge, so callers start from a loaded
     * report.
     */
    private ReportActivity openReport() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rvClients);
        // Waits for both seeded clients in the adapter before layout, since rows can only be
        // created once the adapter holds items.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        layout(rv);
        rv.getChildAt(0).findViewById(R.id.holderInfoCliente).performClick();
        DetailClientActivity detail = next(main, DetailClientActivity.class);
        detail.findViewById(R.id.rlClienteDetail).performClick();
        ReportActivity report = next(detail, ReportActivity.class);
        await(() -> html(report).contains("Refrigerador"));
        return report;
    }

    /**
     * Returns an empty string while nothing has been loaded, so callers checking contains get
     * false instead of a null pointer.
     */
    private static String html(ReportActivity report) {
        WebView web = report.findViewById(R.id.webReport);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Answers the range picker's current date dialog with today plus {@code days}. */
    private static void pickDay(int days) {
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so the values
        // pass through unchanged.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button is what hands the picked date to the screen's listener.
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a spinner entry as the user does (Robolectric's setSelection(int) would report it twice). */
    private static void select(Spinner spinner, int position) {
        // The second argument turns off animation.
        spinner.setSelection(position, false);
        idle();
    }

    /**
     * Counts adapter items, which exist without layout, unlike the child views read after layout.
     */
    private static int items(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Gives the list a fixed 1000 by 2000 pixel size and lays it out, so its first rows exist as
     * child views that getChildAt can return.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
    }

    /**
     * Package-private so other tests in the package can read labels; the View overload below reads
     * labels inside a list row.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
