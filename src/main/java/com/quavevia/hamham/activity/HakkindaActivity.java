/*
 * Fetches the about text, the user agreement and a contact number in one GET and shows them in
 * three text views. Server errors and network failures appear as toasts.
 */
package com.quavevia.hamham.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hakkında ekranı: uygulama hakkında metni, kullanıcı sözleşmesi ve iletişim numarası.
 */
public class HakkindaActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton geri;
    TextView txtHakkinda, txtSozlesme, txtTelefon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hakkinda);

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        txtHakkinda = (TextView) findViewById(R.id.txtHakkinda);
        txtSozlesme = (TextView) findViewById(R.id.txtSozlesme);
        txtTelefon = (TextView) findViewById(R.id.txtTelefon);

        getInfo();
    }

    private void getInfo() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.about) + "?guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Every element overwrites all three views, so with several entries the
                        // last one is shown, and an empty array leaves the views unchanged.
                        JSONArray hakkindaArray = jObj.getJSONArray("hakkinda");
                        for (int i = 0; i < hakkindaArray.length(); i++) {
                            JSONObject c = hakkindaArray.getJSONObject(i);
                            txtHakkinda.setText(c.getString("hakkimizda"));
                            txtSozlesme.setText(c.getString("kullaniciSozlesmesi"));
                            txtTelefon.setText(c.getString("whatsapp"));
                        }
                    } else {
                        // The server's own error message is shown as is.
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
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
        });
        // This tag is shared with the cook profile request, so cancelling by tag affects both.
        AppController.getInstance().addToRequestQueue(strReq, "visitorRequest");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.geri:
                finish();
                break;
        }
    }
}
