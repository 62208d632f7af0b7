package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.launch;
import static com.zaldatia.rushingsheet.TestSupport.listView;
import static com.zaldatia.rushingsheet.TestSupport.open;
import static com.zaldatia.rushingsheet.TestSupport.storeSheetWithMission;
import static com.zaldatia.rushingsheet.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SheetDetailActivityTest {
    /**
     * The same application object the activities run in, so its dbManager and selectedSheet show
     * what the screens read and wrote.
     */
    private final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();

    @Test
    public void tappedSheetOpensWithItsMissionAndIsMarkedRead() throws Exception {
        // Three unread sheets, so the test can check that only the tapped one changes state while
        // its neighbour 303 stays NotRead.
        storeSheetWithMission("301", "NotRead");
        storeSheetWithMission("302", "NotRead");
        storeSheetWithMission("303", "NotRead");
        ActivityController<SheetListActivity> list = launch();

        ActivityController<SheetDetailActivity> detail = open(list, 1);
        assertEquals("302", app.selectedSheet.number);
        assertEquals("302", detail.get().mToolBarTextView.getText().toString());
        // The client name comes from storeSheetWithMission, which stores "客户" plus the number, so
        // sheet 302 shows "客户302".
        assertEquals("客户302", text(detail, R.id.client_name));
        assertEquals("描述", text(detail, R.id.description));
        assertEquals("多户停电", text(detail, R.id.outage_type));
        // Opening alone moves the sheet from NotRead to ReadButNotFinished in the database, with
        // no edits made.
        assertEquals("ReadButNotFinished", app.dbManager.getSheet("302").state);

        // The detail screen is torn down and the list resumed before the row is drawn again, so
        // the icon reflects the state the detail screen stored.
        detail.pause().stop().destroy();
        list.resume();
        ListView rows = listView(list.get());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(R.drawable.sheet_state_pending, shadowOf(((ImageView) row.findViewById(R.id.sheet_state_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("NotRead", app.dbManager.getSheet("303").state);
    }

    @Test
    public void reportIsStoredWhenLeftAndShownAgain() throws Exception {
        // With these two sheets, row 0 holds 302, as the report lookup below shows, and row 1
        // holds 301.
        storeSheetWithMission("301", "NotRead");
        storeSheetWithMission("302", "NotRead");
        ActivityController<SheetListActivity> list = launch();
        ActivityController<SheetDetailActivity> detail = open(list, 0);
        SheetDetailFragment form = detail.get().detailFg;
        form.et2.setText("二班");
        form.et13.setText("铜线10米");
        // The first button of the first group and the second of the second group are saved as
        // is_accept_contact "1" and is_reply_confirm "0".
        form.rg1_rb1.setChecked(true);
        form.rg2_rb2.setChecked(true);
        // Tapping the time field adds the date picker as a fragment tagged MyDatePicker; idling
        // the main looper runs that pending transaction so findFragmentByTag can find it.
        form.et1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) detail.get().getSupportFragmentManager().findFragmentByTag("MyDatePicker");
        // The month here is zero-based and the stored text is not zero-padded: day 2026, 2, 7 with
        // time 9, 5 becomes "2026-3-7 9:5:00".
        date.onDayOfMonthSelected(2026, 2, 7);
        date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing done on the date picker opens the time picker, again only after the looper has
        // run.
        View time = detail.get().getSupportFragmentManager().findFragmentByTag("MyTimePicker").getView();
        ((RadialPickerLayout) time.findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 5);
        time.findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        assertEquals("2026-3-7 9:5:00", form.et1.getText().toString());

        // Destroying the screen is what stores the report; nothing is read from the database
        // before this.
        detail.pause().stop().destroy();
        Report report = app.dbManager.getReport("302");
        assertEquals("二班", report.work_group);
        assertEquals("1", report.is_accept_contact);
        assertEquals("0", report.is_reply_confirm);
        assertEquals("2026-3-7 9:5:00", report.mission_accept_time);

        list.resume();
        // Reopening the same row loads the stored report back into the form, including the radio
        // choice made before.
        ActivityController<SheetDetailActivity> reopened = open(list, 0);
        assertEquals("铜线10米", text(reopened, R.id.wire));
        assertEquals("2026-3-7 9:5:00", text(reopened, R.id.mission_accept_time));
        assertEquals(R.id.confirm_no, reopened.get().detailFg.rg2.getCheckedRadioButtonId());

        reopened.pause().stop().destroy();
        list.resume();
        // Opening sheet 301 and leaving it without edits must leave no report stored for it.
        open(list, 1).pause().stop().destroy();
        assertNull(app.dbManager.getReport("301"));
    }

    @Test
    public void finishedSheetIsReadOnly() throws Exception {
        storeSheetWithMission("301", "NotRead");
        // Storing the same number again updates the existing sheet, turning it Finished with an
        // upload time.
        app.dbManager.addOrUpdateSheet(new Sheet("301", "Finished", null, "2026-03-08 10:00:00"));
        ActivityController<SheetListActivity> list = launch();
        ActivityController<SheetDetailActivity> detail = open(list, 0);
        SheetDetailFragment form = detail.get().detailFg;

        // A null key listener means the field no longer accepts typing.
        assertNull(form.et2.getKeyListener());
        assertNull(form.et14.getKeyListener());
        // On a finished sheet, tapping a time field must not open the date picker at all.
        form.et6.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.get().getSupportFragmentManager().findFragmentByTag("MyDatePicker"));
    }
}
