// Stand-in for Firebase Storage's UploadTask: a Task whose result is a TaskSnapshot.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends LocalTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
