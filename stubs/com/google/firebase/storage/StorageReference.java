// Stand-in for Firebase Storage's StorageReference: a path in the local bucket (see
// FirebaseStorage). The file work is done at once; the Tasks' listeners run on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    private File file() {
        return new File(FirebaseStorage.rootDir(), path);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    /**
     * Only file: URIs are read here, and the copy runs at once on the calling thread. Firebase
     * also accepts content: URIs and uploads in the background.
     */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            String from = uri.getPath();
            if (!"file".equals(uri.getScheme()) || from == null || !new File(from).isFile()) {
                throw new FileNotFoundException("Cannot read " + uri);
            }
            File target = file();
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            File temp = new File(parent, target.getName() + ".part");
            Files.copy(new File(from).toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public FileDownloadTask getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            File object = file();
            if (!object.isFile()) {
                // A missing object fails here with FileNotFoundException, and getMetadata and
                // delete do the same. Firebase instead gives a StorageException with
                // ERROR_OBJECT_NOT_FOUND.
                throw notFound();
            }
            Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (Exception e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    public Task<StorageMetadata> getMetadata() {
        File object = file();
        if (!object.isFile()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(new StorageMetadata(object.length(), object.lastModified()));
    }

    public Task<Void> delete() {
        File object = file();
        if (!object.isFile()) {
            return Tasks.forException(notFound());
        }
        if (!object.delete()) {
            return Tasks.forException(new IOException("Cannot delete " + path));
        }
        return Tasks.forResult(null);
    }
}
