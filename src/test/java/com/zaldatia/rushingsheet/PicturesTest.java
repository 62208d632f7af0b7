/*
 * Robolectric tests for the picture slots on the detail form. takePicture drives the whole chain:
 * the slot click shows a NiftyDialogBuilder dialog, a button starts the camera or album intent, a
 * fake result leads to the crop intent, and a JPEG written to the crop's output file completes the
 * crop. Tests check that pictures are stored and reloaded, that the gallery opens on the tapped
 * slot and its delete empties that slot, and that a finished sheet offers no dialog and no delete.
 */
package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.launch;
import static com.zaldatia.rushingsheet.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldatia.rushingsheet.domain.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * The same folder the form writes pictures into, created before each test.
     */
    private static final File FOLDER = new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES);
    private final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();
    /**
     * Files a test made on disk; each is deleted after the test.
     */
    private final List<File> written = new ArrayList<>();

    @Before
    public void storeSheet() {
        // External storage must report mounted, or the form cannot use the picture folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FOLDER.mkdirs();
        // Each test starts with sheet 20150001 and its mission already stored, so opening it needs
        // no download.
        TestSupport.storeSheetWithMission("20150001", "ReadButNotFinished");
    }

    @After
    public void removeWrittenFiles() {
        for (File file : written)
            file.delete();
    }

    /** Takes a picture into an empty slot through the dialog's album or camera button and the crop step. */
    private void takePicture(ActivityController<SheetDetailActivity> detail, ImageButton slot, int button) throws Exception {
        slot.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog instanceof NiftyDialogBuilder);
        dialog.findViewById(button).performClick();
        Intent source = shadowOf(detail.get()).getNextStartedActivity();
        // The camera path writes to a fixed temp file, so it is marked for cleanup too.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction()))
            written.add(new File(FOLDER, "camera_temp.jpg"));
        // A content URI stands in for the chosen image; the form answers by starting the crop.
        shadowOf(detail.get()).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output path is where the form expects the finished picture.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        written.add(cropped);
        // A small real JPEG is written there, so the form can decode it into the slot.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private static int shownResource(ImageButton slot) {
        // The resource id the slot's drawable was made from, used to tell the empty placeholder
        // apart.
        return shadowOf(slot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void picturesAreTakenShownAndRemovedThroughTheGallery() throws Exception {
        ActivityController<SheetListActivity> list = launch();
        ActivityController<SheetDetailActivity> detail = open(list, 0);
        SheetDetailFragment form = detail.get().detailFg;
        // button1 here and button2 below cover the dialog's two picture sources.
        takePicture(detail, form.picture_QQ, com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1);
        assertTrue(form.is_QQ_set);
        assertTrue(form.picture_QQ.getDrawable() instanceof BitmapDrawable);
        assertEquals("QQ", app.dbManager.getPictures("20150001").get(0).type);
        // The row stores only the file name of the slot's path.
        assertEquals(new File(form.pic_qq_path).getName(), app.dbManager.getPictures("20150001").get(0).name);

        detail.pause().stop().destroy();
        list.resume();
        // Reopening shows that the form reloads set pictures from the database.
        detail = open(list, 0);
        form = detail.get().detailFg;
        assertTrue(form.is_QQ_set);
        assertTrue(form.picture_QQ.getDrawable() instanceof BitmapDrawable);
        takePicture(detail, form.picture_HQ, com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2);
        assertEquals(2, app.dbManager.getPictures("20150001").size());

        // A set slot opens the gallery instead of the dialog.
        form.picture_HQ.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) form.mGallery.getView().findViewById(R.id.gallery_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are QQ and HQ; HQ's page is 1 because only QQ comes before it.
        assertEquals(1, pager.getCurrentItem());
        form.mGallery.getView().findViewById(R.id.gallery_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete pops the gallery off the back stack, clears the slot's flag and restores the
        // placeholder.
        assertFalse(form.mGallery.isAdded());
        assertFalse(form.is_HQ_set);
        assertEquals(R.drawable.picture_empty, shownResource(form.picture_HQ));
        assertEquals(1, app.dbManager.getPictures("20150001").size());
        assertEquals("QQ", app.dbManager.getPictures("20150001").get(0).type);
        // The emptied slot shows the picture dialog again.
        form.picture_HQ.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
    }

    @Test
    public void finishedSheetOffersNoPictureDialogNorDelete() throws Exception {
        // Storing the same number again turns the sheet to Finished.
        app.dbManager.addOrUpdateSheet(new Sheet("20150001", "Finished", null, "2026-03-08 10:00:00"));
        // The QG row names a file that does not exist, but the slot still counts as set, so a
        // click opens the gallery.
        app.dbManager.addOrUpdatePicture("20150001", "QG", "missing.jpg");
        ActivityController<SheetListActivity> list = launch();
        SheetDetailFragment form = open(list, 0).get().detailFg;

        form.picture_QQ.performClick();
        // An empty slot on a finished sheet opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        form.picture_QG.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gallery opens with its delete button gone.
        assertEquals(View.GONE, form.mGallery.getView().findViewById(R.id.gallery_delete).getVisibility());
    }
}
