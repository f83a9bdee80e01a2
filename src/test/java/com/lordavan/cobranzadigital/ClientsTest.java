package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lordavan.cobranzadigital.activities.BasicFragmentActivity;
import com.lordavan.cobranzadigital.activities.CarpetaHomeActivity;
import com.lordavan.cobranzadigital.activities.ClientActivity;
import com.lordavan.cobranzadigital.activities.ClientesHomeActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.fragments.CarpetaEditFragment;
import com.lordavan.cobranzadigital.fragments.CarpetasClientesFragment;
import com.lordavan.cobranzadigital.fragments.ReporteCobrosFragment;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Issue: clients and folders from Home. */
public class ClientsTest extends AppTestBase {

    @Test
    public void clientsListFiltersSearchAndEmptyTexts() {
        DatabaseHandler db = new DatabaseHandler(app);
        HomeActivity home = startHome();
        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(app.getString(R.string.no_clients), text(main, R.id.lblClientesEmptyList));

        // Ana owes 1000 in two weekly payments from tomorrow and paid 300; Beto owes nothing.
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        cobranza(db, "A1", "C1", "Bici", "1000", "2", day(1), "4");
        cobro(db, "A1", "C1", "K1", "300", day(-1));

        PopupMenu popup = ReflectionHelpers.getField(main, "popupMenuFiltro");
        popup.getMenu().performIdentifierAction(R.id.action_popup_filtro_cliente_todos, 0);
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        RecyclerView rv = main.findViewById(R.id.rvClients);
        assertEquals(List.of("Ana", "Beto"), names(rv, R.id.lblInfoTitleCliente));
        View ana = row(rv, 0);
        assertTrue(rowText(ana, R.id.lblInfoClienteCobranzasPagado).contains("(30%)"));
        assertTrue(rowText(ana, R.id.lblInfoClienteCobranzasResta).contains("(70%)"));

        popup.getMenu().performIdentifierAction(R.id.action_popup_filtro_cliente_hoy, 0);
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(app.getString(R.string.empty_list_cobrar_hoy), text(main, R.id.lblClientesEmptyList));

        popup.getMenu().performIdentifierAction(R.id.action_popup_filtro_cliente_tomorrow, 0);
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(List.of("Ana"), names(rv, R.id.lblInfoTitleCliente));
        assertEquals(app.getString(R.string.filtro_cliente_tomorrow), text(main, R.id.btnFiltroClientes));

        popup.getMenu().performIdentifierAction(R.id.action_popup_filtro_cliente_vencidos, 0);
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(app.getString(R.string.empty_list_cobrar_vencidas), text(main, R.id.lblClientesEmptyList));

        main.findViewById(R.id.btnClientsFilterCobrarHoy).performClick();
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rvNoClients).getVisibility());
        main.findViewById(R.id.btnClientsFilterAll).performClick();
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
        assertEquals(List.of("Ana", "Beto"), names(rv, R.id.lblInfoTitleCliente));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bet", false);
        assertEquals(List.of("Beto"), names(rv, R.id.lblInfoTitleCliente));
    }

    // ---------------------------------------------------------------------------------------

    private static void awaitShown(Activity a, int list, int empty) {
        await(() -> a.findViewById(list).getVisibility() == View.VISIBLE
                || a.findViewById(empty).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int i) {
        layout(rv);
        return rv.getChildAt(i);
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
    }

    private static List<String> names(RecyclerView rv, int id) {
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rowText(rv.getChildAt(i), id));
        }
        return out;
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    static void client(DatabaseHandler db, String id, String name, String phone, String cell) {
        assertTrue(db.saveCliente(new Client(Tools.ID_USER, id, "", "", name, phone, cell, "", "")));
    }

    static void cobranza(DatabaseHandler db, String idCliente, String id, String name, String price,
                         String pagos, String inicio, String modalidad) {
        assertTrue(db.saveCobranza(new Cobranza(Tools.ID_USER, idCliente, id, "", "", name, day(0), price, "", "",
                pagos, inicio, modalidad)));
    }

    static void cobro(DatabaseHandler db, String idCliente, String idCobranza, String id, String monto, String fecha) {
        assertTrue(db.saveCobro(new Cobro(Tools.ID_USER, idCliente, idCobranza, id, "", "", monto, fecha, "", "10:00",
                "", "", "", "")));
    }
}
