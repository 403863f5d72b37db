/*
 * Shows the comments for one dish, lets the signed-in user post a new comment and delete their
 * own. onCreate reads the dish id from the launching intent, wires the back and send buttons and
 * the long-press delete dialog, then queues a GET. commentResponse turns the JSON reply into
 * YemekYorum items in commentList, the same list the adapter displays. Posting and deleting change
 * commentList at once, then send a POST through the shared Volley queue. Their success callbacks
 * set the activity result, so the caller learns whether a comment was added or how many were
 * deleted.
 */
package com.quavevia.hamham.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.R;
import com.quavevia.hamham.adapter.YemekYorumAdapter;
import com.quavevia.hamham.model.YemekYorum;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YorumActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtComment;
    Button btnCommentSend;
    ListView lstYorum;
    ImageButton geri;
    YemekYorumAdapter commentAdapter;
    /**
     * Running total of deletions chosen on this screen. Each delete response reports the value it
     * holds at that moment, so the last response to arrive carries the full count.
     */
    int deletedCommentCount = 0;
    /**
     * Background of the row being long-pressed, kept so the No button can put it back after the
     * row was tinted.
     */
    Drawable previousBackground;
    /**
     * Dish whose comments are shown. It is -1 when the intent has no yemekid extra, and that value
     * is still sent in every request.
     */
    private int yemekID;
    boolean isChange;

    /**
     * Backing list shared by reference with commentAdapter. Every add or remove here is followed
     * by notifyDataSetChanged so the ListView matches it.
     */
    private ArrayList<YemekYorum> commentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //yorumlari getirilecek yemegin id sini aliyoruz
        yemekID = getIntent().getIntExtra("yemekid", -1);
        setContentView(R.layout.activity_yorum);
        geri = (ImageButton) findViewById(R.id.geri);
        geri.setOnClickListener(this);
        edtComment = (EditText) findViewById(R.id.edtComment);
        btnCommentSend = (Button) findViewById(R.id.btnSendComment);
        btnCommentSend.setOnClickListener(this);
        lstYorum = (ListView) findViewById(R.id.yorumList);

        lstYorum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                //sadece kullanicinin kendi yorumu silinebilir
                if(commentList.get(position).getKullaniciID() == MainActivity.getCurrentUserID()) {

                    previousBackground = view.getBackground();

                    AlertDialog.Builder builder = new AlertDialog.Builder(YorumActivity.this);
                    builder.setMessage(getResources().getString(R.string.deleted));

                    // Tints the row while the dialog is open so the user sees which comment the
                    // question is about.
                    view.setBackgroundColor(getResources().getColor(R.color.profil_cizgi));

                    builder.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The item is handed to deleteComment before it is removed, so the
                            // request keeps its own reference and its id outlives
                            // commentList.remove(position). The list changes without waiting for
                            // the server.
                            deleteComment(commentList.get(position));
                            deletedCommentCount++;
                            commentList.remove(position);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                    builder.setNegativeButton("Hay\u0131r", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Undoes the highlight set before the dialog opened.
                            view.setBackground(previousBackground);
                            dialog.cancel();
                        }
                    });
                    // Not cancelable, so the dialog ends only through Yes or No, the two paths
                    // that restore or remove the row.
                    builder.setCancelable(false);

                    builder.create();
                    builder.show();
                }
                return true;
            }
        });
        // Only queues the request. Volley delivers the reply on the main thread after onCreate
        // returns, so commentAdapter is already set when commentResponse calls
        // notifyDataSetChanged.
        getComments();
        commentAdapter = new YemekYorumAdapter(this, commentList);
        lstYorum.setAdapter(commentAdapter);

    }

    private void deleteComment( final YemekYorum yemekYorum) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.comment_insert), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //silinen yorum sayisini sonuc olarak donduruyoruz
                Intent i = getIntent();
                i.putExtra("res", false);
                i.putExtra("count", deletedCommentCount);
                setResult(RESULT_OK, i);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //Post isleminde bu bilgileri yolluyoruz
                Map<String, String> myParam = new HashMap<>();
                myParam.put("yemekId", String.valueOf(yemekID));
                myParam.put("kullaniciId", String.valueOf(getUserID()));
                myParam.put("yemekYorumId", String.valueOf(yemekYorum.getYemekYorumID()));

                Log.d("yorum", myParam.toString());
                myParam.put("guvenlik_kodu", Constant.TOKEN);

                return myParam;
            }
        };

        // Add the request to the RequestQueue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Fetches this dish's comments with a GET whose query string carries yemekId and the token;
     * yemekId 7 gives ...?yemekId=7&guvenlik_kodu=.... CustomRequest is used so the reply is
     * decoded as UTF-8.
     */
    private void getComments() {

        CustomRequest strReq = new CustomRequest(Request.Method.GET,
                //secilen yemegin yorumlarini istiyoruz
                Constant.API_URL + getResources().getString(R.string.single_comment_count)+ "?yemekId=" + yemekID + "&guvenlik_kodu="+ Constant.TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //apiden aldigimiz json stringi
                commentResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Add the request to the RequestQueue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }

    /**
     * Parses a reply shaped like {error, yemekYorum: [...]}. Only when error is false are the
     * array entries turned into YemekYorum items, appended to commentList, and the adapter told
     * once. Entries are appended, not replaced, so a second call would list them twice. A missing
     * or mistyped field throws JSONException, which is only logged; entries read before it stay in
     * the list, but no redraw is requested.
     */
    private void commentResponse(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {
                JSONArray commentArray = jObj.getJSONArray("yemekYorum");

                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject c = commentArray.getJSONObject(i);
                    YemekYorum yemekYorum = new YemekYorum();
                    yemekYorum.setComment(c.getString("yorum"));
                    yemekYorum.setProfilUrl(c.getString("profilResmi"));
                    yemekYorum.setAd(c.getString("ad"));
                    yemekYorum.setSoyad(c.getString("soyad"));
                    // yemekYorumId is read as a string and then parsed, while kullaniciId is read
                    // directly as an int.
                    yemekYorum.setYemekYorumID(Integer.valueOf(c.getString("yemekYorumId")));
                    yemekYorum.setKullaniciID(c.getInt("kullaniciId"));

                    commentList.add(yemekYorum);
                }
                commentAdapter.notifyDataSetChanged();

            } else {
                // Get the error message
                jObj.getString("error_msg");
            }
        } catch (JSONException e) {
            // JSON error
            Log.i("CommentsActivity", "Excep " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the id from the user object that matches Constant.userType: customerUser when it is
     * 11, cookUser for any other value.
     */
    private int getUserID(){
        int id ;
        if(Constant.userType == 11)
            id = Constant.customerUser.getUserID();
            // Eger 11 degil ise
        else
            id = Constant.cookUser.getUserID();

        return id;
    }
    /**
     * Maps Constant.userType to the kullaniciTipi value sent with new comments: 11 gives 2,
     * anything else gives 1.
     */
    private int getUserTip(){
        int tip ;
        if(Constant.userType == 11)
            tip = 2;
            // Eger 11 degil ise
        else
            tip = Constant.COOK_USER_ID;

        return tip;
    }


    /**
     * Posts the text in edtComment for this dish. On success it keeps the new comment's id, sets
     * res true in the result and clears the input. The matching list row was already added by
     * onClick before this request was queued.
     */
    private void createComment(final YemekYorum yemekYorum){
        StringRequest strReq = new
                //kayit atacagimiz icin islemin cesidini belirttik
                StringRequest(Request.Method.POST,
                Constant.API_URL + getResources().getString(R.string.comment_insert),  new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                isChange = true;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A refused comment leaves the list and only its message is shown.
                    if (jObj.getBoolean("error")) {
                        commentList.remove(yemekYorum);
                        commentAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    yemekYorum.setYemekYorumID(jObj.getInt("yemekYorumId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = getIntent();
                i.putExtra("res",true);
                setResult(RESULT_OK,i);
                edtComment.getText().clear();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            //Secilen yemege atilan yorumun parametreleri
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //Post isleminde bu bilgileri yolluyoruz
                Map<String, String> myParam = new HashMap<>();
                myParam.put("yemekId", String.valueOf(yemekID));
                myParam.put("kullaniciId", String.valueOf(getUserID()));
                myParam.put("kullaniciTipi", String.valueOf(getUserTip()));

                // Read when Volley builds the body, which happens before the success callback
                // clears the field.
                myParam.put("yorum", edtComment.getText().toString());
                myParam.put("guvenlik_kodu", Constant.TOKEN);

                return myParam;
            }
        };

        // Add the request to the RequestQueue
        AppController.getInstance().addToRequestQueue(strReq, "reg");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.geri:
                this.finish();
                break;
            case R.id.btnSendComment:

                // Local copy of the new comment, so it shows at once before the server confirms
                // it. Its yemekYorumID is set from the server's reply, so it can be deleted.
                YemekYorum myYorum = new YemekYorum();

                //Taraf secim kosulu
                if (Constant.userType == 11) {
                    myYorum.setAd(Constant.customerUser.getName());
                    myYorum.setSoyad(Constant.customerUser.getSurName());
                    myYorum.setKullaniciID(getUserID());
                    myYorum.setComment(edtComment.getText().toString().trim());
                }
                else{
                    myYorum.setAd(Constant.cookUser.getName());
                    myYorum.setSoyad(Constant.cookUser.getSurName());
                    myYorum.setKullaniciID(getUserID());
                    myYorum.setProfilUrl(Constant.cookUser.getProfilPhotoUrl());
                    myYorum.setComment(edtComment.getText().toString().trim());
                }

                commentList.add(myYorum);
                commentAdapter.notifyDataSetChanged();

                // Queued after the row is added and the adapter notified; the text stays in
                // edtComment until this request's success callback clears it.
                createComment(myYorum);
                break;

        }
    }


    //Yaniti UTF-8 olarak cozen istek
    private class CustomRequest extends StringRequest {

        public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;

            Response<String> result;

            try {
                parsed = new String(response.data, "UTF-8");
                result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));

            }



            return result;
        }

    }


    }
