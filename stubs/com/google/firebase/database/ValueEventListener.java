// Stand-in for Firebase Realtime Database (not served by Maven Central): the callback that
// receives the result of a read.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
