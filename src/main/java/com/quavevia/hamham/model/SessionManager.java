/*
 * Keeps the login flag, user id, basket count and a Facebook id in one private SharedPreferences
 * file, and on logout asks the server, through a queued Volley request, to drop the device token.
 * Each setter writes through a single editor created in the constructor and commits synchronously.
 * Getters read the stored value, or a default when the key is absent.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = 0;              //shared_pref modu 0
    private static final String PREF_NAME = "savedFileName";
    private static final String loggedIn = "isLoggedIn";
    private static final String PID = "pid";
    private static final String LAST_BASKET_COUNT = "bCount";
    private static final String FBID = "fbid";


    public SessionManager(Context context) {
        this.context = context;
        // A mode of 0 equals Context.MODE_PRIVATE, so the file is private to this app.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Tells the server to drop the device token of the current user
    private void cihazTokenSil() {
        String tag_string_req = "cihaztokensil";
        // The user id comes from MainActivity when the request is built, so the call must happen
        // while that id still belongs to the user who is logging out.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + context.getString(R.string.loggedin_info)
                        + "?userID=" + MainActivity.getCurrentUserID()
                        + "&guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            Log.d("token", "fff");
                            // When the JSON error flag is true, error_msg is shown; a body that is
                            // not valid JSON is only printed.
                            if (error) {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
        };

        // Queued under this tag on the shared AppController queue; the response reaches its
        // listener later, after changeLoginState has already returned.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * Logging out queues the token request before the flag is cleared; every call, true or false,
     * also ends with a Facebook LoginManager logout.
     */
    public void changeLoginState(boolean isLoggedIn) {
        if (!isLoggedIn) cihazTokenSil();
        editor.putBoolean(loggedIn, isLoggedIn);
        editor.commit();
        LoginManager.getInstance().logOut();
    }

    public void putPid(int id) {
        editor.putInt(PID, id);
        editor.commit();
    }

    public void putCount(int basketCount) {
        editor.putInt(LAST_BASKET_COUNT, basketCount);
        editor.commit();
    }

    public void putFbID(String fbid) {
        editor.putString(FBID, fbid);
        editor.commit();
    }

    public int getBasketCount() {
        return pref.getInt(LAST_BASKET_COUNT, 0);
    }


    public String getFBid() {
        return pref.getString(FBID, "");
    }

    public int getPid() {
        // -1 means no id has been stored.
        return pref.getInt(PID, -1);
    }


    public boolean isLoggedIn() {
        return pref.getBoolean(loggedIn, false);
    }


}
