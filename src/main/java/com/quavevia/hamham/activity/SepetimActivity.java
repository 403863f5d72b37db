/*
 * Shows the user's basket, computes and displays the invoice, and sends the order to the server.
 * On create it loads basket items from the local database into the list and starts fetching the
 * user's addresses. It fills the payment-type spinner and computes the totals. Deleting a row
 * updates the list, the database, the session basket count and the totals together. A coupon
 * request checks the coupon name with the server, and a valid coupon is subtracted from the total.
 * Ordering is allowed only after an address is chosen and the phone number passes a length check;
 * a successful order empties the basket and finishes with RESULT_OK.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.OrderListAdapter;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.databases.Helper;
import com.quavevia.hamham.enumaration.OdemeDurumuEnum;
import com.quavevia.hamham.model.Address;
import com.quavevia.hamham.model.BekleyenSiparisler;
import com.quavevia.hamham.model.Coupon;
import com.quavevia.hamham.model.IonClickListener;
import com.quavevia.hamham.model.OdemeTur;
import com.quavevia.hamham.model.SessionManager;
import com.quavevia.hamham.model.YemekModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kullanıcının yemek listesine göre hesaplama yapılıp onaylatıldığı activity
 */

public class SepetimActivity extends AppCompatActivity implements IonClickListener, View.OnClickListener {
    ListView sepetimList;

    /**
     * Invoice labels: subtotal, courier fee, discount and grand total, plus the coupon-name input
     * (read as text in onClick).
     */
    TextView araToplamTxt, kuryeUcretiTxt, indirim, genelToplam, kupon;
    ImageButton geri;
    Button kuponBtn, sepetileri, adres_ekle, siparisVer;

    /**
     * Always two decimals and at least one integer digit, e.g. 0 formats as "0.00" and 35.5 as
     * "35.50"; the decimal separator follows the default locale.
     */
    DecimalFormat df = new DecimalFormat("##0.00");

    Helper dbHelp;
    DbUtil dbUtil;

    /**
     * Id of the selected address; 0 means none chosen yet, which inputControl rejects. Set only by
     * the address spinner's selection listener.
     */
    int adresID = 0;

    /**
     * Same list instance the adapter shows, so removing from it and calling notifyDataSetChanged
     * keeps the screen in step.
     */
    ArrayList<YemekModel> myBasketList;
    OrderListAdapter orderListAdapter;

    /**
     * Holds the last coupon parsed successfully; read when building order parameters while
     * isUsingCoupon is true.
     */
    Coupon coupon = null;

    Spinner spinnerAdres, spinnerOdemeTur;

    ArrayAdapter<Address> selectAdresList;
    ArrayAdapter<OdemeTur> arrayOdeme;

    /**
     * Grand total shown on screen; calculateInvoice sets it from the basket and discountCalculate
     * subtracts the coupon amount from it.
     */
    double  toplamTutar;

    SessionManager sessionManager;

    /**
     * Two panels of the screen; the basket-confirm button hides the first and shows the second.
     */
    LinearLayout sepetbir, sepetiki;

    ProgressDialog progress;

    /**
     * True once the server accepts a coupon; cleared again if the coupon amount exceeds the
     * current total.
     */
    boolean isUsingCoupon;

    EditText siparisNot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sepetim);
        initView();
        sessionManager = new SessionManager(this);

        progress = new ProgressDialog(this);

        dbHelp = new Helper(this, "baskets2.db", null, 6);
        dbUtil = new DbUtil(dbHelp);

        // Basket rows come from the local database, not from the server.
        myBasketList=dbUtil.getBaskets();

        orderListAdapter = new OrderListAdapter(this,myBasketList);

        sepetimList.setAdapter(orderListAdapter);
        orderListAdapter.setListener(this);

        geri.setOnClickListener(this);
        kuponBtn.setOnClickListener(this);
        sepetileri.setOnClickListener(this);
        adres_ekle.setOnClickListener(this);
        siparisVer.setOnClickListener(this);
        // The response arrives later on the main thread, after onCreate has created
        // selectAdresList, so the parser can fill it.
        getAdress();
        selectAdresList = new ArrayAdapter<Address>(this,R.layout.spinner_item,R.id.txtItem);
        spinnerAdres.setAdapter(selectAdresList);

        initOdemeFromEnum();

        // Must run after myBasketList is loaded and the text views are bound in initView.
        calculateInvoice();

        spinnerAdres.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs when the spinner first receives items and on every later choice, so adresID
                // holds the id of the address currently shown.
                adresID = selectAdresList.getItem(position).getAdresID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Builds the payment choices in a fixed order: pay at the door, then pay at the door by card.
     * orderSend reads the selected position back into the payment-state id.
     */
    private void initOdemeFromEnum() {
        arrayOdeme = new ArrayAdapter<OdemeTur>(this,R.layout.spinner_item,R.id.txtItem);
        spinnerOdemeTur.setAdapter(arrayOdeme);

        OdemeTur kapidaOdeme = new OdemeTur();
        kapidaOdeme.setId(OdemeDurumuEnum.KAPIDA_ODEME.getNumber());
        kapidaOdeme.setName(OdemeDurumuEnum.KAPIDA_ODEME.getName());
        arrayOdeme.add(kapidaOdeme);

        OdemeTur kartlaOdeme = new OdemeTur();
        kartlaOdeme.setId(OdemeDurumuEnum.KAPIDA_KARTLA_ODEME.getNumber());
        kartlaOdeme.setName(OdemeDurumuEnum.KAPIDA_KARTLA_ODEME.getName());
        arrayOdeme.add(kartlaOdeme);
    }

    private void initView() {
        sepetimList = (ListView) findViewById(R.id.sepetList);

        araToplamTxt=(TextView)findViewById(R.id.araToplam);
        kuryeUcretiTxt=(TextView)findViewById(R.id.kuryeUcreti);
        indirim=(TextView)findViewById(R.id.indirim);
        genelToplam=(TextView)findViewById(R.id.genelToplam);
        geri = (ImageButton)findViewById(R.id.geri);
        kupon = (TextView) findViewById(R.id.kupon);

        kuponBtn=(Button)findViewById(R.id.kuponBtn);
        sepetbir=(LinearLayout)findViewById(R.id.sepetbir);
        sepetiki=(LinearLayout)findViewById(R.id.sepetiki);
        sepetileri=(Button)findViewById(R.id.sepetileri);
        spinnerAdres=(Spinner)findViewById(R.id.spinnerAdres);
        spinnerOdemeTur=(Spinner)findViewById(R.id.spinnerOdemeTur);
        adres_ekle=(Button)findViewById(R.id.adres_ekle);
        siparisVer=(Button)findViewById(R.id.siparisVer);
        siparisNot=(EditText)findViewById(R.id.siparisNot);
    }

    @Override
    public void click(YemekModel model, View v, int pos) {
        // Only the row's delete control acts. The in-memory list, the database row (by meal id),
        // the totals and the session basket count are all updated, so they stay equal in size.
        if(v.getId()==R.id.sil){
            progress.setMessage("Yemek Siliniyor");
            progress.setIndeterminate(true);
            progress.show();
            myBasketList.remove(pos);
            orderListAdapter.notifyDataSetChanged();
            dbUtil.delete(model.getMealId());
            calculateInvoice();
            discountCalculate();
            // Session count is decremented by one per removed row, not by the row's quantity.
            int basketCount = sessionManager.getBasketCount();
            basketCount = basketCount-1;
            sessionManager.putCount(basketCount);
            progress.dismiss();
        }
    }

    @Override
    public void click(BekleyenSiparisler model, View v, int pos) {

    }

    @Override
    public void click(Address model, View v, int pos) {

    }

    @Override
    public void click(YemekModel model, View v, ImageView map) {

    }

    /**
     * Subtotal is the sum of quantity times price. A quantity of 0 is changed to 1 in the model
     * first, e.g. items 12.5 x 2 and 10 x 0 give 25 + 10 = 35, shown as "35.00". The courier fee
     * here is always 0, so the grand total equals the subtotal.
     */
    private void calculateInvoice(){
        double araToplam = 0,kuryeUcreti=0;

        for(int i=0;i<myBasketList.size();i++){
            if(myBasketList.get(i).getSepetAdet()==0){
                myBasketList.get(i).setSepetAdet(1);
            }
            double fiyati = myBasketList.get(i).getFiyati();
            araToplam = araToplam + (myBasketList.get(i).getSepetAdet()*fiyati);
        }
        araToplamTxt.setText(df.format(araToplam)+" "+getResources().getString(R.string.tl));
        kuryeUcretiTxt.setText(df.format(kuryeUcreti)+" "+getResources().getString(R.string.tl));
        toplamTutar = kuryeUcreti+ araToplam;
        genelToplam.setText(df.format(toplamTutar)+" "+getResources().getString(R.string.tl));
    }

    /**
     * Subtracts the coupon amount once from the current total, e.g. total 50 with a 10 coupon
     * shows 10.00 discount and 40.00 total. Each call subtracts again.
     */
    private void discountCalculate(){
        if(isUsingCoupon){
            toplamTutar = toplamTutar - coupon.getCouponAmount();
            indirim.setText(df.format(coupon.getCouponAmount())+" "+getResources().getString(R.string.tl));
            genelToplam.setText(df.format(toplamTutar)+" "+getResources().getString(R.string.tl));
        }
    }

    /**
     * Sends the coupon name, user id and token to the server. The response handler compares the
     * coupon amount with the current total before applying it.
     */
    private void useCoupon(final String couponName){
        String tag_string_req = "useCoupon";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.using_coupon), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("MyBaskets", "Register Response: " + response);

                // parseCoupon also sets isUsingCoupon and the coupon field as a side effect; a
                // null result means no coupon was ever accepted.
                Coupon c = parseCoupon(response);
                if(c!= null){
                    // A coupon larger than the total is refused, e.g. total 8 with a 10 coupon
                    // only shows the warning and leaves the total unchanged.
                    if(toplamTutar<c.getCouponAmount()){
                        isUsingCoupon = false;
                        Toast.makeText(getApplicationContext(),getString(R.string.warning_coupon), Toast.LENGTH_LONG).show();
                    }else{
                        discountCalculate();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MyBaskets", "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("kuponAdi", couponName);
                params.put("kullaniciId",String.valueOf(MainActivity.getCurrentUserID()));
                params.put("guvenlik_kodu", Constant.TOKEN);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * On success stores a new Coupon in the field, marks it in use and stops further coupon entry;
     * on a server error shows its message. The field is always returned, so on error or bad JSON
     * it is the previous coupon or null.
     */
    private Coupon parseCoupon(String response){
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // Check for error node in json
            if (!error) {
                coupon = new Coupon();

                // Numeric fields arrive as strings and are parsed here; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                coupon.setCouponID(Integer.valueOf(jObj.getString("kuponId")));
                coupon.setCouponName(jObj.getString("kuponAd"));
                coupon.setCouponPiece(Integer.valueOf(jObj.getString("kuponAdet")));
                coupon.setCouponAmount(Double.valueOf(jObj.getString("kuponTutari")));
                isUsingCoupon = true;
                kuponBtn.setClickable(false);
                kupon.setFocusable(false);

                Log.i("MyBakets",coupon.getCouponID()+"");
            } else {
                // Get the error message
                String errorMsg = jObj.getString("error_msg");
                Toast.makeText(getApplicationContext(),
                        errorMsg, Toast.LENGTH_LONG).show();

                Log.i("MyBakets",errorMsg);
            }
        } catch (JSONException e) {
            // JSON error
            Log.i("MyBaskets","Excep " + e.getMessage());

            e.printStackTrace();

        }

        return coupon;
    }

    /**
     * GET request with the user id and token in the query string; failures are ignored, leaving
     * the spinner as it was.
     */
    private void getAdress() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.adress_info)+"?id="+MainActivity.getCurrentUserID()+"&guvenlik_kodu="+ Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseAdresResponse(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) ;

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "olderHome");
    }

    /**
     * Clears the adapter first so repeated calls (onCreate, then every onResume) don't duplicate
     * addresses. Entries with an empty address name are skipped.
     */
    private void parseAdresResponse(String response) {

        try {
            selectAdresList.clear();
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // Check for error node in json
            if (!error) {

                JSONArray adresArray = jObj.getJSONArray("KullaniciAdres");

                for (int i = 0; i < adresArray.length(); i++) {


                    Address adres = new Address();
                    JSONObject c = adresArray.getJSONObject(i);

                    if(c.getString("adresAdi").length()>0){
                        adres.setAdresID(Integer.valueOf(c.getString("kullaniciAdresId")));
                        adres.setWheresAddress(c.getString("adresAdi"));
                        adres.setMyAddress(c.getString("acikAdres"));

                        selectAdresList.add(adres);
                    }
                }
            } else {
                // Get the error message
                String errorMsg = jObj.getString("error_msg");
                Log.i("MyBakets", errorMsg);
            }
        } catch (JSONException e) {
            // JSON error
            Log.i("MyBaskets","Excep " + e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Checks the address first, then the phone, and shows only the first failing message.
     * Non-digits other than dots are stripped from the phone before counting, e.g. "12-34 56"
     * becomes "123456", length 6, which fails the 10-digit minimum.
     */
    private boolean inputControl(){
        boolean isValid = true;

        String tlf = Constant.customerUser.getPhoneNumber().replaceAll("[^\\d.]", "");

        if(adresID==0){
            Toast.makeText(this,"Adres seçmediniz", Toast.LENGTH_LONG).show();
            isValid = false;
        }else if(tlf.length()<10){
            Toast.makeText(this,"Lütfen öncelikle telefon numaranızı sisteme kaydediniz.", Toast.LENGTH_LONG).show();
            isValid=false;
        }
        return isValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.geri : finish();
                break;
            case R.id.kuponBtn :
                // An empty coupon name never reaches the server.
                if(kupon.getText().toString().length()<1){
                    Toast.makeText(getApplicationContext(),"Kupon adı girmediniz.", Toast.LENGTH_LONG).show();
                }else{
                    useCoupon(kupon.getText().toString());
                }
                break;
            case R.id.sepetileri:
                // The second panel, holding address, payment and order controls, opens only for a
                // non-empty basket.
                if(myBasketList.size()>0){
                    sepetbir.setVisibility(View.GONE);
                    sepetiki.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getApplicationContext(),"Sepetiniz boş.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.adres_ekle:
                Intent intent = new Intent(this,AdresActivity.class);
                startActivity(intent);
                break;
            // Validation runs before the confirmation dialog; the order is sent only when the user
            // taps the positive button, and the dialog cannot be dismissed otherwise.
            case R.id.siparisVer:
                if(inputControl()){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage("Siparişi onaylamak istiyor musunuz?");
                    dialogBuilder.setTitle("Sipariş Onay");
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("Onayla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            orderSend();
                        }
                    });
                    dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog b = dialogBuilder.create();
                    b.show();
                }
                break;
        }
    }

    /**
     * Posts the whole basket as one order. On success the local basket and session count are reset
     * and the activity returns RESULT_OK to its caller; on a server-side error only the message is
     * shown.
     */
    private void orderSend() {

        String tag_string_req = "orderSend";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.siparisgecmisi_insert), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("MyBaskets", "Register Response: " + response);
                try {

                    JSONObject jObj = new JSONObject(response);
                    Log.d("Response",response);
                    // A response without an "error" key changes nothing and gives no feedback.
                    if (jObj.has("error")) {
                        boolean error = jObj.getBoolean("error");
                        if (error) {
                            Toast.makeText(getApplicationContext(),
                                    jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        } else {
                            // The success message is also read from the "error_msg" key.
                            Toast.makeText(getApplicationContext(),
                                    jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            dbUtil.clear(0);
                            sessionManager.putCount(0);
                            Intent i = getIntent();
                            setResult(RESULT_OK,i);
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }



            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MyBaskets", "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Per-item values use indexed keys such as yemekId[0], adet[0]; the shared keys
                // (user, payment, address, note, token, coupon) are rewritten with the same value
                // each pass. An empty basket sends no parameters at all.
                for(int i=0;i<myBasketList.size();i++){
                    YemekModel model = myBasketList.get(i);

                    params.put("yemekId["+i+"]", String.valueOf(model.getMealId()));
                    params.put("kullaniciId", String.valueOf(MainActivity.getCurrentUserID()));
                    params.put("adet["+i+"]", String.valueOf(model.getSepetAdet()));
                    // Requested time is the item's date and time strings joined with no separator.
                    params.put("talepTarihi["+i+"]", model.getSepetTarih()+model.getSepetSaat());
                    params.put("aciklama["+i+"]", model.getSepetAciklama());
                    params.put("odemeDurumuId", String.valueOf(arrayOdeme.getItem(spinnerOdemeTur.getSelectedItemPosition()).getId()));
                    params.put("adres", String.valueOf(adresID));
                    params.put("notu", siparisNot.getText().toString());
                    params.put("guvenlik_kodu", Constant.TOKEN);

                    if(isUsingCoupon){
                        params.put("kuponId", String.valueOf(coupon.getCouponID()));
                    }
                }


                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes addresses on return, so an address added in AdresActivity appears in the
        // spinner.
        getAdress();
        selectAdresList.notifyDataSetChanged();
    }
}
