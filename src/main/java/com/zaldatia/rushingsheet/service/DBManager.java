/*
 * Keeps one writable SQLite handle, opened through MyDBHelper, and uses it to read and write the
 * mobiles, sheets, missions, reports and pictures tables. Sheets are keyed by number, missions and
 * reports by sheet_id, and pictures by name; getSheetId resolves a number to its sheet_id. Each
 * add-or-update method runs a SELECT followed by an update or an insert. The list versions do this
 * inside one transaction, and the single versions wrap one item in a list. Lookups return null
 * when nothing matches, and closeDB ends use of the instance.
 */
package com.zaldatia.rushingsheet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Mobile;
import com.zaldatia.rushingsheet.domain.Picture;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private SQLiteDatabase db; //提供了一些操作数据库的方法

    public DBManager(Context context){
        MyDBHelper helper = new MyDBHelper(context);
        // The database is opened in the constructor, so building a DBManager does database work on
        // the calling thread, and every later method shares this one handle.
        db = helper.getWritableDatabase();
    }


    /**
     * The return value mixes two meanings. An update gives the number of rows changed, such as 1,
     * while an insert gives the new row id, or -1 on failure.
     */
    public long addOrUpdateMobile(Mobile mobile){
        long result;
        ContentValues cv = new ContentValues();
        cv.put("mobile_user_id", mobile.mobile_user_id);
        cv.put("channel_id", mobile.channel_id);
        cv.put("type", mobile.type);
        cv.put("tag_name", mobile.tag_name);
        Cursor cursor = db.rawQuery("SELECT _id FROM mobiles WHERE mobile_user_id = ?", new String[]{mobile.mobile_user_id});
        if (cursor.moveToFirst()){
            result = db.update("mobiles", cv, "mobile_user_id = ?", new String[]{mobile.mobile_user_id});
        }else {
            result = db.insert("mobiles", null, cv);
        }
        cursor.close();
        return result;
    }

    /**
     * Only the last sheet's outcome is returned, as a row count on update or a row id on insert;
     * an empty list returns -1. An update writes state, plus uploadTime when it is non-null, so an
     * existing row's number and receiveTime never change. An insert never writes uploadTime.
     */
    public long addOrUpdateSheets(List<Sheet> sheets){
        long result = -1;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Sheet sheet : sheets){
                // The ContentValues object is reused across sheets, so it must be cleared. Without
                // this, after sheet A is inserted, an update of an existing sheet B would also
                // carry number=A and A's receiveTime.
                cv.clear();
                cv.put("state", sheet.state);
                Cursor cursor = db.rawQuery("SELECT _id FROM sheets WHERE number = ?", new String[]{sheet.number});
                if (cursor.moveToFirst()){
                   if (sheet.uploadTime != null){
                       cv.put("uploadTime", sheet.uploadTime);
                   }
                    result = db.update("sheets", cv, "number = ?", new String[]{sheet.number});
                }else {
                    cv.put("number", sheet.number);
                    if (sheet.receiveTime != null){
                        cv.put("receiveTime", sheet.receiveTime);
                    }
                    result = db.insert("sheets", null, cv);
                }
                cursor.close();
            }
            // Reached only if every sheet was written without an exception; otherwise
            // endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return result;
    }

    public long addOrUpdateSheet(Sheet sheet){
        List<Sheet> sheets = new ArrayList<>();
        sheets.add(sheet);
        return addOrUpdateSheets(sheets);
    }

    /**
     * Same upsert as for sheets, keyed by sheet_id and writing every column on both paths. The
     * shared ContentValues is never cleared, which works only because all 18 keys are put
     * unconditionally on each pass. A conditional put would carry over the previous mission's
     * value.
     */
    public long addOrUpdateMissions(List<Mission> missions){
        long result = -1;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Mission mission: missions){
                cv.put("sheet_id", mission.sheet_id);
                cv.put("client_name", mission.client_name);
                cv.put("glitch_region_type", mission.glitch_region_type);
                cv.put("client_contact", mission.client_contact);
                cv.put("client_phone", mission.client_phone);
                cv.put("client_address", mission.client_address);
                cv.put("client_region", mission.client_region);
                cv.put("accept_time", mission.accept_time);
                cv.put("accept_way", mission.accept_way);
                cv.put("accept_dept", mission.accept_dept);
                cv.put("dispatch_wkr", mission.dispatch_wkr);
                cv.put("dispatch_time", mission.dispatch_time);
                cv.put("property_ownership", mission.property_ownership);
                cv.put("glitch_addr", mission.glitch_addr);
                cv.put("glitch_addr_ref", mission.glitch_addr_ref);
                cv.put("glitch_type", mission.glitch_type);
                cv.put("outage_type", mission.outage_type);
                cv.put("description", mission.description);
                // Two missions with the same sheet_id in one batch end up as a single row holding
                // the later one's values.
                Cursor cursor = db.rawQuery("SELECT _id FROM missions WHERE sheet_id = ?", new String[]{String.valueOf(mission.sheet_id)});
                if (cursor.moveToFirst()){
                    result = db.update("missions", cv, "sheet_id = ?", new String[]{String.valueOf(mission.sheet_id)});
                }else {
                    result = db.insert("missions", null, cv);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return result;
    }

    public long addOrUpdateMission(Mission mission){
        List<Mission> missions = new ArrayList<>();
        missions.add(mission);
        return addOrUpdateMissions(missions);
    }

    /**
     * Mirrors addOrUpdateMissions for the reports table. It has 17 columns keyed by sheet_id,
     * reuses the ContentValues with every key put on each pass, and returns only the last report's
     * result.
     */
    public long addOrUpdateReports(List<Report> reports){
        long result = -1;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Report report: reports){
                cv.put("sheet_id", report.sheet_id);
                cv.put("mission_accept_time", report.mission_accept_time);
                cv.put("work_group", report.work_group);
                cv.put("workers", report.workers);
                cv.put("glitch_type", report.glitch_type);
                cv.put("voltage_level", report.voltage_level);
                cv.put("glith_reason", report.glith_reason);
                cv.put("arrival_time", report.arrival_time);
                cv.put("done_time", report.done_time);
                cv.put("records", report.records);
                cv.put("ps", report.ps);
                cv.put("skipper", report.skipper);
                cv.put("members", report.members);
                cv.put("tool", report.tool);
                cv.put("wire", report.wire);
                cv.put("is_accept_contact", report.is_accept_contact);
                cv.put("is_reply_confirm", report.is_reply_confirm);
                Cursor cursor = db.rawQuery("SELECT _id FROM reports WHERE sheet_id = ?", new String[]{String.valueOf(report.sheet_id)});
                if (cursor.moveToFirst()){
                    result = db.update("reports", cv, "sheet_id = ?", new String[]{String.valueOf(report.sheet_id)});
                }else {
                    result = db.insert("reports", null, cv);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return result;
    }

    public long addOrUpdateReport(Report report){
        List<Report> reports = new ArrayList<>();
        reports.add(report);
        return addOrUpdateReports(reports);
    }

    /**
     * Pictures are matched by name only. Storing a name that already exists under another sheet
     * moves that row to the new sheet_id and type instead of adding a row.
     */
    public long addOrUpdatePictures(List<Picture> pictures){
        long result = -1;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (Picture picture: pictures){
                cv.put("sheet_id", picture.sheet_id);
                cv.put("type", picture.type);
                cv.put("name", picture.name);
                Cursor cursor = db.rawQuery("SELECT _id FROM pictures WHERE name = ? ", new String[]{picture.name});
                if (cursor.moveToFirst()){
                    result = db.update("pictures", cv, "name = ?", new String[]{picture.name});
                }else {
                    result = db.insert("pictures", null, cv);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        return result;
    }

    public long addOrUpdatePicture(String sheet_number, String type, String name){
        List<Picture> pictures = new ArrayList<>();
        // An unknown sheet number resolves to id 0, so the picture is then stored under sheet_id
        // 0.
        pictures.add(new Picture(getSheetId(sheet_number), type, name));
        return addOrUpdatePictures(pictures);
    }

    /**
     * Returns null when no mission row exists for the sheet's id. An unknown number looks up
     * sheet_id 0, which matches only rows stored under that id.
     */
    public Mission getMission(String sheet_number){
        int sheet_id = getSheetId(sheet_number);
        Mission mission = new Mission();
        Cursor cursor = db.rawQuery("SELECT * FROM missions WHERE sheet_id = ?", new String[]{String.valueOf(sheet_id)});
        if (cursor.moveToFirst()){
            // sheet_id comes from the lookup rather than from the row; the two are equal because
            // the query filtered on it.
            mission.sheet_id = sheet_id;
            mission.client_name = cursor.getString(cursor.getColumnIndex("client_name"));
            mission.glitch_region_type = cursor.getString(cursor.getColumnIndex("glitch_region_type"));
            mission.client_contact = cursor.getString(cursor.getColumnIndex("client_contact"));
            mission.client_phone = cursor.getString(cursor.getColumnIndex("client_phone"));
            mission.client_address = cursor.getString(cursor.getColumnIndex("client_address"));
            mission.client_region = cursor.getString(cursor.getColumnIndex("client_region"));
            mission.accept_time = cursor.getString(cursor.getColumnIndex("accept_time"));
            mission.accept_way = cursor.getString(cursor.getColumnIndex("accept_way"));
            mission.accept_dept = cursor.getString(cursor.getColumnIndex("accept_dept"));
            mission.dispatch_wkr = cursor.getString(cursor.getColumnIndex("dispatch_wkr"));
            mission.dispatch_time = cursor.getString(cursor.getColumnIndex("dispatch_time"));
            mission.property_ownership = cursor.getString(cursor.getColumnIndex("property_ownership"));
            mission.glitch_addr = cursor.getString(cursor.getColumnIndex("glitch_addr"));
            mission.glitch_addr_ref = cursor.getString(cursor.getColumnIndex("glitch_addr_ref"));
            mission.glitch_type = cursor.getString(cursor.getColumnIndex("glitch_type"));
            mission.outage_type = cursor.getString(cursor.getColumnIndex("outage_type"));
            mission.description = cursor.getString(cursor.getColumnIndex("description"));
        }else {
            mission = null;
        }
        cursor.close();
        return mission;
    }

    /**
     * Same shape as getMission: returns null when no report exists for the sheet's id.
     */
    public Report getReport(String sheet_number){
        int sheet_id = getSheetId(sheet_number);
        Report report = new Report();
        Cursor cursor = db.rawQuery("SELECT * FROM reports WHERE sheet_id = ?", new String[]{String.valueOf(sheet_id)});
        if (cursor.moveToFirst()){
            report.sheet_id = sheet_id;
            report.mission_accept_time = cursor.getString(cursor.getColumnIndex("mission_accept_time"));
            report.work_group = cursor.getString(cursor.getColumnIndex("work_group"));
            report.workers = cursor.getString(cursor.getColumnIndex("workers"));
            report.glitch_type = cursor.getString(cursor.getColumnIndex("glitch_type"));
            report.voltage_level = cursor.getString(cursor.getColumnIndex("voltage_level"));
            report.glith_reason = cursor.getString(cursor.getColumnIndex("glith_reason"));
            report.arrival_time = cursor.getString(cursor.getColumnIndex("arrival_time"));
            report.done_time = cursor.getString(cursor.getColumnIndex("done_time"));
            report.records = cursor.getString(cursor.getColumnIndex("records"));
            report.ps = cursor.getString(cursor.getColumnIndex("ps"));
            report.skipper = cursor.getString(cursor.getColumnIndex("skipper"));
            report.members = cursor.getString(cursor.getColumnIndex("members"));
            report.tool = cursor.getString(cursor.getColumnIndex("tool"));
            report.wire = cursor.getString(cursor.getColumnIndex("wire"));
            report.is_accept_contact = cursor.getString(cursor.getColumnIndex("is_accept_contact"));
            report.is_reply_confirm = cursor.getString(cursor.getColumnIndex("is_reply_confirm"));
        } else {
            report = null;
        }
        cursor.close();
        return report;
    }

    /**
     * Fields are set directly rather than through the four-argument constructor, so a null
     * receiveTime or uploadTime read from the row stays null.
     */
    public Sheet getSheet(String sheet_number){
        Sheet sheet = new Sheet();
        Cursor cursor = db.rawQuery("SELECT * FROM sheets WHERE number = ?", new String[]{sheet_number});
        if (cursor.moveToFirst()){
            sheet.state = cursor.getString(cursor.getColumnIndex("state"));
            sheet.number = sheet_number;
            sheet.receiveTime = cursor.getString(cursor.getColumnIndex("receiveTime"));
            sheet.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
        }else {
            sheet = null;
        }
        cursor.close();
        return sheet;
    }

    /**
     * Returns at most 200 sheets, highest _id first. Rows whose state is NULL are left out too,
     * because state != 'DELETED' is not true for NULL in SQL. An empty table gives an empty list,
     * not null.
     */
    public List<Sheet> getUndeleteedSheets(){
        List<Sheet> sheets = new ArrayList<>();
        // 取最近200条未删除的工单
        Cursor cursor = db.rawQuery("SELECT * FROM sheets where state != ? ORDER BY _id DESC LIMIT 200", new String[]{"DELETED"});
        // A fresh cursor sits before the first row, so moveToNext visits every row, including the
        // first.
        while (cursor.moveToNext()){
            Sheet sheet = new Sheet();
            sheet.state = cursor.getString(cursor.getColumnIndex("state"));
            sheet.number = cursor.getString(cursor.getColumnIndex("number"));
            sheet.receiveTime = cursor.getString(cursor.getColumnIndex("receiveTime"));
            sheet.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
            sheets.add(sheet);
        }
        cursor.close();
        return sheets;
    }

    /**
     * A result of 0 means not found. SQLite assigns automatic rowids from 1 upward, so 0 does not
     * match an automatically numbered sheet. Callers pass this 0 straight into their own queries.
     */
    public int getSheetId(String sheet_number){
        int Id = 0;
        Cursor cursor = db.rawQuery("SELECT _id FROM sheets WHERE number = ?", new String[]{sheet_number});
        if (cursor.moveToFirst()){
            Id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return Id;
    }

    /**
     * Unlike getUndeleteedSheets, this returns null rather than an empty list when the sheet has
     * no pictures, so callers must check for null.
     */
    public List<Picture> getPictures(String sheet_number){
        int sheet_id = getSheetId(sheet_number);
        List<Picture> pictures = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM pictures WHERE sheet_id = ?", new String[]{String.valueOf(sheet_id)});
        while (cursor.moveToNext()){
            // The placeholder type and name are replaced at once by the row's values.
            Picture pic = new Picture(sheet_id, "unknown", "null");
            pic.name = cursor.getString(cursor.getColumnIndex("name"));
            pic.type = cursor.getString(cursor.getColumnIndex("type"));
            pictures.add(pic);
        }
        cursor.close();
        if (pictures.isEmpty()){
            pictures = null;
        }
        return pictures;
    }

    /**
     * Deletes every picture row with this name and returns how many rows were removed, which is 0
     * when none matched.
     */
    public int deletePicture(String name){
        return db.delete("pictures", "name = ?", new String[]{name});
    }

    /**
     * The handle is never reopened, so any later call on this instance fails; a new DBManager is
     * needed.
     */
    public void closeDB(){
        db.close();
    }
}
