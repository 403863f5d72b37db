/*
 * Click callbacks that pass the tapped item and view plus a list position or an image view;
 * implementers must supply all four overloads.
 */
package com.quavevia.hamham.model;

import android.view.View;
import android.widget.ImageView;

public interface IonClickListener {

    public void click(YemekModel item, View v, ImageView tempIV);

    public void click(YemekModel item, View v, int position);

    public void click(Address address, View v, int position);

    public void click(BekleyenSiparisler item, View v, int position);
}
