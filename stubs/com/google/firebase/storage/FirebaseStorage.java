// Stand-in for Firebase Storage (not served here): objects kept as files in a folder on this machine, with the real API names.
package com.google.firebase.storage;

import java.io.File;

/**
 * The bucket is the folder named by the system property "firebase.storage.dir" (default
 * java.io.tmpdir/firebase-storage), read at each access.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File root() {
        return new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }
}
