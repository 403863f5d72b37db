/*
 * Lets the user add a meal to the basket by picking a date from a calendar and a time from a
 * spinner that both follow the cook's schedule, then stores the meal in the local database. On
 * creation it sends two GET requests. One loads the weekly working hours and fills the time
 * spinner for today. The other loads blocked dates, which the calendar then disables. Picking a
 * date rebuilds the 15-minute slots for that weekday. The add button copies count, note, date and
 * time into the meal, asks the server by POST whether the date is accepted, and only then saves,
 * raises the session basket count and swaps the visible panel.
 */
package com.quavevia.hamham.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hrules.horizontalnumberpicker.HorizontalNumberPicker;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.databases.Helper;
import com.quavevia.hamham.model.CalismaGunu;
import com.quavevia.hamham.model.SessionManager;
import com.quavevia.hamham.model.YemekModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SepeteEkleActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ekranbir,ekraniki;
    Button tarih, ekleBtn, devam, tamamla;
    Spinner saat;
    ImageButton geri;
    HorizontalNumberPicker adet;
    EditText aciklama;
    Helper helper;
    DbUtil dbUtil;
    SessionManager sessionManager;
    /**
     * Blocked dates from the server, handed to the calendar so they cannot be picked.
     */
    ArrayList<Date> yasakli_tarih = new ArrayList<>();
    /**
     * Seven entries indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday. The list is
     * empty until the working-days response arrives.
     */
    ArrayList<CalismaGunu> calismaSaatleri = new ArrayList<>();
    /**
     * Backing list of the time spinner, which saatDoldur clears and refills on each call.
     */
    List<String> saatler=new ArrayList<>();
    ArrayAdapter<String> spinner_adapter;
    YemekModel yemek;

    private CaldroidFragment dialogCaldroidFragment;

    /**
     * Used both for the date button text and for telling whether a picked date is today, by
     * comparing the formatted strings.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Yields only the current hour, which saatDoldur uses to push today's first slot forward.
     */
    final SimpleDateFormat saatformatter = new SimpleDateFormat("HH");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sepete_ekle);
        // The meal arrives as a Serializable extra and later carries the basket fields that get
        // saved.
        yemek=(YemekModel)getIntent().getExtras().getSerializable("yemek");
        sessionManager=new SessionManager(this);

        helper= new Helper(this,"baskets2.db",null,6);
        dbUtil= new DbUtil(helper);

        ekranbir=(LinearLayout) findViewById(R.id.ekranbir);
        ekraniki=(LinearLayout) findViewById(R.id.ekraniki);

        tarih=(Button)findViewById(R.id.tarih);

        saat=(Spinner) findViewById(R.id.saat);

        ekleBtn=(Button) findViewById(R.id.ekleBtn);

        geri=(ImageButton) findViewById(R.id.geri);

        adet=(HorizontalNumberPicker) findViewById(R.id.adet);

        aciklama=(EditText) findViewById(R.id.aciklama);

        tamamla=(Button) findViewById(R.id.tamamla);

        devam=(Button) findViewById(R.id.devam);

        geri.setOnClickListener(this);
        ekleBtn.setOnClickListener(this);
        devam.setOnClickListener(this);
        tamamla.setOnClickListener(this);

        // The returned list is still empty here and is filled in place when the response arrives,
        // so this field and the list handed to saatDoldur are the same object.
        calismaSaatleri=getCalismaGunleri();
        Calendar cal = Calendar.getInstance();
        cal.getTime();

        dialogCaldroidFragment = new CaldroidFragment();
        // Days before now cannot be picked, while today stays selectable.
        dialogCaldroidFragment.setMinDate(cal.getTime());
        Bundle state = new Bundle();
        state.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        dialogCaldroidFragment.setArguments(state);

        // The button shows today until the user picks a date, and the add button reads this same
        // text as the basket date.
        tarih.setText(formatter.format(cal.getTime()));

        getYasakTarih();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Hours are rebuilt for the new weekday before the button text changes and the
                // dialog closes.
                saatDoldur(date,calismaSaatleri);
                tarih.setText(formatter.format(date));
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

        tarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached each time, just before the dialog is shown.
                dialogCaldroidFragment.setCaldroidListener(listener);
                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });
    }
    /**
     * Fills the spinner with quarter-hour slots for the weekday of date, and shows the add button
     * only when that day's durum is not 1. Start minutes are rounded by dakikaBul and the end hour
     * is raised by one. Example: start 09:10 and end 17:00 give 09:15 and 18:00, which is 525
     * minutes or 35 steps, so the list holds 36 entries from 09:15 to 18:00.
     */
    private void saatDoldur(Date date,ArrayList<CalismaGunu> calisma) {
        Calendar c = Calendar.getInstance();
        Date bugun= new Date();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the reordered list
        // at index minus one.
        int haftanin_gunu = c.get(Calendar.DAY_OF_WEEK);
        // Until the working hours have arrived there is nothing to fill.
        if(calismaSaatleri.isEmpty()) return;
        // The durum check reads the field, while the hours below come from the parameter; both
        // callers pass the same list.
        if(calismaSaatleri.get(haftanin_gunu-1).getDurum()==1){
            Toast.makeText(getApplication(),"Aşçı,seçtiğiniz tarihte çalışmamaktadır,lütfen farklı bir tarih seçiniz.",Toast.LENGTH_LONG).show();
            ekleBtn.setVisibility(View.GONE);
        }
        else{
            ekleBtn.setVisibility(View.VISIBLE);
        }

            String bas_saat=calisma.get(haftanin_gunu-1).getBaslangicSaati();
            String bit_saat=calisma.get(haftanin_gunu-1).getBitissaati();
            int startHour=Integer.parseInt(bas_saat.substring(0,2));
            int startMinute=Integer.parseInt(bas_saat.substring(3,5));
            startMinute=dakikaBul(startMinute);
            // Raising the closing hour by one makes the slots run up to an hour past the closing
            // time.
            int endHour=Integer.parseInt(bit_saat.substring(0,2))+1;
            int endMinute=Integer.parseInt(bit_saat.substring(3,5));
            endMinute=dakikaBul(endMinute);
            saatler.clear();
            int suanSaat=Integer.parseInt(saatformatter.format(bugun));
            // For today, start two hours from now if the working hours have already begun
            if(formatter.format(bugun).equals(formatter.format(date))  && startHour<=suanSaat){
                // The minute stays the rounded opening minute. At 13:xx with an opening time of
                // 09:30, the first slot is 15:30.
                startHour=suanSaat+2;
            }
            // Both times are parsed back as times of day on the same base day, so only their
            // difference counts.
            String time1 = startHour + ":" + startMinute;
            String time2 = endHour + ":" + endMinute;
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date t1 = null;
            Date t2 = null;
            try {
                t1 = df.parse(time1);
                t2 = df.parse(time2);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(t1);

            // If the start lies after the end, the difference is negative, the slot count is zero
            // or less and the loop does not run, leaving only the start time.
            long fark = t2.getTime() - t1.getTime();

            // Number of 15-minute slots between start and end
            Long aralikSayisi = TimeUnit.MILLISECONDS.toMinutes(fark)/15;
            saatler.clear();
            // The start itself is the first entry, so the list holds aralikSayisi plus one times.
            saatler.add(df.format(cal.getTime()));

            for (int i = 0; i < aralikSayisi; i++) {
                cal.add(Calendar.MINUTE, 15);
                saatler.add(df.format(cal.getTime()));
            }

            // Two hours from now lies past midnight, so no slot is left today.
            if(startHour>23) saatler.clear();

            // A new adapter is built on every call, so the spinner always shows the freshly filled
            // list.
            spinner_adapter=new ArrayAdapter<>(this,R.layout.saat_spinner,saatler);
            spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            saat.setAdapter(spinner_adapter);

    }

    /**
     * Maps a minute to a quarter: 1–15 gives 15, 16–30 gives 30, above 30 gives 45, and 0 or below
     * gives 0. For example, 10 becomes 15, while 50 becomes 45.
     */
    public int dakikaBul(int gelenDakika){
        int dakika;
        if (gelenDakika>30) {
            dakika=45;
        }
        else if(gelenDakika>15 && gelenDakika<=30) {
            dakika = 30;
        }
        else if(gelenDakika<=15 && gelenDakika>0){
            dakika = 15;
        }
        else{
            dakika=0;
        }
        return dakika;
    }
    /**
     * Fetches the cook's blocked dates and disables them in the calendar once the response
     * arrives.
     */
    private void getYasakTarih(){

        // The cook ID goes in the yasak parameter, which selects blocked dates rather than working
        // hours from the same endpoint.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL+getResources().getString(R.string.calisma_gunleri_url)+"?yasak="+yemek.getKullaniciID()+"&guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        JSONArray yasakTarihler=jObj.getJSONArray("siparisYasak");

                        if (yasakTarihler!=null) {
                            for (int i = 0; i < yasakTarihler.length(); i++) {
                                // A date that fails to parse jumps to the ParseException handler,
                                // so the remaining dates are skipped and nothing is disabled.
                                yasakli_tarih.add(getDate(yasakTarihler.get(i).toString()));
                            }
                            // The whole accumulated list is passed each time, and the refresh
                            // redraws the calendar with those days disabled.
                            dialogCaldroidFragment.setDisableDates(yasakli_tarih);
                            dialogCaldroidFragment.refreshView();


                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Log.i("Sepeteekle", errorMsg);
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.i("Sepeteekle", "Excep " + e.getMessage());
                    e.printStackTrace();

                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, so the calendar keeps every future day enabled.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "yaskatarih");
    }

    /**
     * Starts the request for the cook's working hours and at once returns the list it will fill.
     * When the response arrives, each entry gets gun, durum and the start and end times, the order
     * is shifted to Sunday first, and today's slots are filled.
     */
    private ArrayList<CalismaGunu> getCalismaGunleri(){
        final ArrayList<CalismaGunu> cGunler= new ArrayList<>();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL+getResources().getString(R.string.calisma_gunleri_url)+"?id="+yemek.getKullaniciID()+"&guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        JSONArray calismaGunleri=jObj.getJSONArray("siparisZamanlama");

                        if (calismaGunleri!=null) {
                            for (int i = 0; i < calismaGunleri.length(); i++) {
                                CalismaGunu cg= new CalismaGunu();
                                JSONObject c = calismaGunleri.getJSONObject(i);
                                cg.setGun(c.getInt("gun"));
                               cg.setDurum(c.getInt("durum"));
                                cg.setBaslangicSaati(c.getString("baslangicSaati"));
                                cg.setBitissaati(c.getString("bitisSaati"));
                                cGunler.add(cg);
                            }
                            // Move the last day to the front so the list follows Calendar.DAY_OF_WEEK order
                            CalismaGunu son=cGunler.get(6);
                            // The server list must hold seven days, because get(6) throws when
                            // there are fewer.
                            cGunler.remove(6);
                            cGunler.add(0,son);
                            Calendar cal=Calendar.getInstance();
                            Date tarihBugun=cal.getTime();
                            Log.d("kayit",String.valueOf(cGunler));
                            // Today's slots are filled only here, so the spinner stays empty until
                            // the hours are loaded.
                            saatDoldur(tarihBugun,cGunler);
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Log.i("Sepeteekle", errorMsg);
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.i("Sepeteekle", "Excep " + e.getMessage());
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "calismagunu");
        // The list is returned before the response, so callers must keep this reference to see the
        // data.
        return cGunler;
    }

    /**
     * Parses a yyyy-MM-dd string as the start of that day in the default time zone, and throws
     * ParseException on a malformed string.
     */
    private Date getDate(String strDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = format.parse(strDate);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        return calendar.getTime();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.geri:
                finish();
                break;
            case R.id.ekleBtn:
                if(saat.getSelectedItem()==null){
                    Toast.makeText(getApplication(),"Saat seçmediniz.",Toast.LENGTH_LONG).show();
                    break;
                }
                // The form values are copied before the server check, so the meal already holds
                // them when tarihKontrol saves it.
                yemek.setSepetAdet(adet.getValue());
                yemek.setSepetAciklama(aciklama.getText().toString());
                yemek.setSepetTarih(tarih.getText().toString());
                yemek.setSepetSaat(saat.getSelectedItem().toString());
                tarihKontrol(tarih.getText().toString());
                break;
            case R.id.tamamla:
                // Opens the basket screen and closes this one.
                Intent sepetIntent=new Intent(this,SepetimActivity.class);
                startActivity(sepetIntent);
                finish();
                break;
            case R.id.devam:

                    Intent intent = getIntent();
                    // Returns RESULT_OK with the launching intent to the caller before closing.
                    setResult(RESULT_OK, intent);
                    finish();

                break;

        }

    }

    /**
     * Posts the cook ID and the chosen date to the server. Only when the reply has no error is the
     * meal saved locally, the basket count raised and the second panel shown. A server error
     * message is shown in a toast.
     */
    private void tarihKontrol(final String tarih){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL+getResources().getString(R.string.calisma_gunleri_url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {

                        // The count is read before saving and stored as one more only when the
                        // save succeeds.
                        int basketCount=sessionManager.getBasketCount();
                            if (dbUtil.saveMealToDB(yemek, MainActivity.getCurrentUserID())) {
                                sessionManager.putCount(basketCount + 1);
                                // Hiding the form panel and showing the second one keeps the same
                                // meal from being added again from this screen.
                                ekranbir.setVisibility(View.GONE);
                                ekraniki.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getApplication(), "Yemek Sepete Eklenemedi", Toast.LENGTH_LONG).show();
                            }
                    } else {
                        Toast.makeText(getApplication(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, so nothing is saved and no message appears.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> myParam = new HashMap<String, String>();
                myParam.put("asciId", String.valueOf(yemek.getKullaniciID()));
                myParam.put("tarih", tarih);
                myParam.put("guvenlik_kodu",Constant.TOKEN);
                return myParam;

            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }
}
