// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): this app instance's id,
// which logout deletes. No Firebase service is reached.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
    }
}
