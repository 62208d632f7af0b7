package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.launch;
import static com.zaldatia.rushingsheet.TestSupport.open;
import static com.zaldatia.rushingsheet.TestSupport.stored;
import static com.zaldatia.rushingsheet.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zaldatia.rushingsheet.domain.Sheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();
    /**
     * Picture files in the app's picture folder; the method after each test deletes them so they
     * do not carry over into the next test.
     */
    private final File qq = new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES, "upload_qq.jpg");
    private final File hg = new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES, "upload_hg.jpg");

    @After
    public void removePictures() {
        qq.delete();
        hg.delete();
    }

    /**
     * Stores the sheet as read but unfinished and opens it from row 0 of a freshly launched list.
     */
    private ActivityController<SheetDetailActivity> openSheet(String number) throws Exception {
        TestSupport.storeSheetWithMission(number, "ReadButNotFinished");
        return open(launch(), 0);
    }

    @Test
    public void uploadSendsReportAndPicturesThenFinishesTheSheet() throws Exception {
        qq.getParentFile().mkdirs();
        Files.write(qq.toPath(), new byte[]{1, 2, 3});
        Files.write(hg.toPath(), new byte[]{4, 5});
        app.dbManager.addOrUpdateSheet(new Sheet("20150002", "ReadButNotFinished", null, null));
        // Pictures are recorded under the field names QQ and HG, which the server joins to the
        // file name, so upload_qq.jpg arrives as QQ_upload_qq.jpg.
        app.dbManager.addOrUpdatePicture("20150002", "QQ", qq.getName());
        app.dbManager.addOrUpdatePicture("20150002", "HG", hg.getName());
        final ActivityController<SheetDetailActivity> detail = openSheet("20150002");
        detail.get().detailFg.et2.setText("二班");
        detail.get().detailFg.rg1_rb1.setChecked(true);

        detail.get().findViewById(R.id.upload).performClick();
        // The toolbar text turns away from white once the upload ends, which is the sign to stop
        // waiting.
        waitUntil(() -> detail.get().mToolBarTextView.getCurrentTextColor() != Color.WHITE);
        Properties report = new Properties();
        report.load(new InputStreamReader(new FileInputStream(stored("reports/20150002.properties")), "UTF-8"));
        assertEquals("二班", report.getProperty("work_group"));
        assertEquals("1", report.getProperty("is_accept_contact"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored("pictures/20150002/QQ_upload_qq.jpg").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(stored("pictures/20150002/HG_upload_hg.jpg").toPath()));

        Sheet sheet = app.dbManager.getSheet("20150002");
        assertEquals("Finished", sheet.state);
        // The upload time is stamped as year-month-day hour:minute:second, each part zero-padded.
        assertTrue(sheet.uploadTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("工单上传成功!", detail.get().mToolBarTextView.getText().toString());
        assertEquals(Color.GREEN, detail.get().mToolBarTextView.getCurrentTextColor());
        assertEquals(View.GONE, detail.get().progressBar.getVisibility());
        // After a successful upload the form is read-only, as for any finished sheet.
        assertNull(detail.get().detailFg.et2.getKeyListener());
        assertEquals(sheet.uploadTime, sheet.getUploadTime());
    }

    @Test
    public void refusedOrUnsentReportMarksUploadFailed() throws Exception {
        final ActivityController<SheetDetailActivity> detail = openSheet("999");
        detail.get().findViewById(R.id.upload).performClick();
        // The server answers 404 for an unknown sheet, and its message follows the app's failure
        // prefix in the toast.
        waitUntil(() -> "REPORT_UPLOAD_FAILED".equals(app.dbManager.getSheet("999").state));
        assertEquals("上传工单失败：no sheet 999 was dispatched", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("reports/999.properties").exists());

        // Port 1 has no server, so the same button now fails before any answer arrives, which the
        // app reports as a network error.
        TestSupport.useNoServer();
        detail.get().findViewById(R.id.upload).performClick();
        waitUntil(() -> "上传工单失败：网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传工单失败：网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("REPORT_UPLOAD_FAILED", app.dbManager.getSheet("999").state);
        // After a failed upload the toolbar still shows the sheet number rather than a result
        // message.
        assertEquals("999", ((TextView) detail.get().findViewById(R.id.toolbar_text)).getText().toString());
    }
}
