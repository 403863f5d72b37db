/*
 * Shows a cook's order summary: the earnings and pending-payment totals from CookUser, four
 * entries that hand navigation to the host activity, and two count badges refreshed from the
 * server. onAttach stores the host as a SiparislerimListener, and onCreateView binds the views and
 * click listeners. Each onResume sends a Volley GET whose response updates the badges. Clicks only
 * pass a number to the host's fragmentDegis, and the fragment replaces no screen itself.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.SiparislerimListener;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all four entries itself, so onClick dispatches on the clicked view's id.
 */
public class SiparislerimFragment extends Fragment implements View.OnClickListener {

    LinearLayout onayBekleyenSiparis, bekleyenSiparis;
    Button hazirSiparis, tamamlananSiparis;
    /**
     * Badge texts over the two order rows, shown only for positive counts from the server.
     */
    TextView ob_txt, b_txt;
    /**
     * The host activity, set in onAttach; onClick calls it without a null check.
     */
    SiparislerimListener callback;
    private DecimalFormat df = new DecimalFormat("##.00");
    TextView kazanc, bekleyenOdeme;

    public SiparislerimFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_siparislerim, container, false);
        onayBekleyenSiparis = (LinearLayout) view.findViewById(R.id.onayBekleyenSiparis);
        bekleyenSiparis = (LinearLayout) view.findViewById(R.id.bekleyenSiparis);
        hazirSiparis = (Button) view.findViewById(R.id.hazirSiparis);
        tamamlananSiparis = (Button) view.findViewById(R.id.tamamlananSiparis);
        kazanc = (TextView) view.findViewById(R.id.kazanc);
        bekleyenOdeme = (TextView) view.findViewById(R.id.bekleyenOdeme);
        ob_txt = (TextView) view.findViewById(R.id.ob_txt);
        b_txt = (TextView) view.findViewById(R.id.b_txt);
        // The totals are read from CookUser only here, so the screen shows new values only when
        // the view is recreated. The currency suffix comes from the tl string resource.
        kazanc.setText(String.valueOf(CookUser.getKazanilanUcret()) + getResources().getString(R.string.tl));
        bekleyenOdeme.setText(String.valueOf(CookUser.getOdemeBeklenenUcret()) + getResources().getString(R.string.tl));
        onayBekleyenSiparis.setOnClickListener(this);
        bekleyenSiparis.setOnClickListener(this);
        hazirSiparis.setOnClickListener(this);
        tamamlananSiparis.setOnClickListener(this);
        return view;
    }

    /**
     * Fetches both badge counts in one GET keyed by the current user id. Both getInt calls run
     * before any view is touched, so if either field is missing the JSONException is printed and
     * both badges keep their previous state.
     */
    public void siparisSayilari() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?asciSiparisSayisi=" + MainActivity.getCurrentUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    int onayBekleyen = jObj.getInt("onayBekleyen");
                    int bekleyen = jObj.getInt("bekleyen");
                    // A count of zero hides its badge.
                    if (onayBekleyen > 0) {
                        ob_txt.setVisibility(View.VISIBLE);
                        ob_txt.setText(String.valueOf(onayBekleyen));
                    } else {
                        ob_txt.setVisibility(View.GONE);
                    }
                    if (bekleyen > 0) {
                        b_txt.setVisibility(View.VISIBLE);
                        b_txt.setText(String.valueOf(bekleyen));
                    } else {
                        b_txt.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged, and the badges stay as they were.
                Log.e("CookUser", "siparisSayısıRequest Error: " + error.getMessage());
            }
        });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }


    @Override
    public void onClick(View v) {
        // The four ids map to the fixed numbers 2, 3, 5 and 4 passed to the host. Clicks from any
        // other id are ignored.
        switch (v.getId()) {
            case R.id.onayBekleyenSiparis:
                callback.fragmentDegis(2);
                break;
            case R.id.bekleyenSiparis:
                callback.fragmentDegis(3);
                break;
            case R.id.hazirSiparis:
                callback.fragmentDegis(5);
                break;
            case R.id.tamamlananSiparis:
                callback.fragmentDegis(4);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host activity implements
        // SiparislerimListener.
        callback = (SiparislerimListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are fetched again on every resume, so returning from another screen refreshes the
        // badges.
        siparisSayilari();
    }
}
