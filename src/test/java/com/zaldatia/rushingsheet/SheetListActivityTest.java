package com.zaldatia.rushingsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatia.rushingsheet.domain.Sheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SheetListActivityTest {

    /**
     * The list is the fragment placed in the sheet_list container, found by that id.
     */
    private SheetListFragment listOf(SheetListActivity activity) {
        return (SheetListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sheet_list);
    }

    @Test
    public void listsUndeletedSheetsNewestFirst() throws Exception {
        RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();
        app.dbManager.addOrUpdateSheet(new Sheet("101", "NotRead", "2026-03-01 08:00:00", null));
        // A DELETED sheet is stored but must not be listed.
        app.dbManager.addOrUpdateSheet(new Sheet("102", "DELETED", null, null));
        app.dbManager.addOrUpdateSheet(new Sheet("103", "NotRead", null, null));
        // Sheet 103 is stored twice; the second call updates it, so the list holds 101 and 103 and
        // counts 2, not 3.
        app.dbManager.addOrUpdateSheet(new Sheet("103", "Finished", null, "2026-03-02 09:00:00"));
        SheetListActivity activity = TestSupport.launch().get();

        ListView list = listOf(activity).getListView();
        assertEquals(2, list.getCount());
        // Row 0 is 103, the sheet with the upload time, though 101 was stored first.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("103", ((TextView) newest.findViewById(R.id.sheet_number)).getText().toString());
        assertEquals("2026-03-02 09:00:00", ((TextView) newest.findViewById(R.id.sheet_upload_time)).getText().toString());
        assertEquals(R.drawable.sheet_state_finished, shadowOf(((ImageView) newest.findViewById(R.id.sheet_state_icon)).getDrawable()).getCreatedFromResId());
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("2026-03-01 08:00:00", ((TextView) oldest.findViewById(R.id.sheet_receive_time)).getText().toString());
        // A sheet with no upload time shows this placeholder text instead of a time.
        assertEquals("工单暂未上传", ((TextView) oldest.findViewById(R.id.sheet_upload_time)).getText().toString());
        assertEquals(R.drawable.sheet_state_notread, shadowOf(((ImageView) oldest.findViewById(R.id.sheet_state_icon)).getDrawable()).getCreatedFromResId());
        // The placeholder view stays empty while there are rows.
        assertEquals("", listOf(activity).tv.getText().toString());
    }

    @Test
    public void showsPlaceholderWhenEmptyAndLeavesOnSecondBackPress() throws Exception {
        SheetListActivity activity = TestSupport.launch().get();
        assertEquals(0, listOf(activity).getListView().getCount());
        assertEquals(activity.getString(R.string.no_sheets), listOf(activity).tv.getText().toString());

        // The first back press only shows a toast and keeps the activity; the second finishes it.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
