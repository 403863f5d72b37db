/*
 * Binds a list of category objects to rows that each show a name and an image. getView reuses a
 * row's ViewHolder and writes the name. It then fills the image in one of two ways: at once from
 * bytes already in the Volley request queue's cache, or through the shared ImageLoader, whose
 * callback can arrive after the row has been recycled. The image view's tag carries the image path
 * the row currently stands for, and the loader callback checks it before drawing.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.model.Kategori;

import java.util.ArrayList;

public class KategoriAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity context;
    ArrayList<Kategori> kategoriArrayList;
    /**
     * Taken from the application singleton when the adapter is built.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ProgressDialog myProgress;

    public KategoriAdapter(Activity context, ArrayList<Kategori> kategoriArrayList) {
        super();
        this.kategoriArrayList = kategoriArrayList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myProgress = new ProgressDialog(context);
        this.myProgress.setCancelable(true);
    }

    @Override
    public int getCount() {
        return kategoriArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return kategoriArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {


        final ViewHolder holder;

        // A null convertView means a fresh row: inflate it, look up its two views once and store
        // them in a ViewHolder on the row's tag. Recycled rows read the holder back instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kategori_item, null);
            holder.txtKategori = (TextView) convertView.findViewById(R.id.kategori_adi);
            holder.kategorResim = (ImageView) convertView.findViewById(R.id.imgKategori);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final Kategori k = kategoriArrayList.get(position);
        holder.txtKategori.setText(k.getKategoriAd());
        // Clear the previous category's picture and record this category's image path, so that a
        // late load for the old category fails the tag check in onResponse.
        holder.kategorResim.setImageBitmap(null);
        holder.kategorResim.setTag(k.getKategoriResim());


        // A category with no image path keeps the cleared image and starts no load.
        if (k.getKategoriResim() != null) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(k.getKategoriResim());
            // Cache hit: the stored bytes are decoded on this thread and shown right away, with no
            // network request.
            if (entry != null && entry.data != null) {
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.kategorResim.setImageBitmap(bmp);
            } else {
                holder.kategorResim.setImageBitmap(null);
                // Cache miss: the loader is asked for the full URL, which is the API base plus the
                // image path.
                imageLoader.get(Constant.API_URL + k.getKategoriResim(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ProfileAdapterGrid", "Resim yükleme hatası: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                        // The loader may call back first with a null bitmap while the request is
                        // still running; only a real bitmap for the category the row still shows
                        // replaces the image.
                        if (response.getBitmap() != null && k.getKategoriResim().equals(holder.kategorResim.getTag())) {
                            holder.kategorResim.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        }



        return convertView;
    }

    public static class ViewHolder {
        TextView txtKategori;
        ImageView kategorResim;
    }

}
