/*
 * Shows BekleyenSiparisler orders as rows with quantity, unit and dish name, the requested
 * delivery time and a dish picture. The row's edit button opens SiparisOzetActivity for that
 * order. Pictures come first from the Volley request queue's cache, otherwise from the shared
 * ImageLoader, whose callback fills the row later. Rows are recycled through ViewHolder tags.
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

public class BekleyenSiparisFragmentAdapter extends BaseAdapter {
    public Activity context;
    public LayoutInflater inflater;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    /**
     * Formats day, short month name, year and 24-hour time in the device's default locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
    ProgressDialog myProgress;
    /**
     * Taken from the AppController singleton when the adapter is built, so that singleton must
     * exist by then.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public BekleyenSiparisFragmentAdapter(Activity context, ArrayList<BekleyenSiparisler> bekleyenSiparisler) {
        super();
        this.context = context;
        this.bekleyenSiparislerArrayList = bekleyenSiparisler;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.devameden_siparis_item, null);
            holder.txtYemekAdi = (TextView) convertView.findViewById(R.id.yemekAdi);
            holder.textViewTeslimatTarihi = (TextView) convertView.findViewById(R.id.yemekTeslim);
            holder.yemekResim = (ImageView) convertView.findViewById(R.id.yemekResim);
            holder.editBtn = (ImageButton) convertView.findViewById(R.id.editBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);
        // Fields are joined with spaces: adet 2, olcuTipi "kg" and name X show as "2 kg X".
        holder.txtYemekAdi.setText(s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());

        Log.d("kayit",s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());

        holder.textViewTeslimatTarihi.setText(context.getString(R.string.teslim_tarihi) +": "+formatter.format(s.getTalepTarihi()));

        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SiparisOzetActivity.class);
                // Passes the whole order under the key order2. putExtra accepts it only because
                // BekleyenSiparisler is Serializable or Parcelable.
                i.putExtra("order2", s);
                context.startActivity(i);
            }
        });

        // Cleared first so a recycled row doesn't keep the previous order's picture while the new
        // one loads.
        holder.yemekResim.setImageBitmap(null);
        holder.yemekResim.setTag(s.getYemekResim());
        if (s.getYemekResim() != null) {
            Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(s.getYemekResim());
            if (entry != null && entry.data != null) {
                // On a cache hit the stored bytes are decoded right here on the main thread and
                // the loader is skipped.
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.yemekResim.setImageBitmap(bmp);
            } else {
                holder.yemekResim.setImageBitmap(null);
                // The loader may call onResponse at once without a bitmap, before the download
                // ends, so only a non-null bitmap is set, and only while the row still shows this
                // order. Errors are only logged and the picture stays blank.
                imageLoader.get(Constant.API_URL + s.getYemekResim(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ProfileAdapterGrid", "Resim yükleme hatası: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null && s.getYemekResim().equals(holder.yemekResim.getTag()))
                            holder.yemekResim.setImageBitmap(response.getBitmap());
                    }
                });
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        ImageView yemekResim;
        TextView txtYemekAdi;
        TextView textViewTeslimatTarihi;
        ImageButton editBtn;
    }

}
