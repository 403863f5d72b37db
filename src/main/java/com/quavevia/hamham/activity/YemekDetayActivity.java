/*
 * Shows one meal's detail screen. It fetches the meal's JSON by the "yemekid" intent extra, parses
 * it into the YemekModel held in mModel, and fills the prices, counts, description and images from
 * it. A second request loads the comments into commentList, which YemekYorumAdapter draws in
 * lstYorum. Volley delivers every callback on the main thread, and those callbacks change mModel,
 * commentList and the views they show. Clicks go through onClick to the like, comment, share,
 * basket, edit and profile actions, and a user can long-press their own comment to delete it. Both
 * requests are sent again in onResume, so coming back from a child screen reloads the data.
 */
package com.quavevia.hamham.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.YemekYorumAdapter;
import com.quavevia.hamham.model.YemekModel;
import com.quavevia.hamham.model.YemekYorum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YemekDetayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * File name that saveImage writes in the external storage root; every share overwrites this
     * same file.
     */
    public static final String SHARE_IMAGE_NAME = "shared.png";
    Button aciklama;
    RelativeLayout aciklamaLayout;
    TextView aciklama_txt;
    YemekYorumAdapter commentAdapter;
    ImageButton commentBtn;
    TextView comment_txt;
    TextView fiyat;
    TextView fiyat_kusurat;
    ImageButton geri;
    TextView ifiyat;
    ImageView imgProfil;
    ImageView imgYemek;
    ImageButton likeBtn;
    TextView like_txt;
    ListView lstYorum;
    TextView miktar;
    TextView mutfak_adi;
    ImageButton paylas;
    ImageButton sepeteAt;
    TextView siparis_txt;
    Button yorum;
    RelativeLayout yorumLayout;
    TextView yemek_adi;
    TextView yemek_puani;
    TextView yemek_puani_txt;
    ImageButton yemekDuzenleBtn;
    /**
     * Shared Volley image loader from the app singleton; loadIamage fetches it again if the field
     * is ever null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Null until the first successful single-meal response, and replaced by parseMealInfo on each
     * load; like, deleteComment and the basket, edit and share clicks all read it.
     */
    YemekModel mModel = null;
    /**
     * Background of the row being long-pressed, kept so the "Hayır" button can put it back after
     * the highlight.
     */
    Drawable previousBackground;
    /**
     * Count of comments deleted while this screen is open; it is sent back in the result intent as
     * "count".
     */
    int deletedCommentCount = 0;
    /**
     * Set to -1 when the launching intent has no "yemekid" extra.
     */
    private int yemekID;
    /**
     * Owner id of the meal, copied from the parsed model; it is passed as "profileid" when the
     * kitchen name is tapped, and stays 0 until a meal has loaded.
     */
    private int ownerUserID;
    /**
     * Backing list given to commentAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<YemekYorum> commentList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("##.00");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yemek_detay);

        // Views must be bound before any request is sent, since the response callbacks write into
        // them.
        initComponent();

        yemekID = getIntent().getIntExtra("yemekid", -1);

        getYemek();

        // User type 1 never sees the add-to-basket button.
        if (Constant.userType == Constant.COOK_USER_ID) {
            sepeteAt.setVisibility(View.GONE);
        }

        geri.setOnClickListener(this);
        aciklama.setOnClickListener(this);
        aciklamaLayout.setOnClickListener(this);
        yorum.setOnClickListener(this);
        yorumLayout.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        paylas.setOnClickListener(this);
        sepeteAt.setOnClickListener(this);
        yemekDuzenleBtn.setOnClickListener(this);
        mutfak_adi.setOnClickListener(this);

        lstYorum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Only a comment whose author id equals MainActivity.getCurrentUserID() opens the
                // delete dialog; for any other row the press is still consumed below, so nothing
                // happens.
                if (commentList.get(position).getKullaniciID() == MainActivity.getCurrentUserID()) {
                    previousBackground = view.getBackground();
                    AlertDialog.Builder builder = new AlertDialog.Builder(YemekDetayActivity.this);
                    builder.setMessage(getResources().getString(R.string.deleted));
                    // Highlights the pressed row while the dialog is open.
                    view.setBackgroundColor(getResources().getColor(R.color.profil_cizgi));
                    builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The request is built from the item before it leaves the list; the
                            // item is removed locally at once, without waiting for the server's
                            // answer.
                            deleteComment(commentList.get(position));
                            deletedCommentCount++;
                            commentList.remove(position);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Puts back the background saved before the highlight, so the row
                            // looks as it did before the long press.
                            view.setBackground(previousBackground);
                            dialog.cancel();
                        }
                    });
                    // Non-cancelable, so the dialog closes only through its two buttons and the
                    // highlight is always resolved by one of them.
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Returning true consumes the long press, so no ordinary item click follows it,
                // even for rows the user cannot delete.
                return true;
            }
        });

        // The response comes later on the main thread, after onCreate has finished, so
        // commentAdapter is already set when commentResponse calls notifyDataSetChanged.
        getComments();

        commentAdapter = new YemekYorumAdapter(this, commentList);
        lstYorum.setAdapter(commentAdapter);
    }


    /**
     * Posts the comment id together with the meal id and the current user's id. On success it sets
     * a RESULT_OK intent with "res" false and the running deletedCommentCount, and lowers the
     * shown comment count by one. A failure is shown in a toast, and the item stays removed from
     * the list.
     */
    private void deleteComment(final YemekYorum yemekYorum) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.comment_insert), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Intent i = YemekDetayActivity.this.getIntent();
                i.putExtra("res", false);
                i.putExtra("count", deletedCommentCount);
                YemekDetayActivity.this.setResult(RESULT_OK, i);

                // Works from the model's count rather than the TextView; e.g. 7 becomes 6, and two
                // deletions in a row give 5.
                mModel.setCommentCount(mModel.getCommentCount() - 1);
                comment_txt.setText(String.valueOf(mModel.getCommentCount()));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> myParam = new HashMap<String, String>();
                myParam.put("yemekId", String.valueOf(yemekID));
                myParam.put("kullaniciId", String.valueOf(getUserID()));
                myParam.put("yemekYorumId", String.valueOf(yemekYorum.getYemekYorumID()));
                myParam.put("guvenlik_kodu", Constant.TOKEN);
                return myParam;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "reg");

    }

    /**
     * Customers (userType 11) and cooks keep their ids in separate objects; every other type value
     * reads cookUser.
     */
    private int getUserID() {
        return Constant.userType == 11 ?
                Constant.customerUser.getUserID() : Constant.cookUser.getUserID();
    }

    private void initComponent() {
        yemek_adi = (TextView) findViewById(R.id.yemek_adi);
        mutfak_adi = (TextView) findViewById(R.id.mutfak_adi);
        yemek_puani = (TextView) findViewById(R.id.yemek_puani);
        yemek_puani_txt = (TextView) findViewById(R.id.yemek_puani_txt);
        imgYemek = (ImageView) findViewById(R.id.imgYemek);
        imgProfil = (ImageView) findViewById(R.id.imgProfil);
        like_txt = (TextView) findViewById(R.id.like_txt);
        likeBtn = (ImageButton) findViewById(R.id.likeBtn);
        comment_txt = (TextView) findViewById(R.id.comment_txt);
        siparis_txt = (TextView) findViewById(R.id.siparis_txt);
        miktar = (TextView) findViewById(R.id.mikar);
        fiyat = (TextView) findViewById(R.id.fiyat);
        fiyat_kusurat = (TextView) findViewById(R.id.fiyat_kusurat);
        ifiyat = (TextView) findViewById(R.id.ifiyat);
        sepeteAt = (ImageButton) findViewById(R.id.sepeteAt);
        geri = (ImageButton) findViewById(R.id.geri);
        aciklama_txt = (TextView) findViewById(R.id.aciklam_txt);
        aciklama = (Button) findViewById(R.id.aciklama);
        aciklamaLayout = (RelativeLayout) findViewById(R.id.aciklamaLayout);
        lstYorum = (ListView) findViewById(R.id.yorumList);
        yorum = (Button) findViewById(R.id.yorum);
        yorumLayout = (RelativeLayout) findViewById(R.id.yorumLayout);
        commentBtn = (ImageButton) findViewById(R.id.commentBtn);
        paylas = (ImageButton) findViewById(R.id.paylas);
        yemekDuzenleBtn = (ImageButton) findViewById(R.id.yemekDuzenleBtn);
    }

    /**
     * Sends a GET with the meal id and the token in the query string; a success goes to
     * parseMealInfo, and errors are dropped without a message.
     */
    private void getYemek() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.single_meal) + "?yemekid=" +
                        yemekID + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseMealInfo(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Expects an object with "error" false and a "yemek" array. Each element builds a new
     * YemekModel, so with several elements only the last stays in mModel. When "error" is true the
     * server's message is only logged. A missing key or a wrong type throws JSONException, which
     * is logged and leaves the earlier views as they were.
     */
    private void parseMealInfo(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {

                JSONArray yemekArray = jObj.getJSONArray("yemek");

                for (int i = 0; i < yemekArray.length(); i++) {

                    mModel = new YemekModel();

                    JSONObject c = yemekArray.getJSONObject(i);

                    mModel.setMealId(c.getInt("yemekId"));
                    mModel.setYemekAdi(c.getString("YemekAdi"));
                    mModel.setFiyati(c.getDouble("fiyati"));
                    // The meal photo path gets the API prefix here; the profile photo path gets it
                    // later, in setProfilPhoto.
                    mModel.setMealPhotoUrl(Constant.API_URL + c.getString("url"));
                    mModel.setProfilePhotoUrl(c.getString("profilResmi"));
                    mModel.setAd(c.getString("ad"));
                    mModel.setKullaniciID(c.getInt("kullaniciId"));
                    // Kept separately so the profile click still has the owner id without going
                    // through mModel.
                    ownerUserID = mModel.getKullaniciID();
                    mModel.setSoyad(c.getString("soyad"));
                    mModel.setAciklama(c.getString("aciklama"));
                    mModel.setKullaniciAdi(c.getString("kullaniciAdi"));
                    mModel.setTags(c.getString("hastag"));
                    mModel.setHazirlamaSaati(c.getString("hazirlamaSaati"));
                    mModel.setOlcuTipAdi(c.getString("OlcuTipAdi"));
                    mModel.setSiparisSayisi(c.getInt("siparisSay"));
                    mModel.setYemekOlcuTipi(c.getInt("yemekOlcuTipiId"));
                    mModel.setMealAdet(c.getInt("minumumAdet"));
                    mModel.setMutfakAdi(c.getString("mutfakAdi"));
                    mModel.setIndirimliFiyati((c.getDouble("indirimliFiyati")));
                    mModel.setListeFiyati(c.getDouble("listeFiyati"));
                    // The discount flag is true only when the string is exactly "1"; any other
                    // value, including "true", counts as no discount.
                    mModel.setIndirim(c.getString("indirim").equals("1"));
                    mModel.setMutfakPuani(c.getString("mutfakPuani"));
                    mModel.setCommentCount(c.getInt("yorum"));
                    mModel.setLikeCount(c.getInt("begeni"));
                    mModel.setYemekPuani(c.getString("verilenPuan"));
                    mModel.setKategori(c.getInt("kategori"));
                    mModel.setYemekWebUrl(c.getString("yemekWebUrl"));
                }

                // Both images load asynchronously, while fillData fills the text fields at once.
                loadIamage(mModel.getMealPhotoUrl());
                setProfilPhoto(mModel.getProfilePhotoUrl());
                fillData(mModel);

            } else {
                String errorMsg = jObj.getString("message");
                Log.i("SingleMeal", errorMsg);
            }
        } catch (JSONException e) {
            Log.i("SingleMeal", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the model's values into the bound views. It splits the shown price into a whole part
     * and a decimal part, and shows the edit button when the viewer owns the meal.
     */
    private void fillData(YemekModel yemekModel) {

        mutfak_adi.setText(yemekModel.getMutfakAdi());
        yemek_adi.setText(yemekModel.getYemekAdi());
        // Builds the unit label; e.g. a minimum of 2 with a unit name of "kg" shows "/2 kg".
        miktar.setText("/" + yemekModel.getMealAdet() + " " + yemekModel.getOlcuTipAdi());

        String sonuc = "";
        String listeFiyat = "";
        String tl = getResources().getString(R.string.tl);

        // When discounted, the list price appears struck through in ifiyat and the discounted
        // price becomes the main price; otherwise ifiyat is hidden and the list price is the main
        // price.
        if (yemekModel.isIndirim()) {
            listeFiyat = String.valueOf(yemekModel.getListeFiyati());
            sonuc = String.valueOf(yemekModel.getIndirimliFiyati());
            ifiyat.setText(listeFiyat + " " + tl);
            ifiyat.setPaintFlags(ifiyat.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ifiyat.setVisibility(View.VISIBLE);
        } else {
            listeFiyat = String.valueOf(yemekModel.getListeFiyati());
            sonuc = listeFiyat;
            ifiyat.setVisibility(View.GONE);
        }

        // Splits the double's string form at the dot; e.g. 25.0 gives "25" and "0", shown as "25"
        // and ",00" plus the currency string, 25.5 gives "25" and ",50", and 25.75 gives "25" and
        // ",75".
        String[] separatedFiyat = sonuc.split("\\.");

        this.fiyat.setText(separatedFiyat[0]);
        this.fiyat_kusurat.setText("," + (separatedFiyat[1].length() == 1 ? separatedFiyat[1] + "0" : separatedFiyat[1]) + " " + tl);

        siparis_txt.setText(String.valueOf(yemekModel.getSiparisSayisi()));
        comment_txt.setText(String.valueOf(yemekModel.getCommentCount()));
        like_txt.setText(String.valueOf(yemekModel.getLikeCount()));
        yemek_puani.setText(yemekModel.getYemekPuani());
        aciklama_txt.setText(yemekModel.getAciklama());

        // The edit button only becomes visible here and is never hidden again by this method.
        if (yemekModel.getKullaniciID() == MainActivity.getCurrentUserID()) {
            yemekDuzenleBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the meal photo through the shared loader and puts it into imgYemek once its bitmap
     * arrives; load errors are only logged.
     */
    private void loadIamage(String path) {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        imageLoader.get(path, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SingleMealActivity", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader calls onResponse right away, with a null bitmap when the
                // image is not cached, and calls it again once the image loads; this check skips
                // that first empty call.
                if (response.getBitmap() != null) {
                    imgYemek.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Loads the owner's profile photo into imgProfil, adding the API prefix to the relative path.
     * It uses the imageLoader field, which loadIamage has already checked for null because
     * parseMealInfo calls it first.
     */
    private void setProfilPhoto(String url) {
        imageLoader.get(Constant.API_URL + url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SingleMealActivity", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imgProfil.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Uses CustomRequest, so the comment body is decoded as UTF-8 whatever charset the response
     * headers give.
     */
    private void getComments() {
        CustomRequest strReq = new CustomRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.single_comment_count) + "?yemekId=" +
                        yemekID + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commentResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Expects a "yemekYorum" array. The list is cleared only after that array has been read, so a
     * response without it leaves the old comments in place. Each element becomes a YemekYorum;
     * then the adapter is notified and the list is resized.
     */
    private void commentResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {

                JSONArray yorumArray = jObj.getJSONArray("yemekYorum");
                commentList.clear();

                for (int i = 0; i < yorumArray.length(); i++) {

                    JSONObject c = yorumArray.getJSONObject(i);

                    YemekYorum yemekYorum = new YemekYorum();
                    yemekYorum.setComment(c.getString("yorum"));
                    yemekYorum.setProfilUrl(c.getString("profilResmi"));
                    yemekYorum.setAd(c.getString("ad"));
                    yemekYorum.setSoyad(c.getString("soyad"));
                    // The id arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    yemekYorum.setYemekYorumID(Integer.valueOf(c.getString("yemekYorumId")));
                    yemekYorum.setKullaniciID(c.getInt("kullaniciId"));
                    commentList.add(yemekYorum);
                }

                commentAdapter.notifyDataSetChanged();
                // Fixes the list height at 100 pixels per comment; e.g. 4 comments give 400, and
                // an empty list gives height 0.
                lstYorum.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, commentList.size() * 100));

            } else {
                jObj.getString("error_msg");
            }
        } catch (JSONException e) {
            Log.i("CommentsActivity", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts the viewer's id and the meal id. The server answers with "yeni_begeni", true for a new
     * like and false for a removed one, and the shown like count is moved up or down to match.
     */
    private void like() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.API_URL + getResources().getString(R.string.like_meal),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                boolean yeni_begeni = jObj.getBoolean("yeni_begeni");
                                TextView like_txt = (TextView) findViewById(R.id.like_txt);
                                // The count is read back from the TextView rather than from
                                // mModel, and then written to both.
                                int currentCount = Integer.valueOf(like_txt.getText().toString());

                                // E.g. 5 becomes 6 on a new like and 4 on an unlike, while 0 stays
                                // 0 on an unlike.
                                if (yeni_begeni)
                                    currentCount++;
                                else
                                    currentCount = currentCount == 0 ? 0 : currentCount - 1;

                                mModel.setLikeCount(currentCount);
                                like_txt.setText(String.valueOf(currentCount));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("kayit", String.valueOf(volleyError.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("begenenkid", String.valueOf(MainActivity.getCurrentUserID()));
                params.put("yemekid", String.valueOf(yemekID));
                params.put("guvenlik_kodu", Constant.TOKEN);

                return params;
            }
        };

        // Queued under the tag "likeCount", while the other requests here use "reg".
        AppController.getInstance().addToRequestQueue(stringRequest, "likeCount");
    }

    private void shareProvider(Bitmap bitmap) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        File imageFileToShare = new File(saveImage(bitmap));

        Uri uri = Uri.fromFile(imageFileToShare);

        share.putExtra(Intent.EXTRA_SUBJECT, yemek_adi.getText());
        share.putExtra(Intent.EXTRA_TEXT, Constant.SITE_URL + "yemek.php?id=" + yemekID);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Yemeği Paylaşın"));
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless.
     * Any exception is only printed, and the path is returned whether or not the write worked.
     */
    private String saveImage(Bitmap bmp) {
        FileOutputStream out = null;
        File f = null;
        try {
            f = new File(Environment.getExternalStorageDirectory() + File.separator + SHARE_IMAGE_NAME);
            f.createNewFile();
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f.getAbsolutePath();
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click registered in onCreate by view id.
        switch (view.getId()) {

            case R.id.mutfak_adi:

                // Opens the meal owner's profile using the ownerUserID taken from the parsed meal.
                Intent profileIntent = new Intent(this, AsciProfiliActivity.class);
                profileIntent.putExtra("profileid", ownerUserID);
                startActivity(profileIntent);
                break;

            // aciklama and aciklamaLayout both show the description and hide the comments; yorum
            // and yorumLayout do the reverse, so only one panel is shown at a time.
            case R.id.aciklama:
                aciklama_txt.setVisibility(View.VISIBLE);
                lstYorum.setVisibility(View.GONE);
                break;

            case R.id.geri:
                finish();
                break;

            case R.id.likeBtn:
                like();
                break;

            case R.id.commentBtn:
                Intent commentIntent = new Intent(this, YorumActivity.class);
                commentIntent.putExtra("yemekid", yemekID);
                // Request code 1; onActivityResult only calls super, so any change shows up
                // through the reload in onResume.
                startActivityForResult(commentIntent, 1);
                break;

            case R.id.sepeteAt:

                Intent basketIntent = new Intent(this, SepeteEkleActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole loaded model as a Serializable under the key "yemek".
                bundle.putSerializable("yemek", mModel);
                basketIntent.putExtras(bundle);

                startActivity(basketIntent);
                break;

            case R.id.yemekDuzenleBtn:
                Intent editIntent = new Intent(this, YemekDuzenleActivity.class);
                editIntent.putExtra("yemek", mModel);
                // Request code 99; as with comments, the edited meal comes back through onResume's
                // reload.
                startActivityForResult(editIntent, 99);
                break;

            case R.id.yorumLayout:
                aciklama_txt.setVisibility(View.GONE);
                lstYorum.setVisibility(View.VISIBLE);
                break;

            case R.id.yorum:
                aciklama_txt.setVisibility(View.GONE);
                lstYorum.setVisibility(View.VISIBLE);
                break;

            case R.id.aciklamaLayout:
                aciklama_txt.setVisibility(View.VISIBLE);
                lstYorum.setVisibility(View.GONE);
                break;

            case R.id.paylas:
                // Shares plain text made of the meal name and its web URL from the loaded model;
                // any exception thrown here is caught and the click does nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mModel.getYemekAdi());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mModel.getYemekWebUrl());
                    startActivity(Intent.createChooser(shareIntent, "Yemeği Paylaşın"));

                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Runs right after onCreate on the first start and again on every return, so the meal and its
     * comments reload after the comment, edit or basket screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getYemek();
        getComments();
    }

    /**
     * Shows a non-cancelable progress dialog, takes the bitmap from the given ImageView, runs
     * shareProvider off the main thread, and dismisses the dialog when it is done.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(YemekDetayActivity.this);
        ImageView mView;

        public SaveAsync(ImageView view) {
            mView = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("İşleminiz yapılıyor..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The drawable must be a BitmapDrawable, or this cast throws.
            Bitmap bitmap = ((BitmapDrawable) mView.getDrawable()).getBitmap();
            shareProvider(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }


    /**
     * StringRequest that always decodes the body as UTF-8.
     */
    private class CustomRequest extends StringRequest {


        public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }


        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {

            Response parsedResponse;
            try {

                // The charset in the Content-Type header is ignored; StringRequest's own parsing
                // uses that charset and falls back to ISO-8859-1, which would garble non-ASCII
                // text.
                String utf8String = new String(response.data, "UTF-8");
                // Parsing the cache headers keeps Volley's normal caching for this response.
                parsedResponse = Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {

                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, the error listener would get a ParseError.
                parsedResponse = Response.error(new ParseError(e));
            }
            return parsedResponse;
        }


    }

}
