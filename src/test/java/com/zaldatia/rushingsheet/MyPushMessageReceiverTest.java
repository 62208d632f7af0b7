/*
 * Robolectric tests for push handling. Launch binds the device: the channel id is saved, a mobiles
 * row and a stored record are made, and bind_flag is set; a second start does not bind again, and
 * unbind clears the flag. With no server the channel id becomes "INVALID". An arrival notification
 * stores the sheet and its mission. A tapped notification opens the sheet through the list
 * activity, once per new intent.
 */
package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.launch;
import static com.zaldatia.rushingsheet.TestSupport.notification;
import static com.zaldatia.rushingsheet.TestSupport.stored;
import static com.zaldatia.rushingsheet.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.zaldatia.rushingsheet.Utils.Utils;
import com.zaldatia.rushingsheet.domain.Sheet;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {
    private final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launchBindsOnceAChannel() throws Exception {
        launch();
        String channelId = Utils.getLastChannelId(app);
        // The push user id is read from the push library's own "pushservice" preferences.
        String userId = app.getSharedPreferences("pushservice", 0).getString("user_id", null);
        // This stored record is expected to exist once launch has bound the device.
        File mobile = stored("mobiles/" + userId + ".properties");
        assertTrue(mobile.exists());
        Cursor cursor = app.openOrCreateDatabase("rushingsheet.db", 0, null).rawQuery("SELECT channel_id FROM mobiles WHERE mobile_user_id = ?", new String[]{userId});
        assertTrue(cursor.moveToFirst());
        assertEquals(channelId, cursor.getString(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bind_flag", false));

        // With the record deleted, starting the push service again must not bring it back, which
        // shows the bind is not sent a second time.
        mobile.delete();
        PushManager.startWork(app, PushConstants.LOGIN_TYPE_API_KEY, "key");
        TestSupport.settle();
        assertFalse(mobile.exists());

        // The unbind broadcast must clear bind_flag.
        app.sendBroadcast(new Intent(PushConstants.ACTION_UNBIND).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The default given here is true, so the assert passes only if false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bind_flag", true));
    }

    @Test
    public void bindWithoutServerSavesInvalid() throws Exception {
        TestSupport.useNoServer();
        Robolectric.buildActivity(SheetListActivity.class).setup();
        // The empty default from getLastChannelId marks "not saved yet", so this waits for the
        // failed bind to save something.
        waitUntil(() -> !Utils.getLastChannelId(app).isEmpty());
        assertEquals("INVALID", Utils.getLastChannelId(app));
    }

    @Test
    public void arrivingNotificationStoresTheSheetAndItsMission() throws Exception {
        ActivityController<SheetListActivity> list = launch();
        // An arrival notification for a new sheet; the list fills once the sheet and its mission
        // are stored.
        app.sendBroadcast(TestSupport.arrived("20150003"));
        waitUntil(() -> TestSupport.listView(list.get()).getCount() > 0);

        Sheet sheet = app.dbManager.getSheet("20150003");
        assertEquals("NotRead", sheet.state);
        // receiveTime is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(sheet.receiveTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("陈红", app.dbManager.getMission("20150003").client_name);
        assertEquals("20150003", app.currentSheets.get(0).number);
    }

    @Test
    public void tappedNotificationOpensItsSheet() throws Exception {
        TestSupport.useServer();
        app.dbManager.addOrUpdateSheet(new Sheet("20150001", "ReadButNotFinished", null, null));
        // A tapped notification carries the sheet number in its JSON.
        app.sendBroadcast(notification(PushConstants.ACTION_NOTIFICATION_CLICKED, "{\"sheet_number\":\"20150001\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The click goes to the list activity, not straight to the detail.
        assertEquals(SheetListActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SheetListActivity> list = Robolectric.buildActivity(SheetListActivity.class, started).setup();
        // The list activity, started with that intent, opens the detail right away and selects the
        // sheet.
        assertEquals(SheetDetailActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("20150001", app.selectedSheet.number);

        // A new intent opens the detail again.
        list.newIntent(started);
        assertEquals(SheetDetailActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        // After recreate the detail is not opened again.
        list.recreate();
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        // With no sheet_number in the JSON, the list opens nothing.
        app.sendBroadcast(notification(PushConstants.ACTION_NOTIFICATION_CLICKED, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        list.newIntent(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }
}
