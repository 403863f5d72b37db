/*
 * Shows one category's list of items fetched from the server in a RecyclerView, and reloads it
 * when the list first appears, on a swipe and on every resume. getHomeFeeds sends a GET request
 * carrying kategoriID and the token. CustomRequest decodes the reply body, and parseHomeResponse
 * rebuilds yemekListesi in place and notifies the adapter. The adapter holds that same list
 * instance, so refilling it is what gets drawn. Row taps come back through click(YemekModel, View,
 * int), which opens another screen or calls like. The like reply updates the tapped row's count,
 * its icon and the model.
 */
package com.quavevia.hamham.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SepeteEkleActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.activity.YorumActivity;
import com.quavevia.hamham.adapter.YemekListesiAdapter;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.databases.Helper;
import com.quavevia.hamham.model.Address;
import com.quavevia.hamham.model.BekleyenSiparisler;
import com.quavevia.hamham.model.IonClickListener;
import com.quavevia.hamham.model.SessionManager;
import com.quavevia.hamham.model.YemekModel;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements IonClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    YemekListesiAdapter adapter;
    String kategoriID;
    /**
     * Handed to the adapter in onCreateView and only ever cleared and refilled, never replaced, so
     * the adapter and this fragment always read the same list.
     */
    ArrayList<YemekModel> yemekListesi = new ArrayList<>();
    SessionManager sessionManager;
    Helper helper;
    DbUtil dbUtil;
    private int lastMealID;
    private ProgressDialog pDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
    boolean flag_loading = false;
    /**
     * Request code 100 is used when SepeteEkleActivity is started for a result, which keeps it
     * apart from the comment screen's code 1.
     */
    private int SEPETE_EKLE = 100;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        helper = new Helper(getActivity(), "baskets2.db", null, 6);
        dbUtil = new DbUtil(helper);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this line throws. The string is put into the request URL exactly as it is; a missing
        // key yields null, which is sent as the text "null".
        kategoriID = this.getArguments().getString("kategoriId");
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the work until the view is attached, so the spinner shows before the
        // first fetch starts. onResume also calls getHomeFeeds, so on first display two fetches
        // are queued.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        getHomeFeeds();
                                    }
                                }
        );
        recyclerView = (RecyclerView) rootView.findViewById(R.id.yemek_listesi);
        // Declares that the RecyclerView's own size does not change with adapter content, so item
        // changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YemekListesiAdapter(getActivity(), yemekListesi);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        if (pDialog != null) {
            pDialog = null;
        }
        // A new dialog is made for each created view. parseHomeResponse hides it after every
        // reply, and onDestroy dismisses it and drops the reference.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Yükleniyor...");
        return rootView;
    }

    @Override
    public void click(YemekModel model, View v, int pos) {
        // Dispatches on the id of the tapped child view inside the row. Ids not listed fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.mutfak_adi:
                Intent a = new Intent(getActivity(), AsciProfiliActivity.class);
                a.putExtra("profileid", model.getKullaniciID());
                startActivity(a);
                break;
            case R.id.imgYemek:
                Intent i = new Intent(getActivity(), YemekDetayActivity.class);
                i.putExtra("yemekid", model.getMealId());
                startActivity(i);
                break;
            case R.id.likeBtn:
                // The like response repaints the button in the row at pos, so each reply lands
                // on its own row.
                like(model.getMealId(), pos);
                break;
            case R.id.commentBtn:
                Intent y = new Intent(getActivity(), YorumActivity.class);
                y.putExtra("yemekid", model.getMealId());
                // Opens the comment screen for the meal with request code 1.
                startActivityForResult(y, 1);
                break;
            case R.id.sepeteAt:
                Intent s = new Intent(getActivity(), SepeteEkleActivity.class);
                Bundle bundle = new Bundle();
                // The whole model is passed as a Serializable extra, so YemekModel must implement
                // Serializable for putSerializable to accept it.
                bundle.putSerializable("yemek", model);
                s.putExtras(bundle);
                startActivityForResult(s, SEPETE_EKLE);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty: this fragment acts only on the YemekModel-with-position overload.
     */
    @Override
    public void click(BekleyenSiparisler model, View v, int pos) {

    }

    @Override
    public void click(Address model, View v, int pos) {

    }

    @Override
    public void click(YemekModel model, View v, ImageView map) {

    }

    @Override
    public void onRefresh() {
        getHomeFeeds();
    }

    private void like(final int yemekID, final int pos) {
        // POST request; Volley sends the map from getParams as the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.API_URL + getResources().getString(R.string.like_meal), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jObj = new JSONObject(s);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // yeni_begeni true means a like was added, false means it was removed.
                        // Example: with 5 shown, true gives 6 and the filled icon; false gives 4
                        // and the outline icon.
                        boolean yeni_begeni = jObj.getBoolean("yeni_begeni");
                        // Looks up like_txt in the row at pos, so the count read and written is
                        // the tapped meal's.
                        View satir = recyclerView.findViewHolderForAdapterPosition(pos).itemView;
                        TextView like_txt = (TextView) satir.findViewById(R.id.like_txt);
                        ImageButton likeBtn = (ImageButton) satir.findViewById(R.id.likeBtn);
                        // The starting count is the number shown in the row's text, not the
                        // model's stored likeCount.
                        int currentCount = Integer.valueOf(like_txt.getText().toString());

                        if (yeni_begeni) {
                            currentCount += 1;
                            likeBtn.setImageResource(R.drawable.ic_action_like_dolu);
                        } else {
                            // Keeps the count from going negative: when removing at 0 it stays 0.
                            if (currentCount != 0) {
                                currentCount -= 1;
                            }
                            likeBtn.setImageResource(R.drawable.ic_action_like);
                        }

                        // The model is updated too, so the new count survives when the row is
                        // rebound while scrolling.
                        yemekListesi.get(pos).setLikeCount(currentCount);
                        like_txt.setText(String.valueOf(currentCount));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // String.valueOf turns a null error message into the text "null" for the log.
                Log.e("kayit", String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The value sent as the liker id comes from MainActivity.getCurrentUserID().
                params.put("begenenkid", String.valueOf(MainActivity.getCurrentUserID()));
                params.put("yemekid", String.valueOf(yemekID));
                params.put("guvenlik_kodu", Constant.TOKEN);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "likeCount");
    }

    private void getHomeFeeds() {
        // Appends "&kategori=" directly, so the home_info resource string must already contain the
        // start of a query. Example: kategoriId "3" gives API_URL + home_info +
        // "&kategori=3&guvenlik_kodu=" + TOKEN.
        CustomRequest strReq = new CustomRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.home_info) + "&kategori=" + kategoriID + "&guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The spinner is cleared before parsing, so it stops whether or not the
                        // reply parses.
                        swipeRefreshLayout.setRefreshing(false);
                        parseHomeResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // The reply can arrive after the fragment has detached; the null check avoids
                // building a Toast without a context.
                if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "homeRequest");
    }

    private void parseHomeResponse(String response) {
        // Cleared before parsing, so a response with error true or malformed JSON leaves an empty
        // list, which the adapter is told of.
        yemekListesi.clear();

        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {
                JSONArray yemekArray = jObj.getJSONArray("yemek");
                int toplam = yemekArray.length();
                // A missing key throws JSONException and ends the loop. Items added before it stay
                // in the list and are shown.
                for (int i = 0; i < toplam; i++) {
                    YemekModel mModel = new YemekModel();
                    JSONObject c = yemekArray.getJSONObject(i);

                    // Numeric fields arrive as JSON strings and are converted with Integer.valueOf
                    // or Double.valueOf.
                    mModel.setMealId(Integer.valueOf(c.getString("yemekId")));
                    // Image paths come back relative and are prefixed with API_URL to form a full
                    // address.
                    mModel.setMealPhotoUrl(Constant.API_URL + c.getString("url"));
                    mModel.setYemekAdi(c.getString("YemekAdi"));
                    mModel.setKullaniciAdi(c.getString("kullaniciAdi"));
                    mModel.setAd(c.getString("ad"));
                    mModel.setSoyad(c.getString("soyad"));
                    mModel.setYemekOlcuTipi(Integer.valueOf(c.getString("yemekOlcuTipiId")));
                    mModel.setOlcuTipAdi(c.getString("OlcuTipAdi"));
                    mModel.setAciklama(c.getString("aciklama"));
                    mModel.setLikeCount(Integer.valueOf(c.getString("begeni")));
                    mModel.setCommentCount(Integer.valueOf(c.getString("yorum")));
                    mModel.setTags(c.getString("hastag"));
                    mModel.setFiyati(Double.valueOf(c.getString("fiyati")));
                    mModel.setSiparisSayisi(Integer.valueOf(c.getString("siparisSay")));
                    mModel.setKullaniciID(Integer.valueOf(c.getString("kullaniciid")));
                    mModel.setHazirlamaSaati(c.getString("hazirlamaSaati"));
                    mModel.setProfilePhotoUrl(Constant.API_URL + c.getString("profilResmi"));
                    // org.json returns the text "null" for a JSON null, so a null minimum quantity
                    // becomes 1. Any other value is read as an int.
                    if (c.getString("minumumAdet").equals("null")) {
                        mModel.setMealAdet(1);
                    } else {
                        mModel.setMealAdet(c.getInt("minumumAdet"));
                    }
                    mModel.setMutfakAdi(c.getString("mutfakAdi"));
                    mModel.setMutfakPuani(c.getString("mutfakPuani"));
                    mModel.setYemekPuani(c.getString("verilenPuan"));
                    mModel.setIndirimliFiyati(c.getDouble("indirimliFiyati"));
                    mModel.setListeFiyati(c.getDouble("listeFiyati"));
                    // The discount flag is true only for the exact string "1"; "0" or "true" give
                    // false.
                    mModel.setIndirim(c.getString("indirim").equals("1"));
                    yemekListesi.add(mModel);
                }

                if (!yemekListesi.isEmpty()) {
                    lastMealID = yemekListesi.get(yemekListesi.size() - 1).getMealId();
                }
                flag_loading = false;

            } else {
                String errorMsg = jObj.getString("error_msg");
            }


        } catch (JSONException e) {
            Log.i("HomeFragment", "Excep " + e.getMessage());
            e.printStackTrace();
        }
        // Runs after the success branch, the error branch and a parse exception alike, so the
        // adapter always redraws from the current list.
        adapter.notifyDataSetChanged();
        // pDialog is null once onDestroy has run, which a late reply would otherwise hit.
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the fragment resumes, so the list reloads after returning from
        // any screen opened from a row.
        getHomeFeeds();
    }

    @Override
    public void onDestroy() {
        // Dismissing releases the dialog's window before the fragment is destroyed.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }

    // Yemek listesini çekmek için
    private class CustomRequest extends StringRequest {

        public CustomRequest(int method, String url,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            Response<String> volleyResponse;
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                volleyResponse = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name turns into a ParseError, which Volley delivers to
                // the error listener in getHomeFeeds.
                volleyResponse = Response.error(new ParseError(e));
            }
            return volleyResponse;
        }
    }
}
