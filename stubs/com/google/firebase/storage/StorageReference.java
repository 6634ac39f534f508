/* Stand-in for Firebase Storage's StorageReference (not served): an object is a file. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        // Joins with a slash as given, without Firebase's slash trimming.
        return new StorageReference(root, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * Reads, as putBytes writes, on the calling thread; Firebase transfers in the background.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(root, path);
        if (!file.isFile()) {
            return Task.forException(new StorageException("Object does not exist at location: " + path));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Task.forException(new StorageException("The maximum allowed buffer size was exceeded."));
        }
        try {
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Task.forException(new StorageException(e.toString()));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = new File(root, path);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), bytes);
            task.setResult(new UploadTask.TaskSnapshot(bytes.length));
        } catch (IOException e) {
            task.setException(new StorageException(e.toString()));
        }
        return task;
    }
}
