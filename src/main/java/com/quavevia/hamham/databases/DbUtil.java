/*
 * Stores and reads a local SQLite basket and a per-profile order count through the database that
 * `helper` opens. The "Baskets" table holds one row per saved meal, tagged with a profile id. The
 * "Notification" table holds an `ordercount` per `profId`. Every method opens its own database
 * handle, runs a single query, insert, update or delete, and closes the handle before returning.
 * Callers therefore share no open connection, and their calls need no set order.
 */
package com.quavevia.hamham.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.model.YemekModel;

import java.util.ArrayList;

public class DbUtil {

    /**
     * Written by getBaskets with the profId of each row it keeps, so the last kept row wins. It
     * stays at its previous value, 0 at start, when no row matches.
     */
    public static int PROF_ID_BASKET;
    private Helper helper;

    public DbUtil(Helper help) {
        this.helper = help;
    }

    /**
     * Returns only the basket rows whose profId equals MainActivity.getCurrentUserID(), in cursor
     * order; an empty table gives an empty list.
     */
    public ArrayList<YemekModel> getBaskets() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "";
        String[] selectionArgs = null;
        String groupby = "";
        String having = "";
        String oderby = "";
        // An empty selection with null args selects every row, so the profile filter is applied in
        // the loop below rather than in SQL.
        Cursor cur = db.query( "Baskets", new String[]{
                        "yemekId",
                        "YemekAdi",
                        "fiyati",
                        "OlcuTipAdi",
                        "photoUrl",
                        "olcuTipAdet",
                        "olcuTipId",
                        "profId",
                        "tarih",
                        "saat",
                        "aciklama",
                        "adet",
                },
                query, selectionArgs, groupby, having, oderby);

        // The capacity is sized to the whole table's row count, not to the rows that will pass the
        // profile filter.
        ArrayList<YemekModel> yemekList = new ArrayList<>(cur.getCount());

        while (cur.moveToNext()) {
            // Index 7 is profId, by its place in the projection above; the positional getters
            // below depend on that same column order.
            int pid = cur.getInt(7);
            if( pid == MainActivity.getCurrentUserID()) {
                YemekModel dbModel = new YemekModel();
                dbModel.setMealId(cur.getInt(cur.getColumnIndex("yemekId")));
                dbModel.setYemekAdi(cur.getString(1));
                dbModel.setFiyati(cur.getDouble(2));
                dbModel.setOlcuTipAdi(cur.getString(3));
                dbModel.setMealPhotoUrl(cur.getString(4));
                // olcuTipAdet and olcuTipId are read as strings and parsed, so a null or
                // non-numeric value throws NumberFormatException.
                dbModel.setMealAdet(Integer.valueOf(cur.getString(5)));
                dbModel.setYemekOlcuTipi(Integer.valueOf(cur.getString(6)));
                dbModel.setSepetTarih(cur.getString(8));
                dbModel.setSepetSaat(cur.getString(9));
                dbModel.setSepetAciklama(cur.getString(10));
                dbModel.setSepetAdet(cur.getInt(11));
                PROF_ID_BASKET = pid;

                yemekList.add(dbModel);
            }
        }
        cur.close();
        db.close();
        return yemekList;
    }

    public int getOrderCount() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "";
        String[] selectionArgs = null;

        String groupby = "";
        String having = "";
        String oderby = "";

        // The single projection string is written into the SELECT list as is, so the cursor has
        // two columns: index 0 is ordercount and index 1 is profId.
        Cursor cur = db.query( "Notification", new String[]{
                        "ordercount,profId"},
                query, selectionArgs, groupby, having, oderby);

        // The first row whose profId matches the cook's id wins, and cursor and database are
        // closed before that early return.
        while (cur.moveToNext()) {
            int pid = cur.getInt(1);
            if(pid == Constant.cookUser.getUserID()){
               int orderCount = cur.getInt(0);
                cur.close();
                db.close();
                return orderCount;
            }
        }
        cur.close();
        db.close();
        // -1 means no row belongs to the cook, which includes an empty table.
        return -1;
    }

    public boolean delete(int no) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every basket row with this meal id, whatever its profId, and returns true when
        // at least one row went.
        int i = db.delete("Baskets", "yemekId = ?", new String[]{String.valueOf(no)});
        db.close();
        return i != 0;
    }

    public boolean clear(int no) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose yemekId is at or above `no`; for example, no = 0 removes all
        // rows with a non-negative id.
        int i = db.delete("Baskets", "yemekId >= ?", new String[]{String.valueOf(no)});
        db.close();
        return i != 0;
    }

    public boolean updateCount(int count, int pid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("ordercount", count);
        vals.put("profId", pid);
        // pid is written straight into the where clause. The result is true whenever the returned
        // count is not -1, including 0 when no row has this profId.
        long r = db.update("Notification", vals, "profId="+pid, null);
        db.close();
        return !(r == -1);
    }

    public boolean saveCountToDB(int count , int pid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();

        vals.put("ordercount", count);
        vals.put("profId", pid);

        long r = db.insert("Notification", null, vals);
        db.close();
        return !(r == -1);
    }

    /**
     * Inserts one basket row tagged with pid; getBaskets returns it later only while pid equals
     * the current user id.
     */
    public boolean saveMealToDB(YemekModel y, int pid) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();

        vals.put("yemekId", y.getMealId());
        vals.put("YemekAdi", y.getYemekAdi());
        // The stored price is the discounted one when isIndirim() is true, otherwise the list
        // price; getBaskets reads it back as fiyati.
        vals.put("fiyati", (y.isIndirim()) ? y.getIndirimliFiyati() : y.getListeFiyati());
        vals.put("OlcuTipAdi", y.getOlcuTipAdi());
        vals.put("olcuTipId", y.getYemekOlcuTipi());
        vals.put("olcuTipAdet", y.getMealAdet());
        vals.put("photoUrl", y.getMealPhotoUrl());
        vals.put("adet", y.getSepetAdet());
        vals.put("profId", pid);
        vals.put("tarih", y.getSepetTarih());
        vals.put("saat", (y.getSepetSaat()));
        vals.put("aciklama", y.getSepetAciklama());

        long r = db.insert("Baskets", null, vals);
        db.close();

        //Hata varsa -1 değer döner
        return !(r == -1);
    }
}
