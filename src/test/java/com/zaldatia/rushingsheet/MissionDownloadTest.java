/*
 * Robolectric tests for fetching a sheet's mission when the sheet is opened from the list. A
 * mission is fetched from the server once and then read from the database. An unknown sheet or an
 * unreachable server sets the sheet's state to MISSION_NOT_DOWNLOAD and shows a toast. A mission
 * that lacks fields throws JSONException and stores nothing.
 */
package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.launch;
import static com.zaldatia.rushingsheet.TestSupport.open;
import static com.zaldatia.rushingsheet.TestSupport.text;
import static com.zaldatia.rushingsheet.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldatia.rushingsheet.Utils.RushingsheetRestClientUsage;
import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Sheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MissionDownloadTest {
    private final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();

    @Test
    public void openingASheetDownloadsItsMissionOnce() throws Exception {
        app.dbManager.addOrUpdateSheet(new Sheet("20150002", "NotRead", null, null));
        ActivityController<SheetListActivity> list = launch();
        // Opening the row starts the download in the background; the form fills in when it
        // arrives.
        final ActivityController<SheetDetailActivity> detail = open(list, 0);
        // The field stays empty until the asynchronous download has written it.
        waitUntil(() -> text(detail, R.id.client_name).length() > 0);
        assertEquals("王丽", text(detail, R.id.client_name));
        assertEquals("单户停电", text(detail, R.id.outage_type));
        assertEquals("一户电表无显示", app.dbManager.getMission("20150002").description);

        // Closing the detail screen and then editing the stored mission shows whether a second
        // open fetches again.
        detail.pause().stop().destroy();
        Mission stored = app.dbManager.getMission("20150002");
        stored.client_name = "本地";
        app.dbManager.addOrUpdateMission(stored);
        list.resume();
        ActivityController<SheetDetailActivity> again = open(list, 0);
        // If the mission were fetched again, the server's name would replace "本地"; both the screen
        // and the database keep the local edit.
        TestSupport.settle();
        assertEquals("本地", text(again, R.id.client_name));
        assertEquals("本地", app.dbManager.getMission("20150002").client_name);
    }

    @Test
    public void unknownSheetOrNoServerMarksMissionNotDownloaded() throws Exception {
        app.dbManager.addOrUpdateSheet(new Sheet("20150001", "NotRead", null, null));
        app.dbManager.addOrUpdateSheet(new Sheet("999", "NotRead", null, null));
        ActivityController<SheetListActivity> list = launch();
        // Position 0 opens sheet "999", which the server has no mission for.
        open(list, 0);
        waitUntil(() -> "MISSION_NOT_DOWNLOAD".equals(app.dbManager.getSheet("999").state));
        assertEquals("MISSION_NOT_DOWNLOAD", app.dbManager.getSheet("999").state);
        // The toast carries the server's message after the fixed prefix.
        assertEquals("任务单下载失败，网络错误:no mission for sheet 999", ShadowToast.getTextOfLatestToast());
        assertNull(app.dbManager.getMission("999"));

        // From here on no server answers, so the failure comes from the network.
        TestSupport.useNoServer();
        list.resume();
        // Position 1 is "20150001", which has a mission on the server but cannot reach it now.
        open(list, 1);
        waitUntil(() -> "MISSION_NOT_DOWNLOAD".equals(app.dbManager.getSheet("20150001").state));
        assertEquals("MISSION_NOT_DOWNLOAD", app.dbManager.getSheet("20150001").state);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("任务单下载失败，网络错误:"));
        assertNull(app.dbManager.getMission("20150001"));
    }

    @Test
    public void missionLackingAFieldIsRefused() throws Exception {
        app.dbManager.addOrUpdateSheet(new Sheet("20150001", "NotRead", null, null));
        try {
            // The JSON lacks most mission fields, so the conversion must throw before it writes a
            // row.
            RushingsheetRestClientUsage.ConvertFromJsonThenStoreToDB(app, new JSONArray("[{\"client_name\":\"张建国\",\"glitch_region_type\":\"城区\"}]"), "20150001");
            fail();
        } catch (JSONException expected) {
            assertNull(app.dbManager.getMission("20150001"));
        }
    }
}
