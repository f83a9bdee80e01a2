// Stand-in for Firebase Storage's StorageMetadata: size and time of a stored object (its file).
package com.google.firebase.storage;

public class StorageMetadata {
    private final long sizeBytes;
    private final long creationTimeMillis;

    StorageMetadata(long sizeBytes, long creationTimeMillis) {
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    // An upload replaces the object, so its creation is the last upload: the file's mtime.
    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }
}
