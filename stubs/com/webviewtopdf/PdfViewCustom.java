// Stand-in for the webviewtopdf library's PdfViewCustom: writes a WebView to an A4 PDF file
// through Android's print API (android.print.PdfPrintKitKat) and tells the callback. Where the
// WebView gives no print adapter (a host without a WebView engine, e.g. Robolectric), the WebView
// is drawn into a bitmap that is written as the image of a one-page PDF.
package com.webviewtopdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.print.PdfPrintKitKat;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * createWebPrintJob uses the WebView's print adapter when there is one and otherwise draws the
 * view. writeDrawnPdf then builds the file by hand, with PdfOut counting bytes so the
 * cross-reference table points at each numbered object.
 */
public class PdfViewCustom {

    public interface Callback {
        void success(String path);

        void failure();
    }

    // A4 in PDF points.
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;

    private PdfViewCustom() {
    }

    public static void createWebPrintJob(Activity activity, WebView webView, File directory, String fileName,
                                         final Callback callback) {
        try {
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(fileName);
            if (adapter == null) {
                File file = new File(directory, fileName);
                writeDrawnPdf(webView, file);
                callback.success(file.getAbsolutePath());
                return;
            }
            new PdfPrintKitKat(attributes).print(adapter, directory, fileName, new PdfPrintKitKat.ResultCallback() {
                @Override
                public void onSuccess(String path) {
                    callback.success(path);
                }

                @Override
                public void onFailure() {
                    callback.failure();
                }
            });
        } catch (Exception e) {
            callback.failure();
        }
    }

    private static void writeDrawnPdf(WebView webView, File file) throws IOException {
        int width = webView.getWidth() > 0 ? webView.getWidth() : PAGE_WIDTH;
        int height = webView.getHeight() > 0 ? webView.getHeight() : PAGE_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        // RGB over white, so transparent pixels come out white.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
            byte[] row = new byte[width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    int alpha = Color.alpha(pixel);
                    row[x * 3] = (byte) overWhite(Color.red(pixel), alpha);
                    row[x * 3 + 1] = (byte) overWhite(Color.green(pixel), alpha);
                    row[x * 3 + 2] = (byte) overWhite(Color.blue(pixel), alpha);
                }
                deflater.write(row);
            }
        }

        // Fit the page width, or the page height if the drawing is taller; top of the page.
        double scale = Math.min((double) PAGE_WIDTH / width, (double) PAGE_HEIGHT / height);
        double drawWidth = width * scale;
        double drawHeight = height * scale;
        String content = String.format(Locale.US, "q %.2f 0 0 %.2f 0 %.2f cm /Im0 Do Q\n",
                drawWidth, drawHeight, PAGE_HEIGHT - drawHeight);

        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            PdfOut pdf = new PdfOut(out);
            pdf.text("%PDF-1.4\n");
            pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
            pdf.object("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
            pdf.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                    + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>");
            byte[] imageBytes = image.toByteArray();
            pdf.stream("<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                    + imageBytes.length + " >>", imageBytes);
            byte[] contentBytes = content.getBytes(StandardCharsets.US_ASCII);
            pdf.stream("<< /Length " + contentBytes.length + " >>", contentBytes);
            pdf.finish(1);
        }
    }

    /**
     * Alpha 255 keeps the channel and alpha 0 gives 255; red 0 at alpha 128 gives 255 * 127 / 255
     * = 127.
     */
    private static int overWhite(int channel, int alpha) {
        return (channel * alpha + 255 * (255 - alpha)) / 255;
    }

    /** Numbers the objects, keeps their offsets and writes the cross-reference table. */
    private static final class PdfOut {
        private final OutputStream out;
        private final List<Long> offsets = new ArrayList<>();
        private long position;

        PdfOut(OutputStream out) {
            this.out = out;
        }

        void text(String text) throws IOException {
            bytes(text.getBytes(StandardCharsets.US_ASCII));
        }

        void bytes(byte[] bytes) throws IOException {
            out.write(bytes);
            position += bytes.length;
        }

        void object(String body) throws IOException {
            offsets.add(position);
            text(offsets.size() + " 0 obj\n" + body + "\nendobj\n");
        }

        void stream(String dictionary, byte[] data) throws IOException {
            offsets.add(position);
            text(offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
            bytes(data);
            text("\nendstream\nendobj\n");
        }

        void finish(int root) throws IOException {
            long xref = position;
            // Entry 0 is the free-list head, so the size is objects plus one: the five objects
            // written give /Size 6.
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (long offset : offsets) {
                table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root ").append(root)
                    .append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            text(table.toString());
        }
    }
}
