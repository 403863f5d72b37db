/*
 * Static helpers for a connectivity check and for sizing list, grid and pager views by hand. The
 * sizing methods build each adapter item with no recycled view, measure it unconstrained and write
 * a computed height into the target's layout params, so they should run after the adapter is set.
 * With no adapter, the list and grid variants leave the view untouched.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper {
    Context ctx;

    public Helper(Context mContext, String name, Object factory, int DATABASE_VERSION) {
        ctx = mContext;
    }

    /**
     * True only when an active network exists and reports connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isOnline(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Measures only the first getCount()/2 items, using integer division, and adds their heights
     * to the current height, so calling it twice grows the grid twice. For 5 items of 100 pixels,
     * items 0 and 1 are measured and 200 is added.
     */
    public static void getListViewSize(GridView myListView) {

        ListAdapter myListAdapter = myListView.getAdapter();

        if (myListAdapter != null) {


            int totalHeight = 0;
            for (int size = 0; size < myListAdapter.getCount() / 2; size++) {


                View listItem = myListAdapter.getView(size, null, myListView);

                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }


            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = params.height + totalHeight;
            myListView.setLayoutParams(params);
        }

    }

    /**
     * Replaces the height with the item sum plus one divider per item; 4 items of 50 with a
     * 2-pixel divider give 200 + 8 = 208.
     */
    public static void getListViewSize2(ListView myListView) {

        ListAdapter myListAdapter = myListView.getAdapter();

        if (myListAdapter != null) {


            int totalHeight = 0;
            for (int size = 0; size < myListAdapter.getCount(); size++) {


                View listItem = myListAdapter.getView(size, null, myListView);

                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }


            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * myListAdapter.getCount());
            myListView.setLayoutParams(params);
        }

    }


    /**
     * Ignores the pager's current height: it starts from 2200, then adds the measured items and
     * 850 per item, so 3 items of 100 pixels give 2200 + 300 + 2550 = 5050.
     */
    public static void reSize(ViewPager pager, GridView mGVMainMenu) {
        int totalHeight = 0;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        ListAdapter myListAdapter = mGVMainMenu.getAdapter();
        for (int size = 0; size < mGVMainMenu.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, mGVMainMenu);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        params.height =2200;
        params.height = params.height + totalHeight + myListAdapter.getCount() * 850;
        pager.setLayoutParams(params);
        Log.i("erkanTAg", params.height + "");
    }
    /**
     * The measured total is never used; the pager height becomes height exactly.
     */
    public static void reSize2(ViewPager pager, GridView mGVMainMenu,int height) {
        int totalHeight = 0;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        ListAdapter myListAdapter = mGVMainMenu.getAdapter();


        // With fewer than four items the bound is zero or negative, and nothing is measured.
        for (int size = 0; size < mGVMainMenu.getCount()-3; size++) {
            View listItem = myListAdapter.getView(size, null, mGVMainMenu);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        params.height = 0;
        params.height = height;
        pager.setLayoutParams(params);
    }

    /**
     * Adds extraHeight to the current height, so repeated calls keep accumulating.
     */
    public static void reSize3(ViewPager pager, GridView mGVMainMenu,int extraHeight) {
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = params.height + extraHeight;
        pager.setLayoutParams(params);
    }

}
