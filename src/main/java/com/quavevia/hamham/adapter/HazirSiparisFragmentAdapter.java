/*
 * Lists BekleyenSiparisler orders in the tamamlanan_siparis_item layout, each with quantity, unit,
 * dish name, requested delivery time and picture. A view button opens SiparisOzetActivity with
 * that order. Picture loading tries the Volley request queue's cache before the shared
 * ImageLoader, and recycled rows reuse their ViewHolder. The data list is held by reference, so
 * the caller changes it and then notifies the adapter.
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

public class HazirSiparisFragmentAdapter extends BaseAdapter {
    public Activity context;
    public LayoutInflater inflater;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    /**
     * Shows day, short month name, year and 24-hour time, using the device's default locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
    ProgressDialog myProgress;
    /**
     * Fetched from the AppController singleton at construction, so the singleton must already
     * exist.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public HazirSiparisFragmentAdapter(Activity context, ArrayList<BekleyenSiparisler> bekleyenSiparisler) {
        this.context = context;
        this.bekleyenSiparislerArrayList = bekleyenSiparisler;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tamamlanan_siparis_item, null);
            holder.txtYemekAdi = (TextView) convertView.findViewById(R.id.yemekAdi);
            holder.textViewTeslimatTarihi = (TextView) convertView.findViewById(R.id.yemekTeslim);
            holder.yemekResim = (ImageView) convertView.findViewById(R.id.yemekResim);
            holder.viewBtn = (ImageButton) convertView.findViewById(R.id.viewBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);
        // Quantity, unit and dish name are joined with single spaces: adet 3, olcuTipi "kg" and
        // name Y show as "3 kg Y".
        holder.txtYemekAdi.setText(s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());

        holder.textViewTeslimatTarihi.setText(context.getString(R.string.teslim_tarihi) + ": " + formatter.format(s.getTalepTarihi()));

        holder.viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SiparisOzetActivity.class);
                // The order travels under the key order3. BekleyenSiparisler must be Serializable
                // or Parcelable for this putExtra call to compile.
                i.putExtra("order3", s);
                context.startActivity(i);
            }
        });

        // Blanked before loading so a reused row never shows the picture of the order it showed
        // before.
        holder.yemekResim.setImageBitmap(null);
        holder.yemekResim.setTag(s.getYemekResim());
        if (s.getYemekResim() != null) {
            Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(s.getYemekResim());
            if (entry != null && entry.data != null) {
                // A cached entry is decoded straight from its bytes on the main thread, without
                // going through the loader.
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.yemekResim.setImageBitmap(bmp);
            } else {
                holder.yemekResim.setImageBitmap(null);
                // onResponse can arrive immediately with a null bitmap while the request is still
                // running, hence the null check; a reply for an order the row no longer shows is
                // dropped. A failure only logs and leaves the picture empty.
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
        ImageButton viewBtn;
    }

}
