/*
 * Whenever Firebase issues a new instance ID token, stores it through Constant.savePreferences
 * under the key from R.string.token.
 */
package com.quavevia.hamham.activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quavevia.hamham.R;

public class MyFirebaseInstanceId extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Constant.savePreferences(getString(R.string.token), token, this);
    }
}
