/*
 * Shows liked meals in a grid and opens a meal's detail when an item is tapped. onCreate starts
 * the request before any view exists. onCreateView finds the grid, and onActivityCreated binds an
 * adapter over the shared yemekModels list. When the response arrives, parseLikesPost appends to
 * that same list and calls notifyDataSetChanged on the adapter created in onActivityCreated.
 */
package com.quavevia.hamham.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BegenilenlerFragment extends Fragment {
    /**
     * Shared with the adapter by reference. Items are only appended and never cleared, so each
     * request adds its items on top of the current ones.
     */
    ArrayList<YemekModel> yemekModels = new ArrayList<>();

    LikesPostAdapter postAdapter;
    GridView lstLikesPost;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because lstLikesPost is only assigned in onCreateView, which runs before
        // this callback.
        postAdapter = new LikesPostAdapter(getActivity(), yemekModels);
        lstLikesPost.setAdapter(postAdapter);

        lstLikesPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), YemekDetayActivity.class);
                // position indexes yemekModels directly, so the grid order must match the list
                // order.
                i.putExtra("yemekid", yemekModels.get(position).getMealId());
                startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLikesPost();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_begenilenler, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        if (v != null) {
            lstLikesPost = (GridView) v.findViewById(R.id.lstLikesPost);
        }
    }

    private void getLikesPost() {
        // Asks for the liked list with the "list" flag and the token.
        StringRequest strReq = new StringRequest(Request.Method.GET, Constant.API_URL + getResources().getString(R.string.likes_meal)+ "?list&" +"guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseLikesPost(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    private void parseLikesPost(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {
                JSONArray begeniArray = jObj.getJSONArray("yemekbegeni");
                for (int i = 0; i < begeniArray.length(); i++) {
                    YemekModel mModel = new YemekModel();
                    JSONObject c = begeniArray.getJSONObject(i);
                    // yemekId is parsed from a string; a non-numeric value throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    mModel.setMealId(Integer.valueOf(c.getString("yemekId")));
                    mModel.setMealPhotoUrl(c.getString("url"));
                    yemekModels.add(mModel);
                }
                // The adapter is notified once, after the whole array has been appended.
                postAdapter.notifyDataSetChanged();
            } else {
                // Get the error message
                String errorMsg = jObj.getString("error_msg");
            }
        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
            // The toast is shown only while the fragment is attached, since parsing runs in a
            // network callback.
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
