// Stand-in for Firebase Auth (a sign-in service, not served here). The app never signs a user in
// through it, so it holds no user and signing out has nothing to drop.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
