/*
 * Stand-in for Cloud Firestore (the Firebase SDK is not served): each collection is a file of
 * JSON documents, one a line, in the app's storage. Called members only.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final File root;

    private FirebaseFirestore(File root) {
        this.root = root;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null || !instance.root.getParentFile().equals(FirebaseApp.getInstance().getApplicationContext().getFilesDir())) {
            instance = new FirebaseFirestore(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore"));
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(new File(root, path + ".jsonl"));
    }
}
