/*
 * Lists orders awaiting approval; each row shows quantity, unit and meal name, the requested
 * delivery time, a meal image and two buttons. Either button opens a yes/no dialog. On yes,
 * changeState posts the order's identifiers and a new state number to the server and shows the
 * shared progress dialog while the request runs. On a success reply it removes that order from the
 * backing list and refreshes the rows. Images come from the Volley cache when the bytes are there,
 * otherwise through the ImageLoader with a tag check against recycled rows.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.enumaration.SiparisStateEnum;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnayBekleyenSiparisFragmentAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity context;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Formats the request time as two-digit day, short month name, four-digit year and 24-hour
     * clock; this constructor takes the month name from the device's default locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
    /**
     * One dialog per adapter, reused by every changeState call; it is shown before a request and
     * dismissed in each reply path.
     */
    ProgressDialog myProgress;

    public OnayBekleyenSiparisFragmentAdapter(Activity context, ArrayList<BekleyenSiparisler> bekleyenSiparislers) {
        super();
        this.context = context;
        this.bekleyenSiparislerArrayList = bekleyenSiparislers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cancelable, so the user can close it with back while a request is still running; the
        // request itself goes on.
        myProgress = new ProgressDialog(context);
        this.myProgress.setCancelable(true);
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
            convertView = inflater.inflate(R.layout.onay_bekleyen_item, null);
            holder.txtYemekAdi = (TextView) convertView.findViewById(R.id.yemekAdi);
            holder.textViewTeslimatTarihi = (TextView) convertView.findViewById(R.id.yemekTeslim);
            holder.yemekResim = (ImageView) convertView.findViewById(R.id.yemekResim);
            holder.iptalBtn = (ImageButton) convertView.findViewById(R.id.iptalBtn);
            holder.onayBtn = (ImageButton) convertView.findViewById(R.id.onayBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);
        // Joins quantity, unit and meal name with spaces; for example, quantity 2, unit "kg" and
        // name "Soup" give "2 kg Soup".
        holder.txtYemekAdi.setText(s.getAdet() + " " + s.getOlcuTipi() + " " + s.getYemekAdi());
        // The prefix comes from a string resource. getTalepTarihi must return something
        // SimpleDateFormat accepts, a Date or a Number, or format throws.
        holder.textViewTeslimatTarihi.setText(context.getString(R.string.teslim_tarihi)+": "+formatter.format(s.getTalepTarihi()));
        // Listeners are set again on every bind, replacing those of the order this recycled row
        // showed before, so a tap always acts on s, the order bound last.
        holder.onayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage("Siparişi onaylıyor musunuz?")
                        .setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Approval moves the order to the SEPETIM state number.
                                changeState(SiparisStateEnum.SEPETIM.getNumber(), s);
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        holder.iptalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage("Siparişi iptal etmek istiyor musunuz?")
                        .setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling moves the order to the IADE state number.
                                changeState(SiparisStateEnum.IADE.getNumber(), s);
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        //Resim yükleme//
        holder.yemekResim.setImageBitmap(null);
        // Clear the old picture and tag the view with this order's image path for the check in
        // onResponse.
        holder.yemekResim.setTag(s.getYemekResim());
        // With no image path the row stays blank and nothing is requested.
        if (s.getYemekResim() != null) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(s.getYemekResim());
            // Cached bytes are decoded synchronously on the UI thread and shown without a network
            // call.
            if (entry != null && entry.data != null) {
                byte[] imageByte = entry.data;
                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                holder.yemekResim.setImageBitmap(bmp);
            } else {
                holder.yemekResim.setImageBitmap(null);
                // Otherwise the full URL, the API base plus the image path, is requested through
                // the shared loader.
                imageLoader.get(Constant.API_URL + s.getYemekResim(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ProfileAdapterGrid", "Resim yükleme hatası: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                        // A null bitmap means the load is still running; only a real bitmap
                        // for the order the row still shows replaces the image.
                        if (response.getBitmap() != null && s.getYemekResim().equals(holder.yemekResim.getTag())) {
                            holder.yemekResim.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView txtYemekAdi;
        TextView textViewTeslimatTarihi;
        ImageButton iptalBtn;
        ImageButton onayBtn;
        ImageView yemekResim;
    }

    /**
     * Posts the new state for the order and, when the server's "error" field is false, removes that
     * order from the list and refreshes it.
     */
    private void changeState(final int state, final BekleyenSiparisler siparis) {


        // Tag under which the request is queued.
        String tag_string_req = "update";

        // Shown before the request is built and queued; every outcome below dismisses it.
        myProgress.setMessage(context.getString(R.string.general_trans));
        myProgress.show();

        // POST to the API base plus the update path from a string resource; the body comes from
        // getParams.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + context.getString(R.string.siparisgecmisi_update), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("durumyemek", response);
                myProgress.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the field is missing or not a boolean,
                    // which lands in the catch below along with unparsable replies.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // remove(Object) drops the first element equal to this order, which is the
                        // very object bound to the row. notifyDataSetChanged then rebinds the rows
                        // so that positions and listeners match the shorter list.
                        bekleyenSiparislerArrayList.remove(siparis);
                        notifyDataSetChanged();
                    } else {
                        // A server-side refusal leaves the list unchanged and shows the server's
                        // message.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                        myProgress.dismiss();
                    }
                } catch (JSONException e) {
                    myProgress.dismiss();
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("durumyemek", String.valueOf(error));
                // On a network or HTTP failure the list is left as it was.
                myProgress.dismiss();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {


            // Volley calls this when it builds the POST body and sends the map form-encoded.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The order is identified by user id, order-history id and order number; durum
                // carries the new state number.
                params.put("kId", String.valueOf(siparis.getKullaniciID()));
                params.put("yemekSiparisGecmisiId", String.valueOf(siparis.getSiparisGecmisID()));
                params.put("siparisNumarasi", siparis.getSiparisNumarasi());
                params.put("durum", String.valueOf(state));
                params.put("guvenlik_kodu", Constant.TOKEN);

                Log.d("durum", params.toString());
                return params;
            }
        };

        // Queued on the app-wide request queue; Volley delivers replies on the main thread, where
        // the dialog and the list are touched.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
