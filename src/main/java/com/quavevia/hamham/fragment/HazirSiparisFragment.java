/*
 * Lists the signed-in user's orders in state TESLIM_EDILDI in a ListView, loading them from the
 * server with Volley. Loading happens when the activity is created, on each resume, and after the
 * user confirms a date range. Each reply is parsed into BekleyenSiparisler objects inside
 * siparisList, the instance the adapter was built with, so the list is refilled in place before
 * the adapter is notified. A dialog with two buttons opens a Caldroid calendar per button, and the
 * picked day is written to that button and to t1Aktif or t2Aktif. Confirming turns the button
 * texts into the sorgu suffix that later loads reuse.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.adapter.HazirSiparisFragmentAdapter;
import com.quavevia.hamham.enumaration.SiparisStateEnum;
import com.quavevia.hamham.model.BekleyenSiparisler;
import com.quavevia.hamham.model.SiparislerimListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HazirSiparisFragment extends Fragment {
    /**
     * The adapter holds this exact instance, so parsing must mutate it with clear and add rather
     * than swap in a new list.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<>();
    ListView lstTamamlananSiparis;
    HazirSiparisFragmentAdapter adapter;
    private final int REFRESHED_START = 1;
    int lastCount;
    ImageButton tarihSuz;
    Calendar cal1;
    Calendar cal2;
    Date bugun;
    /**
     * The range bounds start at one month before and the moment of view creation. A calendar pick
     * replaces one of them immediately, whether or not the dialog is then confirmed.
     */
    Date t1Aktif;
    Date t2Aktif;
    /**
     * The dd-MM-yyyy text this produces on the buttons is also the text sent as t1 and t2.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    private CaldroidFragment dialogCaldroidFragment;
    Button t1;
    Button t2;
    /**
     * The query suffix sent with every load. It starts empty, meaning no range, and is only
     * changed by confirming the dialog, so resumes keep the last confirmed range.
     */
    String sorgu = "";
    SiparislerimListener callback;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hazir_siparis, container, false);
        lstTamamlananSiparis = (ListView) v.findViewById(R.id.lstTamamlananSiparis);
        adapter = new HazirSiparisFragmentAdapter(getActivity(), siparisList);
        lstTamamlananSiparis.setAdapter(adapter);
        //Tarih işlemleri
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        // bugun records the moment the view was created and serves as the latest day the calendar
        // allows.
        bugun = cal2.getTime();
        // Stepping back a month clamps the day to the shorter month's length, so the 31st lands on
        // that month's last day.
        cal1.add(Calendar.MONTH, -1);
        t1Aktif = cal1.getTime();
        t2Aktif = cal2.getTime();
        tarihSuz = (ImageButton)v.findViewById(R.id.tarihSuz);
        tarihSuz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tarihSuz();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This load uses no range. Because onResume follows, two requests go out at first, and the
        // reply parsed last decides the rows, since every parse replaces the list.
        bekleyenSiparisBilgileriRequest("");
    }

    /**
     * tarihSorgusu goes onto the URL as is after the token, so it has to be empty or start with
     * "&". The state parameter is TESLIM_EDILDI's number. A failed request is only logged, and the
     * previous rows stay on screen.
     */
    public void bekleyenSiparisBilgileriRequest(String tarihSorgusu) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?kullaniciId=" +
                        MainActivity.getCurrentUserID() + "&siparisdurum=" + SiparisStateEnum.TESLIM_EDILDI.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN + tarihSorgusu,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseBekleyenSiparis(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CookUser", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");

    }
    /**
     * The list is emptied before parsing, so an error flag of true or a top-level parse failure
     * shows an empty list. Each yemek element needs all the keys below; the ids are strings
     * converted by Integer.valueOf, and adet is read as an int.
     */
    private void parseBekleyenSiparis(String response){
        if (siparisList != null) {
            siparisList.clear();
        }
        try {
            JSONObject jObj = new JSONObject(response);
            // Without an error key, getBoolean throws JSONException, which is caught below and
            // shown as a Toast.
            boolean error = jObj.getBoolean("error");
            // Errorun false olma durumu
            if (!error) {
                JSONArray siparisArray = jObj.getJSONArray("yemek");
                for (int i = 0; i < siparisArray.length(); i++) {

                    JSONObject c = siparisArray.getJSONObject(i);
                    BekleyenSiparisler bekleyenSiparisler=new BekleyenSiparisler();

                    bekleyenSiparisler.setKullaniciID(Integer.valueOf(c.getString("kullaniciId")));
                    bekleyenSiparisler.setYemekID(Integer.valueOf(c.getString("yemekId")));
                    bekleyenSiparisler.setYemekAdi(c.getString("yemekAdi"));
                    bekleyenSiparisler.setFaturaNumarasi(c.getString("faturaNumarasi"));
                    // Server timestamps must match this pattern. Otherwise ParseException ends the
                    // loop, and the rows added so far are shown along with the error Toast.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    bekleyenSiparisler.setTalepTarihi(s.parse(c.getString("talepTarihi")));
                    bekleyenSiparisler.setSiparisNumarasi(c.getString("siparisNumarasi"));
                    bekleyenSiparisler.setSiparisGecmisID(Integer.valueOf(c.getString("yemekSiparisGecmisiId")));
                    bekleyenSiparisler.setOdemeDurumID(Integer.valueOf(c.getString("odemeDurumuId")));
                    bekleyenSiparisler.setAciklama(c.getString("aciklama"));
                    bekleyenSiparisler.setSiparisDurumu(Integer.valueOf(c.getString("siparisDurumu")));
                    bekleyenSiparisler.setYemekResim(c.getString("yemekResim"));
                    bekleyenSiparisler.setAdet(c.getInt("adet"));
                    bekleyenSiparisler.setOlcuTipi(c.getString("olcuTipi"));
                    siparisList.add(bekleyenSiparisler);
                }
                lastCount = siparisList.size();

            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            // No Toast is shown if the reply comes back after the fragment has detached from its
            // activity.
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the reply parsed, so the view shows what the list holds.
        adapter.notifyDataSetChanged();
    }
    /**
     * Creates a new dialog per tap and rebinds the t1 and t2 fields to its buttons, the ones the
     * calendar listener updates. Their initial text comes from t1Aktif and t2Aktif, so a date
     * picked before a cancel is shown again.
     */
    private void tarihSuz() {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_siparis_tarih, null);
        t1 = (Button) dialogView.findViewById(R.id.t1);
        t2 = (Button) dialogView.findViewById(R.id.t2);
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
                // Built from the button labels, not the Date fields. For example, it gives "&t1="
                // with the start as dd-MM-yyyy, followed by "&t2=" with the end in that form. It
                // is saved in sorgu for later resumes.
                sorgu =  "&t1="+t1.getText()+"&t2="+t2.getText();
                bekleyenSiparisBilgileriRequest(sorgu);
            }
        });
        dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });


        AlertDialog b = dialogBuilder.create();
        b.show();
    }
    /**
     * The bugun parameter shadows the field, which is what callers pass. A t of "t1" targets the
     * start button and date, and any other value targets the end.
     */
    public void  takvimiGoster(Date bugun,  final String t){
        dialogCaldroidFragment = new CaldroidFragment();
        // No day after bugun can be chosen.
        dialogCaldroidFragment.setMaxDate(bugun);
        Bundle state = new Bundle();
        state.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        dialogCaldroidFragment.setArguments(state);
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                if(t.equals("t1")){
                    t1.setText(formatter.format(date));
                    t1Aktif = date;
                }
                else{
                    t2.setText(formatter.format(date));
                    t2Aktif = date;
                }
                // One pick closes the calendar.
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
        // Setup Caldroid
        dialogCaldroidFragment.setCaldroidListener(listener);
        // Uses the activity's support fragment manager, so the fragment must be attached to a
        // FragmentActivity at that point.
        dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads using the last confirmed range, or no range before any is confirmed.
        bekleyenSiparisBilgileriRequest(sorgu);
    }
    @Override
    public void onAttach(Activity activity) {
        // Attaching fails with ClassCastException unless the host activity implements
        // SiparislerimListener.
        callback = (SiparislerimListener) activity;
        super.onAttach(activity);
    }
}
