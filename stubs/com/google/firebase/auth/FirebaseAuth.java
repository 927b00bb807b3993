// Stand-in for Firebase Auth (not served here): a plain local sign-in with the real API names.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * No user until signInAnonymously(), which makes one with a random uid and keeps it for the
 * process.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
            }
        }
        // Completes at once without a server, unlike Firebase Auth, whose sign-in task finishes
        // asynchronously.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
