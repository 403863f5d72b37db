/*
 * Lets the user pick an image from any content provider, previews it, and uploads it as the new
 * photo of one meal. onClick handles the back button, the two picker targets and Save.
 * onActivityResult fills the shared resim byte array, and Save needs it before resimYukle starts
 * the upload. The server's answer decides whether the activity closes with RESULT_OK or stays open
 * and shows the server's message.
 */
package com.quavevia.hamham.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.enumaration.UploadEnum;
import com.quavevia.hamham.model.KareResim;
import com.quavevia.hamham.model.ResimYukle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bir yemeğin resmini değiştirir. "yemekId" ile açılır; kaydedilince yeni resmin yolunu "resim"
 * olarak RESULT_OK ile döner.
 */
public class YemekResmiActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks, so only results from the image picker started
     * here are handled.
     */
    private final int RESIM_SEC = 1;

    ImageButton geri;
    Button resimSecBtn, kaydetBtn;
    KareResim imgYemek;
    ProgressDialog myProgress;
    int yemekId;
    /**
     * Bytes of the picked image. It is null until a pick succeeds and is reset to null when
     * reading fails, so Save refuses to upload.
     */
    byte[] resim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yemek_resmi);

        // The dialog cannot be cancelled, so the user cannot dismiss it during the upload; both
        // response paths dismiss it.
        myProgress = new ProgressDialog(this);
        myProgress.setCancelable(false);

        // Holds -1 when the caller passes no "yemekId"; the value is sent unchanged as the
        // upload's id parameter.
        yemekId = getIntent().getIntExtra("yemekId", -1);

        geri = (ImageButton) findViewById(R.id.geri);
        resimSecBtn = (Button) findViewById(R.id.resimSecBtn);
        kaydetBtn = (Button) findViewById(R.id.kaydetBtn);
        imgYemek = (KareResim) findViewById(R.id.imgYemek);

        geri.setOnClickListener(this);
        resimSecBtn.setOnClickListener(this);
        kaydetBtn.setOnClickListener(this);
        imgYemek.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.geri:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.resimSecBtn:
            // Tapping the image opens the same picker as the button.
            case R.id.imgYemek:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RESIM_SEC);
                break;
            case R.id.kaydetBtn:
                // Nothing can be sent until onActivityResult has stored the image bytes.
                if (resim == null) {
                    Toast.makeText(getApplicationContext(), "Lütfen resim seçiniz", Toast.LENGTH_LONG).show();
                } else {
                    resimYukle();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, leaves the previous preview and bytes
        // untouched.
        if (requestCode == RESIM_SEC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                resim = ResimYukle.resimOku(this, data.getData());
                // Decoding is only for the preview; the raw bytes, not the bitmap, are what gets
                // uploaded.
                imgYemek.setImageBitmap(BitmapFactory.decodeByteArray(resim, 0, resim.length));
            } catch (IOException e) {
                resim = null;
                Toast.makeText(getApplicationContext(), "Resim okunamadı", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void resimYukle() {
        myProgress.setMessage(getString(R.string.general_trans));
        myProgress.show();

        ResimYukle strReq = new ResimYukle(this, UploadEnum.MEAL_EDIT_PHOTO, yemekId, resim,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgress.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // Reuses the launching Intent, so the caller gets its own extras
                                // back plus the new image path under "resim".
                                Intent i = getIntent();
                                i.putExtra("resim", jObj.getString("resim"));
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged. The dialog is already gone and the
                            // activity stays open, so the user can press Save again.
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
        // Queued under the "resimYukle" tag in the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(strReq, "resimYukle");
    }
}
