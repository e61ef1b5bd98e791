// Stand-in for Firebase's com.google.firebase.FirebaseApp, which no registry here serves: a plain
// stand-in that only remembers it was started.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
