/*
 * Lists past orders by order number and order date, reusing rows through a ViewHolder kept in each
 * row's tag. Each row's view button opens SiparisDegerlendirActivity with that order's number in
 * the "siparisNo" extra.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.SiparisDegerlendirActivity;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SiparisGecmisiAdapter extends BaseAdapter {

    public Activity context;
    ProgressDialog myProgress;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    public LayoutInflater inflater;
    /**
     * Day, short month name, year and 24-hour time, in the device's default locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");

    public SiparisGecmisiAdapter(Activity context,ArrayList<BekleyenSiparisler> bekleyenSiparislers){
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

    public static class ViewHolder{
        TextView siparisNo;
        TextView siparisTarih;
        ImageButton viewBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates and caches the three views only when no row is recycled; otherwise the stored
        // holder is reused.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.siparis_gecmisi_item, null);

            holder.siparisNo = (TextView)convertView.findViewById(R.id.siparisNo);
            holder.siparisTarih = (TextView)convertView.findViewById(R.id.siparisTarih);
            holder.viewBtn = (ImageButton)convertView.findViewById(R.id.viewBtn);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);

        // The order number followed by a fixed suffix.
        holder.siparisNo.setText(s.getSiparisNumarasi() + " Nolu Siparişiniz");
        // Uses the order date from getSiparisTarihi, not the requested delivery time.
        holder.siparisTarih.setText(context.getString(R.string.siparis_tarihi) + ": " + formatter.format(s.getSiparisTarihi()));

        // Set again on every bind so a recycled row opens the order it now shows.
        holder.viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,SiparisDegerlendirActivity.class);
                i.putExtra("siparisNo",s.getSiparisNumarasi());
                context.startActivity(i);
            }
        });

        return convertView;
    }
}
