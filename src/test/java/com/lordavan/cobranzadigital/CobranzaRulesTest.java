/*
 * Checks the rules behind the cobranza screens, using the app context from the shared test base.
 * It covers the payment plans Tools builds for each mode, how the currency field turns typed text
 * into money, the paid and remaining totals on the detail screen, and which plan dates the cobro
 * autocomplete offers. The schedule and list helpers flatten Tools output into one string, so each
 * case is a single assertEquals. The totals helper opens the detail activity through Robolectric
 * and reads its labels with CobranzasTest.totals. All data goes through DatabaseHandler for client
 * c1.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.lordavan.cobranzadigital.activities.DetailCobranzaActivity;
import com.lordavan.cobranzadigital.data.AutocompletarPlanItem;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.PagoDetalle;
import com.lordavan.cobranzadigital.utils.EspecialCurrencyEditText;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Locale;

/** Cobranzas and cobros. The rules the screens rest on. */
public class CobranzaRulesTest extends AppTestBase {

    /** Mode, start, the three dates (2024/06/01 is a Saturday; months add up from the last date). */
    private static final String[] PLANES = {
            "1 2024/06/01 2024/06/01 2024/06/02 2024/06/03",
            "2 2024/06/01 2024/06/03 2024/06/04 2024/06/05",
            "3 2024/06/01 2024/06/01 2024/06/03 2024/06/04",
            "4 2024/06/01 2024/06/01 2024/06/08 2024/06/15",
            "5 2024/06/01 2024/06/01 2024/06/15 2024/06/29",
            "6 2024/06/01 2024/06/01 2024/06/16 2024/07/01",
            "7 2024/01/31 2024/01/31 2024/02/29 2024/03/29",
            "8 2024/01/31 2024/01/31 2024/03/31 2024/05/31",
            "9 2024/01/31 2024/01/31 2024/04/30 2024/07/30",
            "10 2024/01/31 2024/01/31 2024/05/31 2024/09/30",
            "11 2024/01/31 2024/01/31 2024/07/31 2025/01/31",
            "12 2024/02/29 2024/02/29 2025/02/28 2026/02/28",
    };

    /**
     * For each mode the split plan and the recurring plan must produce the same three dates. Only
     * their amount columns differ.
     */
    @Test
    public void paymentScheduleForEachModeAndRecurring() {
        for (String row : PLANES) {
            // p[0] is the mode, p[1] the start date, and p[2] to p[4] are the expected dates, so
            // each row must hold exactly five space-separated fields.
            String[] p = row.split(" ");
            // The mode is passed as the int that Tools switches on. Modes 1 to 12 each have a row,
            // while 0 and 13 are checked below as giving no plan.
            int modo = Integer.parseInt(p[0]);
            // 900 in 3: 300 each, and what remains after each; recurring: the whole 900 each time.
            assertEquals(row, String.join(" ", p[2], p[3], p[4]) + " 1:300.00:600.0 2:300.00:300.0 3:300.00:0.0",
                    schedule(Tools.pagoDetalleArrayList(3, p[1], modo, "900")));
            // Recurring entries leave the remaining part empty, so each one ends right after its
            // second colon.
            assertEquals(row, String.join(" ", p[2], p[3], p[4]) + " 1:900.00: 2:900.00: 3:900.00:",
                    schedule(Tools.pagoDetalleArrayListRecurrente(3, p[1], modo, "900")));
        }
        // No mode, an unknown one, the label's "no date" or a formatted amount: no plan.
        assertEquals("", schedule(Tools.pagoDetalleArrayList(3, "2024/06/01", 0, "900"))
                + schedule(Tools.pagoDetalleArrayList(3, "2024/06/01", 13, "900"))
                + schedule(Tools.pagoDetalleArrayList(3, app.getString(R.string.cobranza_fecha_inicio_pago), 1, "900"))
                + schedule(Tools.pagoDetalleArrayList(3, "2024/06/01", 1, "1,000")));

        // On a device set to a comma-decimal language the amounts keep their dot.
        Locale language = Locale.getDefault();
        // The default locale is process-wide, so it is saved first and restored in finally.
        // Otherwise tests that run later would format with a comma decimal.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // Mode 4 steps seven days, as in its PLANES row. The amounts must still read 300.00
            // and 600.0 under es_ES.
            assertEquals("2024/06/01 2024/06/08 2024/06/15 1:300.00:600.0 2:300.00:300.0 3:300.00:0.0",
                    schedule(Tools.pagoDetalleArrayList(3, "2024/06/01", 4, "900")));
            assertEquals("2024/06/01 2024/06/08 2024/06/15 1:900.00: 2:900.00: 3:900.00:",
                    schedule(Tools.pagoDetalleArrayListRecurrente(3, "2024/06/01", 4, "900")));
        } finally {
            // Runs even when an assertion fails, so the change never leaks into other tests.
            Locale.setDefault(language);
        }
    }

    /**
     * Writes the dates joined by single spaces, then one " id:cobro:resta" block per entry. For
     * example, three weekly payments of 900 give "2024/06/01 2024/06/08 2024/06/15 1:300.00:600.0
     * 2:300.00:300.0 3:300.00:0.0". An empty plan gives "", which is why the four no-plan cases
     * can be concatenated and compared with "".
     */
    private static String schedule(ArrayList<PagoDetalle> plan) {
        StringBuilder fechas = new StringBuilder(), montos = new StringBuilder();
        for (PagoDetalle d : plan) {
            // The separator is added only once the builder holds text, so there is no leading
            // space before the first date.
            fechas.append(fechas.length() > 0 ? " " : "").append(d.getFecha());
            montos.append(" ").append(d.getId()).append(':').append(d.getCobro()).append(':').append(d.getResta());
        }
        return fechas.toString() + montos;
    }

    /**
     * Each case is read as "shown text=parsed double" through the type helper.
     */
    @Test
    public void currencyFieldReadsTypedMoney() {
        // Built in code with null attributes, so setLocale and showSymbol below decide the
        // separators and the symbol.
        EspecialCurrencyEditText money = new EspecialCurrencyEditText(app, null);
        money.setLocale(Locale.US);
        money.showSymbol(false);
        // Typed digits fill from the cents; what the screens put back in keeps its value.
        assertEquals("123.45=123.45", type(money, "12345"));
        // Text already formatted with a thousands separator keeps its value, 1500.0, instead of
        // being reread as cents.
        assertEquals("1,500.00=1500.0", type(money, "1,500.00"));
        // A lone zero shows as empty text but still parses to 0.0.
        assertEquals("=0.0", type(money, "0"));
        money.showSymbol(true);
        assertEquals("$1,500.00=1500.0", type(money, "150000"));
        // A comma-decimal currency reads its own separators.
        money.setLocale(new Locale("es", "ES"));
        // \W* accepts whatever spacing or non-word characters the locale puts between the amount
        // and the euro sign.
        assertTrue(type(money, "123456").matches("1\\.234,56\\W*€=1234\\.56"));
    }

    /**
     * Sets the text, then reads back both what the field shows and its parsed value, joined by
     * "=".
     */
    private static String type(EspecialCurrencyEditText money, String typed) {
        money.setText(typed);
        return money.getText() + "=" + money.getCurrencyDouble();
    }

    /**
     * Each totals string is count|total|paid|remaining|bar progress. Percentages are rounded, so
     * 300 of 900 shows 33% paid and 67% left.
     */
    @Test
    public void detailPaidAndRemaining() {
        DatabaseHandler db = new DatabaseHandler(app);
        // The empty pagos, inicio and modo mean this cobranza has no plan, and only its price
        // matters here.
        db.saveCobranza(cobranza("b1", "900.0", "", "", ""));
        assertEquals("0 cobros|$900.00|$0.00\t\t (0%)|$900.00\t\t (100%)|0", totals("b1"));
        db.saveCobro(cobro("b1", "k1", "300.0", "2024/06/03"));
        assertEquals("1 cobros|$900.00|$300.00\t\t (33%)|$600.00\t\t (67%)|33", totals("b1"));
        // Paid over the price: nothing remains; an amount that doesn't read counts as 0.
        db.saveCobro(cobro("b1", "k2", "700.0", "2024/06/10"));
        // "abc" does not parse, so it is counted but adds nothing to the paid sum.
        db.saveCobro(cobro("b1", "k3", "abc", "2024/06/17"));
        // The paid sum is 300 + 700 + 0 = 1000, which is 111% of 900. The remainder stops at $0.00
        // (0%) and the bar at 100 rather than going negative or over.
        assertEquals("3 cobros|$900.00|$1,000.00\t\t (111%)|$0.00\t\t (0%)|100", totals("b1"));
        // A price of 0: whatever is paid is all of it.
        db.saveCobranza(cobranza("b0", "0", "", "", ""));
        db.saveCobro(cobro("b0", "k0", "50.0", "2024/06/03"));
        // With a price of 0 there is nothing to divide by, so any payment counts as 100% and the
        // bar is full.
        assertEquals("1 cobros|$0.00|$50.00\t\t (100%)|$0.00\t\t (0%)|100", totals("b0"));
    }

    @Test
    public void autocompleteCountsAPlanDatePaidOnlyByACobroOnThatDate() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Weekly from 2024/06/03: 06/03, 06/10, 06/17.
        db.saveCobranza(cobranza("b1", "900.0", "3", "2024/06/03", "4"));
        db.saveCobranza(cobranza("b2", "500.0", "", "", "0"));
        // Only the date matters here: this 1.0 payment on 06/10 marks that plan date as paid even
        // though it is far below 300.
        db.saveCobro(cobro("b1", "k1", "1.0", "2024/06/10"));
        // 06/04 is not a plan date, so this cobro marks nothing.
        db.saveCobro(cobro("b1", "k2", "300.0", "2024/06/04"));
        // This cobro belongs to b2, so b1's 06/03 date stays unpaid.
        db.saveCobro(cobro("b2", "k3", "300.0", "2024/06/03"));

        // The hint, then each date: only 06/10 is paid.
        ArrayList<AutocompletarPlanItem> items = Tools.getAutocompletarItems(app, "c1", "b1");
        // The first entry is the hint. It is selected and has no date, so it prints "true:".
        assertEquals("true: false:2024/06/03 true:2024/06/10 false:2024/06/17", list(items));
        // Index 2 is 06/10, the paid date, and its info text starts with the "cobrado" label.
        assertTrue(items.get(2).getInfo().startsWith(app.getString(R.string.cobrado)));

        // Hiding the paid dates keeps each date's number in the plan.
        Tools.setBooleanPreference(app, Tools.STORAGE_CHECK_MOSTRAR_COBROS_REALIZADOS_AUTOCOMPLETAR_PLAN, false);
        items = Tools.getAutocompletarItems(app, "c1", "b1");
        // With the preference off, the paid 06/10 entry is dropped and 06/17 moves up to index 2.
        assertEquals("true: false:2024/06/03 false:2024/06/17", list(items));
        // The moved entry still reads 3/3, so the number comes from its place in the plan, not its
        // place in the list.
        assertTrue(items.get(2).getTitle().contains("3/3"));
        // No plan, nothing to offer.
        assertTrue(Tools.getAutocompletarItems(app, "c1", "b2").isEmpty());
    }

    /**
     * Each entry becomes "flag:fecha", where the flag is true when the entry is selected or
     * already paid.
     */
    private static String list(ArrayList<AutocompletarPlanItem> items) {
        StringBuilder sb = new StringBuilder();
        for (AutocompletarPlanItem i : items) {
            sb.append(sb.length() > 0 ? " " : "").append(i.isSelect() || i.isCobrado()).append(':').append(i.getFecha());
        }
        return sb.toString();
    }

    /** What the detail of a cobranza of client c1 shows: count, total, paid, remaining, bar. */
    private String totals(String idCobranza) {
        // The client id is fixed at c1 because both builders below always use that client.
        Intent intent = new Intent(app, DetailCobranzaActivity.class)
                .putExtra(Tools.INTENT_ID_CLIENTE, "c1").putExtra(Tools.INTENT_ID_COBRANZA, idCobranza);
        // setup() runs the activity's lifecycle up to resumed before the labels are read.
        DetailCobranzaActivity d = Robolectric.buildActivity(DetailCobranzaActivity.class, intent).setup().get();
        // Lets the screen's loading finish before its labels and bar are read.
        idle();
        // CobranzasTest.totals ends in "|", so the bar's progress value is appended as the last
        // field.
        return CobranzasTest.totals(d) + ((ProgressBar) d.findViewById(R.id.progressBarInfoCobrosGreen)).getProgress();
    }

    /**
     * The purchase date is fixed at 2024/06/01. The last three arguments are the number of
     * payments, the start of the plan and the mode.
     */
    private static Cobranza cobranza(String id, String precio, String pagos, String inicio, String modo) {
        return new Cobranza(Tools.ID_USER, "c1", id, Tools.getDate(), Tools.getDate(), "Cobranza " + id,
                "2024/06/01", precio, "", "", pagos, inicio, modo);
    }

    /**
     * Only the amount and date change between tests, and every other text field is left empty.
     */
    private static Cobro cobro(String idCobranza, String id, String monto, String fecha) {
        return new Cobro(Tools.ID_USER, "c1", idCobranza, id, "", "", monto, fecha, "", "", "", "", "", "");
    }
}
