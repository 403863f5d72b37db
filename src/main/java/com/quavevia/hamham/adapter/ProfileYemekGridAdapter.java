/*
 * Shows a grid of meal photos, one ImageView per cell, from a list of meal models. getView reuses
 * recycled cells through a ViewHolder kept in the row's tag, clears the image, then fills it
 * either by decoding bytes already in the Volley request queue's cache or by asking the shared
 * ImageLoader to download them. A recycled cell can be rebound before a download returns, so the
 * photo URL is stored on the ImageView under a key and checked in the callback before any bitmap
 * is set.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.model.YemekModel;

import java.util.ArrayList;

public class ProfileYemekGridAdapter extends BaseAdapter {

    public Activity context;
    /**
     * Holds a reference to the caller's list, so getCount and getView always read that same list.
     */
    ArrayList<YemekModel> yemekList;
    public LayoutInflater inflater;
    /**
     * Taken from the app-wide controller when the adapter is built; getView fetches it again if it
     * is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ProfileYemekGridAdapter(Activity context,ArrayList<YemekModel> mYemekList){
        this.context = context;
        yemekList = mYemekList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return yemekList.size();
    }

    @Override
    public Object getItem(int position) {
        return yemekList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    public static class ViewHolder{
        ImageView imgMeal;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        ViewHolder holder = null;

        // A null convertView means there is no cell to recycle, so one is inflated and its
        // ImageView cached in a new holder; otherwise the holder stored in the tag is reused.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.profile_resim_item, null);
            holder = new ViewHolder();
            holder.imgMeal = (ImageView)convertView.findViewById(R.id.profilPostsThumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final YemekModel yemek = yemekList.get(position);

        // Clearing first keeps a recycled cell from showing the previous meal's photo while this
        // one loads; a null URL leaves the cell blank.
        holder.imgMeal.setImageBitmap(null);
        // The plain tag of this view (the row itself) holds the ViewHolder; the URL goes under a key.
        holder.imgMeal.setTag(R.id.profilPostsThumbnail, yemek.getMealPhotoUrl());

        if (yemek.getMealPhotoUrl() != null) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(yemek.getMealPhotoUrl());
            // On a cache hit the cached response bytes are decoded on the calling thread and shown
            // at once, with no network request.
            if(entry != null && entry.data != null){
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.imgMeal.setImageBitmap(bmp);
            }
            else{
                holder.imgMeal.setImageBitmap(null);

                final ViewHolder viewHolder = holder;
                // İnternetten bitmap otomatik indirme
                imageLoader.get(yemek.getMealPhotoUrl(),new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download is only logged, and the cell stays blank.
                        Log.e("ProfileAdapterGrid", "Resim yükleme hatası: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The listener can be called with a null bitmap before the download
                        // finishes, so only a real bitmap is set, and only while the cell still
                        // shows this meal.
                        if (response.getBitmap() != null && yemek.getMealPhotoUrl().equals(viewHolder.imgMeal.getTag(R.id.profilPostsThumbnail))) {
                            viewHolder.imgMeal.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        }

        return convertView;
    }

}
