/*
 * Feeds a ListView with comment rows from a YemekYorum list, showing the commenter's first and
 * last name and the comment text. getView inflates yorum_list_item only when no recycled view is
 * given, and it stores a ViewHolder in the view's tag so later calls reuse the looked-up children.
 * getUserID picks the current user's id from one of two user objects in Constant.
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

import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.model.YemekYorum;

import java.util.ArrayList;

public class YemekYorumAdapter extends BaseAdapter{

    ArrayList<YemekYorum> yorumList;
    public LayoutInflater inflater;
    public Activity context;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public YemekYorumAdapter(Activity context, ArrayList<YemekYorum> yorum) {
        this.context = context;
        yorumList = yorum;
        // The inflater is fetched once from the activity and reused by every getView call.
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return yorumList.size();
    }

    @Override
    public Object getItem(int position) {
        return yorumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null) {
            holder = new ViewHolder();
            convertView=inflater.inflate(R.layout.yorum_list_item, null);
            holder.txtAdSoyad	= (	TextView) convertView.findViewById(R.id.yorumYapan);
            holder.txtComment = (TextView) convertView.findViewById(R.id.yorum_txt);
            holder.editYorum = (ImageButton) convertView.findViewById(R.id.editYorum);
            // The holder is kept in the view's tag so the else branch can recover it from a
            // recycled view without calling findViewById again.
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // The shown name is the first name, a space, then the last name of the comment at this
        // position.
        holder.txtAdSoyad.setText(yorumList.get(position).getAd() +" "+yorumList.get(position).getSoyad());
        holder.txtComment.setText(yorumList.get(position).getComment());

        if(yorumList.get(position).getKullaniciID() == getUserID()) {
        }

        return convertView;
    }
    public static class ViewHolder {
        TextView txtAdSoyad;
        TextView txtComment;
        ImageButton editYorum;
    }
    private int getUserID(){
        // Returns customerUser's id when Constant.userType equals 11, and cookUser's id for any
        // other value.
        return Constant.userType == 11 ?
                Constant.customerUser.getUserID() : Constant.cookUser.getUserID();
    }

}
