/*
 * Stand-in for Firebase Storage (the Firebase SDK is not served): the bucket's objects are files in
 * the app's own storage, so a download reads back what an upload wrote. Called members only.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance(String bucketUrl) {
        String bucket = bucketUrl.replaceFirst("^gs://", "").replaceAll("[^A-Za-z0-9._-]", "_");
        File files = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        return new FirebaseStorage(new File(new File(files, "firebase-storage"), bucket));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
