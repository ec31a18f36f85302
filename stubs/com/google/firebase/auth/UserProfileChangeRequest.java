// Stand-in for Firebase Authentication (not served by Maven Central): the profile changes that
// FirebaseUser.updateProfile applies.
package com.google.firebase.auth;

/**
 * Unlike the Firebase class, whose builder also sets a photo URI, this stub carries only a display
 * name.
 */
public class UserProfileChangeRequest {

    private final String displayName;
    private final boolean displayNameSet;

    private UserProfileChangeRequest(Builder builder) {
        displayName = builder.displayName;
        displayNameSet = builder.displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    boolean setsDisplayName() {
        return displayNameSet;
    }

    public static class Builder {

        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
