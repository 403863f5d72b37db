/*
 * Shows the signed-in cook's profile summary and puts one of five order-list fragments into a
 * single container. Profile text and photo come from the shared Constant.cookUser, and the photo
 * is loaded through the app-wide Volley ImageLoader. setChangeFragment is the only path for
 * switching lists. It records the chosen number in secilenFragmentNo, which the back button, the
 * hardware back key and pull-to-refresh all read. So refresh reloads whichever list is showing,
 * and back returns to list 1 before closing. Other code can ask for a switch through
 * fragmentDegis, the SiparislerimListener callback.
 */
package com.quavevia.hamham.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.fragment.BekleyenSiparisFragment;
import com.quavevia.hamham.fragment.HazirSiparisFragment;
import com.quavevia.hamham.fragment.OnayBekleyenSiparisFragment;
import com.quavevia.hamham.fragment.SiparislerimFragment;
import com.quavevia.hamham.fragment.TamamlananSiparisFragment;
import com.quavevia.hamham.model.CookUser;
import com.quavevia.hamham.model.SiparislerimListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class SiparislerimActivity extends AppCompatActivity implements View.OnClickListener, SiparislerimListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView mutfak_adi, sef_adi, mutfak_puani, aldigi_siparis, yaptigi_yemek;
    private CircleImageView asci_resim;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ImageButton geri;
    Fragment siparislerimFragment, bekleynFragment, hazirFragment, tamamlananFragment, onaybekleynFragment;
    /**
     * Number of the list last requested, 1 to 5. It is 0 until onCreate calls
     * setChangeFragment(1), and back and refresh behaviour both depend on it.
     */
    private int secilenFragmentNo;
    private SwipeRefreshLayout swipeRefreshLayout;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siparislerim);
        mutfak_adi = (TextView)findViewById(R.id.mutfak_adi);
        sef_adi = (TextView)findViewById(R.id.sef_adi);
        mutfak_puani = (TextView)findViewById(R.id.mutfak_puani);
        aldigi_siparis = (TextView)findViewById(R.id.aldigi_siparis);
        yaptigi_yemek = (TextView)findViewById(R.id.yaptigi_yemek);
        asci_resim = (CircleImageView)findViewById(R.id.asci_resim);
        geri = (ImageButton)findViewById(R.id.geri);
        geri.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                setChangeFragment(secilenFragmentNo);

            }
        });

        setProfilPhoto();
        CookUser cookUser = Constant.cookUser;
        // The literal text "null" is treated as an unfilled kitchen name and replaced by a prompt.
        // A real null skips both branches and leaves the layout's default text.
        if (cookUser.getMutfakAdi() != null) {
            if (cookUser.getMutfakAdi().equals("null")) {
                mutfak_adi.setText("Profilinizi düzenleyiniz");
            }else {
                mutfak_adi.setText(cookUser.getMutfakAdi());

            }
        }
        // Name and surname are joined with one space; a null part would print as "null".
        sef_adi.setText(cookUser.getName() + " " + cookUser.getSurName());
        mutfak_puani.setText(String.valueOf(cookUser.getMutfakPuani()));
        aldigi_siparis.setText(String.valueOf(cookUser.getTeslimEdilenSiparisSayisi()));
        yaptigi_yemek.setText(String.valueOf(cookUser.getYaptigiYemekSayisi()));
        setChangeFragment(1);
    }

    private void setProfilPhoto() {
        // The URL is API_URL followed by the path stored on the cook. Volley can call onResponse
        // first with no bitmap while the request is still running, hence the null check. A failure
        // is only logged, so the view keeps whatever image the layout gave it.
        imageLoader.get(Constant.API_URL + Constant.cookUser.getProfilPhotoUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ExplorerAdapter", "Resim yükleme hatası: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    asci_resim.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Tags map to numbers as 1 siparislerim, 2 onaybekleyen, 3 bekleyen, 4 tamamlanan, 5 hazir. If
     * no fragment has the tag, a new one replaces whatever is in contentSiparislerim. If it
     * exists, detach then attach in one transaction rebuilds its view, which is how a refresh
     * reloads the same list.
     */
    private void setChangeFragment(int fragmentNo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Stored before the switch, so a number outside 1 to 5 still becomes the selection while
        // only an empty transaction is committed.
        secilenFragmentNo = fragmentNo;
        switch (fragmentNo) {
            case 1:
                siparislerimFragment = fragmentManager.findFragmentByTag("siparislerim");
                if (siparislerimFragment == null) {
                    siparislerimFragment = new SiparislerimFragment();
                    transaction.replace(R.id.contentSiparislerim, siparislerimFragment,"siparislerim");
                } else {
                    transaction.detach(siparislerimFragment).attach(siparislerimFragment).show(siparislerimFragment);
                }
                break;
            case 2:
                onaybekleynFragment = fragmentManager.findFragmentByTag("onaybekleyen");
                if (onaybekleynFragment == null) {
                    onaybekleynFragment = new OnayBekleyenSiparisFragment();
                    transaction.replace(R.id.contentSiparislerim, onaybekleynFragment,"onaybekleyen");
                } else {
                    transaction.detach(onaybekleynFragment).attach(onaybekleynFragment).show(onaybekleynFragment);
                }
                break;
            case 3:
                bekleynFragment = fragmentManager.findFragmentByTag("bekleyen");
                if (bekleynFragment == null) {
                    bekleynFragment = new BekleyenSiparisFragment();
                    transaction.replace(R.id.contentSiparislerim, bekleynFragment,"bekleyen");
                } else {
                    transaction.detach(bekleynFragment).attach(bekleynFragment).show(bekleynFragment);
                }
                break;
            case 4:
                tamamlananFragment = fragmentManager.findFragmentByTag("tamamlanan");
                if (tamamlananFragment == null) {
                    tamamlananFragment = new TamamlananSiparisFragment();
                    transaction.replace(R.id.contentSiparislerim, tamamlananFragment,"tamamlanan");
                } else {
                    transaction.detach(tamamlananFragment).attach(tamamlananFragment).show(tamamlananFragment);
                }
                break;
            case 5:
                hazirFragment = fragmentManager.findFragmentByTag("hazir");
                if (hazirFragment == null) {
                    hazirFragment = new HazirSiparisFragment();
                    transaction.replace(R.id.contentSiparislerim, hazirFragment,"hazir");
                } else {
                    transaction.detach(hazirFragment).attach(hazirFragment).show(hazirFragment);
                }
                break;
        }
        // commit is asynchronous, so the spinner is cleared as soon as the switch is scheduled,
        // not when the list's data arrives.
        transaction.commit();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.geri:
                // Mirrors onBackPressed: from list 1 it closes the activity, from any other list
                // it returns to list 1.
                if (secilenFragmentNo == 1) {
                    finish();
                }else {
                    fragmentDegis(1);
                }
                break;
        }
    }

    @Override
    public void fragmentDegis(int fragmentNo) {
        setChangeFragment(fragmentNo);
    }

    @Override
    public void onBackPressed() {
        if (secilenFragmentNo == 1) {
            finish();
        } else {
            fragmentDegis(1);
        }
    }

    @Override
    public void onRefresh() {
        // Reruns the current selection; an existing fragment goes through the detach/attach branch
        // and rebuilds its view.
        setChangeFragment(secilenFragmentNo);
    }


}
