/*
 * Checks DatabaseHandler's product and note rules directly, with no screens involved: the order
 * each list query returns, that saving an existing id replaces its row, that a delete touches only
 * the calling user's row, and that note colours survive the round trip through their stored text.
 * Notes are built with ProductsNotesTest.nota, which gives both date stamps one value, so the
 * ordering here depends only on those stamps and on later saves.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Products and notes. The queries' order and deletes, the stored colours read back. */
public class ProductNoteRulesTest extends AppTestBase {

    @Test
    public void productsSortByNameInTheLocaleAndDeleteOnlyTheirOwnRow() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Four names under user "1", ids p0 to p3, chosen so that a plain byte comparison would
        // order them differently from a locale-aware one.
        String[] names = {"banana", "Cereza", "Árbol", "avena"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(db.saveProductoServicio(producto("1", "p" + i, names[i])));
        }
        // The same id p0 under user "2", so the delete below can show that rows are keyed by user
        // and id together.
        assertTrue(db.saveProductoServicio(producto("2", "p0", "Zarzamora")));
        // Saving an existing id changes that row, it adds none.
        assertTrue(db.saveProductoServicio(producto("1", "p0", "Banana")));

        // Letters first, case and accents second: not the byte order (Cereza, avena, banana, Árbol).
        assertEquals(List.of("Árbol", "avena", "Banana", "Cereza"), nombres(db.getProductosServicios("1")));

        // Removes Banana (user "1", p0); the listing drops to three and stays in locale order.
        assertTrue(db.eliminarProducto("1", "p0"));
        assertEquals(List.of("Árbol", "avena", "Cereza"), nombres(db.getProductosServicios("1")));
        // The same id under another user stays; a missing row counts as deleted.
        assertEquals("Zarzamora", db.getProductoServicio("2", "p0").getNombre());
        // Deleting p0 again still returns true although no row is left to delete.
        assertTrue(db.eliminarProducto("1", "p0"));
    }

    @Test
    public void notesComeLastChangedFirstAndDeleteOnlyTheirOwnRow() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.saveNotaBackup(ProductsNotesTest.nota("a", "Enero", "uno", -1, "2024-01-15 08:00:00"));
        db.saveNotaBackup(ProductsNotesTest.nota("b", "Marzo", "dos", -1, "2024-03-02 09:30:00"));
        db.saveNotaBackup(ProductsNotesTest.nota("c", "Febrero", "tres", -1, "2024-02-20 23:59:59"));
        // Listed by modification stamp, newest first, not by save order or by title.
        assertEquals(List.of("Marzo", "Febrero", "Enero"), titulos(db.getNotasOrdenFechaModif(Tools.ID_USER)));

        // Editing a note moves it to the top; its creation date stays.
        Nota enero = db.getNota(Tools.ID_USER, "a");
        enero.setInfo("uno, cambiado");
        // saveNota, unlike saveNotaBackup, renews the modification stamp, which moves Enero to the
        // top while its creation stamp stays.
        assertTrue(db.saveNota(enero));
        assertEquals(List.of("Enero", "Marzo", "Febrero"), titulos(db.getNotasOrdenFechaModif(Tools.ID_USER)));
        assertEquals("2024-01-15 08:00:00", db.getNota(Tools.ID_USER, "a").getFechaAlta());

        // Id "b" reused under user "2" to show that a delete matches user and note id together.
        Nota otro = ProductsNotesTest.nota("b", "De otro usuario", "x", -1, "2024-01-01 00:00:00");
        otro.setIdUser("2");
        db.saveNotaBackup(otro);
        assertTrue(db.eliminarNota(Tools.ID_USER, "b"));
        assertEquals(List.of("Enero", "Febrero"), titulos(db.getNotasOrdenFechaModif(Tools.ID_USER)));
        assertNotNull(db.getNota("2", "b"));
        assertTrue(db.eliminarNota(Tools.ID_USER, "b"));
    }

    @Test
    public void storedColoursReadBackAsTheyWerePicked() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Color.WHITE as an int is -1, the same value the notes above pass for an unpicked colour.
        int[] colours = {0xFFF28B82, 0xFFCBF0F8, Color.WHITE, Color.BLACK};
        for (int i = 0; i < colours.length; i++) {
            assertTrue(db.saveNota(ProductsNotesTest.nota("n" + i, "", "texto", colours[i], "")));
        }
        for (int i = 0; i < colours.length; i++) {
            String stored = db.getNota(Tools.ID_USER, "n" + i).getColor();
            // Color.GREEN is none of the saved colours, so a fallback to the default would fail
            // the comparison instead of passing unnoticed.
            assertEquals(colours[i], Tools.getColorFromString(stored, Color.GREEN));
        }
        // Text that is no colour number reads as the default the screen gives.
        assertEquals(Color.WHITE, Tools.getColorFromString("#FF607D8B", Color.WHITE));
    }

    /**
     * Builds a product for any user; price, description and picture are fixed filler because only
     * the keys and name matter here.
     */
    private static ProductoServicio producto(String user, String id, String nombre) {
        ProductoServicio p = new ProductoServicio();
        p.setIdUser(user);
        p.setIdProductoServicio(id);
        p.setNombre(nombre);
        p.setPrecio("1.0");
        p.setDescripcion("");
        p.setBase64("");
        return p;
    }

    private static List<String> nombres(List<ProductoServicio> list) {
        List<String> out = new ArrayList<>();
        for (ProductoServicio p : list) out.add(p.getNombre());
        return out;
    }

    private static List<String> titulos(List<Nota> list) {
        List<String> out = new ArrayList<>();
        for (Nota n : list) out.add(n.getTitulo());
        return out;
    }
}
