/* Stand-in for Cloud Firestore's CollectionReference (not served): adds append a JSON line. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final File file;

    CollectionReference(File file) {
        this.file = file;
    }

    public synchronized Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString();
        Map<String, Object> document = new LinkedHashMap<>(data);
        // The id is also stored as a field and overwrites any "id" key; Firestore keeps the id out
        // of the fields.
        document.put("id", id);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), (new Gson().toJson(document) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return Task.forResult(new DocumentReference(id));
        } catch (IOException e) {
            return Task.forException(e);
        }
    }
}
