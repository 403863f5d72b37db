/*
 * Registration screen: it collects name, surname, email and the password twice, then posts them to
 * the register endpoint through the shared Volley queue. When the screen opens, getInfo requests
 * the about data so the user agreement text is cached in contract, and tapping the agreement label
 * shows that text in a dialog. Before a register request is sent, inputControl must pass. The
 * shared map is filled from the fields and handed to registerUser, whose getParams sends it as the
 * POST body. A successful response closes the screen, and a server error keeps the screen open and
 * shows the message.
 */
package com.quavevia.hamham.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KayitActivity extends Activity {
    private static final String TAG = KayitActivity.class.getSimpleName();
    private EditText edtName,edtEmail,edtPassword,edtRePassword,edtSurname,edtUserName;
    private CheckBox cbAccept;
    private Button btnRegister;
    private ImageButton geri;
    TextView giris_yap;
    private ProgressDialog pDialog;
    private TextView sozesme_metni;
    private String mailControlFormat = "^\\D.+@.+\\.[a-z]+"; // Mail format
    String contract;
    /**
     * Holds the register form fields. It lives for the whole activity, so each press of the button
     * overwrites the same keys before the map is passed to registerUser.
     */
    Map<String,String> map = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kayit);

        edtName = (EditText) findViewById(R.id.edtRegisterName);
        edtEmail = (EditText) findViewById(R.id.edtRegisterEmail);
        edtPassword = (EditText) findViewById(R.id.edtRegisterPassword);
        edtRePassword = (EditText) findViewById(R.id.edtRegisterRePassword);
        edtSurname = (EditText) findViewById(R.id.edtRegisterSurname);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        sozesme_metni = (TextView)findViewById(R.id.sozlesme_metni);
        geri = (ImageButton)findViewById(R.id.geri);
        giris_yap = (TextView) findViewById(R.id.giris_yap);

        // The login link and the back button both just finish this activity, which returns to
        // whatever screen started it.
        giris_yap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // contract stays null until the response from getInfo arrives, so a tap before then opens
        // the dialog without agreement text.
        sozesme_metni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractText(contract);
            }
        });

        // Sent once per creation and asynchronously, so the agreement text is ready only after the
        // server answers.
        getInfo();

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; on failure inputControl has already
                // put an error on the field concerned.
                if (inputControl()) {
                    map.put("email",edtEmail.getText().toString());
                    // Both the email key and kullaniciAdi are filled from the email field.
                    map.put("kullaniciAdi",edtEmail.getText().toString());
                    map.put("sifre",edtPassword.getText().toString());
                    map.put("sifreTekrar",edtRePassword.getText().toString());
                    map.put("ad",edtName.getText().toString());
                    map.put("soyad",edtSurname.getText().toString());

                    registerUser(map);
                }
            }
        });
    }

    /**
     * Checks name, surname, empty email, password length, repeat length and then email format, in
     * that order. It stops at the first failure, so only one field shows an error per press. Both
     * passwords only need at least 6 characters: "abc12" fails and "abc123" passes.
     */
    private boolean inputControl() {
        boolean valid = false;
        Matcher matcher;
        Pattern pattern;
        pattern = Pattern.compile(mailControlFormat);
        matcher = pattern.matcher(edtEmail.getText().toString());
        if (edtName.getText().toString().isEmpty()){
            edtName.setError(getString(R.string.zorunlu_alan));
        } else if (edtSurname.getText().toString().isEmpty()){
            edtSurname.setError(getString(R.string.zorunlu_alan));
        } else if (edtEmail.getText().toString().isEmpty()){
            edtEmail.setError(getString(R.string.zorunlu_alan));
        } else if (edtPassword.getText().toString().length() < 6 ){
            edtPassword.setError(getString(R.string.password_short_warning));
        } else if (edtRePassword.getText().toString().length() < 6 ){
            edtRePassword.setError(getString(R.string.password_short_warning));
        } else if (!matcher.find()){
            edtEmail.setError(getString(R.string.hatali_eposta));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Shows a blocking progress dialog, then queues a POST whose URL adds the register path and
     * the guvenlik_kodu token to Constant.API_URL. The form values travel as POST parameters
     * rather than in the URL.
     */
    private void registerUser( final Map<String, String> map) {

        // Tag used to cancel the request
        String tag_string_req = "register";

        pDialog = new ProgressDialog(KayitActivity.this);
        // The dialog is not cancelable, so it closes only through one of the two Volley listeners
        // below.
        pDialog.setCancelable(false);
        pDialog.setMessage("Kayıt olunuyor..");
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,Constant.API_URL + getResources().getString(R.string.register) + "?guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before parsing, so a JSONException never leaves
                        // it on screen.
                        pDialog.dismiss();
                        // Check for error node in json
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d("kayit",response);
                            // An error flag of false counts as success and closes the activity.
                            // Either way the server's error_msg text is what the toast shows.
                            if (!jObj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                // Network and HTTP failures arrive here; the toast shows the VolleyError message
                // and the dialog is closed after it.
                pDialog.dismiss();
            }
        }) {

            // Volley calls this when it builds the request body, so it reads the map as it stands
            // at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                return map;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches the about data with a GET carrying the same token query parameter and keeps only the
     * agreement text from it.
     */
    private void getInfo() {
        String tag_string_req = "visitorRequest";

        StringRequest strReq = new StringRequest(Request.Method.GET,Constant.API_URL + getResources().getString(R.string.about) + "?guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("kayit",response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            // When error is false, the hakkinda array is expected. Otherwise the
                            // server's error_msg is shown as a toast.
                            if (error == false) {
                                JSONArray hakkindaArray = jObj.getJSONArray("hakkinda");

                                // Each element overwrites contract, so with several entries the
                                // last one wins, and an empty array leaves contract unchanged.
                                for (int i = 0; i < hakkindaArray.length(); i++) {
                                    JSONObject hakkinda = hakkindaArray.getJSONObject(i);
                                    contract = hakkinda.getString("kullaniciSozlesmesi");
                                }
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {


        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds a fresh dialog from the sozlesme_item layout on each call and puts the given text in
     * its txtSozlesme view.
     */
    private void contractText(String text){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sozlesme_item, null);
        dialogBuilder.setView(dialogView);

        TextView txtSozlesme = (TextView) dialogView.findViewById(R.id.txtSozlesme);
        txtSozlesme.setText(text);

        // The single button only dismisses the dialog; it changes no state in the activity.
        dialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
