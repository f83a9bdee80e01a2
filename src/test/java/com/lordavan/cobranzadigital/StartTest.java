/*
 * Checks the app's start: launching through App leaves any stale purchase data cleared and Pro
 * off, and Home shows the Pro button and version. A second test has Home show the saved account in
 * its header, show the news dialog on the first start only, and start the right screen from every
 * tile, menu item and Pro popup item. assertStarted pops one started intent per click and compares
 * its class name. text is package-private and static so that SettingsProTest can import it.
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.lordavan.cobranzadigital.activities.AccountActivity;
import com.lordavan.cobranzadigital.activities.BackupHomeActivity;
import com.lordavan.cobranzadigital.activities.ClientesHomeActivity;
import com.lordavan.cobranzadigital.activities.CloudBackupActivity;
import com.lordavan.cobranzadigital.activities.ComprarAppActivity;
import com.lordavan.cobranzadigital.activities.DashboardActivity;
import com.lordavan.cobranzadigital.activities.ExportExcelFileActivity;
import com.lordavan.cobranzadigital.activities.HomeProductosListActivity;
import com.lordavan.cobranzadigital.activities.InfoActivity;
import com.lordavan.cobranzadigital.activities.NotasHomeActivity;
import com.lordavan.cobranzadigital.activities.NotificacionesActivity;
import com.lordavan.cobranzadigital.activities.SettingsActivity;
import com.lordavan.cobranzadigital.activities.SubscriptionActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app's start. The launcher opens Splash through App; Home and its tiles. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensHomeUnpaid() {
        // The application object must be the app's own App class.
        assertTrue(app instanceof App);
        SecurePreferencesManager store = new SecurePreferencesManager(app);
        // A stale order id and in-app flag are stored before Home starts, so the checks below show
        // that launching clears them: both order ids end up empty and every Pro flag false.
        store.setOrderIdInApp("stale");
        store.setCuentaConCompraInApp(true);

        HomeActivity home = startHome();

        assertEquals("", store.getOrderIdInApp());
        assertEquals("", store.getOrderIdSuscripcion());
        assertFalse(store.isCuentaConCompraInApp());
        assertFalse(store.isCuentaConSuscripcionActiva());
        assertFalse(store.isSuscripcionEsAutoRenewing());
        assertFalse(store.isCuentaConVersionPro());
        // The values live encrypted: the file holds no plain key.
        assertFalse(app.getSharedPreferences("secure_dc", 0).contains("orderIdInApp"));
        // An unpaid Home offers the Pro button and shows "Versión 7.1".
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnVersionPro).getVisibility());
        assertEquals("Versión 7.1", text(home, R.id.lblHomeVersion));
    }

    @Test
    public void homeTilesMenuNewsHeaderAndPro() {
        // Account "1" carries the name Ana and the company "Abarrotes Ana", with all other fields
        // empty, which is what the header is checked against.
        Account account = new Account("1", "", "", "Ana", "Abarrotes Ana", "", "", "", "", "", "", "", "");
        new DatabaseHandler(app).saveAccount(account);

        HomeActivity home = startHome();

        // The news dialog shows on the first start only.
        AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(news);
        // Accepting the news dialog leaves the header showing the saved company and name.
        news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Abarrotes Ana", text(home, R.id.lblCompanyTitle));
        assertEquals("Ana", text(home, R.id.lblAccountName));

        // tiles and screens are parallel arrays. rlClientes opens MainActivity, and both rlAccount
        // and btnEditAccount open AccountActivity.
        int[] tiles = {R.id.rlClientes, R.id.rlCobranzas, R.id.rlAccount, R.id.btnEditAccount, R.id.rlExport,
                R.id.rlBackup, R.id.rlSettings, R.id.rlInfo, R.id.rlMisProductos, R.id.rlNotas, R.id.rlCloud,
                R.id.rlRepCobros, R.id.rlNotificaciones};
        Class<?>[] screens = {MainActivity.class, ClientesHomeActivity.class, AccountActivity.class,
                AccountActivity.class, ExportExcelFileActivity.class, BackupHomeActivity.class, SettingsActivity.class,
                InfoActivity.class, HomeProductosListActivity.class, NotasHomeActivity.class, CloudBackupActivity.class,
                DashboardActivity.class, NotificacionesActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // assertStarted consumes each click's intent, so the next check sees only the intent
            // from the next click.
            assertStarted(home, screens[i]);
        }

        int[] items = {R.id.action_home_info, R.id.action_home_user, R.id.action_home_settings};
        Class<?>[] menuScreens = {InfoActivity.class, AccountActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertStarted(home, menuScreens[i]);
        }

        home.findViewById(R.id.btnVersionPro).performClick();
        // The popup is read by reflection, and both items are fired on that one popup without
        // clicking the Pro button again.
        PopupMenu popup = ReflectionHelpers.getField(home, "popupMenuVersionPro");
        popup.getMenu().performIdentifierAction(R.id.action_popup_version_pro_subscription, 0);
        assertStarted(home, SubscriptionActivity.class);
        popup.getMenu().performIdentifierAction(R.id.action_popup_version_pro_purchase_app, 0);
        assertStarted(home, ComprarAppActivity.class);

        // Read once: a second Home shows no news.
        ShadowDialog.reset();
        // ShadowDialog.reset clears the last dialog seen, so null after setting up a second Home
        // means that Home showed no dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Pops the next started intent, fails with the screen's simple name when nothing was started,
     * and otherwise compares the full class name of its component.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * The cast throws ClassCastException when the id belongs to a view that is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
