// Stand-in for Firebase Storage's FileDownloadTask: a Task whose result is a TaskSnapshot.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends LocalTask<FileDownloadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
