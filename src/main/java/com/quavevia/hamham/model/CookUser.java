/*
 * Builds the logged-in user of this subtype from a login JSON reply, publishes it as
 * Constant.cookUser and marks the session logged in. It then starts three Volley GET requests
 * whose replies fill in the rating, the order counts and the payment totals.
 * createUserType(String, Context) must come first, because it sets the context, session manager
 * and database access that parseResult and every reply handler use. The orders reply is the one
 * that moves the user on to MainActivity; after that the object keeps only the application
 * context. The two payment totals are static, so every instance shares them until clearData resets
 * them.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.enumaration.SiparisStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookUser extends User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mutfakAdresi;
    private String mutfakAdi;
    private int yaptigiYemekSayisi;
    private String telefon;
    private String aciklama;
    private String tc;
    private String profilPhotoUrl;
    private int teslimEdilenSiparisSayisi;
    private int bekleyenSiparisSayisi;
    private double mutfakPuani;
    private String iban;
    private String hakkinda;
    /**
     * Static, so each CookUser reads and writes the same two totals, and Java serialization does
     * not write them with the object.
     */
    private static double kazanilanUcret;
    private static double odemeBeklenenUcret;

    /**
     * These four are null until createUserType(String, Context) runs; parseBekleyenSiparis later
     * swaps context for the application context.
     */
    SessionManager sessionManager;
    Context context;
    com.quavevia.hamham.databases.Helper dbHelp;
    DbUtil dbUtil;
    static Date date1;

    public ArrayList<BekleyenSiparisler> cookBekleyenSiparis = new ArrayList<>();

    @Override
    public void createUserType(String response, Context mContext) {

        context = mContext;
        sessionManager = new SessionManager(context.getApplicationContext());
        dbHelp = new com.quavevia.hamham.databases.Helper(mContext.getApplicationContext(), "baskets2.db", null, 6);
        dbUtil = new DbUtil(dbHelp);
        parseResult(response);
    }

    @Override
    public void createUserType(boolean offlineMod, Context mContext) {


    }

    /**
     * On success this object becomes Constant.cookUser and the session is marked logged in before
     * the order, profile and payment requests start, so their callbacks always find
     * Constant.cookUser set. Any missing key throws JSONException, skipping the whole block,
     * leaving the session unchanged and showing the message.
     */
    public void parseResult(String response) {
        // Reading user info from JSON object.
        try {
            JSONObject jObj = new JSONObject(response);
            // getBoolean throws JSONException when error is absent, so such a reply goes straight
            // to the catch and the Toast.
            boolean error = jObj.getBoolean("error");
            // Check if error node is not true
            if (!error) {
                Log.d("kayit","parseResulta");
                JSONObject user = jObj.getJSONObject("kullanici");
                // The user ID comes from the top level of the reply, and every other field comes
                // from the kullanici object.
                setUserID(jObj.getInt("kullaniciid"));
                setName(user.getString("ad"));
                setSurName(user.getString("soyad"));
                setUserType(user.getInt("uyelikTipiId"));
                setMutfakAdi(user.getString("mutfakAdi"));
                setMutfakAdresi(user.getString("mutfakAdresi"));
                setYaptigiYemekSayisi(user.getInt("yaptigiYemek"));
                setTelefon(user.getString("telefonnumarasi"));
                setEmail(user.getString("email"));
                setAciklama(user.getString("aciklama"));
                setHakkinda(user.getString("hakkinda"));
                setTc(user.getString("tc"));
                setIban(user.getString("iban"));
                setProfilPhotoUrl(user.getString("profilResmi"));

                Constant.cookUser = this;
                Constant.userType = Constant.COOK_USER_ID;
                sessionManager.changeLoginState(true);
                sessionManager.putPid(getUserID());
                // Query values are joined as raw text with no URL encoding; siparisdurum carries
                // the TAMAMLANDI number.
                bekleyenSiparisBilgileriRequest(Constant.API_URL + context.getResources().getString(R.string.bekleyen_siparisler) + "?kullaniciId=" + getUserID() + "&siparisdurum=" + SiparisStateEnum.TAMAMLANDI.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN);
                // The three requests are queued back to back and may answer in any order; only the
                // orders reply leads on to MainActivity.
                getOtherProfile();
                paymentInfoRequest();

            } else {
                // Error in request. Get the message from JSON
                String errorMsg = jObj.getString("message");
                // On a reported error only the message is logged: there is no session change, no
                // request and no navigation. This path reads the key message, while the profile
                // reply uses error_msg.
                Log.i("TagCook", errorMsg);
            }

        } catch (JSONException e) {
            // JSON error
            Log.i("TagCook", "Excep " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public String getMutfakAdi() {
        return mutfakAdi;
    }

    public void setMutfakAdi(String mutfakAdi) {
        this.mutfakAdi = mutfakAdi;
    }

    public String getMutfakAdresi() {
        return mutfakAdresi;
    }

    public void setMutfakAdresi(String mutfakAdresi) {
        this.mutfakAdresi = mutfakAdresi;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public int getYaptigiYemekSayisi() {
        return yaptigiYemekSayisi;
    }

    public void setYaptigiYemekSayisi(int yaptigiYemekSayisi) {
        this.yaptigiYemekSayisi = yaptigiYemekSayisi;
    }

    /**
     * Fetches only the kitchen rating, kept only while parseBekleyenSiparis has counted no orders,
     * so the average computed there stands whichever reply lands first.
     */
    private void getOtherProfile() {
        // Tag used to cancel the request
        String tag_string_req = "visitorRequest";
        StringRequest strReq = new StringRequest(Request.Method.GET, Constant.API_URL + context.getString(R.string.loggedin_info) + "?id=" + getUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        JSONObject kullanici = jObj.getJSONObject("kullanici");
                        new CookUser();
                        // Inside the anonymous listener, CookUser.this names the enclosing object
                        // whose rating is set.
                        if (bekleyenSiparisSayisi == 0)
                            CookUser.this.setMutfakPuani(kullanici.getDouble("mutfakPuani"));
                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed profile request is ignored, leaving mutfakPuani as the orders reply set it,
            // or 0.0.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Counts completed orders and averages verdigiPuan over all rows; for ratings 4, 5 and 3 the
     * average is 12 / 3 = 4.0. An empty array leaves the rating that the loggedin_info reply set.
     */
    private void parseBekleyenSiparis(String response) {
        try {
            JSONObject jObj = new JSONObject(response);

            boolean error = jObj.getBoolean("error");
            // The counters start at zero on every reply, so a repeated reply replaces the earlier
            // counts instead of adding to them.
            int mTeslimEdilenSiparisSayisi = 0;
            double toplamPuan = 0;
            if (!error) {


                // A missing yemek array throws JSONException, which also skips the navigation
                // below.
                JSONArray siparisArray = jObj.getJSONArray("yemek");
                for (int i = 0; i < siparisArray.length(); i++) {
                    JSONObject c = siparisArray.getJSONObject(i);
                    // Status and rating come as strings; a rating not yet given comes as "null"
                    // and counts as 0.
                    int siparisDurumu = Integer.valueOf(c.getString("siparisDurumu"));

                    if (siparisDurumu == SiparisStateEnum.TAMAMLANDI.getNumber()) {
                        mTeslimEdilenSiparisSayisi++;
                    }
                    // Unrated rows add 0 but still count in the divisor: ratings 4, "null" and 5
                    // average 9 / 3 = 3.0.
                    toplamPuan += isNullText(c.getString("verdigiPuan"));
                }

                // Without this guard an empty array would give 0.0 / 0 = NaN as the rating.
                if (siparisArray.length() > 0)
                    setMutfakPuani(toplamPuan / siparisArray.length());
                setTeslimEdilenSiparisSayisi(mTeslimEdilenSiparisSayisi);
                // This counts every row, completed or not: with two rows of which one is
                // TAMAMLANDI, bekleyenSiparisSayisi is 2 and the delivered count is 1.
                bekleyenSiparisSayisi = siparisArray.length();
                setBekleyenSiparisSayisi(bekleyenSiparisSayisi);
                // Constant.cookUser is this object unless something replaced it after parseResult;
                // in that case the newer object receives the rating and delivered count too.
                Constant.cookUser.setMutfakPuani(getMutfakPuani());
                Constant.cookUser.setTeslimEdilenSiparisSayisi(getTeslimEdilenSiparisSayisi());

                calculeOrderCountOnNotif();
                // The count is written through DbUtil keyed by the user ID, and saveCountToDB runs
                // only after updateCount returns true.
                if (dbUtil.updateCount(bekleyenSiparisSayisi, getUserID())) {
                    dbUtil.saveCountToDB(bekleyenSiparisSayisi, getUserID());
                }


            }

            // Runs even when error is true, so the user always reaches MainActivity after a
            // parsable response; once it has, only the application context is kept, so the
            // finished login screen is not held and a later reply opens nothing.
            if (!(context instanceof AppCompatActivity)) return;
            AppCompatActivity activity = (AppCompatActivity) context;

            Intent intent = new Intent(activity, MainActivity.class);
            // The flag goes in as the String "1", so it has to be read back as a String extra.
            intent.putExtra("ilkgiris", "1");
            activity.startActivity(intent);
            // Finishing the activity that started the login removes it from the back stack behind
            // MainActivity.
            activity.finish();
            context = activity.getApplicationContext();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void calculeOrderCountOnNotif() {
    }

    /**
     * Both totals arrive as strings under odemeler; "null" becomes 0 and "150.5" becomes 150.5.
     * They are set in order, so a missing odemeBekleyen key leaves kazanilanUcret already updated
     * and odemeBeklenenUcret at its old value.
     */
    private void parsePayment(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONObject jObjOdemeler = jObj.getJSONObject("odemeler");

                setKazanilanUcret(isNullText(jObjOdemeler.getString("odenen")));
                setOdemeBeklenenUcret(isNullText(jObjOdemeler.getString("odemeBekleyen")));
            }
        } catch (JSONException e) {
            Log.i("CookUser", "parsePayment Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or holds JSON null, and otherwise returns the value as
     * text.
     */
    private static String isNull(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * Android's getString turns a JSON null into the text "null", which this maps to 0; any other
     * text goes to Double.valueOf, so "4.5" gives 4.5.
     */
    private static double isNullText(String json) throws JSONException {
        return json.equals("null") ? 0 : Double.valueOf(json);
    }

    public int getTeslimEdilenSiparisSayisi() {
        return teslimEdilenSiparisSayisi;
    }

    public void setTeslimEdilenSiparisSayisi(int teslimEdilenSiparisSayisi) {
        this.teslimEdilenSiparisSayisi = teslimEdilenSiparisSayisi;
    }

    /**
     * Asks for this user's payment totals; a failure is only logged, so the static totals keep
     * their earlier values, which are 0 after clearData.
     */
    private void paymentInfoRequest() {
        StringRequest strReq = new StringRequest(Request.Method.GET, Constant.API_URL + context.getString(R.string.payment) + "?kullaniciId=" + getUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parsePayment(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CookUser", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");  // Tag used to cancel the request
    }

    /**
     * Takes a ready URL as parseResult builds it; a network failure is only logged, so
     * parseBekleyenSiparis never runs and the user is not moved on to MainActivity.
     */
    public void bekleyenSiparisBilgileriRequest(String url) {

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("kayit","bekleyensipari\u015f bilgileri" + response);
                parseBekleyenSiparis(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CookUser", "siparisBilgileriRequest Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");  // Tag used to cancel the request
    }

    public double getMutfakPuani() {
        return mutfakPuani;
    }

    public void setMutfakPuani(double mutfakPuani) {
        this.mutfakPuani = mutfakPuani;
    }

    public int getBekleyenSiparisSayisi() {
        return bekleyenSiparisSayisi;
    }

    public void setBekleyenSiparisSayisi(int mBekleyenSiparisSayisi) {
        this.bekleyenSiparisSayisi = mBekleyenSiparisSayisi;
    }

    /**
     * Static, so these totals can be read without a CookUser instance.
     */
    public static double getKazanilanUcret() {
        return kazanilanUcret;
    }

    /**
     * Resets only the two static totals; instance fields, Constant.cookUser and the session stay
     * as they are.
     */
    public static void clearData(){
        kazanilanUcret = 0;
        odemeBeklenenUcret = 0;
    }
    /**
     * An instance method that writes the static total, so setting it on one object changes it for
     * all of them.
     */
    public void setKazanilanUcret(double kazanilanUcret) {
        CookUser.kazanilanUcret = kazanilanUcret;
    }

    public static double getOdemeBeklenenUcret() {
        return odemeBeklenenUcret;
    }

    public void setOdemeBeklenenUcret(double odemeBeklenenUcret) {
        CookUser.odemeBeklenenUcret = odemeBeklenenUcret;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public String getHakkinda() {
        return hakkinda;
    }

    public void setHakkinda(String hakkinda) {
        this.hakkinda = hakkinda;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    /**
     * Returns mutfakAdi alone, which is null until parseResult has set it.
     */
    @Override
    public String toString() {
        return mutfakAdi;
    }


    public String getProfilPhotoUrl() {
        return profilPhotoUrl;
    }

    public void setProfilPhotoUrl(String profilPhotoUrl) {
        this.profilPhotoUrl = profilPhotoUrl;
    }
}
