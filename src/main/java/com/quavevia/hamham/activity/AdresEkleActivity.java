/*
 * Lets the user add a new address or edit a saved one, then returns the result to the calling
 * screen. The province list is fetched first, and each province or district selection fetches the
 * next level, so the three spinners fill as a chain. The spinner listeners write IDs and display
 * names into the shared map, and the save button adds the text fields to that same map. The map is
 * posted to the server, and on success an Address built from it is returned with RESULT_OK. When
 * editing, the firstLoad flag restores the saved selections only during the first pass of that
 * chain.
 */
package com.quavevia.hamham.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.model.Address;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdresEkleActivity extends AppCompatActivity {
    /**
     * Text inputs read by inputControl and the save handler; when editing, fillInfo copies the
     * saved values into them.
     */
    private EditText  edtTeslimAlacakKisi, editAdresAdi,edtMahalle,edtAcikAdres,edtAdresAciklama,
    edtSokak,edtDaireNo,edtKapiNo;
    ImageView geri;
    Spinner spinnerIl;
    Spinner spinnerIlce;
    Spinner spinnerMahalle;
    /**
     * Rebuilt each time a list is parsed; fillInfo uses them to turn saved display names back into
     * spinner positions.
     */
    ArrayAdapter spinnerAdaptIlce,spinnerAdaptIl,spinnerAdaptMahall;

    /**
     * Set only in edit mode, from the "adres" extra; the parse methods compare its IDs against
     * each fetched list.
     */
    Address adres;
    int ilID,selectedMahalleID;
    /**
     * Display names that match the edited address's IDs, found while parsing and used to look up
     * spinner positions by name.
     */
    private String yourİlce, yourIl,yourMahalle;
    /**
     * Shared parameter map: spinner listeners put IDs and display texts, the save handler adds
     * form values, and editAdress both posts it and reads it back to build the result. Keys are
     * never removed, so values from earlier selections stay until they are overwritten.
     */
    Map<String, String> map = new HashMap<String, String>();

    /**
     * id is the saved address's ID, set in fillInfo and sent as kullaniciAdresId only when
     * editing.
     */
    private int id,ilceId;


    Button imgsaveAdress;
    ProgressDialog progress;
    /**
     * True when adding a new address, false when editing one.
     */
    boolean addType;

    /**
     * Stays true until the first neighbourhood list has been parsed; while it is true, parseIlce
     * and parseNeighborhood select the saved district and neighbourhood.
     */
    boolean firstLoad=true;
    /**
     * Each adresX list holds parsed Address objects in the same order as the name list given to
     * its adapter, so a spinner position indexes both lists.
     */
    ArrayList<Address> adresIl=new ArrayList<>();
    ArrayList<Address> adresIlce=new ArrayList<Address>();
    ArrayList<Address> adresMahalle=new ArrayList<Address>();
    /**
     * Only mahalleList is created here; ilList and ilceList are assigned new lists inside
     * parseInfo and parseIlce, also when the server answers with an error.
     */
    ArrayList ilList,ilceList,mahalleList=new ArrayList();
    AlertDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adres_ekle);

        initComponent();
        geri = (ImageView)findViewById(R.id.geri);
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinnerIl=(Spinner)findViewById(R.id.spinnerIl);
        spinnerIlce=(Spinner)findViewById(R.id.spinnerIlce);
        spinnerMahalle=(Spinner)findViewById(R.id.spinnerMahalle);
        // The district spinner stays disabled until parseIlce has attached a district list.
        spinnerIlce.setEnabled(false);
        // A missing extra gives -1, so only an explicit 0 means add; any other value takes the
        // edit path, which reads the "adres" extra.
        int  type=getIntent().getIntExtra("type",-1);
        if (type==0){
           addType=true;
            getIl(Constant.API_URL +
                    getString(R.string.province) +
                    "&guvenlik_kodu=" + Constant.TOKEN);

        }
        else {
            addType=false;
            adres= (Address) getIntent().getExtras().getSerializable("adres");

            getIl(Constant.API_URL +
                    getString(R.string.province) +
                    "&guvenlik_kodu=" + Constant.TOKEN);
        }

        spinnerIl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selected province stores its ID and name, then fetches its districts; that
                // fetch selects a district, which in turn fetches neighbourhoods.
                ilID=adresIl.get(position).getIlID();
                map.put("il",String.valueOf(ilID));
                map.put("ilText",adresIl.get(position).getWheresAddress());
                getIlce(ilID);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerIlce.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps into adresIlce, which parseIlce clears and refills in adapter
                // order before attaching the adapter.
                ilceId=adresIlce.get(position).getIlceID();
                map.put("ilce",String.valueOf(ilceId));
                map.put("ilceText",adresIlce.get(position).getWheresAddress());
               getNeighboard(ilceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerMahalle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only records the choice; no further fetch follows a neighbourhood selection.
                selectedMahalleID=adresMahalle.get(position).getMahalleID();
                map.put("mahalle",String.valueOf(selectedMahalleID));
                map.put("mahalleText",adresMahalle.get(position).getWheresAddress());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        imgsaveAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is filled and sent only when all required fields pass validation.
                if(inputControl()){
                    // The address ID is included only when editing, so an added address posts no
                    // kullaniciAdresId.
                    if(!addType)
                        map.put("kullaniciAdresId", String.valueOf(id));
                    map.put("kullaniciId", String.valueOf(Constant.customerUser.getUserID()));
                    map.put("adresAdi", editAdresAdi.getText().toString());
                    map.put("sokak", edtSokak.getText().toString());
                    map.put("kapiNumarasi", edtKapiNo.getText().toString());
                    map.put("daireNumarasi", edtDaireNo.getText().toString());
                    map.put("acikAdres", edtAcikAdres.getText().toString());
                    map.put("aciklama", edtAdresAciklama.getText().toString());
                    map.put("guvenlik_kodu", Constant.TOKEN);

                    // The il, ilce and mahalle keys come from the spinner listeners, so by this
                    // point they reflect the last selections made.
                    editAdress(map);
                }

            }
        });

    }
    /**
     * Checks the four required fields in a fixed order and stops at the first empty one, so only
     * one error shows at a time; door number and description may be left empty.
     */
    private boolean inputControl() {
        if(editAdresAdi.getText().toString().isEmpty()){
            editAdresAdi.setError("zorunlu alan");
            return  false;
        }
        if(edtAcikAdres.getText().toString().isEmpty()){
            edtAcikAdres.setError("zorunlu alan");
            return false;
        }
        if(edtSokak.getText().toString().isEmpty()){
            edtSokak.setError("zorunlu alan");
            return false;
        }
        if(edtKapiNo.getText().toString().isEmpty()){
            edtKapiNo.setError("zorunlu alan");
            return false;
        }
        return  true;

    }

    /**
     * Posts the map to the adress_insert endpoint for both add and edit. On success it rebuilds an
     * Address from the same map and finishes with it as the result. The error listener only logs,
     * so the screen stays open.
     */
    private void editAdress(final Map<String, String> map) {


        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL
                        + getResources().getString(R.string.adress_insert),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // The launching intent is reused as the result, so putExtras and putExtra
                        // overwrite its "adres" and "type" entries.
                        Intent returnItent = getIntent();
                        Bundle bundle = new Bundle();

                        Address myAddres=new Address();
                        try {
                            // A new address takes the id the server gave it.
                            id = new JSONObject(s).getInt("kullaniciAdresId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myAddres.setAdresID(id);
                        myAddres.setAciklama(map.get("aciklama"));
                        myAddres.setMyAddress(map.get("acikAdres"));
                        myAddres.setWheresAddress(map.get("adresAdi"));
                        // Integer.parseInt needs numeric strings under il, ilce and mahalle, which
                        // the spinner listeners supply via String.valueOf of int IDs.
                        myAddres.setIlID(Integer.parseInt(map.get("il")));
                        myAddres.setIlceID(Integer.parseInt(map.get("ilce")));
                        myAddres.setMahalleID(Integer.parseInt(map.get("mahalle")));
                        myAddres.setIl(map.get("ilText"));
                        myAddres.setIlce(map.get("ilceText"));
                        myAddres.setMahalle(map.get("mahalleText"));
                        myAddres.setSokak(map.get("sokak"));
                        // The flat number may be left empty.
                        myAddres.setDaireNo(map.get("daireNumarasi").isEmpty() ? 0 : Integer.parseInt(map.get("daireNumarasi")));
                        myAddres.setKapiNo(Integer.parseInt(map.get("kapiNumarasi")));

                        bundle.putSerializable("adres", myAddres);
                        returnItent.putExtras(bundle);
                        // On the way back, "type" is a boolean (true for a new address), unlike
                        // the int the screen received.
                        returnItent.putExtra("type",addType);
                        Log.d("adresDurum",String.valueOf(addType));
                        setResult(Activity.RESULT_OK, returnItent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("kayit", String.valueOf(volleyError.getMessage()));


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the shared map itself, so every key in it is sent, including the ilText,
                // ilceText and mahalleText labels.
                return map;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                Response parsedResponse = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    parsedResponse = Response.success(parsed,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                }

                return parsedResponse;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "adres");
    }

    /**
     * Binds the form's views; must run before onCreate attaches the save button's listener.
     */
    private void initComponent() {
        edtAdresAciklama=(EditText)findViewById(R.id.edtAdresAciklama);
        edtKapiNo=(EditText)findViewById(R.id.edtKapiNo);
        editAdresAdi=(EditText)findViewById(R.id.editAdresAdi);
        edtSokak=(EditText)findViewById(R.id.edtSokak);
        edtAcikAdres=(EditText)findViewById(R.id.edtAcikAdres);
        edtDaireNo=(EditText)findViewById(R.id.edtDaireNo);
        imgsaveAdress=(Button)findViewById(R.id.adresKaydet);
        geri=(ImageView)findViewById(R.id.geri);



    }
    /**
     * Copies the saved address into the form and sets id for the save request. Spinner positions
     * are found by display name, so they depend on yourIl, yourİlce and yourMahalle having been
     * matched during parsing.
     */
    private void fillInfo(Address address) {

        editAdresAdi.setText(address.getWheresAddress());
        edtAcikAdres.setText(address.getMyAddress());

        // All three adapters must exist here, which holds because the only caller is
        // parseNeighborhood, after the province and district lists have been parsed.
        int spinnerPosition = spinnerAdaptIlce.getPosition(yourİlce);
        int spinnerPositionIl= spinnerAdaptIl.getPosition(yourIl);
        int spinnerPositionMAhalle= spinnerAdaptMahall.getPosition(yourMahalle);
        spinnerIlce.setSelection(spinnerPosition);
        spinnerIl.setSelection(spinnerPositionIl);
        spinnerMahalle.setSelection(spinnerPositionMAhalle);
        edtSokak.setText(address.getSokak());
        edtKapiNo.setText(String.valueOf(address.getKapiNo()));
        edtDaireNo.setText(String.valueOf(address.getDaireNo()));
        edtAdresAciklama.setText(address.getAciklama());

        id=address.getAdresID();

    }

    /**
     * Reads the "iller" array, where each entry has an ilId given as a string and an ad name. It
     * fills adresIl and ilList in the same order, attaches the adapter and, when editing, selects
     * the saved province.
     */
    private void parseInfo(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            ilList=new ArrayList<>();
            // Check for error node in json
            if (!error) {
                JSONArray ilArray = jObj
                        .getJSONArray("iller");

                for (int i = 0; i < ilArray.length(); i++) {

                    JSONObject c = ilArray.getJSONObject(i);
                    Address myAdres=new Address();


                    myAdres.setIlID(Integer.valueOf(c.getString("ilId")));
                    myAdres.setWheresAddress(c.getString("ad"));
                    if(!addType){
                        if(myAdres.getIlID()==adres.getIlID())
                            yourIl=myAdres.getWheresAddress();


                    }
                    // adresIl is appended to without clearing; getIl runs once, from onCreate.
                    adresIl.add(myAdres);
                    ilList.add(myAdres.getWheresAddress());
                }

            } else {
                String errorMsg = jObj.getString("error_msg");
            }
            spinnerAdaptIl = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.txtItem, ilList);
            spinnerIl.setAdapter(spinnerAdaptIl);
            if(!addType){
                int spinnerPosition = spinnerAdaptIl.getPosition(yourIl);
                // Setting the selection fires the province listener, which fetches districts for
                // the saved province and starts the restore chain.
                spinnerIl.setSelection(spinnerPosition);

            }


        } catch (JSONException e) {
            Log.i("Info", "Excep " + e.getMessage());
            e.printStackTrace();
        }

    }
    /**
     * Opens a cancellable, indeterminate progress dialog, which is dismissed at the end of
     * parseNeighborhood once the whole chain has loaded, or when the province request fails.
     */
    private void getIl(final String url) {
        progress = ProgressDialog.show(this, "Bekleyiniz..", "Adres bilgileri alınıyor", true);
        progress.setCancelable(true);

        CustomRequest strReq = new CustomRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("kayit2", response);
                parseInfo(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    //ilce bilgilerini almak için metod
    private void getIlce(int ilID) {


        // The URL is API_URL, the district path, "=", the province ID and the token; for ilID 34
        // it ends "=34&guvenlik_kodu=" plus the token.
        final StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.district)
                        + "=" + ilID+"&guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseIlce(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("CookUser", "ilceBilgileriRequest Error: " + error.getMessage());

            }
        });

        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Clears adresIlce first so that positions from the new adapter index the new list rather than
     * a previous province's districts.
     */
    private void parseIlce(String response) {
        adresIlce.clear();
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            ilceList=new ArrayList<>();
            // Check for error node in json
            if (!error) {
                JSONArray ilceArray = jObj
                        .getJSONArray("iller");


                for (int i = 0; i < ilceArray.length(); i++) {

                    JSONObject c = ilceArray.getJSONObject(i);
                    Address myAdres=new Address();


                    myAdres.setIlceID(Integer.valueOf(c.getString("ilceId")));
                    myAdres.setWheresAddress(c.getString("ad"));
                    // With firstLoad, only the initial chain restores the saved district; later
                    // province changes leave the spinner's default selection.
                    if(!addType && firstLoad){
                        if(myAdres.getIlceID()==adres.getIlceID())
                            yourİlce=myAdres.getWheresAddress();
                    }
                    adresIlce.add(myAdres);
                    ilceList.add(myAdres.getWheresAddress());


                }


            } else {
                String errorMsg = jObj.getString("error_msg");
                Log.i("adres" ,errorMsg);
            }

            spinnerAdaptIlce = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.txtItem, ilceList);
            spinnerIlce.setAdapter(spinnerAdaptIlce);
            spinnerIlce.setEnabled(true);

            if(!addType && firstLoad){
                int spinnerPosition = spinnerAdaptIlce.getPosition(yourİlce);
                // Selecting the saved district fires its listener, which fetches that district's
                // neighbourhoods.
                spinnerIlce.setSelection(spinnerPosition);


            }

        } catch (JSONException e) {
            Log.i("Info", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Mahalle bilgisi alma metodu
    private void getNeighboard(int ilceID) {


        // Same URL shape as getIlce, but with the neighbourhood path and a district ID.
        final StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getString(R.string.neighborhood)
                        + "=" + ilceID+"&guvenlik_kodu="+Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseNeighborhood(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("CookUser", "mahalleBilgileriRequest Error: " + error.getMessage());

            }
        });

        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }
    private void  parseNeighborhood(String response){
        // Unlike the other lists, mahalleList is reused and cleared in place, and the adapter is
        // rebuilt over it below.
        adresMahalle.clear();
        mahalleList.clear();
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // Check for error node in json
            if (!error) {
                JSONArray mahalleArray = jObj
                        .getJSONArray("iller");


                for (int i = 0; i < mahalleArray.length(); i++) {

                    JSONObject c = mahalleArray.getJSONObject(i);
                    Address myAdres=new Address();

                    myAdres.setWheresAddress(c.getString("ad"));
                    myAdres.setMahalleID(Integer.valueOf(c.getString("mahalleId")));
                    // The saved neighbourhood is matched by mahalleId only on the first load in
                    // edit mode.
                    if(!addType){
                        if(firstLoad)
                            if(myAdres.getMahalleID()==adres.getMahalleID())
                                yourMahalle=myAdres.getWheresAddress();
                    }
                    adresMahalle.add(myAdres);
                    mahalleList.add(myAdres.getWheresAddress());


                }


            } else {
                String errorMsg = jObj.getString("error_msg");
                Log.i("adres" ,errorMsg);
            }
            spinnerAdaptMahall = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.txtItem, mahalleList);
            spinnerMahalle.setAdapter(spinnerAdaptMahall);
            spinnerAdaptMahall.notifyDataSetChanged();
            spinnerMahalle.setEnabled(true);
            // When editing, fill the form with the saved address once all spinners are loaded
            if(!addType){
                if(firstLoad){
                    // Runs once per screen, when the last list of the first chain arrives, so
                    // every spinner already has an adapter to look names up in.
                    fillInfo(adres);

                    // The neighbourhood is selected again after fillInfo, using the name matched
                    // in this parse.
                    int spinnerPosition = spinnerAdaptMahall.getPosition(yourMahalle);
                    spinnerMahalle.setSelection(spinnerPosition);

                }


            }
            // Cleared after the first neighbourhood parse in both modes, so later district changes
            // never reapply the saved address.
            firstLoad=false;
            // Dismissed here rather than in getIl so the dialog covers the whole province,
            // district and neighbourhood chain.
            if ( progress != null ) {
                progress.dismiss();
            }
        } catch (JSONException e) {
            Log.i("Info", "Excep " + e.getMessage());
            e.printStackTrace();
        }

    }





    /**
     * A StringRequest that always decodes the body as UTF-8, used for the province list.
     */
    private class CustomRequest extends StringRequest

    {

        public CustomRequest(int method, String url,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            Response parsedResponse;
            try {
                parsed = new String(response.data, "UTF-8");
                parsedResponse = Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // An encoding failure becomes a ParseError, so Volley reports it to the request's
                // error listener.
                parsedResponse = Response.error(new ParseError(e));
            }

            return parsedResponse;
        }

    }



}
