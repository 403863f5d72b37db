/*
 * Lets the signed-in customer edit their profile, and submit or withdraw an application whose
 * status the server keeps in the user's yedekBir field. onCreate binds the views and prefills them
 * from the shared Constant.customerUser. It then starts two Volley requests: getInfo loads the
 * contract text into contract, and getBasvuruState reads the current application status.
 * Application taps update the screen first and then post the new status through changeState, and a
 * network failure rolls the screen back. Profile edits are gathered in paramMap and posted by
 * editProfile; parseEditProcess copies them into Constant.customerUser after the server reports
 * success, then the activity finishes with RESULT_OK.
 */
package com.quavevia.hamham.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.pinball83.maskededittext.MaskedEditText;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusteriProfilDuzenleActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ascilik_basvurusu;
    Switch ayarlar;
    CheckBox cbKabul;
    Button btnBasvur, btnMemberEdit, kSozlesme;
    /**
     * contract stays null until getInfo's response arrives. tlf is the stored phone number with
     * every character other than digits and dots removed, and it gates submitting an application.
     * currentMail is the trimmed stored email, which decides on save whether email is sent.
     */
    String contract, tlf, currentMail;
    TextView txtBasvuruDurumu;
    EditText edtAd, edtSoyad, edtEmail, edtNewPassword, edtReNewPassword;
    MaskedEditText edtTelefon;
    ImageButton geri;
    ProgressDialog myProgress;
    /**
     * Reused on every save, and read back by parseEditProcess, so the shared user receives the
     * values from the most recent tap.
     */
    Map<String, String> paramMap = new HashMap<>();
    /**
     * True while a pending or rejected application is shown; onClick uses it to choose between
     * withdrawing and submitting.
     */
    Boolean basvuruDurumu = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musteri_profil_duzenle);

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);

        // Must run first, because fillCurrentInfo, the request callbacks and the listeners below
        // all use the views it binds.
        initComponent();
        fillCurrentInfo();
        getInfo();
        getBasvuruState();

        btnMemberEdit.setOnClickListener(this);
        btnBasvur.setOnClickListener(this);
        kSozlesme.setOnClickListener(this);

        // Not cancelable, so it stays up until one of editProfile's callbacks dismisses it.
        myProgress = new ProgressDialog(this);
        myProgress.setCancelable(false);

        ayarlar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This only shows or hides the application section; parseBasvuruProcess turns the
                // switch on for status "2", which also runs this listener.
                if (isChecked)
                    ascilik_basvurusu.setVisibility(View.VISIBLE);
                else
                    ascilik_basvurusu.setVisibility(View.GONE);
            }
        });
        cbKabul.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box opens the contract dialog and unchecking does nothing; the
                // dialog shows whatever contract holds at that moment.
                if (isChecked) {
                    contractText(contract);
                }
            }
        });
    }

    /**
     * Posts the application status as yedekBir to the profile edit URL for MainActivity's current
     * user id; the btnBasvur branch of onClick sends 2 to submit and 0 to withdraw. On success
     * nothing changes on screen, since onClick already updated it, and only an error flag in the
     * response is shown as a toast.
     */
    private void changeState(final int state) {
        String tag_string_req = "basvuruRequest";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.edit_profil_info_url) + "?id=" + MainActivity.getCurrentUserID(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (error) {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                // The request failed, so the screen goes back to the state before the tap.
                basvuruDurumu = state == 0;
                txtBasvuruDurumu.setVisibility(basvuruDurumu ? View.VISIBLE : View.GONE);
                btnBasvur.setText(getResources().getString(basvuruDurumu ? R.string.basvuru_cek : R.string.basvur));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("yedekBir", String.valueOf(state));
                params.put("guvenlik_kodu", Constant.TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Status "2" shows the pending text, turns the switch on and offers withdrawal, while "3"
     * shows the rejected text without touching the switch. Any other value only resets the button
     * label and leaves basvuruDurumu as it was. A response with error true is read through its
     * "message" key.
     */
    public void parseBasvuruProcess(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {
                String durum = jObj.getJSONObject("kullanici").getString("yedekBir");

                if (durum.equals("2")) {
                    txtBasvuruDurumu.setVisibility(View.VISIBLE);
                    txtBasvuruDurumu.setText(getResources().getString(R.string.bd_beklemede));
                    ayarlar.setChecked(true);
                    btnBasvur.setText(getResources().getString(R.string.basvuru_cek));
                    basvuruDurumu = true;
                } else if (durum.equals("3")) {
                    txtBasvuruDurumu.setVisibility(View.VISIBLE);
                    txtBasvuruDurumu.setText(getResources().getString(R.string.bd_red));
                    btnBasvur.setText(getResources().getString(R.string.basvuru_cek));
                    basvuruDurumu = true;
                } else
                    btnBasvur.setText(getResources().getString(R.string.basvur));

            } else {
                String errorMsg = jObj.getString("message");
                Log.i("TagCook", errorMsg);
                btnBasvur.setText(getResources().getString(R.string.basvur));
            }
        } catch (JSONException e) {
            // JSON error
            Log.i("TagCook", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog from sozlesme_item that holds the given text and one button, and that button
     * only dismisses it; acceptance is recorded solely by cbKabul's checked state.
     */
    private void contractText(String text) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MusteriProfilDuzenleActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.sozlesme_item, null);
        dialogBuilder.setView(dialogView);
        TextView txtSozlesme = (TextView) dialogView.findViewById(R.id.txtSozlesme);
        txtSozlesme.setText(text);
        dialogBuilder.setPositiveButton("ONAYLA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMemberEdit:
                paramMap.put("ad", edtAd.getText().toString());
                paramMap.put("soyad", edtSoyad.getText().toString());
                paramMap.put("telefonnumarasi", edtTelefon.getText().toString());

                paramMap.remove("email");
                if (!currentMail.equals(edtEmail.getText().toString().trim())) {
                    paramMap.put("email", edtEmail.getText().toString());
                }
                // Both password fields are sent as typed on every save, empty or not.
                paramMap.put("sifre", edtNewPassword.getText().toString());
                paramMap.put("sifreTekrar", edtReNewPassword.getText().toString());
                paramMap.put("guvenlik_kodu", Constant.TOKEN);

                editProfile(paramMap);

                break;
            case R.id.kSozlesme:
                contractText(contract);
                break;
            case R.id.geri:
                finish();
                break;
            case R.id.btnBasvur:
                // Withdrawing updates the screen and unchecks the contract box before posting 0,
                // so the user must accept again before the next submit.
                if (basvuruDurumu) {
                    Toast.makeText(getApplicationContext(), getString(R.string.basvuru_geri_cekildi), Toast.LENGTH_LONG).show();
                    txtBasvuruDurumu.setVisibility(View.GONE);
                    btnBasvur.setText(getResources().getString(R.string.basvur));
                    cbKabul.setChecked(false);
                    basvuruDurumu = false;
                    changeState(0);
                } else if (cbKabul.isChecked()) {

                    // tlf is set only in fillCurrentInfo, so a number typed on this screen does
                    // not count until it is saved. Example: a stored "0532 123 45 67" becomes
                    // "05321234567", whose length of 11 passes, while an empty number fails.
                    if (tlf.length()<10 ){
                        Toast.makeText(getApplicationContext(), "Lütfen öncelikle telefon numaranızı sisteme kaydediniz.", Toast.LENGTH_LONG).show();
                    } else {
                        txtBasvuruDurumu.setVisibility(View.VISIBLE);
                        txtBasvuruDurumu.setText(getResources().getString(R.string.bd_beklemede));
                        btnBasvur.setText(getResources().getString(R.string.basvuru_cek));
                        basvuruDurumu = true;
                        changeState(2);
                    }
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.contract_accept_text), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Shows the progress dialog and posts param as form fields to the profile edit URL for
     * Constant.customerUser's id; on success the response goes to parseEditProcess.
     */
    private void editProfile(final Map<String, String> param) {
        String tag_string_req = "editProfileMember";

        myProgress.setMessage(getApplication().getString(R.string.general_trans));
        myProgress.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.edit_profil_info_url) + "?id=" + Constant.customerUser.getUserID(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Dismissed first on every response, so the later dismiss calls in this listener
                // only repeat it.
                myProgress.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {

                        // Re-parses the same response text, which has already been checked for the
                        // error flag.
                        parseEditProcess(response);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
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
                myProgress.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the profile edit url
                return param;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    public void parseEditProcess(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {
                // The shared user takes the sent values only once the server has saved them.
                Constant.customerUser.setPhoneNumber(paramMap.get("telefonnumarasi"));
                // The values come from paramMap, so they match exactly what editProfile posted.
                Constant.customerUser.setName(paramMap.get("ad"));
                Constant.customerUser.setSurName(paramMap.get("soyad"));
                // The email is only present when onClick found it changed, so an unchanged address
                // leaves the stored email alone.
                if (paramMap.containsKey("email"))
                    Constant.customerUser.setEmail(paramMap.get("email"));
                Toast.makeText(getApplicationContext(), jObj.getString("mesaj"), Toast.LENGTH_LONG).show();
                // Hands the activity's own launching intent back as the result data.
                Intent i = getIntent();
                setResult(RESULT_OK, i);
                finish();
            } else {
                // Unlike editProfile's listener, this branch reads the "message" key and only logs
                // it.
                String errorMsg = jObj.getString("message");
                Log.i("TagCook", errorMsg);
            }
        } catch (JSONException e) {
            // JSON error
            Log.i("TagCook", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the current user id and Constant.TOKEN as query parameters; parseBasvuruProcess
     * handles the body, and a network failure only shows a toast, leaving the button text from the
     * layout.
     */
    private void getBasvuruState() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.loggedin_info) + "?id=" + MainActivity.getCurrentUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseBasvuruProcess(response);
                Log.d("kayits", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Fetches the about data and keeps the asciSozlesmesi text for the contract dialog.
     */
    private void getInfo() {
        String tag_string_req = "visitorRequest";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.about) + "?guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        JSONArray hakkindaArray = jObj.getJSONArray("hakkinda");

                        // Each element overwrites contract, so the last one in the array wins, and
                        // an empty array leaves contract null.
                        for (int i = 0; i < hakkindaArray.length(); i++) {
                            JSONObject c = hakkindaArray.getJSONObject(i);

                            contract = c.getString("asciSozlesmesi");
                        }

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void initComponent() {
        edtAd = (EditText) findViewById(R.id.edtAdMember);
        edtSoyad = (EditText) findViewById(R.id.edtSoyadMember);
        edtEmail = (EditText) findViewById(R.id.edtMemberEmail);
        edtTelefon = (MaskedEditText) findViewById(R.id.edtCepTelefonu);
        btnMemberEdit = (Button) findViewById(R.id.btnMemberEdit);
        edtNewPassword = (EditText) findViewById(R.id.editMemberNewPassword);
        edtReNewPassword = (EditText) findViewById(R.id.editMemberReNewPassword);
        ayarlar = (Switch) findViewById(R.id.ayarlar);
        ascilik_basvurusu = (LinearLayout) findViewById(R.id.ascilik_basvurusu);
        cbKabul = (CheckBox) findViewById(R.id.checkBoxAccept);
        txtBasvuruDurumu = (TextView) findViewById(R.id.txtBasvuruDurumu);
        btnBasvur = (Button) findViewById(R.id.btnBasvur);
        kSozlesme = (Button) findViewById(R.id.kSozlesme);

    }

    /**
     * Copies the shared user's current values into the form. tlf and currentMail are taken here
     * once and are not refreshed while the screen is open.
     */
    private void fillCurrentInfo() {

        edtAd.setText(Constant.customerUser.getName());
        edtSoyad.setText(Constant.customerUser.getSurName());
        edtEmail.setText(Constant.customerUser.getEmail());
        // Example: "(0532) 123-4567" becomes "05321234567", since only digits and dots survive the
        // pattern.
        tlf = Constant.customerUser.getPhoneNumber().replaceAll("[^\\d.]", "");
        edtTelefon.setMaskedText(tlf);
        currentMail = Constant.customerUser.getEmail().trim();
    }
}
