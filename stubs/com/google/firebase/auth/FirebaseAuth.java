// Stand-in for Firebase Authentication (not served by Maven Central): one process-wide sign-in
// state kept in memory. Anonymous sign-in always succeeds with a new random uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        synchronized (FirebaseAuth.class) {
            currentUser = user;
        }
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            currentUser = null;
        }
    }

    static void signOutIfCurrent(FirebaseUser user) {
        synchronized (FirebaseAuth.class) {
            if (currentUser == user) {
                currentUser = null;
            }
        }
    }
}
