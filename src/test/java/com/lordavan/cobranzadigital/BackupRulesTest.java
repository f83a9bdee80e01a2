/*
 * Checks backup rules end to end against the app's database. A JSON backup written and then
 * restored must give back the same rows. An older bare-array backup must still preview and restore
 * through both preview screens. The paid Excel export must hold one row per stored cobro. dump
 * serialises every stored row in read order, so two database states compare as one string. open
 * and confirmRestore drive a preview screen and wait for its own threads through await.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lordavan.cobranzadigital.activities.BackupPreviewActivity;
import com.lordavan.cobranzadigital.activities.BackupPreviewUpdateActivity;
import com.lordavan.cobranzadigital.activities.ExportExcelFileActivity;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.BackupUtils;
import com.lordavan.cobranzadigital.utils.BackupUtilsUpdate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Rules under the backup jobs: a backup gives back what was stored; the Excel file holds the stored rows. */
public class BackupRulesTest extends AppTestBase {

    /**
     * A new handler is made per test over that test's application.
     */
    private DatabaseHandler db;

    @Before
    public void store() {
        db = new DatabaseHandler(app);
    }

    @Test
    public void backupWrittenAndRestoredGivesBackSameRows() throws Exception {
        // The order matters: stored must be captured from the seeded rows before the database is
        // wiped.
        BackupsTest.seed(db);
        String stored = dump();
        File file = new File(app.getCacheDir(), "copia.backup");
        assertTrue(new BackupUtilsUpdate(app).getJsonBackup(file));

        // After the wipe, one unrelated client is added. The final equality then also shows that
        // the restore leaves no extra client behind.
        db.deleteDatabase();
        db.saveCliente(new Client("1", "z9", "", "", "Zoe", "", "", "", ""));

        // A copy cut short is refused as a whole: the screen closes before any preview or restore.
        File cut = new File(app.getCacheDir(), "cortada.backup");
        byte[] whole = Files.readAllBytes(file.toPath());
        // Dropping the last 20 bytes leaves the JSON incomplete.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length - 20));
        BackupPreviewUpdateActivity refused = Robolectric.buildActivity(BackupPreviewUpdateActivity.class,
                new Intent(app, BackupPreviewUpdateActivity.class).putExtra("intent-backup-file-path", cut.getPath()))
                .setup().get();
        // The refusal is decided on the screen's own thread, so the test polls until the activity
        // is finishing.
        await(refused::isFinishing);
        assertEquals(app.getString(R.string.backup_error_file), ShadowToast.getTextOfLatestToast());
        // The older screen takes bare arrays alone; its stream read of this file still comes to an end.
        BackupPreviewActivity older = Robolectric.buildActivity(BackupPreviewActivity.class,
                new Intent(app, BackupPreviewActivity.class).putExtra("intent-backup-file-path", file.getPath()))
                .setup().get();
        // The latest dialog is the older screen's reading dialog. Once it closes, its read has
        // ended and the screen must be finishing.
        Dialog reading = ShadowDialog.getLatestDialog();
        await(() -> !reading.isShowing());
        assertTrue(older.isFinishing());

        // The uncut file then goes through the newer preview and its confirmation.
        confirmRestore(open(file));

        // The restored rows, serialised in the same order, must equal the seeded ones exactly.
        assertEquals(stored, dump());
    }

    @Test
    public void olderBackupPreviewsAndRestores() throws Exception {
        // An older file: a bare array of clients, cobranzas without plan keys, cobros without time.
        BackupsTest.seed(db);
        File old = new File(app.getCacheDir(), "vieja.backup");
        // The static BackupUtils method returns the older format as a string, which is written
        // here as UTF-8.
        Files.write(old.toPath(), BackupUtils.getJsonBackup(app).getBytes(StandardCharsets.UTF_8));
        db.deleteDatabase();

        BackupPreviewUpdateActivity preview = open(old);
        // Detail rows, not titles, are read, and the second client's cobranza must appear among
        // them.
        List<String> details = BackupsTest.shown(preview.findViewById(R.id.expListBackupUpdate), false);
        assertTrue(String.join("\n", details).contains("Bicicleta"));
        confirmRestore(preview);
        // Both clients come back, and so do the second client's two cobros, looked up by their
        // seeded ids.
        assertEquals(2, db.getClientes("1").size());
        assertEquals(2, db.getCobros("1", "c2", "k2").size());

        // The older preview screen shows and restores the same file.
        db.deleteDatabase();
        // The second pass starts from an empty database again, this time through the older screen.
        BackupPreviewActivity older = Robolectric.buildActivity(BackupPreviewActivity.class,
                new Intent(app, BackupPreviewActivity.class).putExtra("intent-backup-file-path", old.getPath()))
                .setup().get();
        assertEquals("vieja.backup", ((TextView) older.findViewById(R.id.lblFileName)).getText().toString());
        ExpandableListAdapter clients = ((ExpandableListView) older.findViewById(R.id.expListBackup)).getExpandableListAdapter();
        // Group index 1 is the second seeded client. Its second child row mentions that client's
        // cobranza.
        assertEquals("Beto", clients.getGroup(1));
        assertTrue(((String) clients.getChild(1, 1)).contains("Bicicleta"));
        confirmRestore(older);
        assertEquals(2, db.getClientes("1").size());
        assertEquals(2, db.getCobros("1", "c2", "k2").size());
    }

    @Test
    public void excelFileHoldsTheStoredCobros() throws Exception {
        BackupsTest.seed(db);
        // Excel export needs a paid user, so startHomePaid adds an in-app purchase before the app
        // starts.
        HomeActivity home = startHomePaid();
        home.findViewById(R.id.rlExport).performClick();
        ExportExcelFileActivity excel = next(home, ExportExcelFileActivity.class);
        excel.findViewById(R.id.btnBuildExcelFile).performClick();
        // A single idle is all the test waits before reading the folder, so the file must exist by
        // then.
        idle();

        File[] files = BackupsTest.excelDir(app).listFiles();
        // Exactly one file is expected, because each test starts with a fresh device.
        assertEquals(1, files.length);
        Workbook book = Workbook.getWorkbook(files[0]);
        Sheet sheet = book.getSheet(0);
        // The sheet is named after the app, with all whitespace removed.
        assertEquals(app.getString(R.string.app_name).replaceAll("\\s", ""), sheet.getName());
        // Row 0 holds the headers, and column 1 is the cobranza column. Data rows start at row 1.
        assertEquals(app.getString(R.string.cobranza_name), sheet.getCell(1, 0).getContents());

        List<List<String>> expected = new ArrayList<>();
        for (Client client : db.getClientes("1")) {
            for (Cobranza cobranza : db.getCobranzas("1", client.getIdCliente())) {
                // n numbers the cobros within each cobranza, starting at 1 and restarting for each
                // cobranza. This matches the fifth column of the sheet.
                int n = 1;
                for (Cobro cobro : db.getCobros("1", client.getIdCliente(), cobranza.getIdCobranza())) {
                    expected.add(List.of(client.getNombre(), cobranza.getNombre(), cobranza.getFechaCompra(),
                            cobranza.getPrecio(), String.valueOf(n++), cobro.getMonto(), cobro.getFechaCobro()));
                }
            }
        }
        // The seed has three cobros, one on the first cobranza and two on the second, so three
        // data rows are expected.
        assertEquals(3, expected.size());
        List<List<String>> rows = new ArrayList<>();
        for (int r = 1; r < sheet.getRows(); r++) {
            List<String> row = new ArrayList<>();
            // Only the first seven columns are compared, the same seven that each expected row
            // holds.
            for (int c = 0; c < 7; c++) {
                row.add(sheet.getCell(c, r).getContents());
            }
            rows.add(row);
        }
        // The workbook is closed before the comparison, so it is released even if the assertion
        // fails.
        book.close();
        assertEquals(expected, rows);
    }

    // ---- helpers

    /** Every stored row, in the app's own read order. */
    private String dump() {
        // For each client, this writes the client, then its cobranzas, then each cobro followed by
        // its additional charge. The products, notes, folders and account follow. Gson output
        // makes any field difference show up in a single string comparison.
        Gson gson = new Gson();
        StringBuilder out = new StringBuilder();
        for (Client client : db.getClientes("1")) {
            out.append(gson.toJson(client)).append('\n');
            for (Cobranza cobranza : db.getCobranzas("1", client.getIdCliente())) {
                out.append(gson.toJson(cobranza)).append('\n');
                for (Cobro cobro : db.getCobros("1", client.getIdCliente(), cobranza.getIdCobranza())) {
                    out.append(gson.toJson(cobro)).append('\n');
                    out.append(gson.toJson(db.getCobroCargoAdicionalByCobro("1", client.getIdCliente(),
                            cobranza.getIdCobranza(), cobro.getIdCobro()))).append('\n');
                }
            }
        }
        out.append(gson.toJson(db.getProductosServicios("1"))).append('\n');
        out.append(gson.toJson(db.getNotas("1"))).append('\n');
        out.append(gson.toJson(db.getListaCarpetas("1"))).append('\n');
        out.append(gson.toJson(db.getAccount("1")));
        return out.toString();
    }

    private BackupPreviewUpdateActivity open(File file) {
        Intent intent = new Intent(app, BackupPreviewUpdateActivity.class)
                .putExtra("intent-backup-file-path", file.getPath());
        BackupPreviewUpdateActivity preview = Robolectric.buildActivity(BackupPreviewUpdateActivity.class, intent)
                .setup().get();
        ExpandableListView clients = preview.findViewById(R.id.expListBackupUpdate);
        // The adapter is set only after the screen has read the file on its own thread, so its
        // presence marks the preview as ready.
        await(() -> clients.getExpandableListAdapter() != null);
        return preview;
    }

    private void confirmRestore(Activity preview) {
        preview.findViewById(R.id.btnRestore).performClick();
        // Restore asks first, and the latest dialog is that question.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // awaitDialog waits for a dialog other than the question: the result that is posted once
        // the restore ends.
        assertEquals(app.getString(R.string.backup_ok), BackupsTest.message(BackupsTest.awaitDialog(ask)));
    }
}
