/*
 * Creates the SQLite schema of rushingsheet.db at version 1. The sheets table has no sheet_id
 * column; missions, reports and pictures each carry a sheet_id holding a sheets _id. The mobiles
 * table stands on its own and holds push registrations by user id.
 */
package com.zaldatia.rushingsheet.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that DBManager reads and writes. Every _id autoincrements from 1, so 0 never
 * names a row.
 */
public class MyDBHelper extends SQLiteOpenHelper {
    /**
     * Put at the front of every column list; its trailing ", " is why each CREATE continues
     * straight into the next column.
     */
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    public MyDBHelper(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when the file does not exist yet.
        super(context, "rushingsheet.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A sheet's work-order number is plain TEXT with no unique constraint.
        db.execSQL("CREATE TABLE sheets (" + ID + "number TEXT, state TEXT, receiveTime TEXT, uploadTime TEXT)");
        db.execSQL("CREATE TABLE missions (" + ID + "sheet_id INTEGER, client_name TEXT, glitch_region_type TEXT, "
                + "client_contact TEXT, client_phone TEXT, client_address TEXT, client_region TEXT, accept_time TEXT, "
                + "accept_way TEXT, accept_dept TEXT, dispatch_wkr TEXT, dispatch_time TEXT, property_ownership TEXT, "
                + "glitch_addr TEXT, glitch_addr_ref TEXT, glitch_type TEXT, outage_type TEXT, description TEXT)");
        db.execSQL("CREATE TABLE reports (" + ID + "sheet_id INTEGER, mission_accept_time TEXT, work_group TEXT, "
                + "workers TEXT, glitch_type TEXT, voltage_level TEXT, glith_reason TEXT, arrival_time TEXT, "
                + "done_time TEXT, records TEXT, is_accept_contact TEXT, is_reply_confirm TEXT, ps TEXT, skipper TEXT, "
                + "members TEXT, tool TEXT, wire TEXT)");
        // One row per picture: the owning sheet, its slot type and its file name.
        db.execSQL("CREATE TABLE pictures (" + ID + "sheet_id INTEGER, type TEXT, name TEXT)");
        // Holds the push binding record for a mobile user.
        db.execSQL("CREATE TABLE mobiles (" + ID + "mobile_user_id TEXT, channel_id TEXT, tag_name TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
