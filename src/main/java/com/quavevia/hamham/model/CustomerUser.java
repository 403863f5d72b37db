/*
 * Turns a server login response into a logged-in customer. createUserType stores a SessionManager
 * and the calling context, then parseResult reads the JSON and fills the inherited and own fields.
 * On success it publishes the object through Constant, saves login state and user id in
 * preferences, and opens MainActivity. createUserType(String, Context) must run first, since
 * parseResult relies on the session manager and context it sets.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerUser extends User {

    private String phoneNumber, ePosta;
    private Address adres;
    SessionManager sessionManager;
    /**
     * Holds the calling activity until a successful parse, and only the application context after
     * it.
     */
    Context context;

    @Override
    public void createUserType(String res, Context context) {
        sessionManager = new SessionManager(context.getApplicationContext());
        this.context = context;
        parseResult(res);
    }

    @Override
    public void createUserType(boolean offlineMod, Context context) {

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getePosta() {
        return ePosta;
    }

    public void setePosta(String ePosta) {
        this.ePosta = ePosta;
    }

    /**
     * Any missing or mistyped key, including the top-level error flag, throws JSONException and
     * ends in the toast branch. The user id is read from the top level; the other fields come from
     * the nested user object.
     */
    public void parseResult(final String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONObject user = jObj.getJSONObject("kullanici");
                setUserID(jObj.getInt("kullaniciid"));
                setName(user.getString("ad"));
                setSurName(user.getString("soyad"));
                setUserType(user.getInt("uyelikTipiId"));
                setEmail(user.getString("email"));
                setPhoneNumber(user.getString("telefonnumarasi"));

                Constant.customerUser = this;
                Constant.userType = 11;

                sessionManager.changeLoginState(true);
                sessionManager.putPid(getUserID());

                // Finishing the calling activity removes it from the back stack, so Back does not
                // return to it; only the application context is kept after it.
                AppCompatActivity activity = (AppCompatActivity) context;
                // The context given to createUserType must be an AppCompatActivity, otherwise the
                // cast above throws ClassCastException, which the catch does not handle.
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
                this.context = activity.getApplicationContext();

            } else {
                String errorMsg = jObj.getString("message");
                Log.i("TagCook", errorMsg);
            }
        } catch (JSONException e) {
            Log.i("TagCook", "Excep " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
