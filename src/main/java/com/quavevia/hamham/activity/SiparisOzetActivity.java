/*
 * Shows the details of one BekleyenSiparisler received as a serializable extra and lets the user
 * send a new state for it. onCreate picks the object from "order", "order2" or "order3", records
 * which one in gelen, and fills the text views. The state button opens selectStateDialog, which
 * asks initOrderState for the choices allowed for that gelen. The chosen state is then posted by
 * changeState. On a response with "error" false, the activity returns RESULT_OK with the state
 * added to its intent and finishes.
 */
package com.quavevia.hamham.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.enumaration.SiparisStateEnum;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiparisOzetActivity extends AppCompatActivity implements View.OnClickListener {

    Button siparisDrmBtn;
    ArrayAdapter<SiparisStateEnum> durumAdapter;
    BekleyenSiparisler order;
    TextView siparisYemek, siparisAciklama, siparisNo, faturaNo, siparisDurumu, siparisTeslim;
    ImageButton geri;
    ProgressDialog myProgress;
    /**
     * 1, 2 or 3 for the extra key "order", "order2" or "order3" that supplied the object.
     */
    int gelen = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siparis_ozet);

        siparisYemek = (TextView) findViewById(R.id.siparisYemek);
        siparisAciklama = (TextView) findViewById(R.id.siparisAciklama);
        siparisDurumu = (TextView) findViewById(R.id.siparisDurumu);
        faturaNo = (TextView) findViewById(R.id.faturaNo);
        siparisNo = (TextView) findViewById(R.id.siparisNo);
        siparisTeslim = (TextView) findViewById(R.id.siparisTeslim);
        siparisDrmBtn = (Button) findViewById(R.id.siparisDrmBtn);
        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        siparisDrmBtn.setOnClickListener(this);
        // The intent must carry extras, or getExtras() returns null and this line throws. If none
        // of the three keys is present, order becomes null and the first use of it below throws.
        if (getIntent().getExtras().getSerializable("order") != null) {
            order = (BekleyenSiparisler) getIntent().getExtras().getSerializable("order");
            gelen = 1;
        } else if (getIntent().getExtras().getSerializable("order2") != null) {
            order = (BekleyenSiparisler) getIntent().getExtras().getSerializable("order2");
            gelen = 2;
        } else {
            order = (BekleyenSiparisler) getIntent().getExtras().getSerializable("order3");
            gelen = 3;
            // Objects from "order3" get no state button, so the user cannot change their state
            // from this screen.
            siparisDrmBtn.setVisibility(View.GONE);
        }
        siparisYemek.setText(order.getYemekAdi());
        siparisDurumu.setText(siparisDurumuMetni(order.getSiparisDurumu()));

        // MMM gives the month abbreviation of the device's default locale.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
        if (order.getTalepTarihi() != null) {
            siparisTeslim.setText(sdf.format(order.getTalepTarihi()));
        }
        siparisAciklama.setText(order.getAciklama());
        siparisNo.setText(String.valueOf(order.getSiparisNumarasi()));
        // Skips both a real null and the literal text "null". org.json's getString yields that
        // text for a JSON null.
        if (order.getFaturaNumarasi() != null && !order.getFaturaNumarasi().equals("null")) {
            faturaNo.setText(order.getFaturaNumarasi());
        }
        myProgress = new ProgressDialog(this);
        // Cancelable lets the user close the spinner with back; the request itself keeps running.
        myProgress.setCancelable(true);
    }

    private String siparisDurumuMetni(int state) {
        // Compares against each enum's number in turn, and unmatched values show "Belirlenemedi".
        // For example, a state equal to BEKLEMEDE.getNumber() shows the order_waiting string.
        return state == SiparisStateEnum.TESLIM_EDILDI.getNumber() ? getString(R.string.ready_to_order) : state == SiparisStateEnum.BEKLEMEDE.getNumber() ? getString(R.string.order_waiting) : state == SiparisStateEnum.SEPETIM.getNumber() ? getString(R.string.order_under_construction) : state == SiparisStateEnum.IADE.getNumber() ? getString(R.string.refund_order) : state == SiparisStateEnum.IPTAL.getNumber() ? getString(R.string.cancel_the_order) : state == SiparisStateEnum.TAMAMLANDI.getNumber() ? getString(R.string.order_complete) : "Belirlenemedi";
    }

    private void selectStateDialog() {
        // A new adapter on every opening keeps choices from piling up. ArrayAdapter labels each
        // enum constant with its toString().
        durumAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        initOrderState();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.siparis_durumu));
        builderSingle.setNegativeButton("kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(durumAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in durumAdapter, so the enum at that index
                // supplies the number that is sent.
                changeState(durumAdapter.getItem(which).getNumber());

            }
        });
        builderSingle.show();
    }

    // Offered states depend on which extra the order came in with
    private void initOrderState () {
        // For example, an object from "order2" offers IADE and TESLIM_EDILDI.
        if (gelen == 1) {
            durumAdapter.add(SiparisStateEnum.SEPETIM);
            durumAdapter.add(SiparisStateEnum.IADE);
        } else if (gelen == 2) {
            durumAdapter.add(SiparisStateEnum.IADE);
            durumAdapter.add(SiparisStateEnum.TESLIM_EDILDI);
        } else {
            durumAdapter.add(SiparisStateEnum.TESLIM_EDILDI);
        }
    }

    private void changeState(final int state) {
        String tag_string_req = "update";
        myProgress.setMessage(getApplication().getString(R.string.general_trans));
        // Every response path, including error and parse failure, dismisses this dialog again.
        myProgress.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.siparisgecmisi_update), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myProgress.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Reusing the launching intent returns its original extras together with
                        // "state" to the caller.
                        Intent i = getIntent();
                        i.putExtra("state", state);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        // A response with "error" true is expected to carry "error_msg". Without
                        // that key, getString throws and the catch below shows the exception text
                        // instead.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                        myProgress.dismiss();
                    }
                } catch (JSONException e) {
                    myProgress.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myProgress.dismiss();
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kId", String.valueOf(order.getKullaniciID()));
                params.put("yemekSiparisGecmisiId", String.valueOf(order.getSiparisGecmisID()));
                params.put("siparisNumarasi", order.getSiparisNumarasi());
                params.put("durum", String.valueOf(state));
                // The same token constant the GET screens put in their query string travels here
                // as a form field.
                params.put("guvenlik_kodu", Constant.TOKEN);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,
                tag_string_req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.geri:
                finish();
                break;
            case R.id.siparisDrmBtn:
                selectStateDialog();
                break;
        }

    }
}
