/*
 * Lets the user request a password reset by email. The button handler first checks the address
 * against a simple pattern; only then is the address put into a shared map and posted to the
 * server together with the token in the URL. A progress dialog blocks the screen until the
 * response or error arrives. Either way the server's message is shown as a toast. The back button
 * just finishes the activity.
 */
package com.quavevia.hamham.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SifreUnuttumActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SifreUnuttumActivity.class.getSimpleName();

    private Button btnForgotPassword;
    private EditText edtEmail;
    private ImageButton geri;

    private ProgressDialog pDialog;

    private String mailControlFormat = "^\\D.+@.+\\.[a-z]+";

    /**
     * Request parameters shared across clicks; the "email" key is overwritten on each send.
     */
    Map<String,String > map = new HashMap<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sifreunuttum);

        edtEmail = (EditText) findViewById(R.id.edtForgotEmail);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotSend);
        geri=(ImageButton)findViewById(R.id.geri);

        geri.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so it stays until the response or error handler dismisses it.
        pDialog.setCancelable(false);
        btnForgotPassword.setOnClickListener(this);

    }

    private boolean inputControl(){
        boolean valid = true;

        Pattern pattern = Pattern.compile(mailControlFormat);

        Matcher matcher = pattern.matcher(edtEmail.getText().toString());

        if(!matcher.find()){
            valid = false;
            edtEmail.setError("mail formatı yanlış");
        }

        return valid;
    }


    /**
     * Sends the reset request; getParams returns the given map as the POST
     * body.
     */
    private void sendResetRequest(final Map<String,String > map) {

        String tag_string_req = "forgot";

        pDialog.setMessage(getString(R.string.general_trans));
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.forgot_password)+"?guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "ForgotPassword Response: " + response);
                pDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both branches show the server's "error_msg" text, so the flag only changes
                    // which branch is logged; bad JSON leaves the dialog already dismissed and
                    // shows nothing.
                    boolean error = jObj.getBoolean("error");

                    Log.i("Response",response);
                    // Check for error node in json
                    if (!error) {
                        Toast.makeText(getApplicationContext(),jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ForgotPassword Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                return map;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnForgotSend:

                // A failing check marks the email field with an error and sends nothing.
                if(inputControl()){
                    map.put("email",edtEmail.getText().toString());
                    sendResetRequest(map);
                }
                break;

            case R.id.geri:
                finish();
                break;
        }
    }
}
