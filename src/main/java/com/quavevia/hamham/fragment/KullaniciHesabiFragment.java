/*
 * Account screen: shows the customer's full name and sends six buttons to their screens. The name
 * comes from Constant.customerUser, which must be set before the view is created. Logging out
 * clears the login flag through SessionManager and starts Login in a fresh task. After the profile
 * edit screen returns RESULT_OK, the name is read again.
 */
package com.quavevia.hamham.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.AdresActivity;
import com.quavevia.hamham.activity.BegendiklerimActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.HakkindaActivity;
import com.quavevia.hamham.activity.MusteriProfilDuzenleActivity;
import com.quavevia.hamham.activity.SiparisGecmisiActivity;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.databases.Helper;
import com.quavevia.hamham.model.NotifyUpdate;
import com.quavevia.hamham.model.SessionManager;

public class KullaniciHesabiFragment extends Fragment implements View.OnClickListener {
    public Button hakkinda;
    public Button cikisYap;
    public Button bilgilerim;
    public Button adreslerim;
    public Button begendiklerim;
    public Button siparisgecmisi;
    private NotifyUpdate mListener;
    SessionManager sessionManager;
    TextView txtFirstName;
    Helper helperDB;
    DbUtil dbUtil;
    /**
     * Request code for the profile edit screen, matched in onActivityResult.
     */
    private final int EDIT_RESULT = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.musteri_profili, container, false);
        hakkinda = (Button) v.findViewById(R.id.hakkinda);
        cikisYap = (Button) v.findViewById(R.id.cikisYap);
        bilgilerim = (Button) v.findViewById(R.id.bilgilerim);
        begendiklerim = (Button) v.findViewById(R.id.begendiklerim);
        adreslerim = (Button) v.findViewById(R.id.adreslerim);
        siparisgecmisi = (Button) v.findViewById(R.id.siparisgecmisi);
        txtFirstName = (TextView) v.findViewById(R.id.txtMemberFirstName);
        adreslerim.setOnClickListener(this);
        bilgilerim.setOnClickListener(this);
        hakkinda.setOnClickListener(this);
        cikisYap.setOnClickListener(this);
        begendiklerim.setOnClickListener(this);
        siparisgecmisi.setOnClickListener(this);

        initDB();
        // fillData reads Constant.customerUser, so the view is only created after that user has
        // been loaded.
        fillData();
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.begendiklerim:
                Intent b = new Intent(getActivity(), BegendiklerimActivity.class);
                startActivity(b);
                break;

            case R.id.cikisYap:
                SessionManager s = new SessionManager(getContext());
                // The login flag is cleared before Login starts, so the next launch does not treat
                // the user as signed in.
                s.changeLoginState(false);
                Intent a = new Intent(getContext(), Login.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from Login
                // cannot return here. finish() also closes the current activity.
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(a);
                getActivity().finish();
                break;
            case R.id.bilgilerim:
                Intent i = new Intent(getActivity(), MusteriProfilDuzenleActivity.class);
                startActivityForResult(i, EDIT_RESULT);
                break;

            case R.id.siparisgecmisi:
                Intent sg = new Intent(getActivity(), SiparisGecmisiActivity.class);
                startActivity(sg);
                break;

            case R.id.adreslerim:
                Intent adres = new Intent(getActivity(), AdresActivity.class);
                startActivity(adres);
                break;

            case R.id.hakkinda:
                startActivity(new Intent(getActivity(), HakkindaActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK are required; a cancelled edit leaves the shown name
        // unchanged.
        if ((requestCode == EDIT_RESULT) && (Activity.RESULT_OK == resultCode)) {
            fillData();
        }
    }

    private void fillData() {
        // Joins first name and surname with a space: name "X" and surname "Y" show "X Y", and a
        // null surname shows "X null".
        txtFirstName.setText(Constant.customerUser.getName() + " " + Constant.customerUser.getSurName());
    }

    public void refreshCount() {
    }

    private void initDB() {
        // Uses the same database name and version as HomeFragment, so both open the same basket
        // database.
        helperDB = new Helper(getActivity(), "baskets2.db", null, 6);
        dbUtil = new DbUtil(helperDB);

    }

    public void setInterface(NotifyUpdate listener) {
        mListener = listener;
    }
}
