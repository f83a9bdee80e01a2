// Stand-in for the outside helper android.print.PdfPrintKitKat: runs a PrintDocumentAdapter (e.g.
// a WebView's) through layout and write into a PDF file, with the given print attributes. It lives
// in android.print because the layout/write callbacks' constructors are hidden outside it.
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PdfPrintKitKat {

    /** Outcome of a print into a file. */
    public interface ResultCallback {
        void onSuccess(String path);

        void onFailure();
    }

    private final PrintAttributes printAttributes;

    public PdfPrintKitKat(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(PrintDocumentAdapter printAdapter, File path, String fileName) {
        print(printAdapter, path, fileName, null);
    }

    public void print(final PrintDocumentAdapter printAdapter, final File path, final String fileName,
                      final ResultCallback resultCallback) {
        if (printAdapter == null) {
            if (resultCallback == null) {
                throw new IllegalArgumentException("No print adapter");
            }
            resultCallback.onFailure();
            return;
        }
        printAdapter.onStart();
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(path, fileName);
                final ParcelFileDescriptor output;
                try {
                    if (!path.isDirectory() && !path.mkdirs()) {
                        throw new IOException("Cannot create " + path);
                    }
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    printAdapter.onFinish();
                    fail(resultCallback);
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(output);
                                printAdapter.onFinish();
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(file.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                                printAdapter.onFinish();
                                fail(resultCallback);
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(output);
                                printAdapter.onFinish();
                                fail(resultCallback);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                printAdapter.onFinish();
                fail(resultCallback);
            }

            @Override
            public void onLayoutCancelled() {
                printAdapter.onFinish();
                fail(resultCallback);
            }
        }, null);
    }

    private static void fail(ResultCallback resultCallback) {
        if (resultCallback != null) {
            resultCallback.onFailure();
        }
    }

    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }
}
