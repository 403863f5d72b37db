/*
 * Binds a list of YemekModel items to RecyclerView rows. Each row shows names, counts, quantity, a
 * split price with an optional struck-through list price, a score, and two images loaded through
 * Volley. Clicks on five views are forwarded to one IonClickListener with the model, the clicked
 * view and the position, so the listener tells them apart by the view. The set of liked meal ids,
 * begenilenYemekler, is shared by binding and the like button. A GET request started in the
 * constructor fills that set, and the whole list is redrawn when the request returns. refreshData
 * replaces the items in place.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.model.IonClickListener;
import com.quavevia.hamham.model.YemekModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YemekListesiAdapter extends RecyclerView.Adapter<YemekListesiAdapter.ViewHolder>{

    public static final int MAX_VISIBLE_COUNT = 100;
    IonClickListener listener;
    /**
     * After construction this holds the caller's list object itself, so refreshData and binding
     * read and change the list that was passed in.
     */
    private ArrayList<YemekModel> yemekList = new ArrayList<YemekModel>();
    /**
     * The shared Volley ImageLoader from the application singleton, used for both meal and profile
     * photos.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public Activity context;
    private DecimalFormat df = new DecimalFormat("##.00");
    private DecimalFormat pointFormat = new DecimalFormat("0.0");

    /**
     * Holds meal ids as strings, compared against String.valueOf(getMealId()). Each successful
     * likes response replaces the set, and the like button toggles single ids in it.
     */
    private List<String> begenilenYemekler = new ArrayList<>();


    public YemekListesiAdapter(Activity context, ArrayList<YemekModel> yemekList ) {
        this.yemekList = yemekList;
        this.context = context;
        // The likes arrive asynchronously; the rows are redrawn when they do.
        getLikesPost();
    }
    public void setListener(IonClickListener listener){
        this.listener=listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yemek_list_item, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final YemekModel yemek = yemekList.get(position);

        holder.yemek_adi.setText(yemek.getYemekAdi());
        holder.mutfak_adi.setText(yemek.getMutfakAdi());
        holder.like_txt.setText(String.valueOf(yemek.getLikeCount()));
        holder.comment_txt.setText(String.valueOf(yemek.getCommentCount()));
        holder.siparis_txt.setText(String.valueOf(yemek.getSiparisSayisi()));
        // The quantity text is "/" + amount + " " + unit name; for example, amount 2 with unit
        // name "kg" gives "/2 kg".
        holder.miktar.setText("/"+yemek.getMealAdet()+" "+yemek.getOlcuTipAdi());

        String fiyat, ifiyat;
        String tl = context.getResources().getString(R.string.tl);
        // For a discounted meal, the list price goes into ifiyat with strike-through and the
        // discounted price becomes the main price. Otherwise both strings hold the list price and
        // ifiyat is hidden.
        if(yemek.isIndirim()){
            fiyat = String.valueOf(yemek.getListeFiyati());
            ifiyat = String.valueOf(yemek.getIndirimliFiyati());
            holder.ifiyat.setText(fiyat+" "+tl);
            // The strike-through flag is ORed in, so the view's other paint flags are kept.
            holder.ifiyat.setPaintFlags(holder.ifiyat.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
            holder.ifiyat.setVisibility(View.VISIBLE);
        }else{
            fiyat = String.valueOf(yemek.getListeFiyati());
            ifiyat = fiyat;
            holder.ifiyat.setVisibility(View.GONE);
        }

        // Splits the decimal string form of the price. For example, 12.5 gives "12" and ",50 TL",
        // and 12.0 gives "12" and ",00 TL". A value with no '.' in its string form has no
        // separatedFiyat[1].
        String[] separatedFiyat = ifiyat.split("\\.");
        holder.fiyat.setText(separatedFiyat[0]);
        // A one-digit fraction gets a trailing zero, so "5" becomes "50"; longer fractions are
        // shown as they are.
        holder.fiyat_kusurat.setText( "," + ((separatedFiyat[1].length() == 1 ? separatedFiyat[1] + "0" : separatedFiyat[1]) + " " + tl));


        // The filled like icon appears only once getLikesPost has returned with this id or the
        // like button has added it.
        if (begenilenYemekler.contains(String.valueOf(yemek.getMealId()))) {
            holder.likeBtn.setImageResource(R.drawable.ic_action_like_dolu);
        } else {
            holder.likeBtn.setImageResource(R.drawable.ic_action_like);
        }

        // The sepeteAt button is hidden when Constant.userType equals Constant.COOK_USER_ID.
        if (Constant.userType == Constant.COOK_USER_ID) {
            holder.sepeteAt.setVisibility(View.GONE);
        }
        holder.sepeteAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler looks up the model by the position captured when this row was
                // bound.
                YemekModel m = yemekList.get(position);
                // The checked flag is flipped before the listener is called, so the listener reads
                // the new state.
                if(m.isChecked()){
                    m.setChecked(false);
                }else {
                    m.setChecked(true);
                }
                if(listener != null){
                    listener.click(m ,v,position);
                }

            }
        });
        holder.mutfak_adi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YemekModel m = yemekList.get(position);
                if(listener != null){
                    listener.click(m ,v,position);
                }
            }
        });
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YemekModel m = yemekList.get(position);

                // Add or remove the like from post on home feed
                if (begenilenYemekler.contains(String.valueOf(m.getMealId()))) {
                    begenilenYemekler.remove(String.valueOf(m.getMealId()));
                } else {
                    begenilenYemekler.add(String.valueOf(m.getMealId()));
                }

                if(listener != null){
                    listener.click(m, v, position);
                }
            }
        });

        holder.coomentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YemekModel m = yemekList.get(position);
                if (listener != null) {
                    listener.click(m, v, position);
                }
            }
        });

        holder.imgYemek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YemekModel m = yemekList.get(position);
                if (listener != null) {
                    listener.click(m, v, position);
                }
            }
        });

        // Nullness and the "null" string are checked on the meal score that is shown. When it is
        // null, visibility is left unchanged from any earlier row.
        if(yemek.getYemekPuani() != null){
            if (!yemek.getYemekPuani().equals("null")) {
                holder.yemek_puani.setText((yemek.getYemekPuani()));
                holder.yemek_puani.setVisibility(View.VISIBLE);
                holder.yemek_puani_txt.setVisibility(View.VISIBLE);
            } else {
                holder.yemek_puani.setVisibility(View.GONE);
                holder.yemek_puani_txt.setVisibility(View.GONE);
            }
        }
        // The old image is cleared and the view tagged with the meal URL before loading, so an
        // asynchronous reply can be matched against the meal the row shows now.
        holder.imgYemek.setImageBitmap(null);
        holder.imgYemek.setTag(yemek.getMealPhotoUrl());
        // A changed meal shows its local Uri instead of loading the network photo.
        if(!yemek.isChangedMeal()) {
            imageLoader.get(yemek.getMealPhotoUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("HomeFeedsAdapter", "Resim y\u00fckleme hatas\u0131: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // ImageLoader may call back with a null bitmap first, for example on a cache
                    // miss, before the real one arrives. A reply for a meal the holder no longer
                    // shows is dropped.
                    if (response.getBitmap() != null && yemek.getMealPhotoUrl().equals(holder.imgYemek.getTag())) {
                        holder.imgYemek.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }else{
            holder.imgYemek.setImageURI(yemek.getUri());
        }

        // Varsayılan profil resmini göster
        holder.imgProfil.setImageResource(R.mipmap.ic_launcher);
        holder.imgProfil.setTag(yemek.getProfilePhotoUrl());

        // Önbellekte varsa doğrudan ayarlayın, aksi halde ImageLoader kullanın
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The entry is looked up by the profile photo URL. On a hit, its raw bytes are decoded
        // synchronously during binding and ImageLoader is skipped.
        Cache.Entry entry = cache.get(yemek.getProfilePhotoUrl());
        if (entry != null && entry.data != null) {
            byte[] imageByte = entry.data;
            Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            holder.imgProfil.setImageBitmap(bmp);
        } else {
            imageLoader.get(yemek.getProfilePhotoUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("HomeFeedsAdapter", "Resim y\u00fckleme hatas\u0131: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // This uses the same tag check as the meal photo, so a late reply does not
                    // overwrite the profile image of a recycled row.
                    if (response.getBitmap() != null && yemek.getProfilePhotoUrl().equals(holder.imgProfil.getTag())) {
                        holder.imgProfil.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }



    }
    @Override
    public int getItemCount() {
        return yemekList.size();
    }
    /**
     * Looks up the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView yemek_adi;
        TextView mutfak_adi;
        TextView yemek_puani;
        TextView yemek_puani_txt;
        ImageView imgYemek;
        ImageView imgProfil;
        TextView like_txt;
        ImageButton likeBtn;
        TextView comment_txt;
        TextView siparis_txt;
        TextView miktar;
        TextView fiyat;
        TextView fiyat_kusurat;
        TextView ifiyat;
        ImageButton sepeteAt;
        ImageButton coomentBtn;
        public ViewHolder(View v) {
            super(v);
            yemek_adi = (TextView) v.findViewById(R.id.yemek_adi);
            mutfak_adi = (TextView) v.findViewById(R.id.mutfak_adi);
            yemek_puani = (TextView) v.findViewById(R.id.yemek_puani);
            yemek_puani_txt = (TextView) v.findViewById(R.id.yemek_puani_txt);
            imgYemek = (ImageView) v.findViewById(R.id.imgYemek);
            imgProfil = (ImageView) v.findViewById(R.id.imgProfil);
            like_txt = (TextView) v.findViewById(R.id.like_txt);
            likeBtn = (ImageButton) v.findViewById(R.id.likeBtn);
            comment_txt = (TextView) v.findViewById(R.id.comment_txt);
            siparis_txt = (TextView) v.findViewById(R.id.siparis_txt);
            miktar = (TextView) v.findViewById(R.id.mikar);
            fiyat = (TextView) v.findViewById(R.id.fiyat);
            fiyat_kusurat = (TextView) v.findViewById(R.id.fiyat_kusurat);
            ifiyat = (TextView) v.findViewById(R.id.ifiyat);
            sepeteAt = (ImageButton) v.findViewById(R.id.sepeteAt);
            coomentBtn = (ImageButton) v.findViewById(R.id.commentBtn);



        }
    }// ViewHolder
    /**
     * Copies data into the existing list and redraws every row. data must be a different list
     * object, because clearing yemekList first would otherwise empty it before the copy.
     */
    public void refreshData(List<YemekModel> data) {
        yemekList.clear();
        yemekList.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * Fetches the user's liked meal ids, replaces begenilenYemekler and redraws the list.
     */
    private void getLikesPost() {
        // Tag used to cancel the request
        String tag_string_req = "reg";

        // The URL carries the current user id as k and Constant.TOKEN as guvenlik_kodu. The reply
        // must be a JSON object with a boolean error field.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + context.getString(R.string.likes_meal)+"?k="+MainActivity.getCurrentUserID()+"&guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        JSONArray begeniArray = jObj.getJSONArray("yemekbegeni");
                        // The old set is cleared only after the yemekbegeni array has been read,
                        // so an error reply, or one without that array, keeps the previous likes.
                        begenilenYemekler.clear();
                        for (int i = 0; i < begeniArray.length(); i++) {
                            JSONObject c = begeniArray.getJSONObject(i);
                            begenilenYemekler.add(c.getString("yemekId"));


                        }
                        Log.d("likeBtn", String.valueOf(begenilenYemekler));
                        // Redraws all rows so every like icon picks up the new set.
                        notifyDataSetChanged();
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.i("LikePost", errorMsg);
                    }
                } catch (JSONException e) {
                    Log.i("LikesPost", "Excep " +e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
