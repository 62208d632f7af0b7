package com.zaldatia.rushingsheet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.zaldatia.rushingsheet.Utils.Utils;
import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Sheet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import workorder.WorkOrderServer;

/** The work-order server stand-in for the tests, waiting for the app's requests, and push intents. */
public class TestSupport {
    /**
     * Stays null until useServer first runs, and is never stopped here.
     */
    public static WorkOrderServer server;

    /** Points the app at the server stand-in, started once on a free port. */
    public static void useServer() throws IOException {
        if (server == null)
            server = new WorkOrderServer(0, Files.createTempDirectory("workorder").toFile());
        System.setProperty("rushingsheet.server", "http://localhost:" + server.getPort() + "/");
    }

    /** Points the app at a port where no server runs. */
    public static void useNoServer() {
        // UploadTest expects an upload to this address to end in the network-error toast.
        System.setProperty("rushingsheet.server", "http://localhost:1/");
    }

    /**
     * Only usable after useServer, since server is null before that.
     */
    public static File stored(String path) {
        return new File(server.folder, path);
    }

    /** Runs the main looper, where the app's answers arrive, until done holds or ten seconds pass. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // 1000 rounds of 10 ms come to about ten seconds. On timeout this returns without failing,
        // so the caller's next assertion reports the failure.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            // Idling runs what was posted to the main thread; the sleep gives the server and other
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the app on its list, against the server stand-in, and waits until the push binding is done. */
    public static ActivityController<SheetListActivity> launch() throws Exception {
        useServer();
        final ActivityController<SheetListActivity> list = Robolectric.buildActivity(SheetListActivity.class).setup();
        // The channel id reads empty until the bind has been handled and saved.
        waitUntil(() -> !Utils.getLastChannelId(list.get()).isEmpty());
        return list;
    }

    public static ListView listView(SheetListActivity activity) {
        return ((SheetListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sheet_list)).getListView();
    }

    /** Taps the row at position, as a person would, and opens the detail screen that the list starts. */
    public static ActivityController<SheetDetailActivity> open(ActivityController<SheetListActivity> list, int position) {
        ListView listView = listView(list.get());
        // The row position is passed as both the position and the id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // The list is paused as it would be behind the detail screen; callers resume it when they
        // return.
        list.pause();
        // getNextStartedActivity hands out the intent that the tap started, so the detail screen
        // gets the same extras.
        return Robolectric.buildActivity(SheetDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    /** Stores a sheet in the given state with a mission of its own, so that opening it downloads nothing. */
    public static void storeSheetWithMission(String number, String state) {
        RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();
        app.dbManager.addOrUpdateSheet(new Sheet(number, state, null, null));
        // getSheetId needs the sheet stored above. The client name becomes e.g. "客户302" for sheet
        // 302.
        app.dbManager.addOrUpdateMission(new Mission(app.dbManager.getSheetId(number), "客户" + number, "城区", "联系人", "139",
                "地址", "区域", "受理时间", "电话", "客服", "派工人", "派工时间", "产权", "故障地址", "参照", "低压", "0", "描述"));
    }

    public static String text(ActivityController<SheetDetailActivity> detail, int id) {
        return ((TextView) detail.get().findViewById(id)).getText().toString();
    }

    /** Runs the main looper a while, long enough for the server stand-in to answer a request. */
    public static void settle() throws Exception {
        // A fixed wait of about 0.3 s plus idle time; unlike waitUntil it checks nothing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The intent by which the push service hands a notification with this custom content to the app. */
    public static Intent notification(String action, String customContent) {
        // setPackage limits delivery to this app's receiver.
        return new Intent(action).setPackage("com.zaldatia.rushingsheet")
                .putExtra("title", "抢修工单").putExtra("description", "新工单")
                .putExtra("custom_content", customContent);
    }

    public static Intent arrived(String sheetNumber) {
        // The number is put into the JSON unescaped, e.g. {"sheet_number":"302"}, so it must not
        // contain a quote.
        return notification(PushConstants.ACTION_NOTIFICATION_ARRIVED, "{\"sheet_number\":\"" + sheetNumber + "\"}");
    }
}
