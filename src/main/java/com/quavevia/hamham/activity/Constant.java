/*
 * Holds app-wide values: server base URLs, the security code sent with requests, the cook
 * membership id, and static references to the current cook or customer. It also wraps the default
 * SharedPreferences for saving and loading strings.
 */
package com.quavevia.hamham.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.CustomerUser;

public class Constant {
    /**
     * Not final; request URLs are built by concatenation at call time, so a new value here affects
     * every later request.
     */
    public static String API_URL = "http://127.0.0.1:8080/";
    public static final String SITE_URL = "http://127.0.0.1:8080/yemek/";
    public static final String TOKEN = "hamham-guvenlik";

    public static final int COOK_USER_ID = 1;

    public static CookUser cookUser;
    public static CustomerUser customerUser;
    // 1 aşçı, 11 üye
    public static int userType;

    public static void savePreferences(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    public static String loadPreferences(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when the key was never saved.
        return sharedPreferences.getString(key, "");
    }
}
