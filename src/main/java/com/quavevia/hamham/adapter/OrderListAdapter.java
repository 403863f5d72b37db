/*
 * Binds cart items to rows that show the meal's photo, name, line total, quantity text, and date
 * and time, with a delete button. The delete tap is not handled here. It is passed to the
 * IonClickListener set through setListener, together with the item, the button view and the
 * position. Photos are loaded through the shared ImageLoader from the item's photo URL, trimmed
 * but otherwise used as given, and the view's tag guards against recycled rows.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.model.IonClickListener;
import com.quavevia.hamham.model.YemekModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity context;
    ArrayList<YemekModel> listArray;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Receives delete taps; it must be set before any delete button is tapped, since onClick calls
     * it without a null check.
     */
    IonClickListener listener;
    /**
     * Two fixed decimals and optional integer digits: 37.5 prints as "37.50", and 0.5 prints as
     * ".50" with no leading zero.
     */
    DecimalFormat df = new DecimalFormat("##.00");

    public OrderListAdapter(Activity context, ArrayList<YemekModel> sepetList) {
        super();
        this.context = context;
        this.listArray = sepetList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(IonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sepet_list_item, null);
            holder.yemekResim = (ImageView) convertView.findViewById(R.id.yemek_resim);
            holder.yemekAdi = (TextView) convertView.findViewById(R.id.yemek_adi);
            holder.yemekFiyat = (TextView) convertView.findViewById(R.id.fiyat);
            holder.yemekAdet = (TextView) convertView.findViewById(R.id.adet);
            holder.yemekTarih = (TextView) convertView.findViewById(R.id.tarih);
            holder.sil = (ImageButton) convertView.findViewById(R.id.sil);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The item is read from the list at tap time by the position captured at bind. The
        // listener is rebound on every getView, so a recycled row reports its current position.
        holder.sil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YemekModel yemek = listArray.get(position);
                listener.click(yemek, v, position);
            }
        });

        final YemekModel yemek = listArray.get(position);
        holder.yemekAdi.setText(yemek.getYemekAdi());
        // The line total is cart count times unit price; for example, 3 × 12.5 = 37.5 is shown as
        // "37.50" followed by the currency string.
        holder.yemekFiyat.setText(df.format(yemek.getSepetAdet() * yemek.getFiyati()) + " " + context.getResources().getString(R.string.tl));
        // Reads as portion size, unit, then "X" and the cart count, for example "1 kg X 3".
        holder.yemekAdet.setText(yemek.getMealAdet() + " " + yemek.getOlcuTipAdi() + " X " + String.valueOf(yemek.getSepetAdet()));
        holder.yemekTarih.setText(yemek.getSepetTarih() + " - " + yemek.getSepetSaat());

        // The URL is trimmed once for the tag and once for the request, so both strings match when
        // the reply arrives; a null photo URL throws here.
        holder.yemekResim.setTag(yemek.getMealPhotoUrl().trim());
        imageLoader.get(yemek.getMealPhotoUrl().trim(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OrderListadapter", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                // The image is not cleared before loading, so a recycled row shows its old photo
                // until the new bitmap arrives. A reply for a meal the row no longer shows is
                // dropped.
                if (response.getBitmap() != null && response.getRequestUrl().equals(holder.yemekResim.getTag())) {
                    holder.yemekResim.setImageBitmap(response.getBitmap());
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        TextView yemekAdi;
        TextView yemekFiyat;
        ImageView yemekResim;
        TextView yemekAdet;
        TextView yemekTarih;
        ImageButton sil;
    }
}
