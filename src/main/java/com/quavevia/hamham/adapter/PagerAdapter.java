/*
 * Supplies a profile pager with two tabs, a meals tab and a kitchen tab, and builds each tab's
 * custom header view. getItem creates a new fragment for a position and passes it the profile id
 * as a fragment argument. The second tab also receives two entries from the given map. The tab
 * count follows the titles array filled in the constructor.
 */
package com.quavevia.hamham.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevia.hamham.R;
import com.quavevia.hamham.fragment.ProfilMutfakFragment;
import com.quavevia.hamham.fragment.ProfilYemekFragment;

import java.util.HashMap;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    /**
     * Replaced in the constructor by two localized titles, so getCount returns 2.
     */
    private String tabTitles[] = new String[]{};
    /**
     * Indexed by tab position, in the same order as the titles.
     */
    private int[] imageResId = {R.drawable.ic_action_yemekler, R.drawable.ic_action_mutfak};
    private int[] imageResId_selected = {R.drawable.ic_action_yemekler_selected, R.drawable.ic_action_mutfak_selected};
    int profileID;
    Context context;
    HashMap<String, String> asci_bilgi;

    public PagerAdapter(FragmentManager fm, Context context, int profileID, HashMap<String, String> asci_bilgi) {
        super(fm);
        this.profileID = profileID;
        this.asci_bilgi = asci_bilgi;
        this.context = context;
        tabTitles = new String[]{context.getString(R.string.yemekler), context.getString(R.string.mutfak)};
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                ProfilYemekFragment tab1 = new ProfilYemekFragment();
                fragment = tab1;
                Bundle veri = new Bundle();
                veri.putInt("profileID", profileID);
                tab1.setArguments(veri);
                break;
            case 1:
                ProfilMutfakFragment tab2 = new ProfilMutfakFragment();
                Bundle asci_detay = new Bundle();
                asci_detay.putInt("profileID", profileID);
                // Keys missing from the map put null strings into the arguments.
                asci_detay.putString("asci_adi", asci_bilgi.get("asci_adi"));
                asci_detay.putString("hakkinda", asci_bilgi.get("hakkinda"));
                tab2.setArguments(asci_detay);
                fragment = tab2;
                break;
        }
        return fragment;
    }

    public View getTabView(int position) {
        // Built fresh on every call. Position 0 starts with the selected icon and the siyah text
        // colour; any other position gets the plain icon and the layout's default colour.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setText(tabTitles[position]);

        ImageView img = (ImageView) v.findViewById(R.id.tab_image);
        if (position == 0) {
            img.setImageResource(imageResId_selected[position]);
            tv.setTextColor(context.getResources().getColor(R.color.siyah));
        } else {
            img.setImageResource(imageResId[position]);
        }


        return v;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
