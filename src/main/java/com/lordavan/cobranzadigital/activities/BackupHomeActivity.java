/*
 * Acts as a hub with two tappable areas. One opens BackupActivity to create a backup, the other
 * opens FileBrowserActivity to pick one to restore, and both use a slide transition. A
 * document-picker path also runs through openFile, which launches the system picker, and
 * onActivityResult, which passes the chosen Uri to openBackupFile. openBackupFile copies the
 * document into the cache through getDriveFile and opens BackupPreviewUpdateActivity with the path
 * of that copy. The up arrow finishes the screen.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BackupHomeActivity extends AppCompatActivity {

    private Context context;

    private FrameLayout holderBackup, holderRestore;

    /**
     * Matched in onActivityResult to recognise results from the picker started by openFile.
     */
    private static int REQUEST_CODE = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_home);

        this.context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backups));

        holderBackup = (FrameLayout) findViewById(R.id.holderBackup);
        holderRestore = (FrameLayout) findViewById(R.id.holderRestore);

        holderBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BackupActivity.class);
                startActivity(intent);
                // Both holders start a new screen with the same animation, sliding it in from the
                // right as this one leaves to the left.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        holderRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FileBrowserActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void back() {
        try {
            finish();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void openFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted, so the picker does not filter files by type.
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results with other request codes are ignored. An OK result with no
        // Intent shows a generic error.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                openBackupFile(uri);
            } else {
                Tools.toastError(context);
            }

        }
    }

    /**
     * When getDriveFile fails, the path is empty but is still passed on under the key defined by
     * BackupPreviewActivity.
     */
    private void openBackupFile(Uri uri) {
        try {
            String filePath = getDriveFile(uri);
            Intent intent = new Intent(context, BackupPreviewUpdateActivity.class);
            intent.putExtra(BackupPreviewActivity.INTENT_BACKUP_FILE_PATH, filePath);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // Copia el archivo elegido a la cache de la aplicacion y devuelve su ruta
    public String getDriveFile(Uri uri) {
        // The file name comes from the provider's DISPLAY_NAME column, and new
        // File(name).getName() keeps only its last segment; for example, a display name of
        // "../x.backup" becomes "x.backup" in the cache. The canonical-path check then rejects any
        // name that would still resolve outside the cache directory.
        try {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            String name;
            String size;
            try {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                returnCursor.moveToFirst();
                name = (returnCursor.getString(nameIndex));
                size = (Long.toString(returnCursor.getLong(sizeIndex)));
            } finally {
                // The cursor is closed in a finally block, so it is released even if reading a
                // column throws.
                returnCursor.close();
            }
            File cacheDir = context.getCacheDir();
            File file = new File(cacheDir, new File(name).getName());
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                return "";
            }
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                int read = 0;
                // The buffer size is the byte count available right now, capped at 1 MiB. When
                // available() reports 0, the full 1 MiB is used. For example, if 300 bytes are
                // available, the buffer is 300 bytes and the loop keeps reading in chunks of up to
                // 300 bytes until read returns -1.
                int maxBufferSize = 1024 * 1024;
                int bytesAvailable = inputStream.available();

                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                if (bufferSize <= 0) {
                    bufferSize = maxBufferSize;
                }

                final byte[] buffers = new byte[bufferSize];
                while ((read = inputStream.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, read);
                }
                Log.e("File Size", "Size " + file.length());
                inputStream.close();
                outputStream.close();
                Log.e("File Path", "Path " + file.getPath());
                Log.e("File Size", "Size " + file.length());
            } catch (Exception e) {
                // Copy errors are logged and the method returns "", since the file there may
                // be partial or missing.
                Log.e("Exception", e.getMessage());
                return "";
            }
            return file.getPath();
        }
        catch (Exception e) {
            // Failures before copying, such as a null cursor or a missing column, also return an
            // empty path.
            return "";
        }
    }
}
