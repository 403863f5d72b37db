/*
 * Shows a cook's meals in a grid and lets the user open or edit one. onCreateView makes a fresh
 * list and adapter and requests the meals for the "profileID" argument; the reply fills the list,
 * the adapter is notified and the grid is resized. A tap opens the detail screen with the meal id,
 * and a long press opens the edit screen with the whole model under request code 99. When that
 * returns RESULT_OK, the fragment is detached and reattached, which builds a new view and loads
 * the meals again.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.activity.YemekDuzenleActivity;
import com.quavevia.hamham.adapter.ProfileYemekGridAdapter;
import com.quavevia.hamham.model.Helper;
import com.quavevia.hamham.model.YemekModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilYemekFragment extends Fragment {
    /**
     * Each instance has its own list. Each onCreateView replaces it with a new empty list, and the
     * adapter from the latest view holds that list.
     */
    ArrayList<YemekModel> yemekListesi;
    GridView myImages;
    ProfileYemekGridAdapter adapterGrid;
    int asci_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profil_yemek, container, false);
        // Arguments are required here; without them getArguments() returns null and this line
        // throws.
        asci_id = getArguments().getInt("profileID");
        myImages = (GridView) v.findViewById(R.id.mylist);
        yemekListesi = new ArrayList<>();
        adapterGrid = new ProfileYemekGridAdapter(getActivity(), yemekListesi);
        myImages.setAdapter(adapterGrid);
        myImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(getActivity(), YemekDetayActivity.class);
                // position indexes yemekListesi, the same list the adapter draws from, so it maps
                // to the tapped cell.
                i.putExtra("yemekid", yemekListesi.get(position).getMealId());
                startActivity(i);
            }
        });

        myImages.setLongClickable(true);
        myImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(getActivity(), YemekDuzenleActivity.class);
                // Passes the whole model, so YemekModel must be Serializable or Parcelable for
                // this putExtra to compile.
                i.putExtra("yemek",yemekListesi.get(position));
                // 99 is the code onActivityResult checks before rebuilding.
                startActivityForResult(i,99);
                return true;
            }
        });
        getPosts();

        return v;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and reattaching recreates the view, so onCreateView runs again with a new
            // empty list and a fresh request that shows the edits.
            ft.detach(this).attach(this).commit();
        }
    }
    private void parsePostInfo(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray yemekArray = jObj.getJSONArray("yemek");
                // An element that fails to parse stops the loop, and the meals added before it
                // stay in the grid.
                for (int i = 0; i < yemekArray.length(); i++) {
                    JSONObject c = yemekArray.getJSONObject(i);
                    YemekModel yemekModel = new YemekModel();
                    // Some fields are read as numbers and others as strings converted with
                    // valueOf, following how each arrives in the reply.
                    yemekModel.setMealId(c.getInt("yemekId"));
                    yemekModel.setFiyati(Double.valueOf(c.getString("fiyati")));
                    yemekModel.setYemekAdi(c.getString("YemekAdi"));
                    yemekModel.setKullaniciAdi(c.getString("kullaniciAdi"));
                    // The owner id comes from the fragment argument, not from the reply.
                    yemekModel.setKullaniciID(asci_id);
                    yemekModel.setSoyad(c.getString("soyad"));
                    yemekModel.setAd(c.getString("ad"));
                    yemekModel.setYemekOlcuTipi(Integer.valueOf(c.getString("yemekOlcuTipiId")));
                    yemekModel.setOlcuTipAdi(c.getString("OlcuTipAdi"));
                    yemekModel.setLikeCount(Integer.valueOf(c.getString("begeni")));
                    yemekModel.setCommentCount(Integer.valueOf(c.getString("yorum")));
                    yemekModel.setTags(c.getString("hastag"));
                    yemekModel.setAciklama(c.getString("aciklama"));
                    yemekModel.setHazirlamaSaati(c.getString("hazirlamaSaati"));
                    yemekModel.setKategori(c.getInt("kategori"));
                    yemekModel.setYemekPuani(c.getString("verdigiPuan"));

                    // Photo paths from the reply are relative and are prefixed with the API base
                    // URL.
                    yemekModel.setMealPhotoUrl(Constant.API_URL + c.getString("url"));
                    // getString returns the text "null" for a JSON null, so a missing minimum
                    // becomes 1; e.g. null gives 1 and "3" gives 3.
                    if(c.getString("minumumAdet").equals("null")){
                        yemekModel.setMealAdet(1);
                    }
                    else{
                        yemekModel.setMealAdet(Integer.valueOf(c.getString("minumumAdet")));
                    }

                    yemekModel.setProfilePhotoUrl(Constant.API_URL + c.getString("profilResmi"));
                    yemekModel.setMutfakAdi(c.getString("mutfakAdi"));

                    yemekListesi.add(yemekModel);
                }
            } else {
                // On a server error the message is only logged and the grid stays empty.
                String errorMsg = jObj.getString("error_msg");
                Log.i("ProfileFragment", errorMsg);
            }
        } catch (JSONException e) {
            Log.i("ProfileFragment", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void getPosts() {

        // parsePostInfo does not clear the list; duplicates are avoided because each view gets a
        // new list and sends this request once.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.single_meal) +"?id="+asci_id + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parsePostInfo(response);
                // The adapter is notified before Helper.getListViewSize measures the grid, so the
                // new cells are counted.
                adapterGrid.notifyDataSetChanged();
                Helper.getListViewSize(myImages);
            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, and the grid stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }


}
