// Stand-in for Firebase's start-up provider (com.google.firebase:firebase-common): when the app starts on a
// device with no token yet, it starts the app's INSTANCE_ID_EVENT service, whose onTokenRefresh() gets the new token.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        boolean hasToken = context.getSharedPreferences(FirebaseInstanceId.PREF_NAME, Context.MODE_PRIVATE)
                .contains(FirebaseInstanceId.KEY_TOKEN);
        if (!hasToken) {
            // the service makes the token (getToken) once the application has started
            Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
            intent.setPackage(context.getPackageName());
            try {
                context.startService(intent);
            } catch (RuntimeException e) {
                // no service declared, or the app may not start services now
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
