/*
 * Lists the sheets from app.currentSheets and reports taps to the hosting activity. onAttach
 * stores the activity as the Callbacks receiver. onCreate wraps the shared sheet list in the
 * adapter, and onCreateView shows the "no sheets" text when that adapter is empty. A tapped row's
 * position is an index into the same list.
 */
package com.zaldatia.rushingsheet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatia.rushingsheet.adapters.SheetListAdapter;

/**
 * The list of sheets, over app.currentSheets. The hosting activity must implement
 * {@link Callbacks}; a tapped row is handed to it by position.
 */
public class SheetListFragment extends ListFragment {

    public interface Callbacks {
        void onItemSelected(int position);
    }

    /**
     * Set in onAttach; a row click before attachment would hit a null here.
     */
    private Callbacks mCallbacks;
    public SheetListAdapter sheetListAdapter;
    public TextView tv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement Callbacks makes this cast throw ClassCastException.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RushingsheetApplication app = (RushingsheetApplication) getActivity().getApplication();
        // The adapter wraps the application's list itself, so app.currentSheets must be loaded
        // before this fragment is created.
        sheetListAdapter = new SheetListAdapter(getActivity(), R.layout.sheet_list_item, app.currentSheets);
        setListAdapter(sheetListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sheet_list, container, false);
        tv = (TextView) view.findViewById(R.id.placeholder);
        // Emptiness is checked only once, when the view is built.
        if (sheetListAdapter.isEmpty())
            tv.setText(R.string.no_sheets);
        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The position is forwarded unchanged, so the host reads the same index from
        // app.currentSheets.
        mCallbacks.onItemSelected(position);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Single choice mode keeps the tapped row highlighted; none turns the highlight off.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }
}
