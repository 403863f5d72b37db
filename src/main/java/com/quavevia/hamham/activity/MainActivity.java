/*
 * Main tabbed screen: one content container holds fragments for categories, likes, meal upload,
 * search, profile and a category's meals. Which layout and tabs it uses depends on
 * Constant.userType. Value 1 gets the cook layout, with an upload button and a badge counting
 * pending orders. Any other value gets the member layout, with a basket shortcut and a basket
 * count taken from SessionManager. setChangeFragment is the single path for switching tabs: it
 * records the selected position, hides every cached fragment, then shows or creates the target,
 * all in one transaction. Tab clicks, the back key, the NotifyUpdate callback and fragmentDegis
 * all route through it.
 */
package com.quavevia.hamham.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.fragment.AsciHesabiFragment;
import com.quavevia.hamham.fragment.BegenilenlerFragment;
import com.quavevia.hamham.fragment.HomeFragment;
import com.quavevia.hamham.fragment.KategoriFragment;
import com.quavevia.hamham.fragment.KullaniciHesabiFragment;
import com.quavevia.hamham.fragment.SearchFragment;
import com.quavevia.hamham.fragment.YemekEkleFragment;
import com.quavevia.hamham.model.NotifyUpdate;
import com.quavevia.hamham.model.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NotifyUpdate{
    FragmentManager manager;
    FragmentTransaction transaction;
    ImageButton btnHome,btnLike,btnProfile,btnSearch;
    Button btnUp;
    Fragment kategoriFragment, homeFragment, likesPostFragment, upFragment, profileFragment, searchFragment;
    /**
     * Position codes handled by setChangeFragment's switch. 3 is the category home, 11 is the
     * member profile, and the literals 0, 1, 2, 4 and 5 are the cook profile, likes, upload,
     * search and a category's meals.
     */
    private final int HOME_USER = 3;
    private final int MEMBER_USER = 11;
    /**
     * The profile button opens whichever position is stored here: 0 for the cook profile or
     * MEMBER_USER for the member profile, set once in onCreate.
     */
    private int currentProfile;
    private SessionManager sessionManager;
    /**
     * Last position passed to setChangeFragment; onBackPressed compares it with HOME_USER.
     */
    private int secilenFragment;
    TextView sepetSayi;
    RelativeLayout sepeteGit;
    TextView profil_txt;
    /**
     * Sum of the two pending order counts from the last successful siparisSayilari response.
     */
    public int siparisSayisi;

    private int kategoriId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);


        // Both branches must set the content view before initTabView, because initTabView looks up
        // views in the layout just set.
        if (Constant.userType == Constant.COOK_USER_ID){ // Aşçı
            setContentView(R.layout.activity_main);

            initTabView();
            initEvent();

            setChangeFragment(HOME_USER);
            currentProfile = 0;

            siparisSayilari();
        } else { // Üye
            setContentView(R.layout.activity_main_musteri);

            initTabView();
            initEvent();

            setChangeFragment(HOME_USER);
            currentProfile = MEMBER_USER;

            // sepetSayi is looked up only in this branch, since only the member layout's basket
            // count uses it.
            sepetSayi = (TextView)findViewById(R.id.sepetSayi);
            sepetSayi.setText(String.valueOf(sessionManager.getBasketCount()));

            // The order count badge is used only for cooks, so members never see it.
            profil_txt.setVisibility(View.GONE);
        }

        butonDoldur(1);
    }


    private void initTabView(){
        btnHome = (ImageButton) findViewById(R.id.homeButton);
        btnLike = (ImageButton) findViewById(R.id.likeButton);
        btnUp = (Button) findViewById(R.id.upButton);
        btnSearch = (ImageButton) findViewById(R.id.searchButton);
        btnProfile = (ImageButton) findViewById(R.id.profileButton);
        profil_txt = (TextView)findViewById(R.id.profil_txt);
        sepeteGit = (RelativeLayout)findViewById(R.id.sepeteGit);
    }
    private void initEvent(){
        btnHome.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        if (Constant.userType == Constant.COOK_USER_ID) { // aşçı
            btnUp.setOnClickListener(this);
        } else {
            sepeteGit.setOnClickListener(this);
        }
        btnSearch.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
    }

    /**
     * Only the home and like icons change. 1 fills home, 2 fills like, and any other value, such
     * as the 0 used by the upload, search and profile tabs, leaves both as outlines.
     */
    public void butonDoldur(int konum){

        switch (konum){
            default:
                btnHome.setImageResource(R.drawable.ic_action_home);
                btnLike.setImageResource(R.drawable.ic_action_favorite);
                break;

            case 1:
                btnHome.setImageResource(R.drawable.ic_action_home_dolu);
                btnLike.setImageResource(R.drawable.ic_action_favorite);
                break;

            case 2:
                btnHome.setImageResource(R.drawable.ic_action_home);
                btnLike.setImageResource(R.drawable.ic_action_favorite_dolu);
                break;

        }

    }

    /**
     * Asks the server for this cook's pending orders. The user id from getCurrentUserID goes in the
     * asciSiparisSayisi query parameter, and the badge is updated when the answer arrives.
     */
    public void siparisSayilari() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.API_URL + getResources().getString(R.string.bekleyen_siparisler) + "?asciSiparisSayisi=" + getCurrentUserID() + "&guvenlik_kodu=" + Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int onayBekleyen = jObj.getInt("onayBekleyen");
                    int bekleyen = jObj.getInt("bekleyen");

                    // The badge counts both kinds together, so onayBekleyen 2 and bekleyen 3 show
                    // "5", while 0 and 0 hide the badge.
                    siparisSayisi = onayBekleyen + bekleyen;

                    if (siparisSayisi > 0) {
                        profil_txt.setText(String.valueOf(siparisSayisi));
                        profil_txt.setVisibility(View.VISIBLE);
                    } else {
                        profil_txt.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, so the badge keeps its last state.
                Log.e("CookUser", "siparisSayısıRequest Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.homeButton:
                butonDoldur(1);
                setChangeFragment(HOME_USER);
                break;
            case R.id.likeButton:
                setChangeFragment(1);
                butonDoldur(2);
                break;
            // The basket opens as a separate activity rather than as a fragment, so
            // secilenFragment and the content area stay as they were.
            case R.id.sepeteGit:
                butonDoldur(1);
                Intent i = new Intent(MainActivity.this,SepetimActivity.class);
                startActivity(i);
                break;

            case R.id.upButton:
                butonDoldur(0);
                setChangeFragment(2);
                break;

            case R.id.searchButton:
                butonDoldur(0);
                setChangeFragment(4);
                break;

            case R.id.profileButton:
                butonDoldur(0);
                setChangeFragment(currentProfile);

                break;
        }
    }

    /**
     * Each call starts a new transaction on the support fragment manager and commits it at the
     * end. A position with no case, such as a value not listed above, commits an empty transaction
     * but still updates secilenFragment.
     */
    public void setChangeFragment(int position){
        secilenFragment = position;
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        previusMenu();
        switch (position){

            case HOME_USER: // Ana sayfada kategoriler listelenecek
                kategoriFragment = manager.findFragmentByTag("homeKategori");
                // Hiding every cached fragment first means only the target is visible after
                // commit. A fragment found by its tag is shown again with its state kept instead
                // of being rebuilt.
                hideTab(transaction);
                if (kategoriFragment == null){
                    kategoriFragment = new KategoriFragment();
                    transaction.replace(R.id.content,kategoriFragment,"homeKategori");
                } else {
                    transaction.show(kategoriFragment);
                }
                break;

            case 1: // e.g like page

                likesPostFragment = manager.findFragmentByTag("likesPost");
                hideTab(transaction);
                if(likesPostFragment == null) {
                    likesPostFragment = new BegenilenlerFragment();
                    transaction.replace(R.id.content,likesPostFragment,"likesPost");
                } else{
                    transaction.show(likesPostFragment);
                }
                break;

            // The upload tab always gets a new YemekEkleFragment with this activity as its
            // NotifyUpdate, so the form starts empty on every visit.
            case 2: // e.g upload meal
                upFragment = new YemekEkleFragment();
                transaction.replace(R.id.content,upFragment,"uploadmeal");
                YemekEkleFragment upFrag = (YemekEkleFragment) upFragment;
                upFrag.setInterface(this);

                break;

            case 0:
                profileFragment = manager.findFragmentByTag("profil");
                hideTab(transaction);
                if (profileFragment == null){
                    profileFragment = new AsciHesabiFragment();
                    transaction.replace(R.id.content,profileFragment,"profil");
                } else {
                    transaction.show(profileFragment);
                }
                break;

            // Members get KullaniciHesabiFragment under a tag separate from the cook's "profil",
            // so the two profile fragments never stand in for each other.
            case MEMBER_USER:
                profileFragment = manager.findFragmentByTag("profil_member");
                hideTab(transaction);
                if (profileFragment == null){
                    profileFragment = new KullaniciHesabiFragment();
                    transaction.replace(R.id.content,profileFragment,"profil_member");
                } else {
                    transaction.show(profileFragment);
                }
                break;

            case 4:
                searchFragment = manager.findFragmentByTag("search");
                hideTab(transaction);
                if (searchFragment == null){
                    searchFragment = new SearchFragment();
                    transaction.replace(R.id.content,searchFragment,"search");
                } else {
                    transaction.show(searchFragment);
                }
                break;

            // The category id is passed as a string argument only when HomeFragment is created. An
            // existing homeMeal fragment is shown as it is, keeping the arguments it was created
            // with.
            case 5:
                homeFragment = manager.findFragmentByTag("homeMeal");
                hideTab(transaction);
                if (homeFragment == null){
                    homeFragment = new HomeFragment();
                    Bundle args = new Bundle();
                    args.putString("kategoriId",String.valueOf(kategoriId));
                    homeFragment.setArguments(args);
                    transaction.replace(R.id.content,homeFragment,"homeMeal");
                } else {
                    transaction.show(homeFragment);
                }
                break;
        }

        transaction.commit();
    }

    /**
     * Null checks skip fragments not created yet. This hides whatever the fields currently point
     * to, in the transaction passed in.
     */
    private void hideTab(FragmentTransaction transaction){
        if (profileFragment != null){
            transaction.hide(profileFragment);
        }
        if (likesPostFragment != null){
            transaction.hide(likesPostFragment);
        }
        if (upFragment != null){
            transaction.hide(upFragment);
        }

        if (homeFragment != null){
            transaction.hide(homeFragment);
        }

        if (kategoriFragment != null){
            transaction.hide(kategoriFragment);
        }

        if (searchFragment != null){
            transaction.hide(searchFragment);
        }

    }

    private void previusMenu() {
    }

    /**
     * Starts a new transaction on the manager from the most recent setChangeFragment call, hiding
     * every tab, showing upFragment and committing.
     */
    public void showUpFragment(){
        transaction = manager.beginTransaction();
        hideTab(transaction);
        transaction.show(upFragment);
        transaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Only 1 and 11 map to a logged-in user, so any other userType gives -1, even though onCreate
     * treats every value other than 1 as a member.
     */
    public static int getCurrentUserID(){
        if (Constant.userType == Constant.COOK_USER_ID){
            return Constant.cookUser.getUserID(); // returns cook user id
        } else if (Constant.userType == 11){
            return Constant.customerUser.getUserID(); // returns customer user id
        } else {
            return -1; // there is no user
        }
    }

    /**
     * Stores the id first, because case 5 of setChangeFragment reads kategoriId when it builds
     * HomeFragment.
     */
    public void fragmentDegis(int kategoriId) {
        this.kategoriId = kategoriId;

        setChangeFragment(5);
    }

    @Override
    public void iChangeFragment(boolean degis) {
        setChangeFragment(HOME_USER);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the order badge for cooks or the basket count otherwise, as onCreate decides the
        // layout, on every resume. For a cook, the first start therefore sends the order count
        // request twice: once from onCreate and once here.
        if (Constant.userType != Constant.COOK_USER_ID){
            sepetSayi.setText(String.valueOf(sessionManager.getBasketCount()));
        } else {
            siparisSayilari();
        }

        // An ilkgiris extra of "1" opens the cook profile tab. The extra is then removed so later
        // resumes keep the tab the user chose.
        if (getIntent().getStringExtra("ilkgiris") != null){
            if (getIntent().getStringExtra("ilkgiris").equals("1")){
                setChangeFragment(0);
                getIntent().removeExtra("ilkgiris");
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first returns to the category home from any other tab, and only on home does it ask
        // whether to quit.
        if (secilenFragment != HOME_USER){
            butonDoldur(1);
            setChangeFragment(HOME_USER);
        } else {
            uygulamadanCik();
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it or pressing back, so the user must
     * choose Evet or Hayır.
     */
    public void uygulamadanCik(){
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Uygulamayı Kapat");

        alertDialogBuilder
                .setMessage("Uygulamadan çıkmak istiyor musunuz!")
                .setCancelable(false)
                .setPositiveButton("Evet",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // finishAffinity closes every activity in this task, and System.exit(0)
                        // then ends the process.
                        finishAffinity();
                        System.exit(0);
                    }
                })

                .setNegativeButton("Hayır",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
