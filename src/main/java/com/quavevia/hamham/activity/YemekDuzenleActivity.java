/*
 * Screen for editing or deleting an existing meal. It receives the meal as a serialized
 * YemekModel, fills the form from it, and sends two GET requests that fill the measure-type and
 * category spinners. Each parser preselects the entry whose id matches the meal. The update button
 * collects the form into a parameter map and posts it; the delete button asks for confirmation and
 * then posts a delete request. Tapping the photo opens YemekResmiActivity, and its result reloads
 * the image. The price field also drives a live list-price preview.
 */
package com.quavevia.hamham.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.R;
import com.quavevia.hamham.model.KareResim;
import com.quavevia.hamham.model.Kategori;
import com.quavevia.hamham.model.OlcuTipi;
import com.quavevia.hamham.model.YemekModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back, delete, update and image views; onClick
 * dispatches on view id. The spinner ids and the meal model are fields shared between the network
 * callbacks and the click handlers.
 */
public class YemekDuzenleActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton geri;
    Button silBtn, guncelleBtn;

    private Uri mCropImageUri;
    ProgressDialog myProgress;


    Spinner yemekKategori, yemekOlcuTipi;
    EditText yemekAdi, yemekFiyat, yemekAdet, yemekHastag, yemekHazirlamaSuresi, yemekAciklama;
    Kategori aktifKategori;
    OlcuTipi aktifOlcuTipi;
    ArrayList<OlcuTipi> olcuArray = new ArrayList<OlcuTipi>();
    ArrayList<Kategori> kategoriArray = new ArrayList<Kategori>();
    ArrayAdapter<OlcuTipi> olcuTipiArrayAdapter;
    ArrayAdapter<Kategori> kategoriArrayAdapter;
    TextView yemekListeFiyat, listeFiyattxt;
    /**
     * Used to show the computed list price. With no required integer digit, a value below one
     * prints without a leading zero, for example 0.5 becomes ".50" and 0 becomes ".00".
     */
    DecimalFormat df = new DecimalFormat("##.00");
    private final int MAX_PRICE = 999;
    /**
     * These hold the ids that are actually sent on update. They start at 0, are set by the parsers
     * when the meal's current entry is found, and are overwritten on every spinner selection.
     */
    private int olcuTipiID = 0, kategoriID = 0;
    KareResim imgYemek;

    boolean resimsecildi = false;
    public final static String IMAGES = "HamHam";
    public static final String PATH_ON_SDKCARD = "/subFolder/";

    /**
     * Taken from the app singleton at construction, so AppController must already be set up before
     * this activity is created.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Kept as a field and reused on each update tap, so each put replaces the value from the
     * previous tap under the same key.
     */
    Map<String, String> paramMap = new HashMap<>();
    YemekModel yemek;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yemek_duzenle);

        myProgress = new ProgressDialog(this);
        myProgress.setCancelable(false);

        // Both requests are only queued here. Volley delivers their responses later on the main
        // thread, after onCreate has returned. By then the yemek field assigned below is set, and
        // the parsers compare against it.
        getOlcuTipi();
        getKategori();

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);

        silBtn = (Button) findViewById(R.id.silBtn);
        silBtn.setOnClickListener(this);

        guncelleBtn = (Button) findViewById(R.id.guncelleBtn);
        guncelleBtn.setOnClickListener(this);

        yemekKategori = (Spinner) findViewById(R.id.yemekKategori);
        yemekOlcuTipi = (Spinner) findViewById(R.id.yemekOlcuTipi);

        yemekAdi = (EditText) findViewById(R.id.yemekAdi);
        yemekFiyat = (EditText) findViewById(R.id.yemekFiyat);
        yemekAdet = (EditText) findViewById(R.id.yemekAdet);
        yemekHastag = (EditText) findViewById(R.id.yemekHashtag);
        yemekHazirlamaSuresi = (EditText) findViewById(R.id.yemekHazirlamaSuresi);
        yemekAciklama = (EditText) findViewById(R.id.yemekAciklama);
        yemekListeFiyat = (TextView) findViewById(R.id.yemekListeFiyat);
        listeFiyattxt = (TextView) findViewById(R.id.listeFiyattxt);

        imgYemek = (KareResim) findViewById(R.id.imgYemek);
        imgYemek.setOnClickListener(this);

        // A placeholder with id -1 sits at index 0 so the spinner has a row before the network
        // list arrives. Parsed entries are appended after it, so real entries start at position 1.
        olcuArray.add(new OlcuTipi(-1, "Ölçü tipi seçiniz"));
        olcuTipiArrayAdapter = new ArrayAdapter<OlcuTipi>(this,
                R.layout.spinner_item, R.id.txtItem, olcuArray);
        yemekOlcuTipi.setAdapter(olcuTipiArrayAdapter);
        yemekOlcuTipi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder row stores -1 here, and that value goes into the update
                // parameters.
                olcuTipiID = olcuArray.get(position).getYemekOlcuTipiID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same placeholder scheme as the measure list: id -1 at index 0, with real categories
        // appended after it.
        kategoriArray.add(new Kategori(-1, "Kategori seçiniz", ""));
        kategoriArrayAdapter = new ArrayAdapter<Kategori>(this,
                R.layout.spinner_item, R.id.txtItem, kategoriArray);
        yemekKategori.setAdapter(kategoriArrayAdapter);
        yemekKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the measure listener, so kategoriID always follows the visible
                // selection, including -1 for the placeholder.
                kategoriID = kategoriArray.get(position).getKategoriId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yemekFiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the computed list price; clearing the field hides both
                // the value and its label.
                if (yemekFiyat.length() >= 1) {
                    yemekListeFiyat.setText(df.format(karHesapla()));
                    yemekListeFiyat.setVisibility(View.VISIBLE);
                    listeFiyattxt.setVisibility(View.VISIBLE);
                } else {
                    yemekListeFiyat.setVisibility(View.GONE);
                    listeFiyattxt.setVisibility(View.GONE);
                }
            }
        });

        // The caller must put a Serializable YemekModel under "yemek" in the extras. Everything
        // else here, including the preselection in both parsers, reads this field.
        yemek = (YemekModel) getIntent().getExtras().getSerializable("yemek");
        fillMealInfo(yemek);
    }

    /**
     * Copies the model's fields into the form. Setting the price text fires the price watcher, so
     * the list-price preview appears as soon as the form is filled.
     */
    private void fillMealInfo(YemekModel meal) {
        yemekAdi.setText(meal.getYemekAdi());
        yemekFiyat.setText(String.valueOf(meal.getFiyati()));
        yemekAdet.setText(String.valueOf(meal.getMealAdet()));
        yemekHazirlamaSuresi.setText(meal.getHazirlamaSaati());
        // Reads the yemek field instead of the meal parameter. onCreate passes that same object,
        // so both refer to one model.
        yemekHastag.setText(yemek.getTags());
        yemekAciklama.setText(yemek.getAciklama());

        // The model's photo URL is used as a full URL here, whereas loadIamage prefixes API_URL to
        // a relative path. A null bitmap, which Volley can deliver on the immediate callback
        // before loading, is ignored.
        imageLoader.get(meal.getMealPhotoUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imgYemek.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Queues a GET for the measure types, passing the token as a query parameter. An error is
     * shown in a toast, and only the placeholder stays in the spinner.
     */
    private void getOlcuTipi() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + this.getResources().getString(R.string.olcu_tipi) + "?guvenlik_kodu="
                        + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseOlcuTipi(response);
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
     * Expects an object with a boolean "error" and, when it is false, an array "yemekolcutipi"
     * whose items carry a string "yemekOlcuTipiId" and an "ad".
     */
    private void parseOlcuTipi(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray olcuTipiArray = jObj.getJSONArray("yemekolcutipi");
                for (int i = 0; i < olcuTipiArray.length(); i++) {
                    OlcuTipi olcuTipi = new OlcuTipi();
                    JSONObject olcuObj = olcuTipiArray.getJSONObject(i);
                    // The id arrives as a string and is converted with Integer.valueOf. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    olcuTipi.setYemekOlcuTipiID(Integer.valueOf(olcuObj.getString("yemekOlcuTipiId")));
                    olcuTipi.setOlcuTipi(olcuObj.getString("ad"));

                    // Marks the entry matching the meal's current measure type and sets olcuTipiID
                    // at once, so an update sent before any spinner change still carries the
                    // original id.
                    if (olcuTipi.getYemekOlcuTipiID() == yemek.getYemekOlcuTipi()) {
                        aktifOlcuTipi = olcuTipi;
                        olcuTipiID = aktifOlcuTipi.getYemekOlcuTipiID();
                    }

                    olcuArray.add(olcuTipi);
                }
                olcuTipiArrayAdapter.notifyDataSetChanged();

                // ArrayAdapter.getPosition uses indexOf. A match is found at its list index, for
                // example 3 when it was the third parsed item after the placeholder. When nothing
                // matched, aktifOlcuTipi is still null and the position is -1.
                final int olcuPosition = olcuTipiArrayAdapter.getPosition(aktifOlcuTipi);
                yemekOlcuTipi.setSelection(olcuPosition);
            } else {
                jObj.getString("error_msg");
            }
        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as getOlcuTipi, using the category endpoint and the same queue tag.
     */
    private void getKategori() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + this.getResources().getString(R.string.kategori) + "?guvenlik_kodu="
                        + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseKategori(response);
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
     * Expects "kategoriler" items with a string "yemekKategoriId", an "ad" and a "resim". The
     * matching and preselection work the same way as in parseOlcuTipi.
     */
    private void parseKategori(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // Check for error node in json
            if (!error) {
                JSONArray katArray = jObj.getJSONArray("kategoriler");
                for (int i = 0; i < katArray.length(); i++) {
                    Kategori kategori = new Kategori();
                    // get the JSON Object
                    JSONObject kategoriObj = katArray.getJSONObject(i);
                    kategori.setKategoriId(Integer.valueOf(kategoriObj.getString("yemekKategoriId")));
                    kategori.setKategoriAd(kategoriObj.getString("ad"));
                    kategori.setKategoriResim(kategoriObj.getString("resim"));

                    // Presets kategoriID from the meal, so an untouched spinner still sends the
                    // original category.
                    if (kategori.getKategoriId() == yemek.getKategori()) {
                        aktifKategori = kategori;
                        kategoriID = aktifKategori.getKategoriId();
                    }

                    kategoriArray.add(kategori);
                }
                kategoriArrayAdapter.notifyDataSetChanged();

                final int katPosition = kategoriArrayAdapter.getPosition(aktifKategori);
                yemekKategori.setSelection(katPosition);

            } else {
                jObj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, then posts the given map as form fields. On an "error": false
     * reply it returns RESULT_OK with the launching intent and finishes. Otherwise it toasts the
     * server's "mesaj" text.
     */
    private void editMealInfo(final Map<String, String> param) {
        String tag_string_req = "editProfile";

        myProgress.setMessage(getApplication().getString(R.string.general_trans));
        myProgress.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + this.getResources().getString(R.string.yemek_update),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so every branch below leaves it
                        // closed. The later dismiss calls repeat this.
                        Log.d("sonuc", response);
                        myProgress.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {
                                YemekModel model = new YemekModel();
                                model.setYemekAdi(param.get("yemekadi"));
                                model.setYemekOlcuTipi(Integer.valueOf(param.get("yemekolcutipid")));
                                // A comma is turned into a dot because Double.valueOf only accepts
                                // a dot. For example "12,50" becomes 12.5.
                                model.setFiyati(Double.valueOf(param.get("fiyati").replace(",", ".")));
                                model.setTags(param.get("hastag"));
                                model.setAciklama(param.get("aciklama"));
                                model.setOlcuTipAdi(yemekOlcuTipi.getSelectedItem().toString());
                                model.setHazirlamaSaati(param.get("hazirlamasaati"));
                                model.setMealAdet(Integer.valueOf(param.get("minimumadet")));


                                Intent i = getIntent();
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                // Get the error message
                                String errorMsg = jObj.getString("mesaj");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();

                                myProgress.dismiss();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            myProgress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myProgress.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the shared paramMap is read
                // at send time, not at the moment this request is created.
                return param;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Computes the displayed list price from the typed price: the price divided by 0.95, then
     * raised by Login.karOrani percent, then by 8 percent. For example, a price of 95 with
     * karOrani 10 gives 100, then 110, then 118.8, shown as "118.80". Any parse failure, such as
     * "12,5" or a lone ".", returns 0.
     */
    private double karHesapla() {
        double mealFiyat = 0;

        try {
            mealFiyat = Double.valueOf(yemekFiyat.getText().toString().trim()) / 0.95;
            mealFiyat = mealFiyat + ((Login.karOrani * mealFiyat) / 100);
            mealFiyat = mealFiyat + ((8 * mealFiyat) / 100);
        } catch (Exception e) {

        }
        return mealFiyat;
    }


    /**
     * Reloads the meal picture from a server-relative path returned by the image screen. If the
     * loader field is null, it is fetched again from the singleton first.
     */
    private void loadIamage(String path) {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        imageLoader.get(Constant.API_URL + path, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imgYemek.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 500 pairs with the image-screen launch in onClick. A cancelled or other
        // result leaves the current picture unchanged.
        if (resultCode == RESULT_OK && requestCode == 500) {
            String resim = data.getStringExtra("resim");
            loadIamage(resim);
        }
    }

    /**
     * Posts to the same yemek_update endpoint as editing, with fixed flag values alongside the
     * meal id and token. Both reply branches toast the server's "error_msg" text. Because the
     * caller finishes right after queueing, these toasts use the application context, which stays
     * valid after the activity has closed.
     */
    private void deleteMeal(final int mealID) {
        String tag_string_req = "deleteMeal";
        myProgress.setMessage(getApplication().getString(R.string.general_trans));
        myProgress.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + this.getResources().getString(R.string.yemek_update),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgress.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            } else {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                                myProgress.dismiss();
                            }

                        } catch (JSONException e) {
                            myProgress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("yemekId", String.valueOf(mealID));
                params.put("onayDurumu", "1");
                params.put("guvenlik_kodu", Constant.TOKEN);
                params.put("durum", "1");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onClick(View v) {
        // The back button also reports RESULT_OK, so the caller cannot tell from the result code
        // whether anything was saved.
        switch (v.getId()) {
            case R.id.geri:
                Intent i = getIntent();
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.imgYemek:
                // Passes only the meal id. The picked image path comes back through
                // onActivityResult under "resim".
                Intent resimIntent = new Intent(this, YemekResmiActivity.class);
                resimIntent.putExtra("yemekId", yemek.getMealId());
                startActivityForResult(resimIntent, 500);
                break;
            case R.id.guncelleBtn:
                // All values are sent as strings taken directly from the form, with no validation
                // at this point. Spinner ids may be -1 when the placeholder is selected.
                paramMap.put("minumumucret", "1");
                paramMap.put("durum", "0");
                paramMap.put("kullaniciid", String.valueOf(Constant.cookUser.getUserID()));
                paramMap.put("aciklama", yemekAciklama.getText().toString());
                paramMap.put("hastag", yemekHastag.getText().toString());
                paramMap.put("yemekolcutipid", String.valueOf(olcuTipiID));
                paramMap.put("yemekkategori", String.valueOf(kategoriID));
                paramMap.put("fiyati", yemekFiyat.getText().toString());
                paramMap.put("yemekadi", yemekAdi.getText().toString());
                paramMap.put("yemekId", String.valueOf(yemek.getMealId()));
                paramMap.put("hazirlamasaati", yemekHazirlamaSuresi.getText().toString());
                paramMap.put("minimumadet", yemekAdet.getText().toString());
                paramMap.put("guvenlik_kodu", Constant.TOKEN);
                editMealInfo(paramMap);
                break;
            case R.id.silBtn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // set dialog message
                builder.setMessage(getResources().getString(R.string.deleted));

                // set dialog buttons
                builder
                        .setPositiveButton("Evet",
                                new DialogInterface.OnClickListener() {
                                    // The activity finishes immediately after queueing the delete,
                                    // without waiting for the reply, so deleteMeal's progress dialog
                                    // is closed first. The outcome reaches the user only through
                                    // deleteMeal's toast.
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteMeal(yemek.getMealId());
                                        myProgress.dismiss();
                                        Intent i = getIntent();
                                        setResult(RESULT_OK, i);
                                        finish();
                                    }
                                })
                        .setNegativeButton("Hayır",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                builder.setCancelable(false);
                builder.create();

                // show it
                builder.show();
                break;
        }
    }
}
