/*
 * Shows the user's saved addresses in a list and lets them be added, edited or removed. onCreate
 * sends a GET whose UTF-8 body parseInfo turns into Address objects in adresArray, which is then
 * bound to an AddressAdapter. Row buttons come back through click(Address, View, int): edit opens
 * AdresEkleActivity with the address, and remove posts a request, then drops the row when it
 * succeeds. The add and edit screens both report back through onActivityResult, which appends the
 * returned address. adresArray is shared by parsing, the adapter and result handling; onCreate
 * binds an adapter over it before the load, so the later steps work even when the load fails.
 */
package com.quavevia.hamham.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.quavevia.hamham.adapter.AddressAdapter;
import com.quavevia.hamham.model.Address;
import com.quavevia.hamham.model.BekleyenSiparisler;
import com.quavevia.hamham.model.IonClickListener;
import com.quavevia.hamham.model.YemekModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdresActivity extends AppCompatActivity implements View.OnClickListener, IonClickListener {
    ListView lstAdres;
    ImageButton geri;
    AddressAdapter adapter;
    /**
     * Backing list handed to the adapter, so a row position equals an index here; selectedPos and
     * delete's pos both index into it.
     */
    ArrayList<Address>adresArray=new ArrayList<Address>();
    Button btnAddAdress;
    /**
     * Index of the row being edited, stored before the editor opens so onActivityResult knows
     * which entry to replace.
     */
    private int selectedPos;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adres);
        geri=(ImageButton)findViewById(R.id.geri);
        lstAdres=(ListView)findViewById(R.id.lstAdress);
        btnAddAdress=(Button)findViewById(R.id.adresEkle);
        btnAddAdress.setOnClickListener(this);

        geri.setOnClickListener(this);
        adapter=new AddressAdapter(this,adresArray);
        adapter.setListener(this);
        lstAdres.setAdapter(adapter);

        // The user id comes from MainActivity.getCurrentUserID() and is concatenated into the query
        // string together with the token.
        getRequest(Constant.API_URL + getResources().getString(R.string.adress_info) + "?id=" + MainActivity.getCurrentUserID() + "&guvenlik_kodu="+ Constant.TOKEN);
    }

    /**
     * Reads the "error" flag and, only when it is false, converts each KullaniciAdres element into
     * an Address appended to adresArray. A missing key throws and ends the loop, leaving any
     * entries already added in place.
     */
    private void parseInfo(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error)
            {
                JSONArray adresJsonArray=jObj.getJSONArray("KullaniciAdres");
                for(int i=0;i<adresJsonArray.length();i++)
                {
                    JSONObject c = adresJsonArray.getJSONObject(i);
                    Address myAdres=new Address();
                    String adresAdi = c.getString("adresAdi");
                    // Entries with an empty adresAdi are skipped, so list positions can differ
                    // from JSON indexes: for example, if element 1 of three is skipped, element 2
                    // becomes row 1.
                    if(adresAdi==null || adresAdi.length()==0)
                        continue;
                    myAdres.setAdresID(c.getInt("kullaniciAdresId"));
                    myAdres.setMyAddress(c.getString("acikAdres"));
                    myAdres.setWheresAddress(c.getString("adresAdi"));
                    myAdres.setIl(c.getString("il"));
                    myAdres.setIlID(c.getInt("ilId"));
                    myAdres.setIlce(c.getString("ilce"));
                    myAdres.setIlceID(c.getInt("ilceId"));
                    myAdres.setMahalle(c.getString("mahalle"));
                    myAdres.setMahalleID(c.getInt("mahalleId"));
                    myAdres.setSokak(c.getString("sokak"));
                    myAdres.setKapiNo(c.getInt("kapiNumarasi"));
                    myAdres.setDaireNo(c.getInt("daireNumarasi"));
                    myAdres.setTeslimAlacakKisi(c.getString("teslimAlacakKisi"));
                    myAdres.setAciklama(c.getString("aciklama"));
                    adresArray.add(myAdres);
                }
            }
            else
            {
                String errorMsg = jObj.getString("error_msg");
            }
        }
        catch (JSONException e) {
            // The exception is only logged; whatever was parsed before it stays in the list.
            Log.i("Info","Excep "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Food and order callbacks from IonClickListener take no action on this screen; only the
     * Address variant is handled.
     */
    @Override
    public void click(YemekModel model,View v,int pos) {
    }

    @Override
    public void click(BekleyenSiparisler model, View v, int pos) {

    }

    @Override
    public void click(Address model, View v, int pos) {
        // One listener serves both row buttons, so the clicked view's id picks between edit and
        // remove.
        if(v.getId()==R.id.editAdres) {
            Intent i = new Intent(this, AdresEkleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("adres", model);
            i.putExtras(bundle);
            // An extra of 1 marks edit mode; the add button sends 0.
            i.putExtra("type", 1);
            selectedPos=pos;
            // Request code 0 is shared by add and edit; onActivityResult tells them apart by the
            // boolean "type" extra in the returned intent.
            startActivityForResult(i, 0);
        }
        else if(v.getId()==R.id.removeAdres)
        {
            delete(model.getAdresID(),pos);

        }
    }

    @Override
    public void click(YemekModel model, View v, ImageView map) {

    }


    private void getRequest(String url) {

        CustomRequest strReq = new CustomRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseInfo(response);
                // The adapter made in onCreate holds the same list.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            // Load failures are ignored, leaving the list empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }



    // Decodes the response body as UTF-8.
    private class CustomRequest extends StringRequest {

        public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        /**
         * Decodes the body as UTF-8 whatever charset the response headers declare.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {

            Response<String> res;


            try {
                String utf8String=new String(response.data,"UTF-8");
                res=Response.success(
                        utf8String,
                        HttpHeaderParser.parseCacheHeaders(response));


            } catch (UnsupportedEncodingException e) {

                // On failure the request's ErrorListener is called, which does nothing for the
                // address load.
                res=Response.error(new ParseError(e));

            }




            return res;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request code 0 is handled; a cancelled editor leaves the list
        // unchanged.
        if(resultCode==RESULT_OK && requestCode==0)
        {
            Bundle bundle=data.getExtras();
            Address adres=(Address)bundle.getSerializable("adres");
            // True appends the address as new. False treats it as an edit, removing the old row
            // and appending the returned one, so the edited entry moves to the end: editing row 1
            // of [A,B,C] gives [A,C,B'].
            boolean type=data.getBooleanExtra("type",false);
            if(type)
                buildAdress(adres);
            else
            {
                adresArray.remove(selectedPos);
                adapter.notifyDataSetChanged();
                buildAdress(adres);

            }



        }
    }
    private void buildAdress(final Address adres) {
        adresArray.add(adres);
        adapter.notifyDataSetChanged();
    }
    /**
     * Posts the ids with durum set to 1 to the adress_insert endpoint. Any successful HTTP
     * response removes the address that was at pos when tapped, whatever the body says.
     */
    private void delete(final int adresID, final int pos)
    {
        final Address silinen=adresArray.get(pos);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.API_URL + getResources().getString(R.string.adress_insert),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        adresArray.remove(silinen);
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the row stays in the list and only a log entry is written.
                        Log.e("AdresActivityError",String.valueOf(volleyError.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> myMap = new HashMap<String, String>();
                myMap.put("kullaniciAdresId", String.valueOf(adresID));
                // The user id here comes from Constant.customerUser, not from
                // MainActivity.getCurrentUserID() as in the load request.
                myMap.put("kullaniciId", String.valueOf(Constant.customerUser.getUserID()));
                myMap.put("durum", String.valueOf(1));
                myMap.put("guvenlik_kodu",Constant.TOKEN);
                return myMap;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest,"adresActivity");
    }
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.adresEkle:
                Intent i=new Intent(this, AdresEkleActivity.class);
                // Type 0 opens the editor empty, in add mode.
                i.putExtra("type",0);
                startActivityForResult(i,0);
                break;
            case R.id.geri:
                // Closes this screen and returns to the previous one.
                finish();
                break;
        }
    }
}
