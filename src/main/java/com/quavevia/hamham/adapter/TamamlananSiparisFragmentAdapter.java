/*
 * Lists completed orders with quantity, unit, meal name, delivery date and a meal photo, reusing
 * rows through a ViewHolder kept in each row's tag. The view button opens SiparisOzetActivity with
 * the whole order model in the "order3" extra. The photo is first looked up in the Volley request
 * queue's cache by its stored path. If it is not there, the shared ImageLoader downloads it from
 * that path prefixed with Constant.API_URL. The path is stored on the ImageView so a late download
 * for a recycled row is ignored.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.SiparisOzetActivity;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TamamlananSiparisFragmentAdapter extends BaseAdapter {

    public Activity context;
    ProgressDialog myProgress;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    public LayoutInflater inflater;
    /**
     * Day, short month name, year and 24-hour time, in the device's default locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");

    /**
     * Fetched once when the adapter is built; getView does not fetch it again.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public TamamlananSiparisFragmentAdapter(Activity context, ArrayList<BekleyenSiparisler> bekleyenSiparislers){
        this.context = context;
        bekleyenSiparislerArrayList = bekleyenSiparislers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bekleyenSiparislerArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return bekleyenSiparislerArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public static class ViewHolder {
        ImageView yemekResim;
        TextView txtYemekAdi;
        TextView textViewTeslimatTarihi;
        ImageButton viewBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates and caches the row's views only when nothing is recycled; otherwise the stored
        // holder is reused.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tamamlanan_siparis_item, null);

            holder.txtYemekAdi = (TextView)convertView.findViewById(R.id.yemekAdi);
            holder.textViewTeslimatTarihi = (TextView)convertView.findViewById(R.id.yemekTeslim);
            holder.yemekResim = (ImageView)convertView.findViewById(R.id.yemekResim);
            holder.viewBtn = (ImageButton)convertView.findViewById(R.id.viewBtn);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);

        // Quantity, unit type and meal name joined by single spaces: quantity 2, unit U and name N
        // give "2 U N".
        holder.txtYemekAdi.setText(s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());
        Log.d("kayit", s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());
        // The delivery label comes from the teslim_tarihi resource, followed by the requested
        // time.
        holder.textViewTeslimatTarihi.setText(context.getString(R.string.teslim_tarihi) + ": " + formatter.format(s.getTalepTarihi()));
        holder.viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,SiparisOzetActivity.class);
                // Putting the model itself in the extra requires BekleyenSiparisler to be
                // Serializable or Parcelable.
                i.putExtra("order3", s);
                context.startActivity(i);
            }
        });

        // Clearing first keeps a recycled row from showing the previous order's photo. The tag is
        // on the ImageView, not the row, so it does not replace the holder.
        holder.yemekResim.setImageBitmap(null);
        holder.yemekResim.setTag(s.getYemekResim());

        if (s.getYemekResim() != null) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            // The cache is keyed by the stored path as it is, without the API_URL prefix used for
            // the download below.
            Cache.Entry entry = cache.get(s.getYemekResim());
            if(entry != null && entry.data != null){
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.yemekResim.setImageBitmap(bmp);
            }
            else{
                holder.yemekResim.setImageBitmap(null);

                final ViewHolder viewHolder = holder;
                // İnternetten bitmap otomatik indirme
                imageLoader.get(Constant.API_URL + s.getYemekResim(),new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download is only logged, and the row keeps an empty image.
                        Log.e("ProfileAdapterGrid", "Resim yükleme hatası: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Null bitmaps come in the first callback while the download is still
                        // pending, so they are ignored, as is a reply for an order the row no
                        // longer shows.
                        if (response.getBitmap() != null && s.getYemekResim().equals(viewHolder.yemekResim.getTag())) {
                            viewHolder.yemekResim.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        }

        return convertView;
    }
}
