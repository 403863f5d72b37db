/*
 * Lists a user's completed orders, fetched from the server with an optional date range chosen in a
 * dialog. onCreateView connects the ListView to an adapter over siparisList and sets the default
 * range to the month ending today. onActivityCreated and every onResume send a Volley GET, and
 * parseBekleyenSiparis refills that same list and notifies the adapter. The filter dialog opens
 * two calendar pickers that write back into the shared t1/t2 buttons and t1Aktif/t2Aktif. Its
 * confirm button stores the range in sorgu, so later resumes repeat the filtered query.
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
import com.quavevia.hamham.adapter.TamamlananSiparisFragmentAdapter;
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

public class TamamlananSiparisFragment extends Fragment {

    /**
     * Backing list shared with the adapter; it is only cleared and refilled, never replaced.
     */
    ArrayList<BekleyenSiparisler> siparisList = new ArrayList<BekleyenSiparisler>();
    ListView lstTamamlananSiparis;
    TamamlananSiparisFragmentAdapter adapter;

    ImageButton tarihSuz;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    Button t1, t2;

    /**
     * t1Aktif and t2Aktif keep the last chosen range between openings of the dialog. bugun is
     * fixed when the view is built and is the latest date either picker allows.
     */
    Date t1Aktif, t2Aktif, bugun;
    Calendar cal1, cal2;

    /**
     * Size of the list after a parse with no JSON or date error; an error flag or a parse
     * exception leaves it unchanged.
     */
    int lastCount;
    private final int REFRESHED_START = 1;
    /**
     * Formats both the button labels and, through their text, the t1/t2 query values, so the
     * server receives dates as day-month-year.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    SiparislerimListener callback;
    /**
     * Date filter appended to every request. Empty means no range, and the value persists so
     * onResume reloads with the last confirmed range.
     */
    String sorgu = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tamamlanan_siparis, container, false);
        lstTamamlananSiparis = (ListView) v.findViewById(R.id.lstTamamlananSiparis);
        adapter = new TamamlananSiparisFragmentAdapter(getActivity(), siparisList);
        lstTamamlananSiparis.setAdapter(adapter);

        // cal1 is moved back one month while cal2 stays at now, so the default range runs from one
        // month ago to today.
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        bugun = cal2.getTime();
        cal1.add(Calendar.MONTH, -1);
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

        // The first load uses no date filter. onResume runs afterwards and sends another request
        // with sorgu, which is also empty at that point.
        bekleyenSiparisBilgileriRequest("");
    }

    /**
     * tarihSorgu is concatenated raw after the token, so it must be empty or start with an
     * ampersand, as the dialog's t1/t2 string does. The status filter is always
     * SiparisStateEnum.TAMAMLANDI.
     */
    public void bekleyenSiparisBilgileriRequest(String tarihSorgu) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?kullaniciId=" + MainActivity.getCurrentUserID() + "&siparisdurum=" +
                        SiparisStateEnum.TAMAMLANDI.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN + tarihSorgu, new Response.Listener<String>() {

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
     * Clears the list first, so an error flag, or a JSON or date failure on the first item, leaves
     * the list empty. The adapter is notified whether or not such an exception was caught.
     */
    private void parseBekleyenSiparis(String response) {
        if (siparisList != null) {
            siparisList.clear();
        }
        try {
            JSONObject jObj = new JSONObject(response);
            // Read before the array; when true, yemek is not read and the list stays empty.
            boolean error = jObj.getBoolean("error");

            if (!error) {
                JSONArray siparisArray = jObj.getJSONArray("yemek");

                // Any missing field or bad date in one item aborts the whole loop, keeping only
                // the items parsed before it, which are shown with the error.
                for (int i = 0; i < siparisArray.length(); i++) {

                    JSONObject c = siparisArray.getJSONObject(i);
                    BekleyenSiparisler bekleyenSiparisler = new BekleyenSiparisler();
                    bekleyenSiparisler.setYemekID(Integer.valueOf(c.getString("yemekId")));
                    bekleyenSiparisler.setYemekAdi(c.getString("yemekAdi"));
                    bekleyenSiparisler.setKullaniciID(Integer.valueOf(c.getString("kullaniciId")));
                    bekleyenSiparisler.setFaturaNumarasi(c.getString("faturaNumarasi"));
                    // Request dates arrive as yyyy-MM-dd HH:mm:ss, and a new formatter is created
                    // for each item.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    bekleyenSiparisler.setTalepTarihi(s.parse(c.getString("talepTarihi")));
                    bekleyenSiparisler.setSiparisNumarasi(c.getString("siparisNumarasi"));
                    bekleyenSiparisler.setSiparisGecmisID(Integer.valueOf(c.getString("yemekSiparisGecmisiId")));
                    bekleyenSiparisler.setOdemeDurumID(Integer.valueOf(c.getString("odemeDurumuId")));
                    bekleyenSiparisler.setAciklama(c.getString("aciklama"));
                    bekleyenSiparisler.setSiparisDurumu(Integer.valueOf(c.getString("siparisDurumu")));
                    bekleyenSiparisler.setYemekResim(c.getString("yemekResim"));
                    // adet is read as a JSON int, while the numeric ids are read as strings and
                    // converted with Integer.valueOf.
                    bekleyenSiparisler.setAdet(c.getInt("adet"));
                    bekleyenSiparisler.setOlcuTipi(c.getString("olcuTipi"));
                    siparisList.add(bekleyenSiparisler);
                }
                lastCount = siparisList.size();
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            // The response can arrive after the fragment has detached, when getActivity returns
            // null, so the Toast is shown only while attached.
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The adapter holds the same siparisList instance, so refilling that list and notifying
        // is enough; replacing the list object would disconnect the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new dialog on each call and reassigns t1 and t2 to its buttons, so the calendar
     * listener updates the dialog now on screen. The labels start from the last chosen dates.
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
                takvimiGoster(bugun, "t1");

            }
        });

        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takvimiGoster(bugun, "t2");
            }
        });

        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton("Listele", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The query comes from the button labels, not from t1Aktif/t2Aktif, and is kept in
                // sorgu for later resumes.
                sorgu = "&t1=" + t1.getText() + "&t2=" + t2.getText();
                bekleyenSiparisBilgileriRequest(sorgu);
            }
        });
        dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Kept in a field so the listener built in takvimiGoster can dismiss the picker; each call
     * replaces it.
     */
    private CaldroidFragment dialogCaldroidFragment;

    /**
     * Opens a Monday-first calendar capped at bugun. t chooses which button and stored date the
     * picked day updates, and any value other than "t1" is treated as t2.
     */
    public void takvimiGoster(Date bugun, final String t) {
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setMaxDate(bugun);
        Bundle state = new Bundle();

        state.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

        dialogCaldroidFragment.setArguments(state);

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                if (t.equals("t1")) {
                    t1.setText(formatter.format(date));
                    t1Aktif = date;
                } else {
                    t2.setText(formatter.format(date));
                    t2Aktif = date;
                }
                // Closes only the picker after one selection; the filter dialog stays open for
                // confirmation.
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
        dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the last query, including its date range if one was confirmed, each time the
        // fragment resumes.
        bekleyenSiparisBilgileriRequest(sorgu);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host activity implements
        // SiparislerimListener.
        callback = (SiparislerimListener) activity;
        super.onAttach(activity);
    }
}
