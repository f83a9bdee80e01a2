/*
 * Checks DatabaseHandler queries that the client screens use, on data seeded with the ClientsTest
 * helpers. It covers which clients are due on a date or overdue, given each cobranza's payment
 * plan and its cobros. It covers which clients a folder's quoted id list selects, with their
 * totals and count. It also checks that deleting a client removes its cobranzas, cobros and extra
 * charges and leaves other clients' rows alone. Every date is built relative to today with day(),
 * so the expectations hold on any run date, and byName turns each result into a name-keyed map
 * that keeps the query's order.
 */
package com.lordavan.cobranzadigital;

import static com.lordavan.cobranzadigital.ClientsTest.client;
import static com.lordavan.cobranzadigital.ClientsTest.cobranza;
import static com.lordavan.cobranzadigital.ClientsTest.cobro;
import static com.lordavan.cobranzadigital.ClientsTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCliente;
import com.lordavan.cobranzadigital.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Clients and folders. The rules the clients lists and the delete rest on. */
public class ClientRulesTest extends AppTestBase {

    @Test
    public void toCollectTodayTomorrowAndOverdueFollowThePlanAndItsCobros() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Ana: daily yesterday, today, tomorrow, nothing paid; plus a cobranza with no plan.
        client(db, "A1", "Ana", "", "");
        // Three daily payments from yesterday give the dates day(-1), day(0) and day(1), none of
        // them paid.
        cobranza(db, "A1", "CA", "Bici", "900", "3", day(-1), "1");
        // Pagos "0" and no start date give CX no due date, yet its price still counts in Ana's
        // totals below.
        cobranza(db, "A1", "CX", "Radio", "100", "0", "", "0");
        // Beto: the same plan, paid yesterday and today.
        client(db, "B1", "Beto", "", "");
        cobranza(db, "B1", "CB", "Mesa", "300", "3", day(-1), "1");
        // Two payments of 100 out of 300 leave Beto out of today's list but in tomorrow's with 100
        // still owed.
        cobro(db, "B1", "CB", "K1", "100", day(-1));
        cobro(db, "B1", "CB", "K2", "100", day(0));
        // Carla: weekly a week ago and today, paid the day after the first date only.
        client(db, "C1", "Carla", "", "");
        // Two weekly dates from day(-7) put the second one on today, which is why Carla is due
        // today.
        cobranza(db, "C1", "CC", "Silla", "200", "2", day(-7), "4");
        cobro(db, "C1", "CC", "K3", "100", day(-6));
        // Dora: no plan at all.
        client(db, "D1", "Dora", "", "");
        // Dora has only an unplanned cobranza, so she is expected in none of the three lists.
        cobranza(db, "D1", "CD", "Lampara", "50", "0", "", "0");

        Map<String, InfoCliente> today = byName(db.getInfoClientesPorCobrarPorFecha(Tools.ID_USER, Tools.getFechaHoy()));
        // The order is part of the check, since byName keeps the order the query returned.
        assertEquals(List.of("Ana", "Carla"), List.copyOf(today.keySet()));
        InfoCliente ana = today.get("Ana");
        // Only the planned cobranza CA is listed as due; the unplanned CX is not in the list.
        assertEquals(1, ana.getCobranzas().size());
        assertEquals("CA", ana.getCobranzas().get(0).getIdCobranza());
        assertEquals(2, ana.getProductos());
        // The totals still cover both cobranzas: 2 products and 900 + 100 = 1000.
        assertEquals(1000, ana.getTotalProductos(), 0.001);

        Map<String, InfoCliente> tomorrow = byName(db.getInfoClientesPorCobrarPorFecha(Tools.ID_USER, Tools.getFechaTomorrow()));
        assertEquals(List.of("Ana", "Beto"), List.copyOf(tomorrow.keySet()));
        // Beto's remainder: 300 minus the two cobros of 100 gives 100.
        assertEquals(100, tomorrow.get("Beto").getTotalResta(), 0.001);

        Map<String, InfoCliente> overdue = byName(db.getInfoClientesVencidos(Tools.ID_USER));
        assertEquals(List.of("Ana", "Carla"), List.copyOf(overdue.keySet()));
        // Each carries the last unpaid past date of the plan.
        assertEquals("\n" + day(-1), overdue.get("Ana").getCobranzas().get(0).getFechaAlta());
        assertEquals("\n" + day(-7), overdue.get("Carla").getCobranzas().get(0).getFechaAlta());
    }

    @Test
    public void folderIdListSelectsOnlyItsClientsWithTheirTotals() {
        DatabaseHandler db = new DatabaseHandler(app);
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        client(db, "C1", "Carla", "", "");
        // Zoe is saved under user "2", not Tools.ID_USER, so her id in the folder must not select
        // her.
        assertTrue(db.saveCliente(new Client("2", "Z1", "", "", "Zoe", "", "", "", "")));
        cobranza(db, "A1", "CA", "Bici", "1000", "0", "", "0");
        cobro(db, "A1", "CA", "K1", "250", day(0));

        // The folder keeps ["A1","C1","Z1","GONE"]; the screens pass it as 'A1','C1','Z1','GONE'.
        String ids = "'A1','C1','Z1','GONE'";
        // Of the four ids, Z1 has another owner and GONE matches no client, which leaves Ana and
        // Carla.
        List<InfoCliente> list = db.getInfoClientesOptimizadoByIds(Tools.ID_USER, ids);
        assertEquals(List.of("Ana", "Carla"), List.copyOf(byName(list).keySet()));
        assertEquals(1000, list.get(0).getTotalProductos(), 0.001);
        // Ana's remainder: the 1000 price minus the 250 cobro is 750; list.get(0) is Ana because
        // the list order is Ana, Carla.
        assertEquals(750, list.get(0).getTotalResta(), 0.001);
        // The count query must agree with the list for the same id string.
        assertEquals(2, db.getCountClientesByIds(Tools.ID_USER, ids));

        // An empty folder ("[]" stripped) selects nobody.
        assertTrue(db.getInfoClientesOptimizadoByIds(Tools.ID_USER, "").isEmpty());
        assertEquals(0, db.getCountClientesByIds(Tools.ID_USER, ""));
    }

    @Test
    public void deletingAClientRemovesItsCobranzasCobrosAndCharges() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // Each client gets cobranza C<id>, cobro K<id> of 100 and extra charge G<id> of 20, so
        // both clients' rows sit in the same tables.
        for (String id : new String[]{"A1", "B1"}) {
            client(db, id, "Cliente " + id, "", "");
            cobranza(db, id, "C" + id, "Bici", "1000", "0", "", "0");
            cobro(db, id, "C" + id, "K" + id, "100", day(0));
            assertTrue(db.saveCobroCargoAdicional(new CobroCargoAdicional(Tools.ID_USER, id, "C" + id, "K" + id,
                    Tools.getDate(), Tools.getDate(), "G" + id, "1", "", "20", "0")));
        }

        assertTrue(db.deleteClient(Tools.ID_USER, "A1"));

        assertNull(db.getCliente(Tools.ID_USER, "A1"));
        // Once nothing is left, getCobranzas and getCobros give null, while the charges query
        // gives an empty list.
        assertNull(db.getCobranzas(Tools.ID_USER, "A1"));
        assertNull(db.getCobros(Tools.ID_USER, "A1", "CA1"));
        assertTrue(db.getCobroCargoAdicionalByCobro(Tools.ID_USER, "A1", "CA1", "KA1").isEmpty());
        // The other client keeps everything, and the all-clients totals count only its charge.
        assertNotNull(db.getCliente(Tools.ID_USER, "B1"));
        assertEquals(1, db.getCobros(Tools.ID_USER, "B1", "CB1").size());
        assertEquals(1, db.getCobroCargoAdicionalByCobro(Tools.ID_USER, "B1", "CB1", "KB1").size());
        JSONObject totals = db.getCobrosInfoHeader("", day(0), day(0));
        // Had A1's rows survived, the all-clients totals would be 200 and 40; only B1's 100 and 20
        // may remain.
        assertEquals(100, totals.getDouble("totalCobrado"), 0.001);
        assertEquals(20, totals.getDouble("totalCobrosAdicionales"), 0.001);

        // A client that is not there: nothing to delete.
        assertTrue(db.deleteClient(Tools.ID_USER, "A1"));
    }

    private static Map<String, InfoCliente> byName(List<InfoCliente> list) {
        // Fails the test on a null result before the loop would throw.
        assertNotNull(list);
        // LinkedHashMap keeps the query's order in keySet; a repeated name would keep only the
        // last client with it.
        Map<String, InfoCliente> out = new LinkedHashMap<>();
        for (InfoCliente c : list) {
            out.put(c.getNombre(), c);
        }
        return out;
    }
}
