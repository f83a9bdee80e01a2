// Stand-in for Firebase Storage's FirebaseStorage: a bucket that is a local folder, named by the
// system property cobranzadigital.storage.dir (default: java.io.tmpdir/cobranzadigital-storage);
// each object is a file at its path under that folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final String DIR_PROPERTY = "cobranzadigital.storage.dir";

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // Read at each use, so the setting can change between tests.
    static File rootDir() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "cobranzadigital-storage").getPath();
        }
        return new File(dir);
    }
}
