/*
 * Shows the pictures of the four slots as swipeable pages and lets the user delete the one on
 * screen. newInstance packs the four slot paths, with null for an empty slot, and the tapped slot
 * index into the arguments. onCreateView keeps only the set slots, in slot order, and works out
 * which page belongs to the tapped slot. Delete is wired only when the selected sheet's state is
 * not "Finished" in any letter case. It removes the database row, blanks that slot in the detail
 * fragment, reloads the shared picture list and pops the back stack.
 */
package com.zaldatia.rushingsheet;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the sheet's pictures that are set, in QQ, QG, HQ, HG order, opened at the tapped
 * slot. While the sheet is not Finished, delete removes the picture shown and closes the gallery.
 */
public class GalleryFragment extends Fragment {

    /**
     * Index i here names the slot whose path sits at index i of the "paths" argument, so this
     * order must match the order newInstance writes.
     */
    private static final String[] TYPES = {"QQ", "QG", "HQ", "HG"};

    /**
     * types and paths are filled together, so one index names the same picture in both and maps a
     * page back to its slot.
     */
    private List<String> types;
    private List<String> paths;
    private ViewPager pager;

    public static GalleryFragment newInstance(String qqPath, String qgPath, String hqPath, String hgPath, int position) {
        Bundle args = new Bundle();
        // A null entry marks an empty slot, which gets no page.
        args.putStringArray("paths", new String[]{qqPath, qgPath, hqPath, hgPath});
        // This is a slot index from 0 to 3 in TYPES order, not a page index; onCreateView turns it
        // into a page index.
        args.putInt("position", position);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        String[] slotPaths = getArguments().getStringArray("paths");
        int position = getArguments().getInt("position");
        // current counts the set slots that come before the tapped one, which gives the tapped
        // slot's page index. Example: paths {a, null, c, d} with position 2 (HQ) give pages QQ,
        // HQ, HG; only QQ lies before, so current is 1.
        int current = 0;
        types = new ArrayList<>();
        paths = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            if (slotPaths[i] != null) {
                if (i < position)
                    current++;
                types.add(TYPES[i]);
                paths.add(slotPaths[i]);
            }
        }
        pager = (ViewPager) rootView.findViewById(R.id.gallery_pager);
        pager.setAdapter(new PicturePagerAdapter());
        // This runs after setAdapter, so the pager already knows how many pages there are when it
        // moves to the starting page.
        pager.setCurrentItem(current);

        final RushingsheetApplication app = (RushingsheetApplication) getActivity().getApplication();
        View delete = rootView.findViewById(R.id.gallery_delete);
        // A finished sheet's pictures are read-only: the button is hidden and gets no listener.
        if (app.selectedSheet.state.equalsIgnoreCase("Finished")) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page on screen when the button is clicked picks the entry in both lists.
                    int item = pager.getCurrentItem();
                    // Only the file's name is passed, not its full path.
                    app.dbManager.deletePicture(new File(paths.get(item)).getName());
                    SheetDetailFragment detail = ((SheetDetailActivity) getActivity()).detailFg;
                    // The slot that matches the deleted page's type goes back to the empty
                    // placeholder image.
                    detail.getHanlderFromType(types.get(item), false, null).setImageResource(R.drawable.picture_empty);
                    // The picture list is reloaded from the database after the delete, and the
                    // detail fragment is given the same list object the application holds.
                    app.setCurentPictures(app.selectedSheet.number);
                    detail.pictures = app.currentPictures;
                    // Popping the back stack closes the gallery and shows the detail form again.
                    getFragmentManager().popBackStack();
                }
            });
        }
        return rootView;
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page for each set slot; with no set slots the pager is empty.
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the ImageView itself, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // The file is decoded again each time the pager builds this page.
            // BitmapFactory.decodeFile returns null when it cannot decode the file, which leaves
            // the page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page's view once the pager no longer keeps it.
            container.removeView((View) object);
        }
    }
}
