/*
 * Sends the text typed into the search box to the server's search endpoint and shows the returned
 * meals as photos in a grid. onClick trims the text and calls ara, which URL-encodes it and queues
 * a GET request. parseSearch refills the shared yemekModels list that the grid adapter reads.
 * Tapping a cell opens the meal's detail screen with that meal's id.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.adapter.LikesPostAdapter;
import com.quavevia.hamham.model.YemekModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yemek arama: yazılan metin sunucuda aranır, bulunan yemekler resim olarak listelenir.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
    EditText edtArama;
    Button btnAra;
    GridView lstArama;
    LikesPostAdapter postAdapter;
    /**
     * Shared with postAdapter by reference. parseSearch changes this list in place and then
     * notifies the adapter, so the field must not be reassigned.
     */
    ArrayList<YemekModel> yemekModels = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        edtArama = (EditText) v.findViewById(R.id.edtArama);
        btnAra = (Button) v.findViewById(R.id.btnAra);
        lstArama = (GridView) v.findViewById(R.id.lstArama);

        btnAra.setOnClickListener(this);

        postAdapter = new LikesPostAdapter(getActivity(), yemekModels);
        lstArama.setAdapter(postAdapter);
        lstArama.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), YemekDetayActivity.class);
                // The position indexes yemekModels directly, because the grid is built from this
                // same list. The detail screen receives the id under "yemekid".
                i.putExtra("yemekid", yemekModels.get(position).getMealId());
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAra:
                String aranan = edtArama.getText().toString().trim();
                // An empty or whitespace-only query sends no request.
                if (!aranan.isEmpty()) {
                    ara(aranan);
                }
                break;
        }
    }

    private void ara(String aranan) {
        String kodlanmisAranan;
        try {
            // Encoding makes spaces and symbols valid in the query string, so "et sote" becomes
            // "et+sote". UTF-8 is supported on every Java platform, so the catch does not run in
            // practice.
            kodlanmisAranan = URLEncoder.encode(aranan, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.search) + "?k=" + kodlanmisAranan + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseSearch(response);
            }
        }, new Response.ErrorListener() {
            // On a network error the grid keeps its previous results.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "search");
    }

    private void parseSearch(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            // The list is cleared before the error flag is checked, so an error reply empties the
            // grid instead of keeping the old results.
            yemekModels.clear();
            if (!error) {
                JSONArray yemekArray = jObj.getJSONArray("yemek");
                for (int i = 0; i < yemekArray.length(); i++) {
                    YemekModel mModel = new YemekModel();
                    JSONObject c = yemekArray.getJSONObject(i);
                    // Only the id and the photo URL of each meal are read from the reply.
                    mModel.setMealId(Integer.valueOf(c.getString("yemekId")));
                    mModel.setMealPhotoUrl(c.getString("url"));
                    yemekModels.add(mModel);
                }
            } else {
                Log.i("Search", jObj.getString("error_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the grid shows whatever the list holds at that
        // point, which may be only the items parsed before the bad entry.
        postAdapter.notifyDataSetChanged();
    }
}
