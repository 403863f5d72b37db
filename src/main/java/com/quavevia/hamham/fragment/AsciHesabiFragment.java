/*
 * Shows the cook profile held in the shared Constant.cookUser and starts that account's actions.
 * onCreateView fills the labels from that object. It also starts the about request, which caches a
 * WhatsApp number, and loads the photo. onResume reloads the photo and fetches pending-order
 * counts for the badge. Both edit buttons open the edit screen for a result, and onActivityResult
 * copies the returned values back into Constant.cookUser and the two name labels. Logout marks the
 * session as logged out and restarts at Login in a fresh task.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.AsciProfilDuzenleActivity;
import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.BegendiklerimActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SiparislerimActivity;
import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsciHesabiFragment extends Fragment implements View.OnClickListener {
    private Button cikisYap, profiliDuzenle,begendiklerim,yardim,mutfaga_git,siparislerim,duzenle2;
    private TextView  mutfak_adi,sef_adi,mutfak_puani,aldigi_siparis,yaptigi_yemek,ss_txt;
    /**
     * Set from the "whatsapp" field of the about response; it stays null until that response
     * arrives, so the help button builds "smsto:null" before then.
     */
    String number;
    private CircleImageView asci_resim;
    /**
     * Taken from the AppController singleton when the fragment object is built, before any view
     * exists.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Request code used by both edit buttons and matched in onActivityResult.
     */
    private final int EDIT_PROFILE = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.asci_profili, container, false);
        mutfak_adi = (TextView) v.findViewById(R.id.mutfak_adi);
        sef_adi = (TextView) v.findViewById(R.id.sef_adi);
        mutfak_puani = (TextView) v.findViewById(R.id.mutfak_puani);
        aldigi_siparis = (TextView) v.findViewById(R.id.aldigi_siparis);
        yaptigi_yemek = (TextView) v.findViewById(R.id.yaptigi_yemek);
        asci_resim = (CircleImageView) v.findViewById(R.id.asci_resim);

        profiliDuzenle= (Button)v.findViewById(R.id.profiliDuzenle);
        duzenle2 = (Button)v.findViewById(R.id.duzenle2);
        yardim = (Button)v.findViewById(R.id.yardim);
        mutfaga_git = (Button)v.findViewById(R.id.mutfaga_git);
        siparislerim = (Button)v.findViewById(R.id.siparislerim);
        ss_txt = (TextView) v.findViewById(R.id.ss_txt);

        // Both calls are asynchronous and run again each time the view is created; setProfilPhoto
        // is also called from onResume.
        hakkindaBilgileri();
        setProfilPhoto();
        // Constant.cookUser must already be set. Only the kitchen name is null-checked, and a null
        // name or surname prints as the text "null".
        CookUser asci = Constant.cookUser;
        // The text "null" shows the edit prompt. A real null skips both branches and leaves the
        // label's layout text in place.
        if (asci.getMutfakAdi() != null) {
            if (asci.getMutfakAdi().equals("null"))
                mutfak_adi.setText("Profilinizi düzenleyiniz");
            else
                mutfak_adi.setText(asci.getMutfakAdi());
        }

        sef_adi.setText(asci.getName() + " " + asci.getSurName());
        mutfak_puani.setText(String.valueOf(asci.getMutfakPuani()));
        aldigi_siparis.setText(String.valueOf(asci.getTeslimEdilenSiparisSayisi()));
        yaptigi_yemek.setText(String.valueOf(asci.getYaptigiYemekSayisi()));

        cikisYap = (Button) v.findViewById(R.id.cikisYap);
        cikisYap.setOnClickListener(this);
        begendiklerim = (Button) v.findViewById(R.id.begendiklerim);
        begendiklerim.setOnClickListener(this);

        profiliDuzenle.setOnClickListener(this);
        duzenle2.setOnClickListener(this);
        yardim.setOnClickListener(this);
        mutfaga_git.setOnClickListener(this);
        siparislerim.setOnClickListener(this);

        return v;
    }

    private void setProfilPhoto() {
        // The photo URL is the API base joined with the cook's relative photo path.
        imageLoader.get(Constant.API_URL + Constant.cookUser.getProfilPhotoUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.e("ExplorerAdapter", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // yüklenen resmi ilgili image viewe atıyoruz.
                if (response.getBitmap() != null) {
                    asci_resim.setImageBitmap(response.getBitmap());
                }
            }

        });
    }

    /**
     * Shows the sum of "onayBekleyen" and "bekleyen" orders on the badge; a sum of 0 hides it.
     */
    public void siparisSayilari(){
        final String tag_string_req = "reg";
        // The query carries the current user id as asciSiparisSayisi plus the token.
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler)+ "?asciSiparisSayisi=" + MainActivity.getCurrentUserID() + "&" + "guvenlik_kodu=" + Constant.TOKEN, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing key throws JSONException, which is only printed, so the badge
                    // keeps its previous state.
                    int onayBekleyen = jObj.getInt("onayBekleyen");
                    int bekleyen = jObj.getInt("bekleyen");
                    // For example, 2 awaiting approval plus 3 pending shows "5", while 0 plus 0
                    // hides the badge.
                    int toplamSiparis = onayBekleyen + bekleyen;

                    if (toplamSiparis > 0) {
                        ss_txt.setVisibility(View.VISIBLE);
                        ss_txt.setText(String.valueOf(toplamSiparis));
                    } else {
                        ss_txt.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CookUser", "siparisSayısıRequest Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.d("kayit","calisti"+requestCode);
        // Only RESULT_OK is handled, and `data` must then carry a serializable CookUser under
        // "value".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_PROFILE:
                    CookUser user = (CookUser) data.getExtras().getSerializable("value");
                    profiliGuncelle(user);
                    break;
            }
        }
    }

    /**
     * Copies nine editable fields into the shared cook object and leaves photo, score and counts
     * untouched. Only the chef and kitchen labels are refreshed, and the kitchen name is set as
     * is, without the "null" check used in onCreateView.
     */
    private void profiliGuncelle(CookUser cookUser) {
        Constant.cookUser.setMutfakAdi(cookUser.getMutfakAdi());
        Constant.cookUser.setMutfakAdresi(cookUser.getMutfakAdresi());
        Constant.cookUser.setName(cookUser.getName());
        Constant.cookUser.setSurName(cookUser.getSurName());
        Constant.cookUser.setAciklama(cookUser.getAciklama());
        Constant.cookUser.setIban(cookUser.getIban());
        Constant.cookUser.setTc(cookUser.getTc());
        Constant.cookUser.setHakkinda(cookUser.getHakkinda());
        Constant.cookUser.setTelefon(cookUser.getTelefon());
        sef_adi.setText(cookUser.getName() + " " + cookUser.getSurName());
        mutfak_adi.setText(cookUser.getMutfakAdi());
    }

    private void hakkindaBilgileri() {
        String tag_string_req = "visitorRequest";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.about)+ "?guvenlik_kodu=" + Constant.TOKEN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            // Check for error node in json
                            if (!error) {
                                JSONArray hakkindaArray = jObj.getJSONArray("hakkinda");
                                // Each entry overwrites `number`, so the last entry wins; an empty
                                // array leaves the previous value.
                                for (int i = 0; i < hakkindaArray.length(); i++) {
                                    JSONObject c = hakkindaArray.getJSONObject(i);

                                    number = c.getString("whatsapp");

                                }

                            } else {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                // The response can arrive after the fragment has left its
                                // activity, so the toast is shown only while attached.
                                if (getActivity() != null) Toast.makeText(getActivity(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        })
        {
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // duzenle2 and profiliDuzenle open the same edit screen with the same request code.
            case R.id.duzenle2:
                Intent r = new Intent(getActivity(), AsciProfilDuzenleActivity.class);
                startActivityForResult(r,EDIT_PROFILE);
                break;
            case R.id.mutfaga_git:
                Intent a = new Intent(getActivity(), AsciProfiliActivity.class);
                // Passes the logged-in user's own id, so the cook's public kitchen page opens.
                a.putExtra("profileid",MainActivity.getCurrentUserID());
                startActivity(a);
                break;
            case R.id.begendiklerim:
                Intent b = new Intent(getActivity(), BegendiklerimActivity.class);
                startActivity(b);
                break;
            case R.id.siparislerim:
                Intent sip = new Intent(getActivity(), SiparislerimActivity.class);
                startActivity(sip);
                break;
            case R.id.profiliDuzenle:
                Intent p = new Intent(getActivity(), AsciProfilDuzenleActivity.class);
                startActivityForResult(p,EDIT_PROFILE);
                break;
            case R.id.yardim:
                PackageManager packageManager = getActivity().getPackageManager();
                try {

                    // Throws NameNotFoundException when WhatsApp isn't installed, which skips the
                    // intent and shows the toast instead.
                    packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    Uri uri = Uri.parse("smsto:" + number);
                    Intent w = new Intent(Intent.ACTION_SENDTO, uri);
                    w.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(w, ""));

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getActivity(), "WhatsApp uygulaması bulunamadı", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cikisYap:
                // Logout marks the session as logged out, and the flags clear the task so Back
                // can't return here. The host activity is then finished.
                SessionManager shared = new SessionManager(getContext());
                shared.changeLoginState(false);
                Intent i = new Intent(getContext(), Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setProfilPhoto();
        siparisSayilari();
    }
}
