/*
 * Drives the client and folder screens reached from HomeActivity under Robolectric. It seeds the
 * database directly, then checks what the lists, rows, dialogs, toasts, started intents and stored
 * rows show. Each test starts from Home and follows the next started intent into the following
 * screen. It waits for a list or its empty view to become visible before reading rows. Rows are
 * read only after a forced measure and layout of fixed size, so the RecyclerView has bound
 * children. The package-visible static helpers day, client, cobranza and cobro seed data with
 * today-relative dates and are also used by ClientRulesTest.
 */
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

import org.junit.Before;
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

/** Clients and folders from Home. */
public class ClientsTest extends AppTestBase {

    private DatabaseHandler db;

    @Before
    public void database() {
        db = new DatabaseHandler(app);
    }

    @Test
    public void clientsListFiltersSearchAndEmptyTexts() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        awaitList(main);
        // No client is saved yet, so the empty label shows the no-clients text.
        assertEquals(str(R.string.no_clients), text(main, R.id.lblClientesEmptyList));

        // Ana owes 1000 in two weekly payments from tomorrow and paid 300; Beto owes nothing.
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        // Two weekly payments starting tomorrow: nothing is due today or overdue, and Ana is due
        // tomorrow.
        cobranza(db, "A1", "C1", "Bici", "1000", "2", day(1), "4");
        cobro(db, "A1", "C1", "K1", "300", day(-1));

        // The filter popup is a private field of MainActivity, read by reflection so its items can
        // be fired directly.
        PopupMenu popup = ReflectionHelpers.getField(main, "popupMenuFiltro");
        pick(main, popup, R.id.action_popup_filtro_cliente_todos);
        RecyclerView rv = main.findViewById(R.id.rvClients);
        assertEquals(List.of("Ana", "Beto"), shownClients(rv));
        View ana = row(rv, 0);
        // 300 paid of 1000 gives 30% paid and 70% remaining.
        assertTrue(rowText(ana, R.id.lblInfoClienteCobranzasPagado).contains("(30%)"));
        assertTrue(rowText(ana, R.id.lblInfoClienteCobranzasResta).contains("(70%)"));

        pick(main, popup, R.id.action_popup_filtro_cliente_hoy);
        // Beto has no cobranza and Ana's first date is tomorrow, so no one is due today.
        assertEquals(str(R.string.empty_list_cobrar_hoy), text(main, R.id.lblClientesEmptyList));

        pick(main, popup, R.id.action_popup_filtro_cliente_tomorrow);
        assertEquals(List.of("Ana"), shownClients(rv));
        // The row names the cobranza to collect.
        ViewGroup due = row(rv, 0).findViewById(R.id.linearListCobranzas);
        assertEquals(View.VISIBLE, due.getVisibility());
        // The first child of the row's cobranza list carries the cobranza's name.
        assertEquals("Bici", ((TextView) due.getChildAt(0)).getText().toString());

        pick(main, popup, R.id.action_popup_filtro_cliente_vencidos);
        // A plan that starts tomorrow has no past date yet, so the overdue filter is empty.
        assertEquals(str(R.string.empty_list_cobrar_vencidas), text(main, R.id.lblClientesEmptyList));

        // The filter buttons work too; with no one due today the empty view rvNoClients shows.
        main.findViewById(R.id.btnClientsFilterCobrarHoy).performClick();
        awaitList(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rvNoClients).getVisibility());
        main.findViewById(R.id.btnClientsFilterAll).performClick();
        awaitList(main);
        assertEquals(List.of("Ana", "Beto"), shownClients(rv));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // With submit set to false the list still filters, and lowercase "bet" matches "Beto".
        search.setQuery("bet", false);
        assertEquals(List.of("Beto"), shownClients(rv));
    }

    @Test
    public void newClientFromTheList() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlClientes).performClick();
        // The controller is kept so the list can be paused and resumed after the form closes.
        ActivityController<MainActivity> list = open(home, MainActivity.class);
        MainActivity main = list.get();
        awaitList(main);

        main.findViewById(R.id.fabAddClient).performClick();
        ClientActivity form = next(main, ClientActivity.class);
        assertEquals(str(R.string.new_cliente), form.getSupportActionBar().getTitle());
        // Saving with no name shows an alert and stores nothing; getClientes gives null, not an
        // empty list, when no client exists.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_save));
        assertEquals(str(R.string.alert_name), dialogMessage());
        assertNull(db.getClientes(Tools.ID_USER));

        type(form, R.id.editClienteName, "Carla");
        type(form, R.id.editClientePhone, "5551234");
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_save));
        // A new client is confirmed by a toast and the form finishes, unlike an edit, which keeps
        // the form open.
        assertEquals(str(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Client stored = db.getClientes(Tools.ID_USER).get(0);
        assertEquals("Carla", stored.getNombre());
        assertEquals("5551234", stored.getTelefono());

        // Pausing and resuming the list makes it show the client just saved in the form.
        list.pause().resume();
        awaitList(main);
        assertEquals(List.of("Carla"), shownClients(main.findViewById(R.id.rvClients)));

        // A name of blanks is stored trimmed; its row still shows its amounts.
        main.findViewById(R.id.fabAddClient).performClick();
        ClientActivity blank = next(main, ClientActivity.class);
        // A name of only spaces is still accepted by the save.
        type(blank, R.id.editClienteName, "   ");
        assertTrue(shadowOf(blank).clickMenuItem(R.id.action_save));
        list.pause().resume();
        awaitList(main);
        RecyclerView rv = main.findViewById(R.id.rvClients);
        // The trimmed empty name is listed before Carla.
        assertEquals(List.of("", "Carla"), shownClients(rv));
        // With no cobranzas the row shows 0% paid.
        assertTrue(rowText(row(rv, 0), R.id.lblInfoClienteCobranzasPagado).contains("(0%)"));
    }

    @Test
    public void editClientFromItsDetail() {
        client(db, "A1", "Ana", "111", "");
        DetailClientActivity detail = openDetail(startHome());
        // No telephony on this device: no call button.
        assertEquals(View.GONE, detail.findViewById(R.id.rlClienteCall).getVisibility());

        detail.findViewById(R.id.rlClienteEdit).performClick();
        ClientActivity form = next(detail, ClientActivity.class);
        assertEquals(str(R.string.edit_cliente), form.getSupportActionBar().getTitle());
        // The edit form is prefilled with the stored name and phone.
        assertEquals("Ana", text(form, R.id.editClienteName));
        assertEquals("111", text(form, R.id.editClientePhone));

        type(form, R.id.editClientePhone, "222");
        type(form, R.id.editClienteDom, "Calle 5");
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_save));
        // An edit reports success in a dialog rather than a toast, and the form stays open.
        assertEquals(str(R.string.save_ok), dialogMessage());
        assertFalse(form.isFinishing());
        Client stored = db.getCliente(Tools.ID_USER, "A1");
        assertEquals("222", stored.getTelefono());
        assertEquals("Calle 5", stored.getDom());
        // There is still one client, so the edit updated A1 in place instead of adding a row.
        assertEquals(1, db.getClientes(Tools.ID_USER).size());
    }

    @Test
    public void clientDetailSortsCallsAndDeletes() {
        client(db, "A1", "Ana", "111", "222");
        cobranza(db, "A1", "C1", "Bici", "1000", "0", "", "0");
        cobranza(db, "A1", "C2", "Abanico", "500", "0", "", "0");
        // Abanico: 200 paid of 500 gives the 40% asserted below.
        cobro(db, "A1", "C2", "K1", "200", day(0));
        // Telephony is enabled before any screen starts, so the detail shows its call button.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        HomeActivity home = startHome();
        DetailClientActivity detail = openDetail(home);

        assertEquals("Ana", detail.getSupportActionBar().getTitle());
        RecyclerView rv = detail.findViewById(R.id.rvCobranzas);
        // In the default order Abanico comes before Bici.
        assertEquals(List.of("Abanico", "Bici"), names(rv, R.id.lblInfoCobranzaTitle));
        assertTrue(rowText(row(rv, 0), R.id.lblInfoCobranzasPagado).contains("(40%)"));
        // With no cobros the whole price remains.
        assertTrue(rowText(row(rv, 1), R.id.lblInfoCobranzasResta).contains("$1,000.00\t\t (100%)"));

        Spinner order = detail.findViewById(R.id.spinnerOrderCobranza);
        // Spinner position 2 puts Bici first; the false argument only turns off the animation.
        order.setSelection(2, false);
        idle();
        assertEquals(List.of("Bici", "Abanico"), names(rv, R.id.lblInfoCobranzaTitle));
        // Opened again, the detail keeps the order.
        ActivityController<DetailClientActivity> controller = Robolectric.buildActivity(DetailClientActivity.class, detail.getIntent()).setup();
        DetailClientActivity again = controller.get();
        await(() -> again.findViewById(R.id.rvCobranzas).getVisibility() == View.VISIBLE);
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerOrderCobranza)).getSelectedItemPosition());
        assertEquals(List.of("Bici", "Abanico"), names(again.findViewById(R.id.rvCobranzas), R.id.lblInfoCobranzaTitle));
        // And back in front, where, as on a device, selecting the position already shown calls no listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            controller.pause().resume();
            await(() -> again.findViewById(R.id.rvCobranzas).getVisibility() == View.VISIBLE);
            assertEquals(List.of("Bici", "Abanico"), names(again.findViewById(R.id.rvCobranzas), R.id.lblInfoCobranzaTitle));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        View call = detail.findViewById(R.id.rlClienteCall);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = numbers.getListView();
        // Both stored numbers are offered, and the second item, at index 1, is 222.
        assertEquals(2, options.getCount());
        assertEquals("222", options.getItemAtPosition(1));
        // Picking it starts a dial intent, not a call, with a tel: URI.
        options.performItemClick(null, 1, 1);
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:222", dial.getData().toString());

        // Deleting from the menu, after the confirm dialog, removes the cobranzas and cobros too
        // and closes the detail.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_delete_client));
        confirm();
        assertEquals(str(R.string.delete_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(db.getCliente(Tools.ID_USER, "A1"));
        assertNull(db.getCobranzas(Tools.ID_USER, "A1"));
        assertNull(db.getCobros(Tools.ID_USER, "A1", "C2"));
    }

    @Test
    public void clientsHomeTabsListFilterSearchAndBack() {
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        // One daily payment two days ago, unpaid, so Ana has a past due date and nothing due
        // tomorrow.
        cobranza(db, "A1", "C1", "Bici", "1000", "1", day(-2), "1");
        ClientesHomeActivity clients = openClientesHome(startHome());

        RecyclerView rv = clients.findViewById(R.id.rvClientes);
        await(() -> rv.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Ana", "Beto"), shownClients(rv));
        Spinner filter = clients.findViewById(R.id.spinnerFiltroClientes);
        // setSelection(int) under Robolectric also calls the listener itself: a second load.
        filter.setSelection(3, false);
        // Position 3 leaves only Ana, the client with an unpaid past date.
        await(() -> shownClients(rv).equals(List.of("Ana")));
        filter.setSelection(2, false);
        // Position 2 shows the empty view with the tomorrow text, since no one is due tomorrow.
        await(() -> clients.findViewById(R.id.relEmptyClientesList).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.empty_list_cobrar_tomorrow), text(clients, R.id.lblClientesEmpty));
        filter.setSelection(0, false);
        // Position 0 brings back both clients.
        await(() -> shownClients(rv).size() == 2);

        search(clients, "bet");
        assertEquals(List.of("Beto"), shownClients(rv));
        row(rv, 0).performClick();
        // Tapping a row starts a screen with the client's id in INTENT_ID_CLIENTE.
        assertEquals("B1", shadowOf(clients).getNextStartedActivity().getStringExtra(Tools.INTENT_ID_CLIENTE));
        clients.findViewById(R.id.fabAddClient).performClick();
        // The add button opens the form with an empty client id.
        assertEquals("", next(clients, ClientActivity.class).getIntent().getStringExtra(Tools.INTENT_ID_CLIENTE));

        // Each bottom tab swaps the fragment in the container and sets the toolbar title.
        tab(clients, R.id.bottomNavClientes, R.id.tab_clientes_carpetas);
        assertTrue(shown(clients, R.id.fragmentContainerClientes) instanceof CarpetasClientesFragment);
        assertEquals(str(R.string.clientes_title_carpetas), clients.getSupportActionBar().getTitle());
        tab(clients, R.id.bottomNavClientes, R.id.tab_clientes_dashboard);
        assertTrue(shown(clients, R.id.fragmentContainerClientes) instanceof ReporteCobrosFragment);
        assertEquals(str(R.string.tab_dashboard), clients.getSupportActionBar().getTitle());

        // The Up button finishes the clients home.
        assertTrue(shadowOf(clients).clickMenuItem(android.R.id.home));
        idle();
        assertTrue(clients.isFinishing());
    }

    @Test
    public void newFolderWithPickedClients() {
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        ClientesHomeActivity clients = openClientesHome(startHome());
        tab(clients, R.id.bottomNavClientes, R.id.tab_clientes_carpetas);
        // No folder is saved yet, so the folders tab shows its empty view.
        await(() -> clients.findViewById(R.id.relCarpetaEmptyList).getVisibility() == View.VISIBLE);

        clients.findViewById(R.id.fabAddCarpeta).performClick();
        BasicFragmentActivity host = next(clients, BasicFragmentActivity.class);
        assertTrue(shown(host, R.id.frameBasicFragment) instanceof CarpetaEditFragment);
        RecyclerView rv = host.findViewById(R.id.rvCarpetaEditClientes);
        await(() -> rv.getVisibility() == View.VISIBLE);
        // A new folder has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.btnCarpetaDelete).getVisibility());

        // Saving without a name sets the validation error on the name field and stores no folder.
        host.findViewById(R.id.btnCarpetaSave).performClick();
        assertEquals(str(R.string.validation_carpeta_nombre),
                ((EditText) host.findViewById(R.id.inputCarpetaNombre)).getError().toString());
        assertTrue(db.getListaCarpetas(Tools.ID_USER).isEmpty());

        type(host, R.id.inputCarpetaNombre, "Ruta norte");
        type(host, R.id.inputCarpetaDesc, "Lunes");
        assertEquals(List.of("Ana", "Beto"), names(rv, R.id.lblClienteCarpeta));
        // Row 1 is Beto; the selected-count label ends with the number of clients picked.
        row(rv, 1).performClick();
        assertTrue(text(host, R.id.lblCarpetaClientesSelec).endsWith(" 1"));
        host.findViewById(R.id.btnCarpetaSave).performClick();
        assertEquals(str(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());

        Carpeta stored = db.getListaCarpetas(Tools.ID_USER).get(0);
        assertEquals("Ruta norte", stored.getTitle());
        assertEquals("Lunes", stored.getDescription());
        // The picked ids are stored as a JSON array string.
        assertEquals("[\"B1\"]", stored.getListIdClientes());
        // After saving, the host finishes and opens the new folder's screen, which lists only
        // Beto.
        CarpetaHomeActivity folder = next(host, CarpetaHomeActivity.class);
        await(() -> folder.findViewById(R.id.rvClientes).getVisibility() == View.VISIBLE);
        assertEquals("Ruta norte", text(folder, R.id.lblCarpetaTitle));
        assertEquals(List.of("Beto"), shownClients(folder.findViewById(R.id.rvClientes)));
    }

    @Test
    public void folderHomeListsEditsAndDeletes() {
        client(db, "A1", "Ana", "", "");
        client(db, "B1", "Beto", "", "");
        client(db, "C1", "Carla", "", "");
        // Folder F1 holds A1 and B1 as a JSON array, and leaves Carla out.
        assertTrue(db.saveCarpeta(new Carpeta(Tools.ID_USER, "F1", "", "", "Ruta", "Centro", "", "", "[\"A1\",\"B1\"]")));
        ClientesHomeActivity clients = openClientesHome(startHome());
        tab(clients, R.id.bottomNavClientes, R.id.tab_clientes_carpetas);
        RecyclerView folders = clients.findViewById(R.id.rvCarpetas);
        await(() -> folders.getVisibility() == View.VISIBLE);
        View folderRow = row(folders, 0);
        assertEquals("Ruta", rowText(folderRow, R.id.lblCarpetaTitle));
        // The folder row's description starts with its client count.
        assertTrue(rowText(folderRow, R.id.lblCarpetaDesc).startsWith("2 "));

        folderRow.performClick();
        CarpetaHomeActivity folder = next(clients, CarpetaHomeActivity.class);
        RecyclerView rv = folder.findViewById(R.id.rvClientes);
        await(() -> rv.getVisibility() == View.VISIBLE);
        assertEquals("Ruta", text(folder, R.id.lblCarpetaTitle));
        assertEquals("Centro", text(folder, R.id.lblCarpetaSubtitle));
        assertEquals(List.of("Ana", "Beto"), shownClients(rv));
        // The folder screen has its own toolbar search, which filters the same way.
        search(folder, "bet");
        assertEquals(List.of("Beto"), shownClients(rv));
        row(rv, 0).performClick();
        assertEquals("B1", next(folder, DetailClientActivity.class).getIntent().getStringExtra(Tools.INTENT_ID_CLIENTE));

        // The edit tab shows the picker prefilled with the folder's name and its two picks.
        tab(folder, R.id.bottomNavCarpeta, R.id.tab_carpeta_editar);
        RecyclerView picks = folder.findViewById(R.id.rvCarpetaEditClientes);
        await(() -> picks.getVisibility() == View.VISIBLE);
        assertEquals("Ruta", text(folder, R.id.inputCarpetaNombre));
        assertTrue(text(folder, R.id.lblCarpetaClientesSelec).endsWith(" 2"));
        type(folder, R.id.inputCarpetaNombre, "Ruta sur");
        // Unpicking row 0 (Ana) and picking row 2 (Carla) leaves B1 and C1, stored in list order.
        row(picks, 0).performClick();
        row(picks, 2).performClick();
        folder.findViewById(R.id.btnCarpetaSave).performClick();
        assertEquals(str(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        // Saving an existing folder keeps its screen open.
        assertFalse(folder.isFinishing());
        Carpeta stored = db.getCarpeta(Tools.ID_USER, "F1");
        assertEquals("Ruta sur", stored.getTitle());
        assertEquals("[\"B1\",\"C1\"]", stored.getListIdClientes());

        // Deleting after the confirm removes F1 and closes the folder screen.
        folder.findViewById(R.id.btnCarpetaDelete).performClick();
        confirm();
        assertNull(db.getCarpeta(Tools.ID_USER, "F1"));
        assertTrue(folder.isFinishing());
    }

    private DetailClientActivity openDetail(HomeActivity home) {
        // Reaches the detail through the clients list by tapping its first row, which in these
        // tests is the only client.
        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        awaitList(main);
        row(main.findViewById(R.id.rvClients), 0).performClick();
        DetailClientActivity detail = next(main, DetailClientActivity.class);
        // The detail counts as ready once either its cobranzas list or its empty view shows.
        awaitShown(detail, R.id.rvCobranzas, R.id.rvNoCobranza);
        return detail;
    }

    private ClientesHomeActivity openClientesHome(HomeActivity home) {
        // The clients home is reached through the rlCobranzas tile, not rlClientes.
        home.findViewById(R.id.rlCobranzas).performClick();
        return next(home, ClientesHomeActivity.class);
    }

    /** Like next(), keeping the controller to bring the screen back later. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Fails if the screen did not start the expected activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    private static void tab(Activity a, int nav, int item) {
        ((BottomNavigationView) a.findViewById(nav)).setSelectedItemId(item);
        idle();
    }

    /** Types into the search box of the fragment's toolbar. */
    private static void search(Activity a, String query) {
        // The search box sits on the toolbar named toolbarClientes, not on the activity's options
        // menu used in the list test.
        Toolbar toolbar = a.findViewById(R.id.toolbarClientes);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    private static Fragment shown(FragmentActivity a, int container) {
        // Gives the fragment currently held by the container.
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails clearly when no dialog was shown.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void awaitList(MainActivity main) {
        awaitShown(main, R.id.lvClients, R.id.rvNoClients);
    }

    private static void pick(MainActivity main, PopupMenu popup, int item) {
        // Fires the item through the menu so the screen's click handler runs, then waits for the
        // list or its empty view.
        popup.getMenu().performIdentifierAction(item, 0);
        awaitList(main);
    }

    private String str(int id) {
        return app.getString(id);
    }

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
        // Rows exist as children only after a layout pass.
        layout(rv);
        return rv.getChildAt(i);
    }

    private static void layout(RecyclerView rv) {
        // EXACTLY specs of 1000 by 4000 force a layout tall enough for the few rows these tests
        // create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
    }

    private static List<String> shownClients(RecyclerView rv) {
        return names(rv, R.id.lblInfoTitleCliente);
    }

    private static List<String> names(RecyclerView rv, int id) {
        layout(rv);
        List<String> out = new ArrayList<>();
        // Reads the attached children in display order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rowText(rv.getChildAt(i), id));
        }
        return out;
    }

    static String day(int offset) {
        // Dates in yyyy/MM/dd relative to today: for example, day(-1) is yesterday and day(7) is a
        // week ahead.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    static void client(DatabaseHandler db, String id, String name, String phone, String cell) {
        // Owned by Tools.ID_USER, with only the name and both phones set.
        assertTrue(db.saveCliente(new Client(Tools.ID_USER, id, "", "", name, phone, cell, "", "")));
    }

    static void cobranza(DatabaseHandler db, String idCliente, String id, String name, String price,
                         String pagos, String inicio, String modalidad) {
        // The cobranza is created today; pagos is the number of payments, inicio the first date
        // and modalidad the plan's period ("1" daily and "4" weekly in these tests).
        assertTrue(db.saveCobranza(new Cobranza(Tools.ID_USER, idCliente, id, "", "", name, day(0), price, "", "",
                pagos, inicio, modalidad)));
    }

    static void cobro(DatabaseHandler db, String idCliente, String idCobranza, String id, String monto, String fecha) {
        // A cobro with the given amount and date, at a fixed time of 10:00.
        assertTrue(db.saveCobro(new Cobro(Tools.ID_USER, idCliente, idCobranza, id, "", "", monto, fecha, "", "10:00",
                "", "", "", "")));
    }
}
