/*
 * Drives the product and note screens the way a user would, starting from Home each time and
 * reaching each screen through its tile, then reads results back both from the views and from
 * DatabaseHandler. Helpers below do the taps: rowMenu opens a product row's dialog, pickPreset
 * works the colour picker fragment, pickPicture answers the gallery request with a generated red
 * PNG, and rows forces a RecyclerView layout so its rows can be read. Lists may not be filled at
 * once, so checks wait with loaded until either the list or its empty placeholder is visible.
 * Dialog checks read ShadowDialog's latest dialog, so the order of taps matters.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lordavan.cobranzadigital.activities.EditarNotaActivity;
import com.lordavan.cobranzadigital.activities.EditarProductoActivity;
import com.lordavan.cobranzadigital.activities.HomeProductosListActivity;
import com.lordavan.cobranzadigital.activities.NotasHomeActivity;
import com.lordavan.cobranzadigital.activities.NuevoProductoActivity;
import com.lordavan.cobranzadigital.activities.VisualizarProductoActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Products and notes, each job driven from Home. */
public class ProductsNotesTest extends AppTestBase {

    @Test
    public void productListShowsSearchesAndDeletes() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Café has a picture, for the thumbnail check below; Azúcar has none.
        db.saveProductoServicio(producto("p1", "Café molido", "12.5", picture()));
        db.saveProductoServicio(producto("p2", "Azúcar", "30.0", ""));

        HomeProductosListActivity list = openProducts(startHome());
        // Rows come in name order, Azúcar before Café although Café was saved first, and prices
        // show with a dollar sign and two decimals, so 30.0 becomes $30.00.
        List<View> rows = rows(list, PRODUCTS);
        assertEquals(2, rows.size());
        assertEquals("Azúcar", text(rows.get(0), R.id.lblProductoTitle));
        assertEquals("$30.00", text(rows.get(0), R.id.lblProductoPrecio));
        assertEquals("Café molido", text(rows.get(1), R.id.lblProductoTitle));
        assertEquals("$12.50", text(rows.get(1), R.id.lblProductoPrecio));
        ImageView thumb = rows.get(1).findViewById(R.id.imgThumbProductoServicio);
        // The thumbnail appears later than the row, so the check waits for a drawable instead of
        // asserting at once.
        await(() -> thumb.getDrawable() != null);

        // The search ignores case and accents.
        SearchView search = (SearchView) menu(list).findItem(R.id.action_search).getActionView();
        // "cafe", lower case and without the accent, still matches "Café molido"; clearing the
        // query afterwards brings both rows back for the delete loop.
        search.setQuery("cafe", false);
        rows = rows(list, PRODUCTS);
        assertEquals(1, rows.size());
        assertEquals("Café molido", text(rows.get(0), R.id.lblProductoTitle));
        search.setQuery("", false);

        // A row offers view, edit and delete; delete asks first.
        for (int left = 1; left >= 0; left--) {
            // Each pass deletes the first row: item 2 of the row dialog is delete, which opens a
            // confirmation, and after OK the list must reload to left rows, first 1, then 0.
            AlertDialog menu = rowMenu(list);
            assertEquals(app.getString(R.string.menu_producto_visualizar), menu.getListView().getAdapter().getItem(0));
            assertEquals(app.getString(R.string.menu_producto_editar), menu.getListView().getAdapter().getItem(1));
            menu.getListView().performItemClick(null, 2, 2);
            idle();
            clickOk(latestDialog());
            // Copied into an effectively final local so the lambda passed to await can read it.
            int count = left;
            await(() -> loaded(list, PRODUCTS, R.id.rlNoProductos) && rows(list, PRODUCTS).size() == count);
        }
        // With no rows left the query returns null, not an empty list, and the screen swaps the
        // list for its empty placeholder.
        assertNull(db.getProductosServicios(Tools.ID_USER));
        assertTrue(shown(list, R.id.rlNoProductos));
        assertFalse(shown(list, PRODUCTS));
    }

    @Test
    public void newProductStoresFieldsAndPicture() throws IOException {
        HomeProductosListActivity list = openProducts(startHome());
        list.findViewById(R.id.fabAddProductoServicio).performClick();
        NuevoProductoActivity nuevo = next(list, NuevoProductoActivity.class);
        DatabaseHandler db = new DatabaseHandler(app);

        // A missing name, then a missing price: a message each, nothing stored.
        shadowOf(nuevo).clickMenuItem(R.id.action_save);
        // The name is checked before the price, so an empty form shows the name message first; no
        // row is written while either is missing.
        assertEquals(app.getString(R.string.captura_nombre_producto_servicio), latestMessage());
        type(nuevo, R.id.editProductoNombre, "Mesa de pino");
        shadowOf(nuevo).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.captura_precio_producto_servicio), latestMessage());
        assertNull(db.getProductosServicios(Tools.ID_USER));

        EditText precio = nuevo.findViewById(R.id.editProductoPrecio);
        // The price field reads typed digits as cents and formats them: 150075 shows as $1,500.75
        // and is stored below as 1500.75.
        precio.setText("150075");
        assertEquals("$1,500.75", precio.getText().toString());
        type(nuevo, R.id.editProductoDesc, "Mesa para cuatro");
        // pickPicture returns once the picture's delete control shows; by then the picture view
        // has replaced the add area.
        pickPicture(nuevo);
        assertTrue(shown(nuevo, R.id.imgProductoServicio));
        assertFalse(shown(nuevo, R.id.rlProductoServicioAdd));

        shadowOf(nuevo).clickMenuItem(R.id.action_save);
        // The success message appears after the row is stored; OK on it finishes the screen.
        await(() -> latestMessage().equals(app.getString(R.string.save_ok)));
        clickOk(latestDialog());
        assertTrue(nuevo.isFinishing());

        List<ProductoServicio> stored = db.getProductosServicios(Tools.ID_USER);
        assertEquals(1, stored.size());
        ProductoServicio p = stored.get(0);
        assertEquals("Mesa de pino", p.getNombre());
        assertEquals("1500.75", p.getPrecio());
        assertEquals("Mesa para cuatro", p.getDescripcion());
        // The stored base64 decodes back to the picked picture; the pixel test uses tolerances
        // instead of exact red, so small shifts on the way into storage still pass.
        int px = Tools.base64ToImage(p.getBase64()).getPixel(5, 5);
        assertTrue(Color.red(px) > 240 && Color.green(px) < 20);
        // A picture that cannot be opened is no picture, not a crash.
        assertNull(Tools.getImageResized(app, Uri.fromFile(new File(app.getCacheDir(), "nada.jpg")), 100));
    }

    @Test
    public void editProductLoadsAndStoresChangesAndPictureRemoval() {
        DatabaseHandler db = new DatabaseHandler(app);
        // The stored 250.5 loads into the field as $250.50, and the description comes from
        // producto's name plus " de madera".
        db.saveProductoServicio(producto("p1", "Silla", "250.5", picture()));
        HomeProductosListActivity list = openProducts(startHome());
        rowMenu(list).getListView().performItemClick(null, 1, 1);
        idle();
        EditarProductoActivity edit = next(list, EditarProductoActivity.class);

        EditText nombre = edit.findViewById(R.id.editProductoNombre);
        EditText precio = edit.findViewById(R.id.editProductoPrecio);
        assertEquals("Silla", nombre.getText().toString());
        assertEquals("$250.50", precio.getText().toString());
        assertEquals("Silla de madera", text(edit, R.id.editProductoDesc));
        assertTrue(shown(edit, R.id.imgProductoServicio));

        nombre.setText("Silla alta");
        // Cleared, then 9900 entered; it is stored below as 99.0, the last two digits again read
        // as cents.
        precio.setText("");
        precio.setText("9900");
        // Removing the picture asks for confirmation; after OK the add area returns, and saving
        // then stores an empty base64 string.
        edit.findViewById(R.id.rlProductoServicioDelete).performClick();
        clickOk(latestDialog());
        assertFalse(shown(edit, R.id.imgProductoServicio));
        assertTrue(shown(edit, R.id.rlProductoServicioAdd));

        shadowOf(edit).clickMenuItem(R.id.action_save);
        await(() -> latestMessage().equals(app.getString(R.string.save_ok)));
        ProductoServicio p = db.getProductoServicio(Tools.ID_USER, "p1");
        assertEquals("Silla alta", p.getNombre());
        assertEquals("99.0", p.getPrecio());
        assertEquals("", p.getBase64());
    }

    @Test
    public void productCardShowsAccountSharesAndAsksForPro() throws IOException {
        DatabaseHandler db = new DatabaseHandler(app);
        db.saveProductoServicio(producto("p1", "Lámpara", "80.0", picture()));
        // The account with id "1" supplies the seller block; its name, phone, email and business
        // name are the fields the card is checked for below.
        db.saveAccount(new Account("1", "", "", "Ana Ruiz", "Abarrotes Ana", "", "", "5551234", "", "", "ana@correo.mx", "", ""));
        HomeProductosListActivity list = openProducts(startHome());
        VisualizarProductoActivity card = openCard(list);

        assertEquals("Lámpara", text(card, R.id.lblProductoPreviewTitle));
        assertEquals("Lámpara de madera", text(card, R.id.lblProductoPreviewInfo));
        assertEquals("$80.00", text(card, R.id.lblProductoPreviewPrecio));
        assertTrue(shown(card, R.id.imgProductoPreview));
        // Seller details stay hidden until the menu action turns them on.
        assertFalse(shown(card, R.id.linearVendedor));

        // The toggle is reached through the toolbar's menu; the second card opened below shows it
        // checked and the details visible, so the choice outlives the screen.
        menu(card).performIdentifierAction(R.id.action_show_my_account, 0);
        assertTrue(shown(card, R.id.linearVendedor));
        String vendedor = text(card, R.id.lblProductoPreviewVendedor);
        assertTrue(vendedor, vendedor.contains("Ana Ruiz") && vendedor.contains("5551234")
                && vendedor.contains("ana@correo.mx") && vendedor.contains("Abarrotes Ana"));
        // The choice is kept for the next card.
        VisualizarProductoActivity again = openCard(list);
        assertTrue(shown(again, R.id.linearVendedor));
        assertTrue(menu(again).findItem(R.id.action_show_my_account).isChecked());

        // Share: a PNG of the card in the external cache, sent through the FileProvider.
        shadowOf(card).clickMenuItem(R.id.action_share);
        // Sharing writes the image before starting the chooser, so the test waits until an
        // activity has been started.
        await(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lordavan.cobranzadigital.provider", uri.getAuthority());
        // The file name is the product name in upper case, accent kept, then an underscore and the
        // png suffix; exactly one must exist, and the shared URI must end with that name.
        File[] files = card.getExternalCacheDir().listFiles((d, n) -> n.startsWith("LÁMPARA_") && n.endsWith(".png"));
        assertEquals(1, files.length);
        assertTrue(uri.getPath().endsWith("/" + files[0].getName()));
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(files[0])) {
            assertEquals(4, in.read(head));
        }
        // In the PNG format bytes 1 to 3 spell PNG after one leading signature byte, so this
        // confirms the file format without decoding the image.
        assertEquals("PNG", new String(head, 1, 3));

        // The colour choices are for Pro users.
        for (int item : new int[]{R.id.action_edit_color_background, R.id.action_edit_color_title, R.id.action_edit_color_text}) {
            // Clears earlier dialogs so latestMessage reads the one this tap opened, not one left
            // from sharing or from the previous item.
            ShadowDialog.reset();
            shadowOf(card).clickMenuItem(item);
            assertEquals(app.getString(R.string.alert_pro_version), latestMessage());
            // For a user without Pro no picker fragment is added under the picker tag.
            assertNull(card.getSupportFragmentManager().findFragmentByTag(PICKER));
        }
    }

    @Test
    public void productCardColoursForProAreKept() {
        new DatabaseHandler(app).saveProductoServicio(producto("p1", "Lámpara", "80.0", ""));
        // startHomePaid opens the Pro path, where each colour action shows the picker; presets 1,
        // 2 and 3 give each target its own grid position.
        HomeProductosListActivity list = openProducts(startHomePaid());
        VisualizarProductoActivity card = openCard(list);
        shadowOf(card).clickMenuItem(R.id.action_edit_color_background);
        int background = pickPreset(card, 1);
        shadowOf(card).clickMenuItem(R.id.action_edit_color_title);
        int title = pickPreset(card, 2);
        shadowOf(card).clickMenuItem(R.id.action_edit_color_text);
        int text = pickPreset(card, 3);
        assertCardColours(card, background, title, text);

        // Kept: the card opens again in the picked colours.
        assertCardColours(openCard(list), background, title, text);
    }

    @Test
    public void notesShowAsColouredCardsLastChangedFirst() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Three notes with distinct modification stamps; n2 has an empty title, and n3 passes -1,
        // which is Color.WHITE as an int.
        db.saveNotaBackup(nota("n1", "Compras", "Leche", 0xFFF28B82, "2024-01-01 10:00:00"));
        db.saveNotaBackup(nota("n2", "", "Llamar a Luis", 0xFFCBF0F8, "2024-03-01 10:00:00"));
        db.saveNotaBackup(nota("n3", "Pagos", "Renta", -1, "2024-02-01 10:00:00"));

        ActivityController<NotasHomeActivity> screen = notesScreen();
        NotasHomeActivity notas = screen.get();
        // Cards come newest change first, n2, then n3, then n1, whatever the save order.
        List<View> cards = rows(notas, NOTES);
        assertEquals(3, cards.size());
        assertEquals("Llamar a Luis", text(cards.get(0), R.id.lblNotaInfo));
        // An empty title hides the title view instead of showing a blank line.
        assertEquals(View.GONE, cards.get(0).findViewById(R.id.lblNotaTitle).getVisibility());
        assertEquals("Pagos", text(cards.get(1), R.id.lblNotaTitle));
        assertEquals("Compras", text(cards.get(2), R.id.lblNotaTitle));
        assertEquals(0xFFCBF0F8, cardColour(cards.get(0)));
        assertEquals(Color.WHITE, cardColour(cards.get(1)));
        assertEquals(0xFFF28B82, cardColour(cards.get(2)));

        notas.findViewById(R.id.fabAddNota).performClick();
        // The add button opens the editor titled for a new note, while tapping a card opens it
        // titled for editing, with that note's fields loaded.
        assertEquals(app.getString(R.string.nueva_nota), next(notas, EditarNotaActivity.class).getSupportActionBar().getTitle());

        cards.get(2).findViewById(R.id.holderNota).performClick();
        EditarNotaActivity edit = next(notas, EditarNotaActivity.class);
        assertEquals(app.getString(R.string.editar_nota), edit.getSupportActionBar().getTitle());
        assertEquals("Compras", text(edit, R.id.editNotaTitulo));
        assertEquals("Leche", text(edit, R.id.editNota));

        // Given a title, the untitled note shows it on a reused card.
        db.saveNotaBackup(nota("n2", "Luis", "Llamar a Luis", 0xFFCBF0F8, "2024-03-01 10:00:00"));
        // Pausing and resuming reloads the grid; every card must now show a title, so a card view
        // bound earlier to the untitled note has its hidden title made visible again.
        screen.pause().resume();
        await(() -> loaded(notas, NOTES, R.id.rlNoNotas));
        for (View card : rows(notas, NOTES)) {
            assertEquals(View.VISIBLE, card.findViewById(R.id.lblNotaTitle).getVisibility());
        }
    }

    @Test
    public void noteIsCreatedColouredEditedAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(app);
        ActivityController<NotasHomeActivity> screen = notesScreen();
        screen.get().findViewById(R.id.fabAddNota).performClick();
        EditarNotaActivity nueva = next(screen.get(), EditarNotaActivity.class);
        // A new note has no delete button.
        assertFalse(shown(nueva, R.id.btnNotaDelete));

        type(nueva, R.id.editNotaTitulo, "Ruta del lunes");
        shadowOf(nueva).clickMenuItem(R.id.action_save);
        // A title alone is not enough: the note text is required, and nothing is stored until it
        // is given.
        assertEquals(app.getString(R.string.capturar_nota_validacion), latestMessage());
        assertNull(db.getNotas(Tools.ID_USER));

        type(nueva, R.id.editNota, "Cobrar a Pedro y a Marta");
        nueva.findViewById(R.id.btnNotaColor).performClick();
        // Preset 3 is the colour asserted below; the editor's scroll area takes it as its
        // background at once, before saving.
        int picked = pickPreset(nueva, 3);
        assertEquals(0xFFFFF475, picked);
        assertEquals(picked, background(nueva.findViewById(R.id.scrollNota)));
        shadowOf(nueva).clickMenuItem(R.id.action_save);
        clickOk(latestDialog());
        assertTrue(nueva.isFinishing());
        Nota n = db.getNotas(Tools.ID_USER).get(0);
        assertEquals("Ruta del lunes", n.getTitulo());
        assertEquals("Cobrar a Pedro y a Marta", n.getInfo());
        // The colour is stored as the decimal text of the int, the same form nota writes.
        assertEquals(String.valueOf(picked), n.getColor());

        // Back on the grid: open the card, change the text.
        EditarNotaActivity edit = openFirstNote(screen);
        // Reopening shows the stored colour, so it was read back from the row.
        assertEquals(picked, background(edit.findViewById(R.id.scrollNota)));
        type(edit, R.id.editNota, "Cobrar a Pedro");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        clickOk(latestDialog());
        assertEquals("Cobrar a Pedro", db.getNota(Tools.ID_USER, n.getIdNota()).getInfo());
        // Saving the edit changed the same row; no second note was added.
        assertEquals(1, db.getNotas(Tools.ID_USER).size());

        // Open it again and delete it.
        EditarNotaActivity again = openFirstNote(screen);
        // Delete asks for confirmation, then shows a success message with its own OK, and that
        // second OK finishes the screen, hence two taps.
        again.findViewById(R.id.btnNotaDelete).performClick();
        clickOk(latestDialog());
        assertEquals(app.getString(R.string.nota_delete_ok), latestMessage());
        clickOk(latestDialog());
        assertTrue(again.isFinishing());
        // With no notes left getNotas returns null.
        assertNull(db.getNotas(Tools.ID_USER));
    }

    /**
     * Tag under which the colour picker dialog fragment is looked up in the fragment manager.
     */
    private static final String PICKER = "color-picker-dialog";
    private static final int PRODUCTS = R.id.rvProductosServicios, NOTES = R.id.rvNotas;

    /**
     * Taps Home's products tile, then waits until the list or its empty placeholder shows, so
     * callers always get a list that has finished loading.
     */
    private HomeProductosListActivity openProducts(HomeActivity home) {
        home.findViewById(R.id.rlMisProductos).performClick();
        HomeProductosListActivity list = next(home, HomeProductosListActivity.class);
        await(() -> loaded(list, PRODUCTS, R.id.rlNoProductos));
        return list;
    }

    /** The first row's list dialog, then "view". */
    private VisualizarProductoActivity openCard(HomeProductosListActivity list) {
        // Position 0 of the row dialog is view; position 1 is edit and 2 is delete.
        rowMenu(list).getListView().performItemClick(null, 0, 0);
        idle();
        return next(list, VisualizarProductoActivity.class);
    }

    /**
     * Tapping a row opens its dialog, which is taken as the latest dialog, so no other dialog may
     * open between the tap and the read.
     */
    private static AlertDialog rowMenu(HomeProductosListActivity list) {
        rows(list, PRODUCTS).get(0).performClick();
        return latestDialog();
    }

    /** Home's notes tile, keeping the screen's controller so the test can come back to it. */
    private ActivityController<NotasHomeActivity> notesScreen() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rlNotas).performClick();
        // Built from the intent Home started instead of through next, keeping the controller so
        // pause and resume can force a reload later.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotasHomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NotasHomeActivity> screen = Robolectric.buildActivity(NotasHomeActivity.class, intent).setup();
        await(() -> loaded(screen.get(), NOTES, R.id.rlNoNotas));
        return screen;
    }

    private EditarNotaActivity openFirstNote(ActivityController<NotasHomeActivity> screen) {
        // Pause then resume reloads the grid; the first card is the note changed last, which in
        // the note test is the only one.
        screen.pause().resume();
        await(() -> loaded(screen.get(), NOTES, R.id.rlNoNotas));
        rows(screen.get(), NOTES).get(0).findViewById(R.id.holderNota).performClick();
        return next(screen.get(), EditarNotaActivity.class);
    }

    /** In the shown colour picker the user taps a preset, then the select button. */
    private static int pickPreset(FragmentActivity activity, int position) {
        // Idle first so the picker fragment's transaction has run and findFragmentByTag can see
        // it.
        idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(PICKER);
        assertNotNull("no colour picker shown", picker);
        GridView grid = find(picker.getDialog().getWindow().getDecorView(), GridView.class);
        // The adapter's item at a position is the colour int; the panel in that row is clicked to
        // select it, the positive button confirms, and a second idle lets the choice reach the
        // activity.
        int colour = (Integer) grid.getAdapter().getItem(position);
        find(grid.getAdapter().getView(position, null, grid), ColorPanelView.class).performClick();
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, returning the
     * first view of the type or null when none matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void assertCardColours(VisualizarProductoActivity card, int background, int title, int text) {
        assertEquals(background, background(card.findViewById(R.id.cardViewProductoPreview)));
        assertEquals(title, card.<TextView>findViewById(R.id.lblProductoPreviewTitle).getCurrentTextColor());
        assertEquals(text, card.<TextView>findViewById(R.id.lblProductoPreviewPrecio).getCurrentTextColor());
    }

    /**
     * Precondition: the view's background is a ColorDrawable; any other background makes the cast
     * throw ClassCastException.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The gallery answers the pick with a picture the test provides. */
    private void pickPicture(Activity activity) throws IOException {
        // The add area starts a pick for result; the test answers it with a file URI as the
        // gallery would.
        activity.findViewById(R.id.rlProductoServicioAdd).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 30 red PNG in the cache directory, overwritten on each call.
        File file = new File(app.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes());
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The pick counts as handled once the picture's delete control is visible.
        await(() -> shown(activity, R.id.rlProductoServicioDelete));
    }

    /** The options menu as the action bar holds it. */
    private static Menu menu(Activity a) {
        return find(a.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    /**
     * True once loading has ended either way, with rows in the list or with the empty placeholder.
     */
    private static boolean loaded(Activity a, int list, int empty) {
        return shown(a, list) || shown(a, empty);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity a, int id, String text) {
        a.<EditText>findViewById(id).setText(text);
    }

    private static List<View> rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // An exact measure and layout at 1000 by 2000 makes the RecyclerView bind holders; all
        // rows must fit that height, or findViewHolderForAdapterPosition returns null for the ones
        // that do not.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static int cardColour(View card) {
        // Reads the default colour of the CardView's background colour list, which is where a
        // note's colour ends up.
        return card.<CardView>findViewById(R.id.cardNota).getCardBackgroundColor().getDefaultColor();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle after the tap so the dialog's action has run before the caller checks its effect.
        idle();
    }

    /** The message of the dialog shown last, whatever its kind. */
    private static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it has no message view, so equals
        // checks never meet null.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return v.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Every product belongs to Tools.ID_USER, and its description is the name plus " de madera",
     * which the edit and card tests expect.
     */
    private static ProductoServicio producto(String id, String nombre, String precio, String base64) {
        ProductoServicio p = new ProductoServicio();
        p.setIdUser(Tools.ID_USER);
        p.setIdProductoServicio(id);
        p.setNombre(nombre);
        p.setPrecio(precio);
        p.setDescripcion(nombre + " de madera");
        p.setBase64(base64);
        return p;
    }

    /**
     * Package-private so ProductNoteRulesTest can reuse it; both date stamps get the same value,
     * and the colour is stored as String.valueOf of the int.
     */
    static Nota nota(String id, String titulo, String info, int color, String fechaModif) {
        Nota n = new Nota();
        n.setIdUser(Tools.ID_USER);
        n.setIdNota(id);
        n.setTitulo(titulo);
        n.setInfo(info);
        n.setColor(String.valueOf(color));
        n.setFechaAlta(fechaModif);
        n.setFechaModif(fechaModif);
        return n;
    }

    private static byte[] pngBytes() {
        // A 40 by 30 bitmap filled with opaque red, compressed at full quality, so pixel checks
        // can look for strong red.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String picture() {
        // The same PNG in the base64 text form that products store their picture in.
        return Base64.encodeToString(pngBytes(), Base64.DEFAULT);
    }
}
