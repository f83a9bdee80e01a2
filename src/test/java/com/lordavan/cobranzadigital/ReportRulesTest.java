package com.lordavan.cobranzadigital;

import static com.lordavan.cobranzadigital.ReportsTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Notificacion;
import com.lordavan.cobranzadigital.data.RangoFechas;
import com.lordavan.cobranzadigital.tasks.NotificacionesTask;
import com.lordavan.cobranzadigital.utils.ReportGenerator;
import com.lordavan.cobranzadigital.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** The rules the reports, dashboards and notifications rest on. */
public class ReportRulesTest extends AppTestBase {

    private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Test
    public void dateRangesOfEachSpinnerChoice() {
        LocalDate today = LocalDate.now();
        String hoy = today.format(F);
        assertRange(hoy, hoy, Tools.rangoFechasHoy());
        assertRange(today.minusDays(1).format(F), today.minusDays(1).format(F), Tools.rangoFechasAyer());
        // Last seven days: a week back up to yesterday, today left out.
        assertRange(today.minusDays(7).format(F), today.minusDays(1).format(F), Tools.rangoFechasUltimos7DiasLeyenda(app));
        assertRange(today.minusDays(7).format(F), today.minusDays(1).format(F), Tools.rangoFechasUltimos7Dias(app));
        // This month: the whole month for the payments dashboard, up to today for the general one.
        String first = today.withDayOfMonth(1).format(F);
        assertRange(first, today.withDayOfMonth(today.lengthOfMonth()).format(F), Tools.rangoFechasEsteMesLeyenda(app));
        assertRange(first, hoy, Tools.rangoFechasEsteMes(app));
        LocalDate lastMonth = today.minusMonths(1);
        String lastMonthEnd = lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()).format(F);
        assertRange(lastMonth.withDayOfMonth(1).format(F), lastMonthEnd, Tools.rangoFechasMesPasadoLeyenda(app));
        assertRange(lastMonth.withDayOfMonth(1).format(F), lastMonthEnd, Tools.rangoFechasMesPasado(app));
        assertRange("1900/01/01", "2050/01/01", Tools.rangoFechasDesdeSiempre(app));
        // Custom: the two days the picker stored, "N/A" while none is stored.
        Tools.setStringPreference(app, "storage-fecha-rango-inicio", "");
        Tools.setStringPreference(app, "storage-fecha-rango-fin", "");
        assertRange("N/A", "N/A", Tools.rangoFechasPersonalizado(app));
        Tools.setStringPreference(app, "storage-fecha-rango-inicio", "2024/02/03");
        Tools.setStringPreference(app, "storage-fecha-rango-fin", "2024/03/04");
        assertRange("2024/02/03", "2024/03/04", Tools.rangoFechasPersonalizado(app));
    }

    @Test
    public void headerTotalsAndDashboardItemsOfARange() throws Exception {
        ReportsTest.seed(app);
        DatabaseHandler db = new DatabaseHandler(app);

        // Today, all clients: the 150.50 cobro and the 20 charge recorded today.
        assertHeader(150.5, 1, 20, db.getCobrosInfoHeader("", day(0), day(0)));
        // Ana, three days ago to yesterday: the 300 cobro; charges count by the day they were recorded.
        assertHeader(300, 1, 0, db.getCobrosInfoHeader("c1", day(-3), day(-1)));
        assertHeader(450.5, 2, 20, db.getCobrosInfoHeader("c1", "1900/01/01", "2050/01/01"));
        assertHeader(0, 0, 0, db.getCobrosInfoHeader("c2", "1900/01/01", "2050/01/01"));

        // Items: newest first, each with its charges, client and cobranza.
        JSONArray items = db.getDashboardItems("", "1900/01/01", "2050/01/01");
        assertEquals(2, items.length());
        JSONObject newest = items.getJSONObject(0);
        assertEquals("p2", newest.getString("cobroId"));
        assertEquals("20", newest.getString("cargosAdicionales"));
        assertEquals("Ana López", newest.getString("clienteNombre"));
        assertEquals("Refrigerador", newest.getString("cobranzaNombre"));
        assertEquals("p1", items.getJSONObject(1).getString("cobroId"));
        assertEquals("", items.getJSONObject(1).getString("cargosAdicionales"));
        assertEquals(1, db.getDashboardItems("c1", day(-2), day(-1)).length());
        assertEquals(0, db.getDashboardItems("c2", "1900/01/01", "2050/01/01").length());

        // One client's summary: one row per cobranza with cobros in the range.
        JSONArray resumen = db.getDashboardCobranzasByCliente("c1", "1900/01/01", "2050/01/01");
        assertEquals(1, resumen.length());
        assertEquals(450.5, resumen.getJSONObject(0).getDouble("cobroMonto"), 0.001);
        assertEquals("2", resumen.getJSONObject(0).getString("cobroCount"));
        assertEquals(20, resumen.getJSONObject(0).getDouble("cargosAdicionales"), 0.001);
    }

    @Test
    public void notificationsAreUnpaidPlanDatesOfTodayOrBefore() {
        ReportsTest.seed(app);
        DatabaseHandler db = new DatabaseHandler(app);

        // Fridge: plan days -3..+1; -2 and today have a cobro, +1 is still to come.
        // TV: plan days today and +1, nothing paid.
        ArrayList<Notificacion> list = NotificacionesTask.loadNotificaciones(app, db);
        assertEquals(3, list.size());
        assertNotice(list.get(0), "tipo-cobrar-vencido", "k1", day(-3));
        assertNotice(list.get(1), "tipo-cobrar-vencido", "k1", day(-1));
        assertNotice(list.get(2), "tipo-cobrar-hoy", "k2", null);
        assertEquals("$250.00", list.get(2).getMonto());

        // A cobro on another day clears no plan date; paying the whole price clears them all.
        db.saveCobro(ReportsTest.cobro("c2", "k2", "p3", "100", day(-1)));
        assertEquals(3, NotificacionesTask.loadNotificaciones(app, db).size());
        db.saveCobro(ReportsTest.cobro("c1", "k1", "p4", "549.5", day(-1)));
        list = NotificacionesTask.loadNotificaciones(app, db);
        assertEquals(1, list.size());
        assertEquals("k2", list.get(0).getIdCobranza());

        // A cobranza with no plan gives none.
        db.saveCliente(new Client("1", "c3", "", "", "Carla", "", "", "", ""));
        db.saveCobranza(new Cobranza("1", "c3", "k3", "", "", "Mesa", day(-9), "80", "", "", "0", day(-9), "1"));
        assertEquals(1, NotificacionesTask.loadNotificaciones(app, db).size());
    }

    @Test
    public void reportHtmlTotalsAndRunningBalance() {
        ReportsTest.seed(app);
        DatabaseHandler db = new DatabaseHandler(app);
        String html = new ReportGenerator(app).getReport(db.getCliente("1", "c1"), db.getCobranzas("1", "c1"));

        assertTrue(html.contains("Ana López"));
        assertTrue(html.contains("555-1234"));
        assertTrue(html.contains("$1,000.00"));
        // Paid counts cobros only, not their charges: 300 + 150.50.
        assertTrue(html.contains("<td width=\"70%\">$450.50</td>"));
        assertTrue(html.contains("<td width=\"70%\">$549.50</td>"));
        assertFalse(html.contains("$470.50"));
        // Rows oldest first, each with the balance left after it.
        int first = html.indexOf("$300.00</td>");
        int second = html.indexOf("$150.50</td>");
        assertTrue(first > 0 && second > first);
        assertTrue(html.indexOf("$700.00</td>") > first && html.indexOf("$700.00</td>") < second);
        assertTrue(html.lastIndexOf("$549.50</td>") > second);

        // A name with markup characters is shown as written.
        Client shop = db.getCliente("1", "c1");
        shop.setNombre("Tienda <Centro> & Hijos");
        html = new ReportGenerator(app).getReport(shop, db.getCobranzas("1", "c1"));
        assertTrue(html.contains(">Tienda &lt;Centro&gt; &amp; Hijos</p>"));
    }

    private static void assertRange(String inicio, String fin, RangoFechas rango) {
        assertEquals(inicio, rango.getFechaInicio());
        assertEquals(fin, rango.getFechaFin());
    }

    private static void assertHeader(double cobrado, int cobros, double cargos, JSONObject header) throws Exception {
        assertEquals(cobrado, header.getDouble("totalCobrado"), 0.001);
        assertEquals(cobros, header.getInt("totalCobros"));
        assertEquals(cargos, header.getDouble("totalCobrosAdicionales"), 0.001);
    }

    private static void assertNotice(Notificacion n, String tipo, String idCobranza, String fechaVencida) {
        assertEquals(tipo, n.getTipo());
        assertEquals(idCobranza, n.getIdCobranza());
        assertEquals(fechaVencida, n.getFechaCobroVencido());
    }
}
