/*
 * Fetches the ids and photo URLs of the meals the current user liked and shows them in a grid.
 * Tapping a cell opens the detail screen for that meal's id. The model list is shared by reference
 * with the adapter and filled in place, so the adapter and the click handler index the same
 * entries.
 */
package com.quavevia.hamham.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.LikesPostAdapter;
import com.quavevia.hamham.model.YemekModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Giriş yapan kullanıcının beğendiği yemekler; dokunulan yemeğin detayı açılır.
 */
public class BegendiklerimActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton geri;
    GridView lstBegendiklerim;
    LikesPostAdapter postAdapter;
    /**
     * The same instance is handed to LikesPostAdapter, so it must be changed in place and never
     * replaced.
     */
    ArrayList<YemekModel> yemekModels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begendiklerim);

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);

        lstBegendiklerim = (GridView) findViewById(R.id.lstBegendiklerim);
        postAdapter = new LikesPostAdapter(this, yemekModels);
        lstBegendiklerim.setAdapter(postAdapter);
        lstBegendiklerim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(BegendiklerimActivity.this, YemekDetayActivity.class);
                // The position maps straight into yemekModels, which holds because the adapter is
                // backed by this very list.
                i.putExtra("yemekid", yemekModels.get(position).getMealId());
                startActivity(i);
            }
        });

        getLikesPost();
    }

    private void getLikesPost() {
        // The current user's id goes in the k parameter, next to the security code.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.likes_meal) + "?k=" + MainActivity.getCurrentUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseLikesPost(response);
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, and the grid simply stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    private void parseLikesPost(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray yemekArray = jObj.getJSONArray("yemekbegeni");
                // Clearing first means a repeated call replaces the entries instead of appending
                // duplicates.
                yemekModels.clear();
                for (int i = 0; i < yemekArray.length(); i++) {
                    YemekModel mModel = new YemekModel();
                    JSONObject c = yemekArray.getJSONObject(i);
                    // Reading the id as a string and then parsing it accepts both "12" and a
                    // numeric 12, because getString turns numbers into text.
                    mModel.setMealId(Integer.valueOf(c.getString("yemekId")));
                    mModel.setMealPhotoUrl(c.getString("url"));
                    yemekModels.add(mModel);
                }
                // One notification after the whole loop, so the grid redraws once with all
                // entries.
                postAdapter.notifyDataSetChanged();
            } else {
                Log.i("Begendiklerim", jObj.getString("error_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
