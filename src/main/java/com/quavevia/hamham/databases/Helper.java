/*
 * SQLite helper for the local database; its caller supplies the file name and version. It creates
 * a Baskets table of basket line items and a Notification table that holds an order count per
 * profile.
 */
package com.quavevia.hamham.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper extends SQLiteOpenHelper {

    public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // olcuTipAdet and olcuTipId are declared TEXT, so readers get strings back for them.
        db.execSQL("CREATE TABLE Baskets (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "yemekId INTEGER, " +
                "YemekAdi TEXT, " +
                "fiyati REAL, " +
                "OlcuTipAdi TEXT, " +
                "photoUrl TEXT, " +
                "olcuTipAdet TEXT, " +
                "olcuTipId TEXT, " +
                "profId INTEGER, " +
                "tarih TEXT, " +
                "saat TEXT, " +
                "aciklama TEXT, " +
                "adet INTEGER)");
        db.execSQL("CREATE TABLE Notification (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ordercount INTEGER, " +
                "profId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops both tables and then recreates them, so all stored basket and
        // notification rows are lost.
        db.execSQL("DROP TABLE IF EXISTS Baskets");
        db.execSQL("DROP TABLE IF EXISTS Notification");
        onCreate(db);
    }
}
