/*
 * Drives each backup job from the Home screen, as a user would. That covers making, browsing,
 * previewing and restoring local backups; building and managing Excel files; and cloud backup with
 * its consent dialog, pro gate, sign-in, upload, download, delete and sign-out. Before each test,
 * system properties point cloud storage at a temporary folder and fix the sign-in account, and
 * after each test they are cleared. seed writes one fixed data set, which BackupRulesTest also
 * uses. The helpers tap list rows, pick menu entries, and wait for dialogs that the screens post
 * from their own threads.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.lordavan.cobranzadigital.activities.BackupActivity;
import com.lordavan.cobranzadigital.activities.BackupHomeActivity;
import com.lordavan.cobranzadigital.activities.BackupPreviewUpdateActivity;
import com.lordavan.cobranzadigital.activities.CloudBackupActivity;
import com.lordavan.cobranzadigital.activities.ExportDataActivity;
import com.lordavan.cobranzadigital.activities.ExportExcelFileActivity;
import com.lordavan.cobranzadigital.activities.FileBrowserActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.BackupUtilsUpdate;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Backups, Excel export and cloud backup, each job from Home. */
public class BackupsTest extends AppTestBase {

    /**
     * A fresh folder per test, passed to the app through a system property as its cloud storage
     * root.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Before
    public void permissionsAndCloud() {
        // Both storage permissions are granted up front, so the screens go straight to their files
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both properties are set before any screen starts and are read later by the cloud screen.
        System.setProperty("cobranzadigital.storage.dir", bucket.getRoot().getPath());
        System.setProperty("cobranzadigital.signin.email", "ana@example.com");
    }

    @After
    public void signOut() {
        // Signing out and clearing the properties keeps one test's cloud user and folder out of
        // the next.
        FirebaseAuth.getInstance().signOut();
        System.clearProperty("cobranzadigital.storage.dir");
        System.clearProperty("cobranzadigital.signin.email");
    }

    @Test
    public void backupHomeOpensBackupAndBrowser() {
        // With the hub open, one tile opens the backup screen and the other opens the file
        // browser.
        BackupHomeActivity hub = openBackupHome(startHome());
        hub.findViewById(R.id.holderBackup).performClick();
        next(hub, BackupActivity.class);
        hub.findViewById(R.id.holderRestore).performClick();
        next(hub, FileBrowserActivity.class);
    }

    @Test
    public void makeBackup() throws Exception {
        BackupHomeActivity hub = openBackupHome(startHome());
        hub.findViewById(R.id.holderBackup).performClick();
        BackupActivity backup = next(hub, BackupActivity.class);
        EditText name = backup.findViewById(R.id.editBackupName);
        // The proposed name is the backup label, the app name, then a block of 8 digits and a
        // block of 6 digits.
        assertTrue(name.getText().toString().matches(
                app.getString(R.string.backup) + " " + app.getString(R.string.app_name) + " \\d{8} \\d{6}"));

        // Nothing stored: nothing to back up.
        backup.findViewById(R.id.btnStartBackup).performClick();
        // With an empty database, no file is written and a toast reports it.
        idle();
        assertEquals(app.getString(R.string.backup_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backupDir().list().length);

        seed(new DatabaseHandler(app));
        // A name with a colon is saved as "copia- lunes.backup", so the colon becomes a hyphen.
        name.setText("copia: lunes");
        backup.findViewById(R.id.btnStartBackup).performClick();
        // Passing null accepts any showing AlertDialog, because none has been shown before this
        // point.
        AlertDialog done = awaitDialog(null);
        assertEquals(app.getString(R.string.backup_created_ok), message(done));
        String json = read(new File(backupDir(), "copia- lunes.backup"));
        // The file is a JSON object that starts with the clients array and holds a non-empty
        // folders array.
        assertTrue(json, json.startsWith("{\"clientes\":[{") && json.contains("\"carpetas\":[{"));
        // The neutral button of the result dialog leads to the file browser.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        next(backup, FileBrowserActivity.class);
    }

    @Test
    public void browseBackups() throws Exception {
        seed(new DatabaseHandler(app));
        writeBackup("uno.backup");
        writeBackup("dos.backup");
        // A file without the backup extension sits in the same folder and must not be listed.
        assertTrue(new File(backupDir(), "otro.txt").createNewFile());
        String root = app.getString(R.string.filemanager_root);

        BackupHomeActivity hub = openBackupHome(startHome());
        hub.findViewById(R.id.holderRestore).performClick();
        FileBrowserActivity browser = next(hub, FileBrowserActivity.class);
        RecyclerView rv = browser.findViewById(R.id.rvFiles);
        // The first row is the root label. Backups follow sorted by name, so "dos" comes before
        // "uno".
        assertEquals(List.of(root, "dos.backup", "uno.backup"), names(rv, R.id.lblFile));

        // Entry 0 opens the preview, passing the file's full path as the extra.
        fileMenu(rv, "uno.backup", 0);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(BackupPreviewUpdateActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(new File(backupDir(), "uno.backup").getPath(), view.getStringExtra("intent-backup-file-path"));

        // Entry 1 renames the file. The typed name gets the .backup extension, and the list
        // refreshes in sorted order.
        fileMenu(rv, "uno.backup", 1);
        ((EditText) latest().findViewById(R.id.editRenameBackup)).setText("tres");
        ok(latest());
        assertEquals(app.getString(R.string.file_rename_ok), message(latest()));
        assertTrue(new File(backupDir(), "tres.backup").isFile());
        assertEquals(List.of(root, "dos.backup", "tres.backup"), names(rv, R.id.lblFile));

        // Entry 2 shares the file. The started intent is a chooser that wraps an ACTION_SEND with
        // the file's content URI from the app's provider.
        fileMenu(rv, "dos.backup", 2);
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/octet-stream", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());

        // Entry 3 deletes the file, but only after a confirmation that includes the delete
        // warning.
        fileMenu(rv, "dos.backup", 3);
        assertTrue(message(latest()).contains(app.getString(R.string.file_delete_alert)));
        ok(latest());
        assertFalse(new File(backupDir(), "dos.backup").exists());
        assertEquals(List.of(root, "tres.backup"), names(rv, R.id.lblFile));

        // The browser's new-backup button leads back to the backup screen.
        browser.findViewById(R.id.btnNewBackup).performClick();
        next(browser, BackupActivity.class);
    }

    @Test
    public void previewAndRestore() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        seed(db);
        writeBackup("uno.backup");
        // The database is wiped and a different client is added. The client list checked at the
        // end then shows that the restore replaced it.
        db.deleteDatabase();
        db.saveCliente(new Client("1", "z9", "", "", "Zoe", "", "", "", ""));

        HomeActivity home = startHome();
        BackupHomeActivity hub = openBackupHome(home);
        hub.findViewById(R.id.holderRestore).performClick();
        FileBrowserActivity browser = next(hub, FileBrowserActivity.class);
        fileMenu(browser.findViewById(R.id.rvFiles), "uno.backup", 0);
        BackupPreviewUpdateActivity preview = next(browser, BackupPreviewUpdateActivity.class);
        ExpandableListView clients = preview.findViewById(R.id.expListBackupUpdate);
        // The preview reads the file on its own thread, and its adapter appears only when that
        // read is done.
        await(() -> clients.getExpandableListAdapter() != null);

        assertEquals("uno.backup", text(preview, R.id.lblCopiaTitulo));
        // Titles come in read order: the two seeded clients.
        assertEquals(List.of("Ana López", "Beto"), shown(clients, true));
        String details = String.join("\n", shown(clients, false));
        // The details must show an address, a cobranza product, a cobro note, an additional
        // charge, and the time of the second client's later cobro.
        for (String part : new String[]{"Calle 1", "Televisor", "primer pago", "Envío", "09:10"}) {
            assertTrue(part, details.contains(part));
        }
        ExpandableListView products = preview.findViewById(R.id.expListBackupProductosUpdate);
        assertEquals(List.of("Jabón"), shown(products, true));
        assertTrue(shown(products, false).get(0).contains("de barra"));
        // A note shows its text as its detail row.
        assertEquals(List.of("cobrar a Beto"), shown(preview.findViewById(R.id.expListNotas), false));
        assertEquals(List.of("Zona norte"), shown(preview.findViewById(R.id.expListCarpetas), true));
        assertTrue(text(preview, R.id.lblAccountInfo).contains("Abarrotes Ana"));

        preview.findViewById(R.id.btnRestore).performClick();
        AlertDialog ask = latest();
        ok(ask);
        // The result dialog is told apart from the question by its identity, not by its text.
        AlertDialog result = awaitDialog(ask);
        assertEquals(app.getString(R.string.backup_ok), message(result));
        ok(result);
        // Accepting the result closes the preview.
        assertTrue(preview.isFinishing());

        home.findViewById(R.id.rlClientes).performClick();
        MainActivity main = next(home, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rvClients);
        // The client list loads on a worker thread, so the test waits until the adapter holds both
        // clients.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Ana López", "Beto"), names(list, R.id.lblInfoTitleCliente));
    }

    @Test
    public void excelIsForProUsers() {
        seed(new DatabaseHandler(app));
        HomeActivity home = startHome();
        home.findViewById(R.id.rlExport).performClick();
        ExportExcelFileActivity excel = next(home, ExportExcelFileActivity.class);
        excel.findViewById(R.id.btnBuildExcelFile).performClick();
        idle();
        // Without a purchase, the build is refused with the pro alert, and the Excel folder stays
        // empty.
        assertEquals(app.getString(R.string.alert_pro_version), message(latest()));
        assertEquals(0, excelDir(app).list().length);
    }

    @Test
    public void excelBuildAndManageFiles() throws Exception {
        seed(new DatabaseHandler(app));
        HomeActivity home = startHomePaid();
        home.findViewById(R.id.rlExport).performClick();
        ExportExcelFileActivity excel = next(home, ExportExcelFileActivity.class);
        excel.findViewById(R.id.btnBuildExcelFile).performClick();
        idle();
        assertEquals(app.getString(R.string.path_file_create_ok), message(latest()));
        String[] files = excelDir(app).list();
        assertEquals(1, files.length);
        // The file name is EXCEL_ followed by a block of 8 digits, a block of 6 digits, and the
        // .xls extension.
        assertTrue(files[0], files[0].matches("EXCEL_\\d{8}_\\d{6}\\.xls"));
        ok(latest());
        RecyclerView rv = excel.findViewById(R.id.rvExcelFiles);
        assertEquals(List.of(files[0]), names(rv, R.id.lblFile));

        // A spreadsheet viewer is installed.
        ComponentName viewer = new ComponentName("org.hojas", "org.hojas.Ver");
        // This registers an activity that handles ACTION_VIEW of content URIs with the Excel type,
        // so opening the file has a target to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.ms-excel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        fileMenu(rv, files[0], 0);
        Intent open = shadowOf(excel).getNextStartedActivity();
        // Entry 0 opens the file for viewing with the Excel MIME type.
        assertEquals("application/vnd.ms-excel", open.getType());

        fileMenu(rv, files[0], 1);
        ((EditText) latest().findViewById(R.id.editRenameBackup)).setText("cobros");
        // The rename confirmation reports success through its own message string, separate from
        // the backup one.
        ok(latest());
        assertEquals(app.getString(R.string.path_file_rename_ok), message(latest()));
        // The rename keeps the .xls extension.
        assertEquals(List.of("cobros.xls"), names(rv, R.id.lblFile));

        fileMenu(rv, "cobros.xls", 2);
        Intent share = shadowOf(excel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI path ends in the new name, so sharing picks up the renamed file.
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/cobros.xls"));

        fileMenu(rv, "cobros.xls", 3);
        ok(latest());
        // Deleting the only file leaves both the folder and the list empty.
        assertEquals(0, excelDir(app).list().length);
        assertEquals(List.of(), names(rv, R.id.lblFile));
    }

    @Test
    public void cloudConsentAndProGate() {
        // An unpaid user whose consent has not yet been given, so the consent dialog opens with
        // the screen.
        HomeActivity home = startHome();
        home.findViewById(R.id.rlCloud).performClick();
        CloudBackupActivity cloud = next(home, CloudBackupActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        // Pressing next without ticking the box shows the policy alert and keeps the consent
        // dialog open.
        consent.findViewById(R.id.btnPrivacyNext).performClick();
        idle();
        assertEquals(app.getString(R.string.privacy_policy_alert), message(latest()));
        assertTrue(consent.isShowing());
        ((CheckBox) consent.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        consent.findViewById(R.id.btnPrivacyNext).performClick();
        assertFalse(consent.isShowing());

        // An unpaid user who taps sign-in stops at the pro alert.
        signIn(cloud);
        assertEquals(app.getString(R.string.alert_pro_version), message(latest()));
        // The last activity started is still this screen (from Home): no sign-in.
        assertEquals(CloudBackupActivity.class.getName(),
                shadowOf(cloud).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Remembered: a second visit asks no more.
        ShadowDialog.reset();
        // The earlier dialog was reset above, so a null latest dialog proves the remembered
        // consent shows nothing on the second visit.
        home.findViewById(R.id.rlCloud).performClick();
        next(home, CloudBackupActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cloudSignInUploadDownloadDeleteSignOut() throws Exception {
        ((App) app).setUserConsentHasBeenGranted(true);
        // Consent is granted on the App beforehand, so no consent dialog appears, and the user is
        // paid so sign-in goes ahead.
        HomeActivity home = startHomePaid();
        home.findViewById(R.id.rlCloud).performClick();
        CloudBackupActivity cloud = next(home, CloudBackupActivity.class);

        signIn(cloud);
        // The sign-in request is answered with RESULT_OK, as if an account had been chosen.
        Intent signIn = shadowOf(cloud).getNextStartedActivityForResult().intent;
        shadowOf(cloud).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("ana@example.com", text(cloud, R.id.lblCloudUserEmail));
        // A signed-in user with no uploaded copy sees the empty panel.
        assertTrue(cloud.findViewById(R.id.linearCloudEmpty).isShown());

        cloud.findViewById(R.id.btnCloudUpload).performClick();
        // Upload on an empty database is refused with the empty-backup message.
        assertEquals(app.getString(R.string.backup_empty), message(latest()));

        seed(new DatabaseHandler(app));
        cloud.findViewById(R.id.btnCloudUpload).performClick();
        AlertDialog ask = latest();
        ok(ask);
        AlertDialog uploaded = awaitDialog(ask);
        assertEquals(app.getString(R.string.cloud_backup_upload_task_ok), message(uploaded));
        ok(uploaded);
        // The uploaded object lands in the temporary bucket, under cloud_backup/user/, the user's
        // uid, then file.backup.
        File object = new File(bucket.getRoot(),
                "cloud_backup/user/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/file.backup");
        assertTrue(read(object).contains("\"Bicicleta\""));
        assertTrue(cloud.findViewById(R.id.linearCloudReady).isShown());
        // The date and size shown come from the stored object, through the Tools formatters.
        assertEquals(Tools.timeToDate(object.lastModified()), text(cloud, R.id.lblCloudFileDate));
        assertEquals(Tools.bytesToHuman(object.length()), text(cloud, R.id.lblCloudFileSize));

        // Download asks, reports success, then opens the preview of the downloaded copy.
        cloud.findViewById(R.id.btnCloudDownload).performClick();
        ok(latest());
        assertEquals(app.getString(R.string.cloud_backup_download_task_ok), message(latest()));
        ok(latest());
        BackupPreviewUpdateActivity preview = next(cloud, BackupPreviewUpdateActivity.class);
        ExpandableListView clients = preview.findViewById(R.id.expListBackupUpdate);
        await(() -> clients.getExpandableListAdapter() != null);
        assertEquals(List.of("Ana López", "Beto"), shown(clients, true));

        // Delete takes two dialogs, accepted in turn, and then the empty panel is back and the
        // object is gone.
        cloud.findViewById(R.id.btnCloudDelete).performClick();
        ok(latest());
        ok(latest());
        assertTrue(cloud.findViewById(R.id.linearCloudEmpty).isShown());
        assertFalse(object.exists());

        // After signing out, only the login panel is shown.
        cloud.findViewById(R.id.btnSignOut).performClick();
        ok(latest());
        assertTrue(cloud.findViewById(R.id.linearCloudAccountLogin).isShown());
    }

    @Test
    public void exportDataOpensExcel() {
        // Built directly, without going through Home.
        ExportDataActivity export = Robolectric.buildActivity(ExportDataActivity.class).setup().get();
        export.findViewById(R.id.btnExcelFile).performClick();
        next(export, ExportExcelFileActivity.class);
    }

    // ---- helpers

    /** Two clients with a cobranza each (Ana: a cobro with a charge; Beto: two cobros); a product, note, folder, account. */
    static void seed(DatabaseHandler db) {
        String fa = "2024-01-02 10:00:00";
        String fm = "2024-01-03 11:00:00";
        // Every row belongs to user "1", the id that all queries in these tests use.
        db.saveClienteBackup(new Client("1", "c1", fa, fm, "Ana López", "555-1", "555-2", "Calle 1", "buena"));
        db.saveClienteBackup(new Client("1", "c2", fa, fm, "Beto", "", "", "", ""));
        db.saveCobranzaBackup(new Cobranza("1", "c1", "k1", fa, fm, "Televisor", "2024/01/05", "1500", "a plazos",
                "", "3", "2024/02/01", "1"));
        db.saveCobroBackup(new Cobro("1", "c1", "k1", "p1", fa, fm, "500", "2024/02/01", "primer pago", "10:30",
                "19.4", "-99.1", "5", "1"));
        // The additional charge is linked to the first client's only cobro.
        db.saveCobroCargoAdicional(new CobroCargoAdicional("1", "c1", "k1", "p1", fa, fm, "g1", "8", "Envío", "50", "1"));
        db.saveCobranzaBackup(new Cobranza("1", "c2", "k2", fa, fm, "Bicicleta", "2024/03/01", "900", "",
                "", "2", "2024/03/15", "2"));
        // These are the second client's two cobros. The later one is at 09:10, which the preview
        // details must show.
        db.saveCobroBackup(new Cobro("1", "c2", "k2", "p2", fa, fm, "300", "2024/03/15", "", "09:00", "", "", "", "0"));
        db.saveCobroBackup(new Cobro("1", "c2", "k2", "p3", fa, fm, "250.5", "2024/03/29", "", "09:10", "", "", "", "0"));
        Gson gson = new Gson();
        // The product and the note are built from relaxed JSON with Gson (single quotes, unquoted
        // keys), which fills their package-private fields by name.
        db.saveProductoServicioBackup(gson.fromJson("{idUser:'1',idProductoServicio:'s1',fechaAlta:'" + fa
                + "',fechaModif:'" + fm + "',nombre:'Jabón',precio:'12.5',descripcion:'de barra',base64:''}",
                ProductoServicio.class));
        db.saveNotaBackup(gson.fromJson("{idUser:'1',idNota:'n1',fechaAlta:'" + fa + "',fechaModif:'" + fm
                + "',titulo:'Pendientes',info:'cobrar a Beto',color:'#FFEB3B'}", Nota.class));
        // The folder's last field is a JSON array holding the first client's id.
        db.saveCarpeta(new Carpeta("1", "f1", fa, fm, "Zona norte", "Clientes del norte", "#FF0000", "", "[\"c1\"]"));
        db.saveAccountBackup(new Account("1", fa, fm, "Ana", "Abarrotes Ana", "Centro", "Dueña", "555-3", "555-4",
                "", "ana@example.com", "https://ana.example", ""));
    }

    private BackupHomeActivity openBackupHome(HomeActivity home) {
        home.findViewById(R.id.rlBackup).performClick();
        return next(home, BackupHomeActivity.class);
    }

    private void writeBackup(String name) {
        backupDir().mkdirs();
        assertTrue(new BackupUtilsUpdate(app).getJsonBackup(new File(backupDir(), name)));
    }

    private File backupDir() {
        // Backups live under the app name and the backup path, inside the app's external files
        // folder.
        return app.getExternalFilesDir(app.getString(R.string.app_name) + "/" + app.getString(R.string.path_backup));
    }

    static File excelDir(android.content.Context app) {
        return app.getExternalFilesDir(app.getString(R.string.app_name) + "/" + app.getString(R.string.excel_path));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The sign-in button draws its own button inside, which the user taps. */
    private static void signIn(CloudBackupActivity cloud) {
        ((ViewGroup) cloud.findViewById(R.id.btnSignIn)).getChildAt(0).performClick();
        // Idles so that work the sign-in button posts runs before the test goes on.
        idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that actions the button posts run before the next step reads any dialog.
        idle();
    }

    /** Waits for a dialog other than {@code before} (the screens' threads post their results). */
    static AlertDialog awaitDialog(Dialog before) {
        // Three conditions must hold: an AlertDialog, not the one passed in, and still showing.
        // Without the last one, a dialog that was already dismissed could match.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return latest();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView rv, int id) {
        // The list is measured and laid out at a fixed size so the RecyclerView creates the child
        // rows to read. A height of 4000 pixels fits every row these tests list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Taps the file's row and picks an entry of its menu. */
    private static void fileMenu(RecyclerView rv, String name, int entry) {
        // A row's index among the laid-out children equals the name's position, because names
        // reads the children in order.
        int row = names(rv, R.id.lblFile).indexOf(name);
        assertTrue(name, row >= 0);
        rv.getChildAt(row).performClick();
        // Tapping the row opens a list dialog, and the entry is picked by its position.
        latest().getListView().performItemClick(null, entry, entry);
        idle();
    }

    /** Expands every group and lays the list out; returns the rows the user sees (titles, or details). */
    static List<String> shown(ExpandableListView list, boolean titles) {
        // Every group is expanded first, so its child rows become views.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        // An unspecified height lets the list measure its whole content, so every row is laid out
        // as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(titles ? R.id.lblBackupListItemTitle : R.id.lblBackupListItem);
            // Rows without the wanted label are skipped: title rows when details are asked for,
            // and detail rows when titles are.
            if (row != null) {
                rows.add(row.getText().toString());
            }
        }
        return rows;
    }
}
