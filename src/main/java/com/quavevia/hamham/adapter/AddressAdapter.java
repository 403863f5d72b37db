/*
 * Binds a list of Address objects to rows that show the street line, district and province plus a
 * label. Taps on each row's edit and delete buttons go to one IonClickListener set through
 * setListener. Rows are recycled through ViewHolder tags, so a reused view keeps its looked-up
 * children.
 */
package com.quavevia.hamham.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavevia.hamham.R;
import com.quavevia.hamham.model.Address;
import com.quavevia.hamham.model.IonClickListener;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    public Activity context;
    public LayoutInflater inflater;
    ArrayList<Address> listArray;
    /**
     * Optional; while it is null, button taps are ignored.
     */
    IonClickListener listener;

    public AddressAdapter(Activity context, ArrayList<Address> adresList) {
        super();
        this.context = context;
        this.listArray = adresList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setListener(IonClickListener listener){
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return listArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
	}

	/**
	 * Click handlers are set again on every bind, because a recycled row may now stand for a
	 * different position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adres_list_item, null);
            holder.txtAdres = (TextView) convertView.findViewById(R.id.txtAdres);
            holder.txtAdresType = (TextView) convertView.findViewById(R.id.adres_adi);
            holder.edit = (ImageButton) convertView.findViewById(R.id.editAdres);
            holder.delete = (ImageButton) convertView.findViewById(R.id.removeAdres);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address m = listArray.get(position);
                if (listener != null) {
                    // Edit and delete report through the same callback. The listener tells them
                    // apart by the tapped view v, which it receives along with the item and its
                    // position.
                    listener.click(m,v,position);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address m = listArray.get(position);
                if (listener != null) {
                    listener.click(m,v,position);
                }
            }
        });

        Address adres = listArray.get(position);

        // The address spans two lines: values A, B and C from getMyAddress, getIlce and getIl show
        // as A on the first line and "B / C" below it.
        holder.txtAdres.setText(adres.getMyAddress()+"\n"+adres.getIlce()+" / "+adres.getIl());
        holder.txtAdresType.setText(adres.getWheresAddress());

		return convertView;
	}

    public static class ViewHolder{
        TextView txtAdres;
        TextView txtAdresType;
        ImageButton edit;
        ImageButton delete;
    }

}
