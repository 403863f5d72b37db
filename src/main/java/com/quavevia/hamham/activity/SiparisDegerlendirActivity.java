/*
 * Loads the records for one number passed in the "siparisNo" intent extra and lists them. onCreate
 * queues a Volley GET and then attaches a SiparisDegerlendirAdapter to siparisList. When the
 * response arrives, parseBekleyenSiparis refills that same list from the JSON "siparis" array and
 * tells the adapter to redraw. Volley delivers the response on the main thread after onCreate has
 * returned, so the adapter is already set by the time the callback uses it.
 */
package com.quavevia.hamham.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.SiparisDegerlendirAdapter;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiparisDegerlendirActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The adapter is given this exact list instance, so the parser must clear and refill it rather
     * than assign a new list, or the ListView would keep showing the old one.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<>();
    ListView lstSiparisDegerlendir;
    SiparisDegerlendirAdapter adapter;
    TextView degerlendirmeTitle;
    /**
     * Holds the size of the list after the last response that had "error" false. It is left
     * unchanged when the response reports an error or fails to parse.
     */
    int lastCount;
    ImageButton geri;
    String siparisNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siparis_degerlendirme);
        // If the extra is missing this is null, and string concatenation then puts the text "null"
        // into both the request URL and the title.
        siparisNo = getIntent().getStringExtra("siparisNo");
        siparisListRequest();

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        degerlendirmeTitle = (TextView) findViewById(R.id.siparisNo);
        degerlendirmeTitle.setText(siparisNo + " Nolu Siparişiniz");
        lstSiparisDegerlendir = (ListView) findViewById(R.id.lstsiparisDegerlendir);
        adapter = new SiparisDegerlendirAdapter(this, siparisList);
        lstSiparisDegerlendir.setAdapter(adapter);
    }

    public void siparisListRequest() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?siparisNo=" + siparisNo + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseBekleyenSiparis(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the list keeps whatever it held before and no
                // message is shown.
                Log.e("User", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq,
                "reg");
    }

    private void parseBekleyenSiparis(String response) {
        // Clearing first makes each response replace the list instead of appending to it. If
        // "error" is true, the screen ends up empty.
        if (siparisList != null)
            siparisList.clear();
        try {

            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray siparisArray = jObj.getJSONArray("siparis");
                for (int i = 0; i < siparisArray.length(); i++) {

                    JSONObject c = siparisArray.getJSONObject(i);
                    BekleyenSiparisler bekleyenSiparisler = new BekleyenSiparisler();

                    // Each "talepTarihi" must match this full pattern including the time part, or
                    // parse throws ParseException.
                    SimpleDateFormat tarihFormati = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Any missing key, or a non-numeric value for the getInt and getDouble fields,
                    // throws JSONException. Items added before the failing one stay in the list.
                    // For example, if the third of five items is bad, two rows are shown and a
                    // toast appears.
                    bekleyenSiparisler.setTalepTarihi(tarihFormati.parse(c.getString("talepTarihi")));
                    bekleyenSiparisler.setSiparisNumarasi(c.getString("siparisNumarasi"));
                    bekleyenSiparisler.setYemekAdi(c.getString("yemekAdi"));
                    bekleyenSiparisler.setMutfakAdi(c.getString("mutfakAdi"));
                    bekleyenSiparisler.setSiparisDurumu(c.getInt("siparisDurumu"));
                    bekleyenSiparisler.setPuan(c.getDouble("verdigiPuan"));
                    bekleyenSiparisler.setYorum(c.getString("yorum"));
                    bekleyenSiparisler.setSiparisGecmisID(c.getInt("yemekSiparisGecmisiId"));

                    siparisList.add(bekleyenSiparisler);
                }
                lastCount = siparisList.size();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including after an exception, so the ListView always matches the
        // cleared or partly filled list.
        adapter.notifyDataSetChanged();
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
