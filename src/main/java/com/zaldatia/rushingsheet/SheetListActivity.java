package com.zaldatia.rushingsheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * An activity representing a list of Sheets. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link SheetDetailActivity} (Fragment of the activity) representing
 * item details. On tablets, the activity presents the list of items and item
 * details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link SheetListFragment} and the item details
 * (if present) is a {@link SheetDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link SheetListFragment.Callbacks}
 * interface to listen for item selections.
 */
public class SheetListActivity extends FragmentActivity implements SheetListFragment.Callbacks {

	public RushingsheetApplication app;
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;			

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=(RushingsheetApplication) getApplication();
        app.setCurrentSheets();				//set Sheets list upon initializing 
		setContentView(R.layout.activity_sheet_list);

        if (findViewById(R.id.sheet_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts (res/values-large and
            // res/values-sw600dp). If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((SheetListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.sheet_list))
                    .setActivateOnItemClick(true);
        }
        
        // Only on a first start: a recreated activity already has its detail screen above it.
        if (savedInstanceState == null)
            quickStartDetailSheet(getIntent());				
    }
    
    private void quickStartDetailSheet(Intent intent)
    {
    	String sn=intent.getStringExtra("com.sg-z.rushingsheet.sheet_number");
        // Without the extra, or when the database has no such sheet, the activity just stays on
        // the list.
        if(sn!=null)
        {
        	app.selectedSheet=app.dbManager.getSheet(sn);
        	if(app.selectedSheet!=null)
        	{
        		Intent detailIntent = new Intent(this, SheetDetailActivity.class);
				startActivity(detailIntent);
        	}
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        quickStartDetailSheet(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers itself only while resumed, so background callbacks see null when
        // it is paused.
        app.setCurrentActivity(this);
        //Refresh List when resumed
        NotifyListFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setCurrentActivity(null);

    }
    /**
     * Callback method from {@link SheetListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(int position) {
    	// The position indexes app.currentSheets, so that list must match the rows the adapter
    	// shows.
    	app.selectedSheet=app.currentSheets.get(position);
    	if(mTwoPane){
        	// Each selection swaps in a fresh detail fragment, which reads app.selectedSheet set
        	// just above.
        	getSupportFragmentManager().beginTransaction()
		        .replace(R.id.sheet_detail_container, new SheetDetailFragment())
		        .commit();
        }
        else{
        	Intent detailIntent = new Intent(this, SheetDetailActivity.class);
        	startActivity(detailIntent);
        }
    }
    
    public void NotifyListFragment(){
    	//Re-query current Sheets from DB
    	app.currentSheets.clear();
    	// The list is cleared and refilled in place rather than replaced, so the adapter keeps
    	// pointing at the same list object and notifyDataSetChanged sees the new rows.
    	app.currentSheets.addAll(app.dbManager.getUndeleteedSheets());
    	SheetListFragment sf=(SheetListFragment) getSupportFragmentManager().findFragmentById(R.id.sheet_list);
    	if(sf!=null)
        {
    		sf.sheetListAdapter.notifyDataSetChanged();
        	// The placeholder text is blanked only when there are sheets, and it is never set back
        	// here when the list becomes empty.
        	if(sf.tv!=null && !(app.currentSheets.isEmpty()))
        		sf.tv.setText("");
        }
    }
    
    //Prevent accidental exit
    long waitTime = 2000;
    /**
     * Zero makes the first back press always fall outside the window, so it can never exit
     * straight away.
     */
    long touchTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // The second press must come less than waitTime (2000 ms) after the first to finish the
        // activity. For example, presses at t=10000 and t=11500 differ by 1500, so the second one
        // finishes. A gap of 2000 or more only shows the toast again and restarts the window.
        if((currentTime-touchTime)>=waitTime) {
        	Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
              touchTime = currentTime;
        }else{
              finish();
        }
    }
}
