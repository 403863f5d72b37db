/*
 * Binds liked meals to rows that show only a meal photo. Each bind clears the photo, records the
 * full photo URL on the image view under a keyed tag, and asks the shared ImageLoader for it. The
 * callback draws only if the request URL still equals that tag, so a recycled row is not painted
 * with a stale image.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.model.YemekModel;

import java.util.ArrayList;

public class LikesPostAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity context;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ArrayList<YemekModel> likesList;

    public LikesPostAdapter(Activity context, ArrayList<YemekModel> mLikesList) {
        super();
        this.context = context;
        this.likesList = mLikesList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return likesList.size();
    }

    @Override
    public Object getItem(int position) {
        return likesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // First use of a row inflates the layout and keeps its image view in a ViewHolder on the
        // row's tag; later binds reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.begenilenler_list_item, null);
            holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgMealPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing first keeps a recycled row from showing the previous meal's photo while the new
        // one loads.
        holder.imgThumbnail.setImageBitmap(null);
        // The plain tag of this view (the row itself) holds the ViewHolder; the URL goes under a key.
        holder.imgThumbnail.setTag(R.id.imgMealPhoto, Constant.API_URL + likesList.get(position).getMealPhotoUrl());

        // The URL passed here is built the same way as the tag above, so the equality check in
        // onResponse matches while the row still shows this meal.
        imageLoader.get(Constant.API_URL + likesList.get(position).getMealPhotoUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LikesPost", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                // A null bitmap means the image is still loading; the row stays empty until a real
                // bitmap arrives. A reply for an item the row no longer shows is dropped.
                if (response.getBitmap() != null && response.getRequestUrl().equals(holder.imgThumbnail.getTag(R.id.imgMealPhoto))) {
                    holder.imgThumbnail.setImageBitmap(response.getBitmap());
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        ImageView imgThumbnail;
    }
}
