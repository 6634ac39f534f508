/*
 * Stand-in for Paper (io.paperdb, not served): a key-value store of Java objects in the app's
 * storage. Like Paper it hands the object graphs to Kryo, so any class reads back as written.
 * Called members only.
 */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    private static File root;
    private static Book defaultBook;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "io.paperdb");
        defaultBook = null;
    }

    public static synchronized Book book() {
        if (root == null) {
            throw new IllegalStateException("Paper.init is not called");
        }
        if (defaultBook == null) {
            defaultBook = new Book(root);
        }
        return defaultBook;
    }
}
