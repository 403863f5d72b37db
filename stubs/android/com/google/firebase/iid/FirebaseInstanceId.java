// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the device token is a random
// UUID made once on the device and kept in the application's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavevia.hamham.LoginUtil.AppController;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String PREF_NAME = "com.google.firebase.iid";
    public static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(AppController.getInstance());
        }
        return instance;
    }

    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
