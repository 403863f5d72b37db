/*
 * Shows a banner slider above a list of categories and routes taps to other screens. onCreateView
 * wires the slider and the list, with the adapter over kategoriList. onActivityCreated then fires
 * two independent GET requests, whose replies fill bannerList and the slider, and kategoriList. A
 * category tap, or a banner of type "kategori", asks MainActivity.fragmentDegis to switch to that
 * id. "mutfak" and "yemek" banners open a profile or a detail activity. Both paths cast the host
 * to MainActivity, so the fragment must live inside it.
 */
package com.quavevia.hamham.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.adapter.KategoriAdapter;
import com.quavevia.hamham.model.Banner;
import com.quavevia.hamham.model.Kategori;
import com.quavevia.hamham.model.NonScrollListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;
import ss.com.bannerslider.views.BannerSlider;

public class KategoriFragment extends Fragment implements AdapterView.OnItemClickListener {
    BannerSlider bannerSlider;
    NonScrollListView lstKategori;
    /**
     * Shared with KategoriAdapter and refilled in place on each reply, so list position i always
     * matches index i here.
     */
    ArrayList<Kategori> kategoriList = new ArrayList<>();
    /**
     * Each banner is added here and to the slider in the same loop step, so a slider position
     * indexes the matching entry.
     */
    ArrayList<Banner> bannerList = new ArrayList<>();
    KategoriAdapter adapter;

    public KategoriFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kategori, container, false);
        lstKategori = v.findViewById(R.id.lstKategori);
        bannerSlider = v.findViewById(R.id.banner);
        bannerSlider.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onClick(int position) {
                Banner secilenBanner = bannerList.get(position);
                // Chooses the screen by banner type string. Types other than the three listed are
                // ignored.
                switch (secilenBanner.getBannerTur()) {
                    case "mutfak":
                        Intent a = new Intent(getActivity(), AsciProfiliActivity.class);
                        a.putExtra("profileid", secilenBanner.getId());
                        startActivity(a);
                        break;
                    case "yemek":
                        Intent i = new Intent(getActivity(), YemekDetayActivity.class);
                        i.putExtra("yemekid", secilenBanner.getId());
                        startActivity(i);
                        break;
                    case "kategori":
                        // The cast requires the host activity to be MainActivity; any other host
                        // throws ClassCastException.
                        MainActivity ac = ((MainActivity) getActivity());
                        ac.fragmentDegis(secilenBanner.getId());
                        break;
                }
            }
        });
        lstKategori.setOnItemClickListener(this);
        adapter = new KategoriAdapter(getActivity(), kategoriList);
        lstKategori.setAdapter(adapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two requests are independent, and their replies may arrive in either order.
        getBanner();
        getKategoriler();
    }

    public void getKategoriler() {
        // Appends "?" itself, so the kategori resource string must carry no query of its own.
        StringRequest strReq = new StringRequest(Request.Method.GET, Constant.API_URL + getResources().getString(R.string.kategori) + "?guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The list is cleared on every reply, so a failed parse leaves it empty rather
                // than stale.
                if (kategoriList != null)
                    kategoriList.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONArray kategoriArray = jObj.getJSONArray("kategoriler");
                        for (int i = 0; i < kategoriArray.length(); i++) {
                            JSONObject k = kategoriArray.getJSONObject(i);
                            Kategori kategori = new Kategori();
                            kategori.setKategoriAd(k.getString("ad"));
                            // org.json's getInt also accepts a numeric string such as "7", so the
                            // id may arrive either as a number or as text.
                            kategori.setKategoriId(k.getInt("yemekKategoriId"));
                            kategori.setKategoriResim(k.getString("resim"));
                            kategoriList.add(kategori);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the server reports error or the reply does not parse, so the
                // cleared list is shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CookUser", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row position indexes kategoriList directly, since the adapter is built over
        // that list.
        int kategoriID = kategoriList.get(i).getKategoriId();
        MainActivity ac = ((MainActivity) getActivity());
        ac.fragmentDegis(kategoriID);
    }

    public void getBanner() {
        // "liste" is sent as a query flag with no value, followed by the token.
        StringRequest strReq = new StringRequest(Request.Method.GET, Constant.API_URL + getResources().getString(R.string.banner) + "?liste&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("banner", response);
                if (bannerList != null)
                    bannerList.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONArray bannerArray = jObj.getJSONArray("banner");
                        for (int i = 0; i < bannerArray.length(); i++) {
                            JSONObject b = bannerArray.getJSONObject(i);
                            Banner banner = new Banner();
                            banner.setBannerTur(b.getString("tur"));
                            banner.setId(b.getInt("id"));
                            banner.setBannerResim(b.getString("resim"));
                            bannerList.add(banner);
                            // Each banner image path is prefixed with API_URL before being handed
                            // to the slider.
                            bannerSlider.addBanner(new RemoteBanner(Constant.API_URL + banner.getBannerResim()));
                        }
                    } else {
                        // Only a reply with error true hides the slider. A network error or
                        // malformed JSON leaves it visible and empty.
                        bannerSlider.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Banner", "getBannerList Error: " + error.getMessage());
            }
        });
        // Queued under the same "reg" tag as the category request.
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }
}
