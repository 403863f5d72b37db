/*
 * Shows the sign-in form and posts the credentials, or, when a stored session has a pid, skips the
 * form and refetches that user's info with a GET. Both paths end in parseLogin. It updates the
 * shared profit rate and passes the whole response to CookUser or CustomerUser, depending on the
 * membership type. One progress dialog covers whichever request is in flight; each callback closes
 * it, and so does onDestroy if it is still showing.
 */
package com.quavevia.hamham.LoginUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.KayitActivity;
import com.quavevia.hamham.activity.SifreUnuttumActivity;
import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.CustomerUser;
import com.quavevia.hamham.model.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = Login.class.getSimpleName();

    // Yemek fiyatına eklenen kar yüzdesi, giriş cevabından gelir
    public static double karOrani;

    private EditText edtEmail, edtPassword;
    private Button btnLogin;
    private TextView txtKayitOl, txtSifremiUnuttum;
    private ProgressDialog pDialog;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = (EditText) findViewById(R.id.edtLoginEmail);
        edtPassword = (EditText) findViewById(R.id.edtLoginPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtKayitOl = (TextView) findViewById(R.id.txtKayitOl);
        txtSifremiUnuttum = (TextView) findViewById(R.id.txtSifremiUnuttum);

        btnLogin.setOnClickListener(this);
        txtKayitOl.setOnClickListener(this);
        txtSifremiUnuttum.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // callbacks or onDestroy close it.
        pDialog.setMessage("Giriş yapılıyor..");

        sessionManager = new SessionManager(this);
        // Auto-login runs only when the session is flagged as logged in and holds a pid other than
        // -1; otherwise the form waits for input.
        if (sessionManager.isLoggedIn() && sessionManager.getPid() != -1) {
            girisBilgileri(sessionManager.getPid());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (inputControl()) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The email is trimmed, but the password is sent exactly as typed, so spaces
                    // in a password are kept.
                    params.put("email", edtEmail.getText().toString().trim());
                    params.put("sifre", edtPassword.getText().toString());
                    // loadPreferences returns an empty string when no token has been stored, so
                    // the key is always present in the form.
                    params.put("token", Constant.loadPreferences(getString(R.string.token), this));
                    params.put("guvenlik_kodu", Constant.TOKEN);
                    loginUser(params);
                }
                break;
            case R.id.txtKayitOl:
                startActivity(new Intent(Login.this, KayitActivity.class));
                break;
            case R.id.txtSifremiUnuttum:
                startActivity(new Intent(Login.this, SifreUnuttumActivity.class));
                break;
        }
    }

    private boolean inputControl() {
        // Both fields are checked before returning, so the errors on both fields show at once
        // instead of stopping at the first one.
        boolean valid = true;
        if (edtEmail.getText().toString().trim().isEmpty()) {
            edtEmail.setError(getString(R.string.zorunlu_alan));
            valid = false;
        }
        if (edtPassword.getText().toString().isEmpty()) {
            edtPassword.setError(getString(R.string.zorunlu_alan));
            valid = false;
        }
        return valid;
    }

    private void loginUser(final Map<String, String> params) {
        String tag_string_req = "login";
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getString(R.string.login), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                // The dialog is closed before parsing, so any toast or screen change started by
                // parseLogin is not hidden behind it.
                parseLogin(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Sunucuya bağlanılamadı", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; it is the map built in onClick.
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    // Kayıtlı oturum: kullanıcı bilgileri pid ile tekrar alınır
    private void girisBilgileri(int pid) {
        // The pid and security code travel in the query string. The response has the same shape as
        // a login reply, so parseLogin handles both.
        String tag_string_req = "loggedin";
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.loggedin_info) + "?id=" + pid + "&guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        parseLogin(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Loggedin Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Sunucuya bağlanılamadı", Toast.LENGTH_LONG).show();
            }
        });

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void parseLogin(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing "error" key throws a JSONException, which the catch below turns into a
            // toast with the exception message.
            boolean error = jObj.getBoolean("error");
            if (!error) {
                // If the key is absent, the previous rate is kept; before any reply sets it, that
                // is the static default 0.0.
                karOrani = jObj.optDouble("karOrani", karOrani);
                int uyelikTipi = jObj.getJSONObject("kullanici").getInt("uyelikTipiId");
                // Only the cook membership id leads to CookUser; any other id is handled as a
                // customer.
                if (uyelikTipi == Constant.COOK_USER_ID) {
                    new CookUser().createUserType(response, this);
                } else {
                    new CustomerUser().createUserType(response, this);
                }
            } else {
                String errorMsg = jObj.getString("error_msg");
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseLogin Excep " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing a dialog that is still showing before the window goes away avoids leaking it
        // when the activity is destroyed mid-request.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }
}
