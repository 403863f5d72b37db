/*
 * Lists the current user's orders in the waiting state, fetched from the server and optionally
 * narrowed to a date range picked in a dialog. onCreateView binds the list to siparisList and sets
 * a default range from one month ago to today, and onActivityCreated sends the first request with
 * no date filter. bekleyenSiparisBilgileriRequest queues a GET, and parseBekleyenSiparis refills
 * siparisList in place, so the adapter holding that same list shows the new rows after
 * notifyDataSetChanged. The date dialog and the calendar share t1/t2, t1Aktif/t2Aktif and sorgu,
 * and onActivityResult resends the last filter kept in sorgu.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quavevia.hamham.adapter.OnayBekleyenSiparisFragmentAdapter;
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

public class OnayBekleyenSiparisFragment extends Fragment {
    OnayBekleyenSiparisFragmentAdapter adapter;
    SiparislerimListener callback;
    ListView lstBekleyenSiparis;
    /**
     * The adapter holds this same object, so replies clear and refill it rather than replace it; a
     * new list here would leave the adapter showing old rows.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<BekleyenSiparisler>();
    /**
     * Request code that onActivityResult checks before reloading.
     */
    private final int REFRESHED_START = 1;
    AlertDialog.Builder dialogBuilder;
    private com.roomorama.caldroid.CaldroidFragment dialogCaldroidFragment;
    Button t1,t2;
    View dialogView;
    /**
     * t1Aktif and t2Aktif keep the last picked start and end so the dialog opens prefilled with
     * them; bugun is fixed when the view is created and is the latest date the calendar allows.
     */
    Date t1Aktif,t2Aktif,bugun;
    Calendar cal1,cal2;
    /**
     * The button text in this format goes into the query unchanged, so the server receives dates
     * as day-month-year.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Date filter suffix for the request URL; empty until "Listele" is pressed, then reused on
     * every reload.
     */
    String sorgu = "";
    /**
     * Set only after a reply with error false parses fully.
     */
    int lastCount;
    ImageButton tarihSuz;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.fragment_onaybekleyen_siparis, container, false);
        lstBekleyenSiparis = (ListView) v.findViewById(R.id.lstOnayBekleyenSiparis);
        adapter = new OnayBekleyenSiparisFragmentAdapter(getActivity(),siparisList);
        lstBekleyenSiparis.setAdapter(adapter);
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        bugun = cal2.getTime();
        // Moves the start back one month to the same day, clamped to the previous month's last day
        // when that month is shorter.
        cal1.add(Calendar.MONTH,-1);
        t1Aktif = cal1.getTime();
        t2Aktif = cal2.getTime();
        tarihSuz = (ImageButton) v.findViewById(R.id.tarihSuz);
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
        // The first load uses an empty suffix, so no date range is sent even though the dialog
        // shows a default range.
        bekleyenSiparisBilgileriRequest("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads with the saved suffix so the refreshed list keeps the range the user chose.
        if (requestCode == REFRESHED_START & resultCode == Activity.RESULT_OK) {
            bekleyenSiparisBilgileriRequest(sorgu);
        }
    }

    public void bekleyenSiparisBilgileriRequest(String tarihSorgu) {
        // The suffix is appended last and starts with "&", so it extends the query, e.g.
        // "...&guvenlik_kodu=<token>&t1=<start>&t2=<end>".
        StringRequest strReq = new StringRequest(Request.Method.GET,Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?kullaniciId=" + MainActivity.getCurrentUserID() + "&siparisdurum=" + SiparisStateEnum.BEKLEMEDE.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN + tarihSorgu, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseBekleyenSiparis(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list keeps whatever it showed before.
                Log.e("CookUser", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    private void parseBekleyenSiparis(String response) {
        // Clearing first makes each reply replace the rows instead of adding to them.
        if(siparisList!=null){
            siparisList.clear();
        }
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing "error" key throws JSONException, handled by the catch below.
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray siparisArray = jObj.getJSONArray("yemek");
                // If any element fails to parse, the loop stops there and the rows added so far
                // stay in the list.
                for (int i = 0; i < siparisArray.length(); i++) {
                    JSONObject c = siparisArray.getJSONObject(i);
                    BekleyenSiparisler bekleyenSiparisler = new BekleyenSiparisler();
                    // Most numeric fields arrive as strings and are converted with
                    // Integer.valueOf; only adet is read with getInt.
                    bekleyenSiparisler.setYemekID(Integer.valueOf(c.getString("yemekId")));
                    bekleyenSiparisler.setYemekAdi(c.getString("yemekAdi"));
                    bekleyenSiparisler.setKullaniciID(Integer.valueOf(c.getString("kullaniciId")));
                    bekleyenSiparisler.setFaturaNumarasi(c.getString("faturaNumarasi"));

                    // talepTarihi must match this pattern; otherwise parse throws ParseException,
                    // handled by the catch below.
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
            // The reply can arrive after the fragment has left its activity, so the toast is
            // skipped when getActivity() is null.
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // This runs even when error is true or the reply does not parse, so the cleared list is
        // still shown.
        adapter.notifyDataSetChanged();
    }

    private void tarihSuz(){
        // A new dialog is built on each tap; its buttons start from t1Aktif/t2Aktif, so reopening
        // shows the last picks.
        dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_siparis_tarih, null);
        t1 = (Button) dialogView.findViewById(R.id.t1);
        t2 = (Button) dialogView.findViewById(R.id.t2);
        t2.setText(formatter.format(t2Aktif));
        t1.setText(formatter.format(t1Aktif));
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons cap the calendar at bugun; the tag tells the calendar listener
                // which button and field to update.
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
                // Built from the button text, and kept in sorgu so onActivityResult can resend the
                // same range.
                sorgu = "&t1="+t1.getText()+"&t2="+t2.getText();
                bekleyenSiparisBilgileriRequest(sorgu);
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
     * Shows a calendar dialog starting on Monday with nothing after bugun selectable; a picked
     * date updates the button and field named by t, where any value other than "t1" updates t2,
     * and then the calendar closes.
     */
    public void takvimiGoster(Date bugun,final String t) {
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setMaxDate(bugun);
        Bundle state = new Bundle();
        state.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        dialogCaldroidFragment.setArguments(state);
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
                // Closing here means one tap picks one date and returns to the range dialog.
                dialogCaldroidFragment.dismiss();
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                return;           }

            @Override
            public void onCaldroidViewCreated() {
            }
        };

        dialogCaldroidFragment.setCaldroidListener(listener);
        dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement SiparislerimListener, or this cast throws
        // ClassCastException.
        callback = (SiparislerimListener) activity;
        super.onAttach(activity);
    }

}
