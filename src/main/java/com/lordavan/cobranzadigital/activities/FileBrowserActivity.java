/*
 * Lets the user browse external storage for backup files: it lists folders and files ending in
 * ".backup", opens BackupActivity to make a new backup, and offers a per-file menu to view,
 * rename, share or delete. onCreate first checks the write permission. When it is granted,
 * makeBackupFolder sets currentPath to the backup folder and loadFiles lists it; otherwise
 * onRequestPermissionsResult runs the same two steps later. Navigation changes currentPath and
 * calls loadFiles again, which rebuilds itemFiles in place. A row click records listItemIndex,
 * which the rename and delete steps later use to update that row.
 */
package com.lordavan.cobranzadigital.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AlertDialogListAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ItemFile;
import com.lordavan.cobranzadigital.data.ItemFileAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen listing folders and backup files, with actions on each backup; all state lives in the
 * fields below and is changed only on the UI thread through listeners.
 */
public class FileBrowserActivity extends AppCompatActivity {
    private Context context;
    private DatabaseHandler databaseHandler;
    private RecyclerView rvFiles;
    private ItemFileAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never reassigned,
     * because the adapter keeps this same instance.
     */
    private ArrayList<ItemFile> itemFiles = new ArrayList<>();
    private Button btnNewBackup;
    private Button btnBackFolder;
    //Layout manager for the file list
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Folder that the next loadFiles call lists; it is empty until makeBackupFolder sets it, and
     * loadFiles then falls back to the storage root.
     */
    private String currentPath = "";
    /**
     * Last folder whose listing succeeded; loadFiles returns currentPath to it when a listing
     * fails.
     */
    private String listedPath = "";
	private String rootFolderName = "";
    /**
     * Position of the last clicked row, used later by rename and delete to update that same row.
     */
    private int listItemIndex = 0;
    /**
     * Request code that ties the permission result back to the request made in checkPermission.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        context = this;
        databaseHandler = new DatabaseHandler(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backup_restore));
        rvFiles = (RecyclerView) findViewById(R.id.rvFiles);
        btnBackFolder = (Button) findViewById(R.id.btnBackFolder);
        btnNewBackup = (Button) findViewById(R.id.btnNewBackup);
        // A single vertical column, so the grid behaves as a plain list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvFiles.setLayoutManager(layoutManager);
		rootFolderName = getString(R.string.filemanager_root);

        btnBackFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpFolder();
            }
        });
        btnNewBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BackupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //Si ya se concedieron los permisos
        if (checkPermission()) {
            makeBackupFolder();
            loadFiles();
        }
    }

    /**
     * Works out the backup folder "<app name>/<backup dir>" and makes it the current path. From
     * Android 11 (R) on, it sits under the app-specific external files directory; below that, it
     * sits under the shared external storage root. mkdirs runs only when the folder is missing. If
     * anything throws, currentPath keeps its old value and the message is shown as a toast.
     */
    private void makeBackupFolder() {
        try {
            String path = getString(R.string.app_name) + "/" + getString(R.string.path_backup);
            File folder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                folder = new File(context.getExternalFilesDir(path).getAbsolutePath());
            } else {
                folder = new File(Environment.getExternalStorageDirectory(), path);
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            currentPath = folder.getAbsolutePath();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.action_back_path) {
            jumpFolder();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void back() {
        try {
            finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Comprobamos el permiso de escritura
     *
     * @return Devuelve true si se ha confedido el permiso ó false sino se ha concedido
     */
    private boolean checkPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // No permission request on Android 13+
                return true;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permiso no concedido
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String alert_title = getResources().getString(R.string.permission_title);
                    String permission_msg = getResources().getString(R.string.permission_filemanager_msg);
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(false);
                    alert.setTitle(alert_title);
                    alert.setMessage(permission_msg);
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Mostrar el diálogo de permisos
                            ActivityCompat.requestPermissions(FileBrowserActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    alert.create();
                    alert.show();
                } else {
                    // Mostrar el diálogo de permisos
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                // Permiso concedido
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested under this
        // code.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // makeBackupFolder has not run on this path yet, so it runs here before the
                // first listing.
                makeBackupFolder();
                loadFiles();
            } else {
                String permission_error = getString(R.string.error_filemanager_permission);
                Tools.toast(context, permission_error);
            }
        }
    }

    /**
     * Cargamos la lista de ítems
     */
    private void loadFiles() {
        try {
            // An empty path means no folder has been set yet, so listing starts at the external
            // storage root.
            if (currentPath.length() == 0 || currentPath.equals("")) {
                currentPath = Environment.getExternalStorageDirectory() + "/";
            }
            // The trailing slash makes the root comparison below exact; for example
            // "/storage/emulated/0" becomes "/storage/emulated/0/", which matches the root string,
            // so no up entry is added.
            if (!currentPath.endsWith("/")) {
                currentPath += "/";
            }
            File directory = new File(currentPath);
            // listFiles returns null when the path is not a readable directory. currentPath is
            // then set back to the listed path, and the sort throws before itemFiles.clear(), so
            // the catch shows the message and the list keeps its previous contents.
            File[] files = directory.listFiles();
            if (files == null) {
                currentPath = listedPath;
            }
            // File ordering compares path names, so entries come out in lexicographic name order
            // inside the folder.
            Arrays.sort(files);
            listedPath = currentPath;
            int len = files.length;
            itemFiles.clear();
            //Si NO es el Path RAIZ
            if (!currentPath.equals(Environment.getExternalStorageDirectory() + "/")) {
                //rootFolder
                ItemFile rootFolder = new ItemFile(rootFolderName, true, true, currentPath);
                itemFiles.add(rootFolder);
            }
            for (int i = 0; i < len; i++) {
                File file = files[i];
                boolean isFolder = file.isDirectory();
                String name = file.getName();
                String path = file.getAbsolutePath();
                String date = Tools.getFileDate(file);
                // The suffix test is case-sensitive, so only names ending exactly in ".backup"
                // count as backups; other files are skipped.
                boolean isBackup = file.getName().endsWith(".backup");
                if (isFolder) {
                    ItemFile item = new ItemFile(name, isFolder, false, path, date);
                    itemFiles.add(item);
                } else {
                    if (isBackup) {
                        ItemFile item = new ItemFile(name, isFolder, false, path, date);
                        itemFiles.add(item);
                    }
                }
            }
            //Folders first, files after
            Collections.sort(itemFiles, new Comparator<ItemFile>() {
                @Override
                public int compare(ItemFile lhs, ItemFile rhs) {
                    // Only the folder flag is compared: when exactly one side is a folder, it goes
                    // first; otherwise the pair counts as equal. Collections.sort is stable, so
                    // the name order from Arrays.sort survives within each group. For example,
                    // [a.backup, Docs, b.backup] becomes [Docs, a.backup, b.backup], and the up
                    // entry stays at the top.
                    return (lhs.isFolder() ^ rhs.isFolder()) ? ((lhs.isFolder()) ? -1 : 1) : 0;
                }
            });
            // The adapter and its click listener are set up on the first successful listing only;
            // later listings just refresh the same list.
            if (adapter == null) {
                adapter = new ItemFileAdapter(context, itemFiles);
                rvFiles.setAdapter(adapter);
                adapter.setOnItemClickListener(onItemClickListener);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * OnItemClickListener
     */
    ItemFileAdapter.OnItemClickListener onItemClickListener = new ItemFileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                listItemIndex = position;
                ItemFile item = itemFiles.get(position);
                //Si es una carpeta
                if (item.isFolder()) {
                    String nextPath = item.getPath();
                    //Si es una carpeta raiz
                    if (item.isRootFolder()) {
                        // The up entry holds the listed path, and File drops the trailing slash,
                        // so "/a/b/" yields the parent "/a".
                        File rootFolder = new File(nextPath);
                        nextPath = rootFolder.getParent();
                    }
                    // update list
                    currentPath = nextPath;
                    loadFiles();
                } else {
                    //Si es un archivo
                    showMenuFile(item.getName(), item.getPath());
                }
            } catch (Exception e) {
                Tools.toast(context, e.getMessage());
            }
        }
    };

    /**
     * Menú para el archivo (Ver - Renombrar - Compartir - Eliminar)
     */
    private void showMenuFile(final String fileName, String path) {
        try {
            String[] texts = {
                    getString(R.string.file_view),      //Ver archivo
                    getString(R.string.file_rename),    //Renombrar archivo
                    getString(R.string.file_share),     //Compartir archivo
                    getString(R.string.file_delete),    //Eliminar archivo
            };
            Integer[] icons = {
                    R.drawable.ic_action_description,
                    R.drawable.ic_action_create,
                    R.drawable.ic_action_share,
                    R.drawable.ic_action_delete_forever
            };
            final AlertDialogListAdapter adapter = new AlertDialogListAdapter(context, texts, icons);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(fileName);
            final String backupPath = path;
            dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int itemIndex) {
                    switch (itemIndex) {
                        case 0: //Ver
                            // Opens the preview screen, using the extra key declared by
                            // BackupPreviewActivity, with the absolute path of the chosen backup.
                            Intent intent = new Intent(context, BackupPreviewUpdateActivity.class);
                            intent.putExtra(BackupPreviewActivity.INTENT_BACKUP_FILE_PATH, backupPath);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            break;
                        case 1: //Renombrar
                            renameBackupDialog(fileName, backupPath);
                            break;
                        case 2: //Compartir
                            shareBackup(backupPath);
                            break;
                        case 3: //Eliminar
                            deleteBackupDialog(fileName, backupPath);
                            break;
                    }
                }
            });
            // The empty listener is enough, because a dialog button dismisses the dialog on its
            // own.
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create();
            dialog.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Shows an edit box prefilled with the file name minus ".backup"; renameBackup adds the suffix
     * back.
     */
    private void renameBackupDialog(final String fileName, final String backupPath) {
        try {
            //Obtenemos el View del layout
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.dialog_rename_backup, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final EditText editRenameBackup = (EditText) promptsView.findViewById(R.id.editRenameBackup);
            //Seteamos el archivo
            String name = fileName.replace(".backup", "");
            editRenameBackup.setText(name);
            //Acción aceptar
            alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whith) {
                    if (editRenameBackup.length() == 0) {
                        Tools.showAlertDialog(context, getString(R.string.file_rename_alert));
                    } else {
                        String newFileName = editRenameBackup.getText().toString();
                        renameBackup(backupPath, fileName, newFileName);
                    }
                }
            });
            //Acción cancelar
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.create();
            alertDialogBuilder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Renames the backup within its own folder and then updates the clicked row. listItemIndex
     * must still point at the row that opened the menu.
     */
    private void renameBackup(String filePath, String oldName, String newName) {
        try {
            // The existing file's path. Only its parent directory is used, and the new name is
            // built inside it.
            File currentFile = new File(filePath);
            if (currentFile.exists()) {
                // The suffix is added back, so the entered "ventas" becomes "ventas.backup".
                newName += ".backup";
                File file = new File(currentFile.getParent(), oldName);
                File newFile = new File(currentFile.getParent(), newName);
                // renameTo reports failure by returning false instead of throwing, and the message
                // is chosen from that result.
                boolean result = file.renameTo(newFile);
                String msg = (result) ? getString(R.string.file_rename_ok) : getString(R.string.file_rename_error);
                //Renombramos el item de la lista
                if (result) {
                    // The item is changed in place and only that row is redrawn; the folder is not
                    // listed again.
                    ItemFile item = itemFiles.get(listItemIndex);
                    item.setName(newName);
                    item.setPath(newFile.getPath());
                    itemFiles.set(listItemIndex, item);
                    adapter.notifyItemChanged(listItemIndex);
                }
                Tools.showAlertDialog(context, msg);
            } else {
                String msg = getString(R.string.file_rename_error);
                Tools.showAlertDialog(context, msg);
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void deleteBackupDialog(final String fileName, final String backupPath) {
        try {
            // The file name comes first, followed by a blank line and the confirmation text.
            String msg = fileName + "\n\n" + getString(R.string.file_delete_alert);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(msg).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteBackup(backupPath);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Deletes the file at the given path, and only when that succeeds, removes row listItemIndex
     * from the list and tells the adapter just that position went away. A missing file and a
     * failed delete show the same error.
     */
    private void deleteBackup(String filePath) {
        try {
            File file = new File(filePath);
            String error = getString(R.string.file_delete_error);
            if (file.exists()) {
                //Si se elimina el archivo correctamente
                if (file.delete()) {
                    //Lo quitamos de la lista
                    itemFiles.remove(listItemIndex);
                    adapter.notifyItemRemoved(listItemIndex);
                    String ok = getString(R.string.file_delete_ok);
                    Tools.showAlertDialog(context, ok);
                } else {
                    Tools.showAlertDialog(context, error);
                }
            } else {
                Tools.showAlertDialog(context, error);
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Shares an existing backup through a content URI rather than a file path. The authority
     * "<package>.provider" must match a FileProvider declared for the app, and the file must sit
     * under one of its configured paths, or getUriForFile throws and the share error toast
     * appears. If the file no longer exists, nothing happens.
     */
    private void shareBackup(String filePath) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File backupFile = new File(filePath);
            String title = context.getString(R.string.share_backup);
            if (backupFile.exists()) {
                shareIntent.setType("application/octet-stream");
                Uri fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", backupFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                // Lets the app picked in the chooser read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, title));
            }
        } catch (Exception e) {
            String errorMsg = context.getString(R.string.share_backup_error);
            Tools.toast(context, errorMsg);
        }
    }

    /**
     * Moves one level up from the current folder and relists it. Nothing happens when the current
     * folder does not exist. At the storage root, it still moves above it, and that listing then
     * gets an up entry.
     */
    private void jumpFolder() {
        try {
            File folder = new File(currentPath);
            if (folder.exists()) {
                currentPath = folder.getParent();
                loadFiles();
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

}
