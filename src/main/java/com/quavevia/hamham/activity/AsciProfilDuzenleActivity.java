/*
 * Fills the edit form from the shared Constant.cookUser, loading its photo through the shared
 * image loader, then posts every field to the edit endpoint. On success the caller receives a new
 * CookUser that carries only the submitted text fields, so merging it is up to the caller.
 * Choosing a new picture is a separate flow that does not depend on the save button: the bytes are
 * read through ResimYukle, previewed at once and uploaded as their own request. Both flows share
 * one non-cancelable progress dialog, and each response or error callback closes it.
 */
package com.quavevia.hamham.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.enumaration.UploadEnum;
import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.ResimYukle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aşçının profil bilgilerini düzenler. Başarılı kayıtta düzenlenen alanları taşıyan yeni bir
 * CookUser'ı "value" olarak RESULT_OK ile döner. Resme dokunmak yeni profil resmi seçip yükler.
 */
public class AsciProfilDuzenleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult recognise the image picker's reply.
     */
    private final int RESIM_SEC = 1;

    ImageButton geri;
    Button btnKaydet;
    CircleImageView asci_resim;
    EditText edtMutfakAdi, edtMutfakAdresi, edtAd, edtSoyad, edtAciklama, edtIban, edtTc, edtHakkinda, edtTelefon;
    ProgressDialog myProgress;
    /**
     * Initialised when the activity object is built; AppController's onCreate has already run by
     * then, so getInstance() is set.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asci_profil_duzenle);

        myProgress = new ProgressDialog(this);
        myProgress.setCancelable(false);

        geri = (ImageButton) findViewById(R.id.geri);
        btnKaydet = (Button) findViewById(R.id.btnKaydet);
        asci_resim = (CircleImageView) findViewById(R.id.asci_resim);
        edtMutfakAdi = (EditText) findViewById(R.id.edtMutfakAdi);
        edtMutfakAdresi = (EditText) findViewById(R.id.edtMutfakAdresi);
        edtAd = (EditText) findViewById(R.id.edtAd);
        edtSoyad = (EditText) findViewById(R.id.edtSoyad);
        edtAciklama = (EditText) findViewById(R.id.edtAciklama);
        edtIban = (EditText) findViewById(R.id.edtIban);
        edtTc = (EditText) findViewById(R.id.edtTc);
        edtHakkinda = (EditText) findViewById(R.id.edtHakkinda);
        edtTelefon = (EditText) findViewById(R.id.edtTelefon);

        geri.setOnClickListener(this);
        btnKaydet.setOnClickListener(this);
        asci_resim.setOnClickListener(this);

        fillCurrentInfo();
    }

    private void fillCurrentInfo() {
        // Precondition: login must have stored the cook here before this screen opens, because
        // every field is read from it.
        CookUser asci = Constant.cookUser;
        edtMutfakAdi.setText(asci.getMutfakAdi());
        edtMutfakAdresi.setText(asci.getMutfakAdresi());
        edtAd.setText(asci.getName());
        edtSoyad.setText(asci.getSurName());
        edtAciklama.setText(asci.getAciklama());
        edtIban.setText(asci.getIban());
        edtTc.setText(asci.getTc());
        edtHakkinda.setText(asci.getHakkinda());
        edtTelefon.setText(asci.getTelefon());

        // The stored photo path is relative, so the server base URL is prefixed to it.
        imageLoader.get(Constant.API_URL + asci.getProfilPhotoUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AsciProfilDuzenle", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may call this right away with a null bitmap when the image is not cached
                // yet; the real bitmap arrives in a later call.
                if (response.getBitmap() != null) {
                    asci_resim.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.geri:
                // Tells the caller that nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.asci_resim:
                // ACTION_GET_CONTENT with an image type lets any picker app return a content Uri
                // for the chosen image.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RESIM_SEC);
                break;
            case R.id.btnKaydet:
                // Each value is sent as typed, so an emptied field reaches the server as an empty
                // string.
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("mutfakAdi", edtMutfakAdi.getText().toString());
                paramMap.put("mutfakAdresi", edtMutfakAdresi.getText().toString());
                paramMap.put("ad", edtAd.getText().toString());
                paramMap.put("soyad", edtSoyad.getText().toString());
                paramMap.put("aciklama", edtAciklama.getText().toString());
                paramMap.put("iban", edtIban.getText().toString());
                paramMap.put("tc", edtTc.getText().toString());
                paramMap.put("hakkinda", edtHakkinda.getText().toString());
                paramMap.put("telefonnumarasi", edtTelefon.getText().toString());
                paramMap.put("guvenlik_kodu", Constant.TOKEN);
                editProfile(paramMap);
                break;
        }
    }

    private void editProfile(final Map<String, String> param) {
        String tag_string_req = "editProfileCook";

        myProgress.setMessage(getApplication().getString(R.string.general_trans));
        myProgress.show();

        // The user id goes in the query string, while the edited fields go in the POST body
        // through getParams.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.edit_profil_info_url) + "?id=" + Constant.cookUser.getUserID(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                myProgress.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Only the nine edited text fields are set, read back from the map that
                        // was sent; other properties keep whatever a new CookUser starts with.
                        CookUser user = new CookUser();
                        user.setMutfakAdi(param.get("mutfakAdi"));
                        user.setMutfakAdresi(param.get("mutfakAdresi"));
                        user.setName(param.get("ad"));
                        user.setSurName(param.get("soyad"));
                        user.setAciklama(param.get("aciklama"));
                        user.setIban(param.get("iban"));
                        user.setTc(param.get("tc"));
                        user.setHakkinda(param.get("hakkinda"));
                        user.setTelefon(param.get("telefonnumarasi"));

                        // The launching intent is reused as the result carrier. The screen closes
                        // only on success; on a server error it stays open so the input can be
                        // corrected.
                        Intent i = getIntent();
                        i.putExtra("value", user);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. The dialog is already closed, so the form
                    // stays usable.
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
                return param;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a reply without a Uri, falls through with no effect.
        if (requestCode == RESIM_SEC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                byte[] resim = ResimYukle.resimOku(this, data.getData());
                // The preview is decoded from the same bytes that are about to be uploaded, so
                // what is shown matches what is sent.
                asci_resim.setImageBitmap(BitmapFactory.decodeByteArray(resim, 0, resim.length));
                // The upload starts at once and is not tied to the save button; the text fields
                // are not resent.
                resimYukle(resim);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Resim okunamadı", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Profil resmini hemen yükler; yeni yol Constant.cookUser'a yazılır, AsciHesabiFragment
     * onResume'da gösterir.
     */
    private void resimYukle(byte[] resim) {
        myProgress.setMessage(getString(R.string.general_trans));
        myProgress.show();

        // The upload is typed as a profile photo for the current cook's id, and it goes through
        // the same shared queue as ordinary requests.
        ResimYukle strReq = new ResimYukle(this, UploadEnum.PROFIL_PHOTO, Constant.cookUser.getUserID(), resim,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgress.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // Only the shared cook is updated. The "value" result sent back on
                                // save does not carry this path.
                                Constant.cookUser.setProfilPhotoUrl(jObj.getString("resim"));
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myProgress.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "resimYukle");
    }
}
