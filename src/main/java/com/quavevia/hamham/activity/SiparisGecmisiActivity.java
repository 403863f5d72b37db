/*
 * Lists the current user's past records and lets the user narrow them to a date range. onCreate
 * sends an unfiltered request, and parseBekleyenSiparis refills siparisList, which
 * SiparisGecmisiAdapter displays. The tarihSuz button opens a dialog with two buttons, t1 and t2,
 * whose text starts as one month ago and today. Each button opens a Caldroid calendar that is
 * capped at today; the picked date is written back into the button text and into t1Aktif or
 * t2Aktif. "Listele" then repeats the request with t1 and t2 query parameters taken from the
 * button texts. The t1/t2 fields, the two active dates and formatter are shared between the
 * dialog, the calendar listener and the request.
 */
package com.quavevia.hamham.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.SiparisGecmisiAdapter;
import com.quavevia.hamham.model.BekleyenSiparisler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiparisGecmisiActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The adapter holds this same instance, so responses clear and refill it in place.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<>();
    ListView lstsiparisGecmisi;
    ImageButton geri,tarihSuz;
    SiparisGecmisiAdapter adapter;
    int lastCount;
    private CaldroidFragment dialogCaldroidFragment;

    /**
     * These survive between dialog openings, so a reopened dialog shows the dates picked last time
     * rather than the defaults.
     */
    Date t1Aktif,t2Aktif;
    Calendar cal1,cal2;
    Button t1,t2;
    /**
     * Fixed when onCreate runs and used as the calendar's latest selectable day, so it does not
     * advance while the screen stays open.
     */
    Date bugun;
    /**
     * The same dd-MM-yyyy pattern formats the button labels and, through them, the t1/t2 values
     * sent to the server.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");

    View dialogView;
    AlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siparis_gecmisi);
        // An empty suffix means no date parameters are appended.
        siparisGecmisiRequest("");

        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        tarihSuz = (ImageButton) findViewById(R.id.tarihSuz);
        tarihSuz.setOnClickListener(this);

        cal1=Calendar.getInstance();
        cal2=Calendar.getInstance();
        bugun = cal2.getTime();
        // Calendar.add clamps the day of month when the previous month is shorter, so t1Aktif is
        // the last day of that month in such cases.
        cal1.add(Calendar.MONTH, -1);
        t1Aktif = cal1.getTime();
        t2Aktif = cal2.getTime();

        lstsiparisGecmisi = (ListView) findViewById(R.id.lstsiparisGecmisi);
        adapter = new SiparisGecmisiAdapter(this, siparisList);
        lstsiparisGecmisi.setAdapter(adapter);
    }

    public void siparisGecmisiRequest(String tarihSorgusu) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?siparisNoList" + "&musteriId=" + MainActivity.getCurrentUserID() + "&guvenlik_kodu=" + Constant.TOKEN + tarihSorgusu, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseBekleyenSiparis(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("User", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq,
                "reg");
    }

    /**
     * Only "siparisTarihi" and "siparisNumarasi" are read per item. A bad date or missing key
     * stops the loop, keeps the items already added, and shows the exception message.
     */
    private void parseBekleyenSiparis(String response) {
        if (siparisList != null)
            siparisList.clear();
        try {

            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray siparisArray = jObj.getJSONArray("siparis");
                for (int i = 0; i < siparisArray.length(); i++) {

                    JSONObject c = siparisArray.getJSONObject(i);
                    BekleyenSiparisler bekleyenSiparisler = new BekleyenSiparisler();

                    SimpleDateFormat tarihFormati = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    bekleyenSiparisler.setSiparisTarihi(tarihFormati.parse(c.getString("siparisTarihi")));
                    bekleyenSiparisler.setSiparisNumarasi(c.getString("siparisNumarasi"));
                    siparisList.add(bekleyenSiparisler);
                }
                lastCount = siparisList.size();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
    }

    private void tarihSuz() {
        dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // A new view is inflated on every opening, and t1 and t2 are reassigned to its buttons, so
        // the calendar listener and "Listele" always act on the dialog that is currently shown.
        dialogView = inflater.inflate(R.layout.dialog_siparis_tarih, null);
        t1 = (Button) dialogView.findViewById(R.id.t1);
        t2 = (Button) dialogView.findViewById(R.id.t2);

        // Labels start from the active dates, for example t1Aktif from onCreate is one month
        // before today.
        t2.setText(formatter.format(t2Aktif));
        t1.setText(formatter.format(t1Aktif));
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takvimiGoster(bugun,"t1");
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takvimiGoster(bugun,"t2");
            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("Listele", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reads the button labels, not t1Aktif/t2Aktif, producing "&t1=<label>&t2=<label>"
                // in dd-MM-yyyy form.
                String sorgu="&t1="+t1.getText()+"&t2="+t2.getText();
                siparisGecmisiRequest(sorgu);
            }
        });
        dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * The bugun parameter shadows the field of the same name. hangiTarih picks the target button,
     * and any value other than "t1" updates t2.
     */
    public void takvimiGoster(Date bugun,final String hangiTarih) {
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setMaxDate(bugun);
        Bundle state = new Bundle();
        // Weeks in the calendar grid start on Monday.
        state.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

        dialogCaldroidFragment.setArguments(state);
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                if (hangiTarih.equals("t1")) {
                    t1.setText(formatter.format(date));
                    t1Aktif=date;
                } else {
                    t2.setText(formatter.format(date));
                    t2Aktif=date;
                }
                // Closing the calendar right after a pick means a single tap chooses the date and
                // returns to the range dialog.
                dialogCaldroidFragment.dismiss();
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };
        dialogCaldroidFragment.setCaldroidListener(listener);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.geri:
                finish();
                break;
            case R.id.tarihSuz:
                tarihSuz();
                break;
        }
    }

}
