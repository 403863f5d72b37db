/*
 * Lists an order's meals with kitchen, requested delivery time and status text, and offers two
 * per-row actions. Cancel is shown only while at least 24 whole hours remain before the requested
 * time and the order is neither cancelled nor completed. After a confirmation dialog, yemekIptal
 * posts the cancelled state and finishes the host activity on success. Rate is shown only for
 * completed orders: it opens a dialog prefilled from the model and sends the score and comment
 * through siparisDegerlendir. The dialogBuilder, dialogView and alertDialog fields are overwritten
 * on each rate click, and the rating request's success handler dismisses whichever dialog
 * alertDialog holds.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.enumaration.SiparisStateEnum;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiparisDegerlendirAdapter extends BaseAdapter {

    public Activity context;
    ProgressDialog myProgress;
    ArrayList<BekleyenSiparisler> bekleyenSiparislerArrayList;
    public LayoutInflater inflater;
    /**
     * Rebuilt on every rate click; alertDialog keeps the latest rating dialog so
     * siparisDegerlendir can close it when the server accepts the rating.
     */
    View dialogView;
    AlertDialog.Builder dialogBuilder ;
    AlertDialog alertDialog ;
    /**
     * Day, short month name, year and 24-hour time, in the device's default locale; used for the
     * requested time.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");

    public SiparisDegerlendirAdapter(Activity context,ArrayList<BekleyenSiparisler> bekleyenSiparislers){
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
        TextView siparisYemek;
        TextView siparisMutfak;
        TextView siparisTeslim;
        TextView siparisDurum;
        ImageButton viewBtn;
        Button degerlendirBtn;
        Button iptalBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates a row and caches its views only when there is nothing to recycle; a recycled
        // row brings its holder in the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.siparis_degerlendir_item, null);

            holder.siparisYemek = (TextView)convertView.findViewById(R.id.siparisYemek);
            holder.siparisMutfak = (TextView)convertView.findViewById(R.id.siparisMutfak);
            holder.siparisTeslim = (TextView)convertView.findViewById(R.id.siparisTeslim);
            holder.siparisDurum = (TextView)convertView.findViewById(R.id.siparisDurumu);
            holder.degerlendirBtn = (Button)convertView.findViewById(R.id.degerlendirBtn);
            holder.iptalBtn = (Button)convertView.findViewById(R.id.iptalYemekBtn);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BekleyenSiparisler s = bekleyenSiparislerArrayList.get(position);

        holder.siparisYemek.setText(s.getYemekAdi());
        holder.siparisMutfak.setText(s.getMutfakAdi());
        holder.siparisTeslim.setText(formatter.format(s.getTalepTarihi()));
        // The status number is turned into display text by siparisDurumuMetni.
        holder.siparisDurum.setText(siparisDurumuMetni(s.getSiparisDurumu()));

        // Whole hours from now until the requested time, truncated toward zero: 30.5 hours ahead
        // gives 30, 23.9 hours gives 23, and a time already past gives zero or less.
        Date suAn = new Date(System.currentTimeMillis());
        long diffInMillisec = s.getTalepTarihi().getTime() - suAn.getTime();
        int diff = (int) (diffInMillisec / (60 * 60 * 1000)) ;

        // With diff 23 the button hides and with diff 24 it shows, unless the order is cancelled
        // or completed, in which case it hides regardless of time.
        if (diff < 24 || s.getSiparisDurumu() == SiparisStateEnum.IPTAL.getNumber() || s.getSiparisDurumu() == SiparisStateEnum.TAMAMLANDI.getNumber())
            holder.iptalBtn.setVisibility(View.GONE);
        else
            holder.iptalBtn.setVisibility(View.VISIBLE);

        // Listeners are set again on every bind so a recycled row acts on the order it now shows,
        // captured as the final s.
        holder.iptalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                dialogBuilder.setMessage("Yemeği iptal etmek istiyor musunuz?");
                dialogBuilder.setTitle("Yemek İptali");
                dialogBuilder.setCancelable(false);
                // Only "Evet" sends the cancel request; setCancelable(false) keeps the back key
                // from closing the dialog without a choice.
                dialogBuilder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        yemekIptal(s);
                    }
                });

                // The negative button adds nothing beyond the dialog's own dismissal.
                dialogBuilder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });

        //Tamamladı ise değerlendRAB
        if (s.getSiparisDurumu() != SiparisStateEnum.TAMAMLANDI.getNumber())
            holder.degerlendirBtn.setVisibility(View.GONE);
        else
            holder.degerlendirBtn.setVisibility(View.VISIBLE);

        holder.degerlendirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh builder and dialog view and replaces the shared
                // fields.
                dialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater inflater = context.getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_siparis_degerlendirme, null);
                final RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.puan);
                final EditText yorumTxt = (EditText)dialogView.findViewById(R.id.yorum);

                // The stored score is on a scale of twice the star count: a score of 7 shows 3.5
                // stars.
                ratingBar.setRating((float)s.getPuan()/2);
                yorumTxt.setText(s.getYorum());

                dialogBuilder.setView(dialogView);
                dialogBuilder.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stars are doubled back before sending and go as float text, so 4.5 stars
                        // is sent as "9.0"; the history id goes as its decimal string.
                        siparisDegerlendir(String.valueOf(ratingBar.getRating()*2),yorumTxt.getText().toString(),String.valueOf(s.getSiparisGecmisID()));
                    }
                });

                dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                // Kept in the field rather than a local so the request's success handler can close
                // this dialog later.
                alertDialog = dialogBuilder.create();
                alertDialog.show();

            }
        });

        return convertView;
    }

    /**
     * Posts the order's new cancelled state to the order history update endpoint. On success it
     * finishes the host activity, and on a server-reported error it toasts error_msg. A reply that
     * is not JSON, or lacks the error key, is only printed.
     */
    private void yemekIptal(final BekleyenSiparisler model){

        String tag_string_req = "changeStateOrder";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + context.getString(R.string.siparisgecmisi_update), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("spgecmisi",response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Closing the screen is the only change on success; the adapter's list and
                        // the row are left as they were.
                        context.finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(context,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Identifies the current user, the history row and the order number; durum carries
                // the cancelled state's number and guvenlik_kodu the constant token.
                params.put("kId", String.valueOf(MainActivity.getCurrentUserID()));
                params.put("yemekSiparisGecmisiId", String.valueOf(model.getSiparisGecmisID()));
                params.put("durum", String.valueOf(SiparisStateEnum.IPTAL.getNumber()));
                params.put("siparisNumarasi", model.getSiparisNumarasi());
                params.put("guvenlik_kodu",Constant.TOKEN);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Maps each known state number to a string resource; any other number falls through to the
     * literal "Belirlenemedi".
     */
    private String siparisDurumuMetni(int state){
        if (state == SiparisStateEnum.TESLIM_EDILDI.getNumber())
            return context.getString(R.string.ready_to_order);
        else if (state == SiparisStateEnum.BEKLEMEDE.getNumber())
            return context.getString(R.string.order_waiting);
        else if (state == SiparisStateEnum.SEPETIM.getNumber())
            return context.getString(R.string.order_under_construction);
        else if (state == SiparisStateEnum.IADE.getNumber())
            return context.getString(R.string.refund_order);
        else if (state == SiparisStateEnum.IPTAL.getNumber())
            return context.getString(R.string.cancel_the_order);
        else if (state == SiparisStateEnum.TAMAMLANDI.getNumber())
            return context.getString(R.string.order_complete);
        return "Belirlenemedi";
    }

    /**
     * Sends rating and comment for one order history entry.
     */
    private void siparisDegerlendir(final String puan, final String yorum, final String siparisGecmisId){

        String tag_string_req = "update";

        // Posts to the same update endpoint as the cancel request, but with puan and yorum instead
        // of a state.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + context.getResources().getString(R.string.siparisgecmisi_update), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // alertDialog was set by the rate click that opened the dialog whose button
                    // led here, so it is the dialog to close.
                    if (!error)
                        alertDialog.dismiss();
                    // error_msg is toasted whether or not error is set, so the server's text is
                    // shown on success too.
                    Toast.makeText(context,jObj.getString("error_msg"),Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's message, and the rating dialog stays
                // open.
                Toast.makeText(context,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("yemekSiparisGecmisiId", siparisGecmisId);
                params.put("puan", puan);
                params.put("yorum", yorum);
                params.put("guvenlik_kodu",Constant.TOKEN);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
