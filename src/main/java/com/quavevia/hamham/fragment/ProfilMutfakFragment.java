/*
 * Shows a cook's profile: name and about text from the fragment arguments, plus weekly working
 * hours loaded from the server by the cook's id. The reply's array fills seven fixed day rows,
 * showing hours for a day whose durum is 0 and hiding the row otherwise. When the reply reports an
 * error, the heading and all rows are hidden. CustomRequest decodes reply bodies as UTF-8 before
 * the listener parses them.
 */
package com.quavevia.hamham.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilMutfakFragment extends Fragment {
    TextView sef_adi,hakkinda,calisma_saati_txt;
    View v;
    int asci_id;
    /**
     * Parallel arrays: index i is the i-th day row and its hours text, filled from element i of
     * the reply array.
     */
    int[] saat = {R.id.saat1, R.id.saat2, R.id.saat3, R.id.saat4, R.id.saat5,R.id.saat6, R.id.saat7};
    int[] satir = {R.id.gun1, R.id.gun2, R.id.gun3, R.id.gun4, R.id.gun5,R.id.gun6, R.id.gun7};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle veri = getArguments();
        // Arguments must be present; a missing "profileID" gives 0, and that id is sent in the
        // request.
        asci_id = veri.getInt("profileID");
        v = inflater.inflate(R.layout.fragment_profil_mutfak, container, false);
        sef_adi = (TextView) v.findViewById(R.id.sef_adi);
        hakkinda = (TextView) v.findViewById(R.id.sef_hakkinda);
        calisma_saati_txt = (TextView) v.findViewById(R.id.calisma_saati_txt);

        sef_adi.setText(veri.getString("asci_adi"));
        hakkinda.setText(veri.getString("hakkinda"));
        getCalismaZamani();
        return v;
    }

    private void getCalismaZamani() {
        CustomRequest strReq = new CustomRequest(Request.Method.GET,Constant.API_URL + getResources().getString(R.string.calisma_gunleri_url) + "?id=" + asci_id + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("kayitson", response);
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if(!error) {
                        JSONArray gunlerArray = jObj.getJSONArray("siparisZamanlama");

                        // The count is fixed at 7; a shorter array makes getJSONObject throw, so
                        // rows after the last element keep their layout state.
                        for (int i = 0; i < 7; i++) {
                            JSONObject calismaGunu = gunlerArray.getJSONObject(i);
                            LinearLayout gun = (LinearLayout) v.findViewById(satir[i]);
                            TextView saatler = (TextView) v.findViewById(saat[i]);
                            // Only durum 0 shows hours; e.g. "09:00" and "17:00" become ":  09:00
                            // - 17:00". Any other value hides the whole row.
                            if (calismaGunu.getInt("durum") == 0) {
                                saatler.setText(":  " + calismaGunu.getString("baslangicSaati") + " - " + calismaGunu.getString("bitisSaati"));
                            } else {
                                gun.setVisibility(View.GONE);
                            }

                        }

                    }
                    else {
                        // getString throws when error_msg is absent, which jumps to the catch
                        // before anything is hidden.
                        String errorMsg = jObj.getString("error_msg");
                        calisma_saati_txt.setVisibility(View.GONE);
                        for (int i = 0; i < 7; i++) {
                            LinearLayout gun = (LinearLayout) v.findViewById(satir[i]);
                            gun.setVisibility(View.GONE);
                        }

                    }

                }
                catch(JSONException e)
                {
                    Log.i("CommentsActivity", "Excep " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, so the rows stay as they are in the layout.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Decodes every body as UTF-8, rather than using the charset named in the response headers as
     * the base StringRequest does.
     */
    private class CustomRequest extends StringRequest {
        public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            Response<String> volleyResponse;
            try {
                String utf8String = new String(response.data, "UTF-8");
                // Cache headers are still parsed, so caching works as it does for a plain
                // StringRequest.
                volleyResponse = Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            }

            catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch is not reached in practice.
                volleyResponse = Response.error(new ParseError(e));
            }
            return volleyResponse;
        }
    }
}
