// Stand-in for the nabinbhandari PermissionHandler: the outcome of Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    // By default the user is told, as the app does not override it.
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permiso denegado.", Toast.LENGTH_SHORT).show();
    }
}
