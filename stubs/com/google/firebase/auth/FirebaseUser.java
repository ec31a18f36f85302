// Stand-in for Firebase Authentication (not served by Maven Central): a signed-in user. The real
// class is abstract; this one is concrete and only FirebaseAuth creates it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private volatile String displayName;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    // Only a display name that the request sets is changed.
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.setsDisplayName()) {
            displayName = request.getDisplayName();
        }
        return Tasks.forResult(null);
    }

    // Deleting the account also signs it out.
    public Task<Void> delete() {
        FirebaseAuth.signOutIfCurrent(this);
        return Tasks.forResult(null);
    }
}
