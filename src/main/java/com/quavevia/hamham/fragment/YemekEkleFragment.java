/*
 * Form in which a cook creates a new meal. onCreateView wires the views, seeds each spinner with a
 * -1 placeholder and starts two GET requests that append measure types and categories from the
 * server. Typing a price shows a computed list price. Save parses the price and quantity and posts
 * the form. Only after the server returns the new meal id does it upload the picked image, if
 * there is one. Once the insert succeeds, control always goes back through the NotifyUpdate
 * listener, whatever happens to the upload.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.enumaration.UploadEnum;
import com.quavevia.hamham.model.CookUserPost;
import com.quavevia.hamham.model.KareResim;
import com.quavevia.hamham.model.Kategori;
import com.quavevia.hamham.model.NotifyUpdate;
import com.quavevia.hamham.model.OlcuTipi;
import com.quavevia.hamham.model.ResimYukle;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aşçının yeni yemek eklediği form. Yemek kaydedilince seçilen resim yüklenir ve ana sayfaya
 * dönülür.
 */
public class YemekEkleFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks, so only the image picker's result is handled.
     */
    private final int RESIM_SEC = 1;

    /**
     * Called with true once the meal is saved. It is used without a null check, so setInterface
     * must run before any save completes.
     */
    private NotifyUpdate mListener;
    /**
     * Stays visible for the whole save: the insert and, when there is an image, the upload. Every
     * path that ends the save dismisses it.
     */
    ProgressDialog myProgress;

    Spinner yemekKategori, yemekOlcuTipi;
    EditText yemekAdi, yemekFiyat, yemekAdet, yemekHastag, yemekHazirlamaSuresi, yemekAciklama;
    TextView yemekListeFiyat, listeFiyattxt;
    KareResim imgYemek;
    Button yemekEkleBtn;

    /**
     * Index 0 always holds the placeholder with id -1, and server items are appended after it, so
     * spinner positions map directly to these lists.
     */
    ArrayList<OlcuTipi> olcuArray = new ArrayList<OlcuTipi>();
    ArrayList<Kategori> kategoriArray = new ArrayList<Kategori>();
    ArrayAdapter<OlcuTipi> olcuTipiArrayAdapter;
    ArrayAdapter<Kategori> kategoriArrayAdapter;
    /**
     * Stays -1 until the user picks a real item, and the placeholder row also gives -1, so an
     * untouched spinner sends -1 to the server.
     */
    private int olcuTipiID = -1, kategoriID = -1;
    /**
     * Formats the list price with two fixed decimals, for example 23.76.
     */
    DecimalFormat df = new DecimalFormat("##.00");

    /**
     * Galeriden seçilen resmin byte'ları; resim seçilmediyse null.
     */
    byte[] resim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_yemek_ekle, container, false);

        myProgress = new ProgressDialog(getActivity());
        myProgress.setCancelable(false);

        yemekKategori = (Spinner) v.findViewById(R.id.yemekKategori);
        yemekOlcuTipi = (Spinner) v.findViewById(R.id.yemekOlcuTipi);
        yemekAdi = (EditText) v.findViewById(R.id.yemekAdi);
        yemekFiyat = (EditText) v.findViewById(R.id.yemekFiyat);
        yemekAdet = (EditText) v.findViewById(R.id.yemekAdet);
        yemekHastag = (EditText) v.findViewById(R.id.yemekHashtag);
        yemekHazirlamaSuresi = (EditText) v.findViewById(R.id.yemekHazirlamaSuresi);
        yemekAciklama = (EditText) v.findViewById(R.id.yemekAciklama);
        yemekListeFiyat = (TextView) v.findViewById(R.id.yemekListeFiyat);
        listeFiyattxt = (TextView) v.findViewById(R.id.listeFiyattxt);
        imgYemek = (KareResim) v.findViewById(R.id.imgYemek);
        yemekEkleBtn = (Button) v.findViewById(R.id.yemekEkleBtn);

        imgYemek.setOnClickListener(this);
        yemekEkleBtn.setOnClickListener(this);

        // Clearing first stops a recreated view from stacking a second placeholder or old server
        // items onto the list the fragment still holds.
        olcuArray.clear();
        olcuArray.add(new OlcuTipi(-1, "Ölçü tipi seçiniz"));
        olcuTipiArrayAdapter = new ArrayAdapter<OlcuTipi>(getActivity(),
                R.layout.spinner_item, R.id.txtItem, olcuArray);
        yemekOlcuTipi.setAdapter(olcuTipiArrayAdapter);
        yemekOlcuTipi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id by position from olcuArray, which backs the adapter, so the
                // placeholder row gives -1.
                olcuTipiID = olcuArray.get(position).getYemekOlcuTipiID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        kategoriArray.clear();
        kategoriArray.add(new Kategori(-1, "Kategori seçiniz", ""));
        kategoriArrayAdapter = new ArrayAdapter<Kategori>(getActivity(),
                R.layout.spinner_item, R.id.txtItem, kategoriArray);
        yemekKategori.setAdapter(kategoriArrayAdapter);
        yemekKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position lookup as the measure spinner; the placeholder row gives -1.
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
                // An empty field hides the list price and its label. Any other text shows the
                // karHesapla result, which is 0 when the text cannot be parsed.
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

        // Both lookups run at once and their replies can arrive in any order. Each reply touches
        // only its own list and adapter.
        getOlcuTipi();
        getKategori();
        return v;
    }

    /**
     * The host must call this before the user saves, because the save callbacks call the stored
     * listener directly.
     */
    public void setInterface(NotifyUpdate listener) {
        mListener = listener;
    }

    /**
     * YemekDuzenleActivity ile aynı hesap: fiyat / 0.95, üstüne karOrani yüzdesi, üstüne yüzde 8.
     */
    private double karHesapla() {
        // Stays 0 if parsing throws, so text that cannot be parsed gives 0 instead of an error.
        double mealFiyat = 0;

        try {
            // With a karOrani of 10: 19 / 0.95 = 20, plus 10% gives 22, plus 8% gives 23.76.
            // Double.valueOf rejects text with a decimal comma such as "19,5", so that text gives
            // 0.
            mealFiyat = Double.valueOf(yemekFiyat.getText().toString().trim()) / 0.95;
            mealFiyat = mealFiyat + ((Login.karOrani * mealFiyat) / 100);
            mealFiyat = mealFiyat + ((8 * mealFiyat) / 100);
        } catch (Exception e) {

        }
        return mealFiyat;
    }

    private void getOlcuTipi() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.olcu_tipi) + "?guvenlik_kodu="
                        + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseOlcuTipi(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Both lookups share the "reg" tag in the app-wide queue.
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    private void parseOlcuTipi(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                // Entries are appended after the placeholder. Their ids arrive as strings and are
                // parsed to int.
                JSONArray olcuJsonArray = jObj.getJSONArray("yemekolcutipi");
                for (int i = 0; i < olcuJsonArray.length(); i++) {
                    OlcuTipi olcuTipi = new OlcuTipi();
                    JSONObject olcuObj = olcuJsonArray.getJSONObject(i);
                    olcuTipi.setYemekOlcuTipiID(Integer.valueOf(olcuObj.getString("yemekOlcuTipiId")));
                    olcuTipi.setOlcuTipi(olcuObj.getString("ad"));
                    olcuArray.add(olcuTipi);
                }
                // Notifies once after the loop, so the spinner redraws a single time with all
                // items. When the error flag is set, only the placeholder remains.
                olcuTipiArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getKategori() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.kategori) + "?guvenlik_kodu="
                        + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseKategori(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    private void parseKategori(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray katArray = jObj.getJSONArray("kategoriler");
                for (int i = 0; i < katArray.length(); i++) {
                    Kategori kategori = new Kategori();
                    JSONObject kategoriObj = katArray.getJSONObject(i);
                    // Same layout as the measure types: the string id is parsed, and the name and
                    // image string are copied.
                    kategori.setKategoriId(Integer.valueOf(kategoriObj.getString("yemekKategoriId")));
                    kategori.setKategoriAd(kategoriObj.getString("ad"));
                    kategori.setKategoriResim(kategoriObj.getString("resim"));
                    kategoriArray.add(kategori);
                }
                kategoriArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgYemek:
                // Any app that serves image content can answer this request with a Uri. The result
                // comes back to onActivityResult with RESIM_SEC.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RESIM_SEC);
                break;
            case R.id.yemekEkleBtn:
                yemekKaydet();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the earlier preview and bytes.
        if (requestCode == RESIM_SEC && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                resim = ResimYukle.resimOku(getActivity(), data.getData());
                // The bitmap is only a preview; resimYukle later sends the raw bytes.
                imgYemek.setImageBitmap(BitmapFactory.decodeByteArray(resim, 0, resim.length));
            } catch (IOException e) {
                // Reset so that a failed read leaves no earlier image behind to be uploaded.
                resim = null;
                Toast.makeText(getActivity(), "Resim okunamadı", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Formu CookUserPost'a toplar; fiyat ve adet sayı olmalıdır, gerisini sunucu denetler.
     */
    private void yemekKaydet() {
        double fiyat;
        int adet;
        try {
            // A comma is turned into a dot first, so "12,5" parses as 12.5. Empty or other text
            // marks the field as required and stops the save.
            fiyat = Double.valueOf(yemekFiyat.getText().toString().trim().replace(",", "."));
        } catch (NumberFormatException e) {
            yemekFiyat.setError(getString(R.string.zorunlu_alan));
            return;
        }
        try {
            // The quantity must be a whole number; "2.5" or empty text stops the save with the
            // required-field error.
            adet = Integer.valueOf(yemekAdet.getText().toString().trim());
        } catch (NumberFormatException e) {
            yemekAdet.setError(getString(R.string.zorunlu_alan));
            return;
        }

        // Name, preparation time, description and hashtags are passed on without checks.
        // kategoriID is not stored in the post; it is read from the field when the request is
        // built.
        CookUserPost post = new CookUserPost(yemekAdi.getText().toString(), fiyat, olcuTipiID, adet,
                yemekHazirlamaSuresi.getText().toString(), yemekAciklama.getText().toString(),
                yemekHastag.getText().toString());
        yemekEkle(post);
    }

    private void yemekEkle(final CookUserPost post) {
        String tag_string_req = "yemekEkle";

        // The dialog stays up until the insert fails or the whole save, including any image
        // upload, finishes.
        myProgress.setMessage(getString(R.string.general_trans));
        myProgress.show();

        final Map<String, String> params = new HashMap<String, String>();
        // minumumucret and durum are always sent as "1" and "0" for a new meal.
        params.put("minumumucret", "1");
        params.put("durum", "0");
        // The user id comes from Constant.cookUser, which must be set before saving. It is sent
        // under both key spellings.
        params.put("kullaniciid", String.valueOf(Constant.cookUser.getUserID()));
        params.put("kullaniciId", String.valueOf(Constant.cookUser.getUserID()));
        params.put("aciklama", post.getAciklamaTarif());
        params.put("hastag", post.getHastag());
        params.put("yemekolcutipid", String.valueOf(post.getYemekOlcuTipi()));
        params.put("yemekkategori", String.valueOf(kategoriID));
        // String.valueOf on the double sends 12.5 as "12.5" and 12 as "12.0".
        params.put("fiyati", String.valueOf(post.getFiyat()));
        params.put("yemekadi", post.getYemekAdi());
        params.put("hazirlamasaati", post.getHazirlamaSaati());
        params.put("minimumadet", String.valueOf(post.getMinimumAdet()));
        params.put("guvenlik_kodu", Constant.TOKEN);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.yemek_insert),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("yemekEkle", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // The image can only be attached after the server returns the new
                                // meal id, which is why the upload is chained here and not sent
                                // together with the form.
                                post.setYemekID(jObj.getInt("yemekId"));
                                if (resim != null) {
                                    // The dialog stays open, and resimYukle dismisses it when the
                                    // upload ends.
                                    resimYukle(post);
                                } else {
                                    myProgress.dismiss();
                                    mListener.iChangeFragment(true);
                                }
                            } else {
                                myProgress.dismiss();
                                Toast.makeText(getActivity(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply closes the dialog and leaves the form filled for
                            // another attempt.
                            myProgress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myProgress.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley form-encodes this map as the POST body; the map is built once, before the
            // request is queued.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Yeni yemeğin resmini yükler; sonuç ne olursa olsun yemek eklendiği için ana sayfaya dönülür.
     */
    private void resimYukle(final CookUserPost post) {
        // MEAL_PHOTO marks the upload as the photo of the meal whose id the insert has just
        // returned.
        ResimYukle strReq = new ResimYukle(getActivity(), UploadEnum.MEAL_PHOTO, post.getYemekID(), resim,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgress.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.getBoolean("error")) {
                                // The returned path is stored on post, which is local to this save
                                // and is not passed on.
                                post.setMealPhotoUrl(jObj.getString("resim"));
                            } else {
                                Toast.makeText(getActivity(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, an error flag or a malformed reply alike, because
                        // the meal itself already exists.
                        mListener.iChangeFragment(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myProgress.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // When the upload fails on the network, the meal is still saved, so the form is
                // left as well.
                mListener.iChangeFragment(true);
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "resimYukle");
    }
}
