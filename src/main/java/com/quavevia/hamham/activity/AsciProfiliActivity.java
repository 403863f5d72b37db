/*
 * Loads one cook's public profile by id from the same info endpoint used for session login and
 * fills the header views. When the response arrives, it builds the pager adapter from the id and a
 * small map holding the name and about text, and then binds the tabs. Until a successful reply
 * arrives, the pager has no adapter, and both errors and failures are only logged.
 */
package com.quavevia.hamham.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.PagerAdapter;

import java.util.HashMap;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bir aşçının profili: üstte adı, mutfağı, resmi ve puanı; altta yemekler ve mutfak sekmeleri.
 * "profileid" int extra'sı ile açılır.
 */
public class AsciProfiliActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton geri;
    TextView sef_adi, mutfak_adi, mutfak_puani;
    CircleImageView asci_resim;
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Set to -1 when the extra is missing; the request is still sent with that id.
     */
    int profileid;
    /**
     * Passed to PagerAdapter, filled under the keys "asci_adi" and "hakkinda".
     */
    HashMap<String, String> asci_bilgi = new HashMap<>();
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asci_profili);

        profileid = getIntent().getIntExtra("profileid", -1);

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        sef_adi = (TextView) findViewById(R.id.sef_adi);
        mutfak_adi = (TextView) findViewById(R.id.mutfak_adi);
        mutfak_puani = (TextView) findViewById(R.id.mutfak_puani);
        asci_resim = (CircleImageView) findViewById(R.id.asci_resim);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        getProfile();
    }

    private void getProfile() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.loggedin_info) + "?id=" + profileid + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Ekran kapandıktan sonra gelen cevap sekmeleri kurmaya çalışmasın.
                if (isFinishing())
                    return;
                // From here on, parsing touches views, so it only runs while the activity is
                // alive.
                parseProfile(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AsciProfili", "Profil hatası: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "visitorRequest");
    }

    private void parseProfile(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONObject kullanici = jObj.getJSONObject("kullanici");
                // First and last name joined by one space; the same string is shown and handed to
                // the tabs.
                String adSoyad = kullanici.getString("ad") + " " + kullanici.getString("soyad");
                sef_adi.setText(adSoyad);
                mutfak_adi.setText(kullanici.getString("mutfakAdi"));
                // getString turns a numeric rating into text, so 4.5 is shown as "4.5".
                mutfak_puani.setText(kullanici.getString("mutfakPuani"));
                setProfilPhoto(kullanici.getString("profilResmi"));

                asci_bilgi.put("asci_adi", adSoyad);
                asci_bilgi.put("hakkinda", kullanici.getString("hakkinda"));

                // Built only once data exists, because the adapter needs both the id and the
                // name/about map.
                pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this, profileid, asci_bilgi);
                viewPager.setAdapter(pagerAdapter);
                // setupWithViewPager recreates the tabs from the adapter, so custom tab views must
                // be applied after it, which is what the loop does.
                tabLayout.setupWithViewPager(viewPager);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null)
                        tab.setCustomView(pagerAdapter.getTabView(i));
                }
            } else {
                // Only logged; the header keeps its layout defaults and no tabs are created.
                Log.i("AsciProfili", jObj.getString("error_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setProfilPhoto(String yol) {
        imageLoader.get(Constant.API_URL + yol, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AsciProfili", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The first call can carry a null bitmap before the download finishes.
                if (response.getBitmap() != null) {
                    asci_resim.setImageBitmap(response.getBitmap());
                }
            }
        });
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
