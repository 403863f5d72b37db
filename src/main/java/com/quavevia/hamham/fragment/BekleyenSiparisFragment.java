/*
 * Lists the signed-in user's orders whose state is TESLIM_EDILDI by fetching JSON with Volley and
 * parsing it into BekleyenSiparisler rows for a ListView. Loading happens when the activity is
 * created, on every resume, and when a date range is confirmed. siparisList is the list given to
 * the adapter, so each reply clears and refills it and then notifies the adapter. The range comes
 * from a dialog whose two buttons each open a Caldroid calendar. A pick writes back into that
 * button and into t1Aktif or t2Aktif, and confirming builds the sorgu suffix, which later resumes
 * reuse.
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
import com.quavevia.hamham.adapter.BekleyenSiparisFragmentAdapter;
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

public class BekleyenSiparisFragment extends Fragment {
    /**
     * The adapter is built with this list instance, so the parser clears and refills it in place
     * and then calls notifyDataSetChanged instead of assigning a new list.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<>();
    ListView lstBekleyenSiparis;
    BekleyenSiparisFragmentAdapter adapter;
    private final int REFRESHED_START = 1;
    int lastCount;
    ImageButton tarihSuz;
    Calendar cal1;
    Calendar cal2;
    Date bugun;
    /**
     * The start and end of the chosen range. onCreateView sets them to one month ago and now, and
     * each calendar pick overwrites one of them at once, even if the dialog is later cancelled.
     */
    Date t1Aktif;
    Date t2Aktif;
    /**
     * Display format of the range buttons; the same dd-MM-yyyy text is what goes into the t1 and
     * t2 query parameters.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    private CaldroidFragment dialogCaldroidFragment;
    Button t1;
    Button t2;
    /**
     * Date-range suffix for the request URL; empty means no range. onCreateView does not reset it,
     * so a rebuilt view still reloads with the last confirmed range.
     */
    String sorgu = "";
    SiparislerimListener callback;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devameden_siparis, container, false);
        lstBekleyenSiparis = (ListView) v.findViewById(R.id.lstDevamEdenSiparis);
        adapter = new BekleyenSiparisFragmentAdapter(getActivity(), siparisList);
        lstBekleyenSiparis.setAdapter(adapter);

        //Tarih işlemleri
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        // bugun is the moment the view was built, and it later caps the calendar so no later day
        // can be picked.
        bugun = cal2.getTime();
        // Calendar.add with MONTH clamps the day when the previous month is shorter, so the 31st
        // becomes that month's last day.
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
        // The first load sends no range. onResume runs after this as well, so the first display
        // sends two requests, and the list shows whichever reply is parsed last, since each parse
        // replaces the contents.
        bekleyenSiparisBilgileriRequest("");
    }

    /**
     * tarihSorgusu is appended unchanged after the token, so it must be empty or begin with "&".
     * The order state sent is SEPETIM's number. On a network or server error only a log line is
     * written, and the list keeps its previous rows.
     */
    public void bekleyenSiparisBilgileriRequest(String tarihSorgusu) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?kullaniciId=" +
                        MainActivity.getCurrentUserID() + "&siparisdurum=" + SiparisStateEnum.SEPETIM.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN + tarihSorgusu,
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
     * Clearing comes first, so a reply whose error flag is true, or whose top level fails to
     * parse, leaves the view empty. Every element of the yemek array must carry each key read
     * below. The ids arrive as strings and go through Integer.valueOf, while adet is read directly
     * with getInt.
     */
    private void parseBekleyenSiparis(String response){
        if (siparisList != null) {
            siparisList.clear();
        }
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing error key makes getBoolean throw JSONException, which lands in the catch
            // and its Toast.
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
                    // Dates from the server use this pattern. A mismatch throws ParseException,
                    // which stops the loop; the entries already added are shown with the error.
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
            // The Toast is skipped when a late reply arrives after the fragment has left its
            // activity.
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the reply parsed, so the view shows what the list holds.
        adapter.notifyDataSetChanged();
    }
    /**
     * Builds a new dialog on each tap and points the t1 and t2 fields at its buttons, which is
     * where the calendar listener writes picks. The buttons start from t1Aktif and t2Aktif, so a
     * pick made in an earlier, cancelled dialog still shows.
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
                // The filter is taken from the button text, not from t1Aktif or t2Aktif. For
                // example, it gives "&t1=" plus the start in dd-MM-yyyy, then "&t2=" plus the end
                // in the same form. Storing it in sorgu makes later resumes reload this range.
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
     * The bugun parameter hides the field of the same name, and callers pass that field. t picks
     * the target: "t1" updates the start button and date, and any other value updates the end.
     */
    public void  takvimiGoster(Date bugun, final String t){
        dialogCaldroidFragment = new CaldroidFragment();
        // Days after bugun are not selectable.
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
                // Each calendar closes after a single pick.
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
        // Shown through the activity's support fragment manager, so the fragment must be attached
        // to a FragmentActivity when a button is tapped.
        dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the last confirmed range, or with none if no range has been
        // confirmed.
        bekleyenSiparisBilgileriRequest(sorgu);
    }
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement SiparislerimListener, or this cast throws
        // ClassCastException during attach.
        callback = (SiparislerimListener) activity;
        super.onAttach(activity);

    }
}
