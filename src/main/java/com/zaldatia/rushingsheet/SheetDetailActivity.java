/*
 * Hosts the detail form for app.selectedSheet, with a top bar and an upload button. onCreate puts
 * the sheet number in the bar, wires the upload button, then adds the form fragment into
 * R.id.container. Upload sends the report that the form builds, tagged with the selected sheet's
 * number.
 */
package com.zaldatia.rushingsheet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldatia.rushingsheet.Utils.RushingsheetRestClientUsage;

/**
 * Shows the detail of app.selectedSheet in a {@link SheetDetailFragment}, with a bar holding the
 * sheet number, or the upload result, and the upload button.
 */
public class SheetDetailActivity extends FragmentActivity {

    public RushingsheetApplication app;
    public SheetDetailFragment detailFg;
    public ProgressBar progressBar;
    public TextView mToolBarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (RushingsheetApplication) getApplication();
        setContentView(R.layout.activity_sheet_detail);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mToolBarTextView = (TextView) findViewById(R.id.toolbar_text);
        // app.selectedSheet must already be set when this activity starts, or this line throws.
        mToolBarTextView.setText(app.selectedSheet.number);
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detailFg is read when the button is clicked, not when the listener is made, so
                // assigning it a few lines below is enough.
                RushingsheetRestClientUsage.sendReport(detailFg.constructReport(), SheetDetailActivity.this, app.selectedSheet.number);
            }
        });
        detailFg = new SheetDetailFragment();
        // The form is not put on the back stack, so Back closes the activity instead of leaving an
        // empty container.
        addFragment(detailFg, false, R.id.container);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment);
        // Only when asked is the transaction recorded, so Back can undo it and popBackStack can
        // remove it.
        if (addToBackStack)
            transaction.addToBackStack(null);
        // commit runs the transaction later on the main thread, not right away.
        transaction.commit();
    }
}
