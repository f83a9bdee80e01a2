/*
 * Drives the settings, printer, account, info, privacy policy, Pro purchase and subscription, Pro
 * receipt, ad and apps-and-games screens under Robolectric, reaching each one by clicking through
 * a Home activity as a user would. Each test then checks the started screen, view text and
 * visibility, stored preferences, database rows, toasts, dialogs and the intents handed to other
 * apps. Robolectric shadows serve as the outside world: the Bluetooth adapter and its devices,
 * granted permissions, dialogs, toasts and log lines, while TestPurchases sets what the store
 * reports as bought. The private helpers at the bottom press the latest dialog's OK button, build
 * fake Bluetooth devices, read laid-out RecyclerView rows and search the view tree for visible
 * text.
 */
package com.lordavan.cobranzadigital;

import static com.lordavan.cobranzadigital.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestPurchases;
import com.lordavan.cobranzadigital.activities.AccountActivity;
import com.lordavan.cobranzadigital.activities.AppsGamesActivity;
import com.lordavan.cobranzadigital.activities.ClientesHomeActivity;
import com.lordavan.cobranzadigital.activities.ComprarAppActivity;
import com.lordavan.cobranzadigital.activities.InfoActivity;
import com.lordavan.cobranzadigital.activities.NotificacionesActivity;
import com.lordavan.cobranzadigital.activities.PrinterSettingsActivity;
import com.lordavan.cobranzadigital.activities.PrivacyPolicyActivity;
import com.lordavan.cobranzadigital.activities.PurchaseAppReadyActivity;
import com.lordavan.cobranzadigital.activities.SettingsActivity;
import com.lordavan.cobranzadigital.activities.SubscriptionActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** Settings, printer, account, info, privacy policy, buy and subscribe, Pro receipt, ads, apps and games. */
public class SettingsProTest extends AppTestBase {

    @Test
    public void settingsCurrencyDeleteAndPrinter() {
        // A client is saved under account "1" before Home starts, so the delete step has a row to
        // remove; the count of 0 checked at the end proves the wipe reached the database.
        DatabaseHandler db = new DatabaseHandler(app);
        db.saveCliente(new Client("1", "c1", "", "", "Luis", "", "", "", ""));
        HomeActivity home = startHome();
        home.findViewById(R.id.rlSettings).performClick();
        SettingsActivity settings = next(home, SettingsActivity.class);
        // No currency has been chosen yet, so the label for the current currency stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.lblCurrencyActual).getVisibility());

        settings.findViewById(R.id.holderLocation).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.getListView();
        // The expected row is built from the platform's own display name for MX, so the match
        // follows the JVM's default locale and not a fixed spelling.
        String name = new Locale("", "MX").getDisplayCountry();
        int index = 0;
        // The search has no bound of its own: if no row reads "<country> (MXN)", it runs past the
        // end of the list and the test fails on that error rather than on an assert.
        while (!list.getItemAtPosition(index).equals(name + " (MXN)")) {
            index++;
        }
        shadowOf(picker).clickOnItem(index);
        idle();
        // One pick stores three preferences: the code MXN, the display name and the two-letter
        // code MX. The label shows the code followed by the upper-cased name, and amounts switch
        // to the Mexican format, so 1234.5 becomes "$1,234.50".
        assertEquals("Moneda seleccionada: MXN (" + name.toUpperCase() + ")", text(settings, R.id.lblCurrencyActual));
        assertEquals("MXN", Tools.getStringPreference(app, Tools.STORAGE_APP_SELECTED_CURRENCY, ""));
        assertEquals(name, Tools.getStringPreference(app, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY, ""));
        assertEquals("MX", Tools.getStringPreference(app, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY_CODE, ""));
        assertEquals("$1,234.50", Tools.getMontoLocale(app, 1234.5));

        settings.findViewById(R.id.holderPrinter).performClick();
        next(settings, PrinterSettingsActivity.class);

        // Delete asks for confirmation first; after OK, account "1" has no clients, a toast
        // confirms the wipe and the settings screen finishes.
        settings.findViewById(R.id.holderDelete).performClick();
        clickPositive();
        assertEquals(0, db.getClientesCount("1"));
        assertEquals("Se eliminó toda la información.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void printerListsPairedAndFoundDevicesAndKeepsTheChoice() {
        // The adapter starts out disabled so that the test can see the printer screen turn
        // Bluetooth on by itself.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice paired = device("00:11:22:33:44:55", "Impresora 58", BluetoothDevice.BOND_BONDED);
        BluetoothDevice found = device("66:77:88:99:AA:BB", "Ticketera", BluetoothDevice.BOND_NONE);
        // Only the first device is bonded; the second arrives later through a discovery broadcast,
        // so the list has to merge both sources.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        HomeActivity home = startHome();
        home.findViewById(R.id.rlSettings).performClick();
        SettingsActivity settings = next(home, SettingsActivity.class);
        settings.findViewById(R.id.holderPrinter).performClick();
        PrinterSettingsActivity printer = next(settings, PrinterSettingsActivity.class);
        // With no printer saved yet, the screen opens on the sync panel.
        assertEquals(View.VISIBLE, printer.findViewById(R.id.linearSyncPrinter).getVisibility());

        // Permissions refused: the helper's notice, no scan.
        printer.findViewById(R.id.btnSyncPrinter).performClick();
        idle();
        // With permissions refused, the status label stays empty, which shows that no scan began.
        assertEquals("Permiso denegado.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(printer, R.id.lblPrinterSettingsStatus));

        // Granted, Bluetooth off: it is turned on and the scan starts a second later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        printer.findViewById(R.id.btnSyncPrinter).performClick();
        assertTrue(adapter.isEnabled());
        // The scan is posted with a one-second delay, so the main looper is advanced by exactly 1
        // s before the status text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Buscando dispositivos…", text(printer, R.id.lblPrinterSettingsStatus));
        // A found device and then the end of discovery are broadcast in the order a real scan
        // reports them; the status changes to the list title only after the finish broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals("Dispositivos disponibles", text(printer, R.id.lblPrinterSettingsStatus));
        RecyclerView rv = printer.findViewById(R.id.rvPrint);
        // A RecyclerView creates no child views until it is measured and laid out; 1000 by 2000 px
        // leaves room for both rows, so children 0 and 1 exist. The bonded device is expected
        // first, marked "Vinculado", and the found one second.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getChildCount());
        assertEquals("Impresora 58", rowText(rv, 0, R.id.lblBluetoothTitle));
        assertEquals("Vinculado", rowText(rv, 0, R.id.lblBluetoothInfo));
        assertEquals("Ticketera", rowText(rv, 1, R.id.lblBluetoothTitle));

        // Tapping a row picks that printer, and the main panel then shows its name and MAC
        // address.
        rv.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, printer.findViewById(R.id.linearMainPrinter).getVisibility());
        assertEquals("Impresora 58", text(printer, R.id.lblPrinterMainTitle));
        assertEquals("00:11:22:33:44:55", text(printer, R.id.lblPrinterMainAddress));

        // A brand-new PrinterSettingsActivity shows the same address, which proves the choice was
        // stored and read back, not merely left in the old screen's views.
        PrinterSettingsActivity again = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
        assertEquals("00:11:22:33:44:55", text(again, R.id.lblPrinterMainAddress));
        // "Change printer" hides the main panel and brings back the sync panel.
        again.findViewById(R.id.btnChangePrinter).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.linearMainPrinter).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearSyncPrinter).getVisibility());
    }

    @Test
    public void accountSavesNameCompanyAndLogo() throws IOException {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlAccount).performClick();
        AccountActivity account = next(home, AccountActivity.class);
        ((TextView) account.findViewById(R.id.editAccountName)).setText("Ana Ruiz");
        ((TextView) account.findViewById(R.id.editAccountCompanyName)).setText("Abarrotes Ana");

        // Adding a logo starts an ACTION_PICK intent; the test answers it with RESULT_OK and a
        // file URI, as a gallery would.
        account.findViewById(R.id.rlLogoAdd).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 60x10 PNG is written to the cache directory so the screen has a decodable image
        // to load.
        File png = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        View logo = account.findViewById(R.id.imgLogo);
        // The logo does not appear at once, so the test waits on the visibility condition instead
        // of checking straight away; once the logo shows, its delete control shows too.
        await(() -> logo.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, account.findViewById(R.id.rlLogoDelete).getVisibility());

        // Saving goes through the options-menu item and writes account "1": the company name is
        // kept and the stored logo is a non-empty value.
        assertTrue(shadowOf(account).clickMenuItem(R.id.action_save));
        idle();
        Account saved = new DatabaseHandler(app).getAccount("1");
        assertEquals("Abarrotes Ana", saved.getAccountCompany());
        assertFalse(saved.getAccountCompanyLogo().isEmpty());

        // A new Home reads the saved account, and its header shows the company, the owner's name
        // and a visible logo.
        HomeActivity back = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Abarrotes Ana", text(back, R.id.lblCompanyTitle));
        assertEquals("Ana Ruiz", text(back, R.id.lblAccountName));
        assertEquals(View.VISIBLE, back.findViewById(R.id.imgCompanyLogo).getVisibility());

        // Deleting the logo asks for confirmation; after OK the image is hidden, and only the
        // second save writes an empty logo value to the database.
        account.findViewById(R.id.rlLogoDelete).performClick();
        clickPositive();
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(shadowOf(account).clickMenuItem(R.id.action_save));
        idle();
        assertEquals("", new DatabaseHandler(app).getAccount("1").getAccountCompanyLogo());
    }

    @Test
    public void infoShowsVersionLicencesAndPrivacy() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlInfo).performClick();
        InfoActivity info = next(home, InfoActivity.class);
        // The version label reads "Versión 7.1", the same text the start test expects on Home.
        assertEquals("Versión 7.1", text(info, R.id.tvInfoVersion));
        // These ids name every license row that is checked here; license05 is not in the list.
        int[] ids = {R.id.license01, R.id.license02, R.id.license03, R.id.license04, R.id.license06,
                R.id.license07, R.id.license08, R.id.license09, R.id.license10, R.id.license11};
        for (int id : ids) {
            info.findViewById(id).performClick();
            idle();
            // Each row opens a dialog holding a WebView. The HTML given to loadDataWithBaseURL
            // must begin with the row's own text and contain "License", which ties each dialog to
            // the row that opened it.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ShadowWebView web = shadowOf((android.webkit.WebView) dialog.findViewById(R.id.webView));
            String html = web.getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.startsWith(text(info, id)) && html.contains("License"));
            // Each dialog is closed before the next row is clicked.
            dialog.dismiss();
        }
        info.findViewById(R.id.btnPrivacyPolicy).performClick();
        next(info, PrivacyPolicyActivity.class);
    }

    @Test
    public void privacyPolicyShowsTextAndOpensThePage() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlInfo).performClick();
        InfoActivity info = next(home, InfoActivity.class);
        info.findViewById(R.id.btnPrivacyPolicy).performClick();
        PrivacyPolicyActivity privacy = next(info, PrivacyPolicyActivity.class);
        assertEquals("Política de privacidad", privacy.getSupportActionBar().getTitle());
        // The text is found anywhere in the window's view tree, but it counts only if it and all
        // of its parents are visible.
        assertTrue(shown(privacy, app.getString(R.string.privacy_policy_info)));

        // The button hands the privacy URL from the app's resources to another app through
        // ACTION_VIEW; the up arrow then finishes the screen.
        privacy.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.privacy_url), view.getDataString());
        assertTrue(shadowOf(privacy).clickMenuItem(android.R.id.home));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void buyProWithoutDetailsBuysNothingAndAPurchaseShowsBought() {
        HomeActivity home = startHome();
        ComprarAppActivity buy = openProChoice(home, R.id.action_popup_version_pro_purchase_app, ComprarAppActivity.class);
        TextView btnBuy = buy.findViewById(R.id.btnBuyApp);
        assertEquals(View.VISIBLE, btnBuy.getVisibility());
        assertEquals("Versión Pro", btnBuy.getText().toString());
        // The news dialog is captured before the click. The latest dialog afterwards must still be
        // that same one, which shows the buy button opened no dialog of its own; with no product
        // details loaded, it also starts nothing and Pro stays off.
        android.app.Dialog news = ShadowDialog.getLatestDialog();
        btnBuy.performClick();
        idle();
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(news, ShadowDialog.getLatestDialog());
        assertFalse(new SecurePreferencesManager(app).isCuentaConVersionPro());

        // "Manage subscriptions" opens the Play Store subscriptions page filtered to this package.
        buy.findViewById(R.id.btnAdminSubs).performClick();
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.lordavan.cobranzadigital",
                store.getDataString());

        // The store now holds the purchase: the screen no longer offers it.
        TestPurchases.addInApp("GPA.1234");
        // A fresh purchase screen opened after the purchase is recorded hides the buy button.
        ComprarAppActivity bought = openProChoice(home, R.id.action_popup_version_pro_purchase_app, ComprarAppActivity.class);
        assertEquals(View.GONE, bought.findViewById(R.id.btnBuyApp).getVisibility());
    }

    @Test
    public void subscriptionShowsOfferThenActivePanel() {
        HomeActivity home = startHome();
        SubscriptionActivity offer = openProChoice(home, R.id.action_popup_version_pro_subscription, SubscriptionActivity.class);
        // With nothing bought, the offer panel is shown and the active-subscription panel is
        // hidden.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.linearGetSubscription).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.linearActiveSubscription).getVisibility());

        // A subscription is recorded with false as its second argument; a new Home and a new
        // subscription screen then swap the panels, show the order id and show the alert label.
        TestPurchases.addSubscription("GPA.5678", false);
        SubscriptionActivity active = openProChoice(startHome(), R.id.action_popup_version_pro_subscription, SubscriptionActivity.class);
        assertEquals(View.GONE, active.findViewById(R.id.linearGetSubscription).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.linearActiveSubscription).getVisibility());
        assertEquals("GPA.5678", text(active, R.id.lblOrderId));
        assertEquals(View.VISIBLE, active.findViewById(R.id.lblAlertSubscription).getVisibility());
    }

    @Test
    public void proReceiptShowsTheOrderId() {
        // After a paid start, Home hides the Pro button and shows the Pro label instead; tapping
        // the label opens the receipt, which is expected to read order id GPA.0001.
        HomeActivity home = startHomePaid();
        assertEquals(View.GONE, home.findViewById(R.id.btnVersionPro).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblVersionPro).getVisibility());
        home.findViewById(R.id.lblVersionPro).performClick();
        PurchaseAppReadyActivity receipt = next(home, PurchaseAppReadyActivity.class);
        assertEquals("ID: GPA.0001", text(receipt, R.id.lblOrderIdPurchase));
    }

    @Test
    public void leavingAScreenAsksForAnAdUnlessPro() {
        HomeActivity home = startHome();
        // Two different screens are left through the up arrow, and both exits add to the same
        // counter in ads_prefs.
        home.findViewById(R.id.rlCobranzas).performClick();
        ClientesHomeActivity clientes = next(home, ClientesHomeActivity.class);
        assertTrue(shadowOf(clientes).clickMenuItem(android.R.id.home));
        assertTrue(clientes.isFinishing());
        home.findViewById(R.id.rlNotificaciones).performClick();
        NotificacionesActivity avisos = next(home, NotificacionesActivity.class);
        assertTrue(shadowOf(avisos).clickMenuItem(android.R.id.home));
        assertTrue(avisos.isFinishing());
        idle();
        // Both exits counted; an ad was asked for and none came.
        assertEquals(2, app.getSharedPreferences("ads_prefs", 0).getInt("COUNTER_DETAIL_COBRANZA", 0));
        // No ad is ever shown here, so the manager's log line is the only sign that one was
        // requested.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAdManager").stream()
                .anyMatch(log -> log.msg.startsWith("Ad failed to load")));

        // The logs are cleared so that the Pro run's check sees only its own entries.
        ShadowLog.clear();
        HomeActivity pro = startHomePaid();
        pro.findViewById(R.id.rlCobranzas).performClick();
        ClientesHomeActivity proClientes = next(pro, ClientesHomeActivity.class);
        assertTrue(shadowOf(proClientes).clickMenuItem(android.R.id.home));
        idle();
        assertTrue(proClientes.isFinishing());
        // For a Pro user, the manager logs nothing and the counter stays at 2, so a Pro exit
        // neither asks for an ad nor counts toward one.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAdManager").isEmpty());
        assertEquals(2, app.getSharedPreferences("ads_prefs", 0).getInt("COUNTER_DETAIL_COBRANZA", 0));
    }

    @Test
    public void appsAndGamesOpenTheirStoreLinks() throws Exception {
        startHome();
        // Declared, though no screen starts it.
        app.getPackageManager().getActivityInfo(new ComponentName(app, AppsGamesActivity.class), 0);
        AppsGamesActivity apps = Robolectric.buildActivity(AppsGamesActivity.class).setup().get();
        // buttons and urls are parallel arrays in the same order: button i must open URL i through
        // ACTION_VIEW.
        int[] buttons = {R.id.btnReportesDigitales, R.id.btnPrecio, R.id.btnPieChart, R.id.btnFanMedia,
                R.id.btnDonMegahertz, R.id.btnSilverio, R.id.btnSuperFeria, R.id.btnTheLaunch, R.id.btnTortifun};
        int[] urls = {R.string.app_reportes_digitales_url, R.string.app_precio_url, R.string.app_piechart_url,
                R.string.app_myfanmedia_url, R.string.game_donmegahertz_url, R.string.game_silverio_url,
                R.string.game_superferia_url, R.string.game_thelaunch_url, R.string.game_tortifun_url};
        for (int i = 0; i < buttons.length; i++) {
            apps.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(apps).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app.getString(urls[i]), intent.getDataString());
        }
    }

    /**
     * Clicks the Pro button, reads Home's private popupMenuVersionPro field by reflection and
     * fires the chosen item by id, because the popup has no view in the activity's window to
     * click. It then returns the screen that item started.
     */
    private <T extends Activity> T openProChoice(HomeActivity home, int item, Class<T> screen) {
        home.findViewById(R.id.btnVersionPro).performClick();
        PopupMenu popup = ReflectionHelpers.getField(home, "popupMenuVersionPro");
        popup.getMenu().performIdentifierAction(item, 0);
        return next(home, screen);
    }

    /**
     * Presses the positive button of the latest dialog and lets posted work run. The cast requires
     * that dialog to be an appcompat AlertDialog; any other dialog type throws ClassCastException.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Gets the device for a MAC address from the default adapter, then sets its name and bond
     * state through its shadow.
     */
    private static BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bond);
        return device;
    }

    /**
     * Reads a TextView inside a laid-out row. row is a child index, not an adapter position, so it
     * works only for rows currently laid out.
     */
    private static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, String wanted) {
        return shown(activity.getWindow().getDecorView(), wanted);
    }

    /**
     * Depth-first search for a TextView whose text equals wanted character for character. A match
     * that is hidden gives false only for its own branch, so the loop goes on, and a later visible
     * match still passes.
     */
    private static boolean shown(View view, String wanted) {
        if (view instanceof TextView && wanted.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shown(group.getChildAt(i), wanted)) {
                    return true;
                }
            }
        }
        return false;
    }
}
