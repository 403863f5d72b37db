/*
 * Volley POST request that sends one image as a Base64 form field, together with an upload type
 * number and a target id. It also has a helper that reads a picked image Uri fully into memory.
 * Callers read the bytes with resimOku, build the request with those bytes, and add it to the
 * app's queue.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.enumaration.UploadEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Resim yükleme isteği: profil resmi, yeni yemek resmi ve yemek resmi değişikliği için ortak.
 * Cevap {"error":false,"resim":"<yol>"}; resim Constant.API_URL + yol ile gösterilir.
 */
public class ResimYukle extends StringRequest {
    private final Map<String, String> params = new HashMap<>();

    public ResimYukle(Context context, UploadEnum tip, int id, byte[] resim,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, Constant.API_URL + context.getString(R.string.upload), listener, errorListener);
        params.put("guvenlik_kodu", Constant.TOKEN);
        params.put("tip", String.valueOf(tip.getNumber()));
        params.put("id", String.valueOf(id));
        // Base64.DEFAULT adds line breaks and grows the data by about a third, so 3 MB of image
        // becomes roughly 4 MB of form text.
        params.put("resim", Base64.encodeToString(resim, Base64.DEFAULT));
        // Büyük resimlerde zaman aşımı olup istek ikinci kez gönderilmesin.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body.
        return params;
    }

    /**
     * Galeriden seçilen resmin byte'larını okur.
     */
    public static byte[] resimOku(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        // ContentResolver can return null; that case becomes an IOException, so callers handle a
        // single failure type.
        if (is == null)
            throw new IOException("Resim okunamadı");
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole image is buffered in memory, copied 8 KB at a time until read returns -1.
            // The finally block closes the stream even when a read throws.
            byte[] buffer = new byte[8192];
            int okunan;
            while ((okunan = is.read(buffer)) != -1) {
                bos.write(buffer, 0, okunan);
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }
}
