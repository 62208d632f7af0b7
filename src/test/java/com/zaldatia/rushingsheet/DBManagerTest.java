/*
 * Robolectric tests that call DBManager directly on the application's database. They check that
 * sheets upsert by number, that missions and reports stay at one row per sheet, that pictures are
 * keyed by file name, and that mobiles are keyed by user id. Several asserts rely on the first
 * stored sheet getting _id 1.
 */
package com.zaldatia.rushingsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Mobile;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;
import com.zaldatia.rushingsheet.service.DBManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    /**
     * The DBManager the application built in onCreate, so it works on the same rushingsheet.db
     * file.
     */
    private final DBManager db = ((RushingsheetApplication) RuntimeEnvironment.getApplication()).dbManager;

    @Test
    public void sheetUpsertIsKeyedByNumberAndLeavesNullTimesAlone() {
        // Three writes for one number: a later null time must leave the earlier stored time alone,
        // while the state is always replaced.
        db.addOrUpdateSheet(new Sheet("201", "NotRead", "2026-01-01 10:00:00", null));
        db.addOrUpdateSheet(new Sheet("201", "Finished", null, "2026-01-02 11:00:00"));
        db.addOrUpdateSheet(new Sheet("201", "REPORT_UPLOAD_FAILED", null, null));

        Sheet sheet = db.getSheet("201");
        assertEquals("REPORT_UPLOAD_FAILED", sheet.state);
        assertEquals("2026-01-01 10:00:00", sheet.receiveTime);
        assertEquals("2026-01-02 11:00:00", sheet.uploadTime);
        // The three writes made one row, not three.
        assertEquals(1, db.getUndeleteedSheets().size());
        assertEquals(1, db.getSheetId("201"));
        // An unknown number gives 0, which no autoincrement _id can be.
        assertEquals(0, db.getSheetId("999"));
        assertNull(db.getSheet("999"));
    }

    @Test
    public void missionsAndReportsAreKeptOnePerSheet() {
        db.addOrUpdateSheet(new Sheet("201", "NotRead", null, null));
        // The first argument, 1, is the sheet_id of sheet "201", the first sheet row.
        Mission mission = new Mission(1, "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "0", "p");
        db.addOrUpdateMission(mission);
        mission.client_name = "changed";
        // Writing the same mission again updates its row, so the lookup sees the new name.
        db.addOrUpdateMission(mission);
        assertEquals("changed", db.getMission("201").client_name);
        assertNull(db.getMission("999"));

        // Report also starts with sheet_id 1; the second write checks the same one-row rule.
        Report report = new Report(1, "t", "group", "w", "g", "v", "r", "a", "d", "rec", "1", "0", "ps", "s", "m", "tool", "wire");
        db.addOrUpdateReport(report);
        report.work_group = "other";
        db.addOrUpdateReport(report);
        assertEquals("other", db.getReport("201").work_group);
        assertEquals("1", db.getReport("201").is_accept_contact);
        assertNull(db.getReport("999"));
    }

    @Test
    public void picturesAreKeyedByNameAndNullWhenNone() {
        db.addOrUpdateSheet(new Sheet("201", "NotRead", null, null));
        db.addOrUpdateSheet(new Sheet("202", "NotRead", null, null));
        // A sheet with no pictures gives null, not an empty list.
        assertNull(db.getPictures("201"));
        db.addOrUpdatePicture("201", "QQ", "a.jpg");
        db.addOrUpdatePicture("201", "QG", "b.jpg");
        // "a.jpg" is already the QQ picture of 201. Because pictures are keyed by name, this call
        // moves that row to 202 as HQ, so 201 keeps only "b.jpg".
        db.addOrUpdatePicture("202", "HQ", "a.jpg");

        assertEquals(1, db.getPictures("201").size());
        assertEquals("QG", db.getPictures("201").get(0).type);
        assertEquals("HQ", db.getPictures("202").get(0).type);
        // deletePicture returns the number of rows removed, here 1.
        assertEquals(1, db.deletePicture("b.jpg"));
        // Removing the last picture brings the lookup back to null.
        assertNull(db.getPictures("201"));
    }

    @Test
    public void mobileUpsertIsKeyedByUserId() {
        db.addOrUpdateMobile(new Mobile("u1", "c1", "Unknown", "phone"));
        db.addOrUpdateMobile(new Mobile("u1", "c2", "Unknown", "phone"));
        // Opens the same database file directly, so the test can count the raw mobiles rows.
        SQLiteDatabase sqlite = RuntimeEnvironment.getApplication().openOrCreateDatabase("rushingsheet.db", 0, null);
        Cursor cursor = sqlite.rawQuery("SELECT channel_id FROM mobiles", null);
        // Two writes for user "u1" left one row, holding the second channel id.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("c2", cursor.getString(0));
    }
}
