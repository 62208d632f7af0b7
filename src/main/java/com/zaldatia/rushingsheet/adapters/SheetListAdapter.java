/*
 * Turns each Sheet of the supplied list into one list row. When no recycled view is offered,
 * getView inflates the row layout and caches its four child views in a ViewHolder stored as the
 * row's tag. On every call it then rebinds the number, the receive time, the upload time and a
 * state icon from the sheet at that position. The same list is handed to ArrayAdapter and read
 * here by index, so both see the same contents.
 */
package com.zaldatia.rushingsheet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldatia.rushingsheet.R;
import com.zaldatia.rushingsheet.domain.Sheet;

import java.util.List;

public class SheetListAdapter extends ArrayAdapter {

    private LayoutInflater mInflater;
    private List<Sheet> sheets;
    private int itemResourceId;

    public SheetListAdapter(Context context, int resource, List<Sheet> sheets) {
        super(context, resource, sheets);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sheets = sheets;
        this.itemResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sheet sheet = sheets.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout root's own layout params are not applied; the row is
            // returned to the list rather than attached here.
            convertView = mInflater.inflate(itemResourceId, null);
            holder.sheet_state_icon = (ImageView) convertView.findViewById(R.id.sheet_state_icon);
            holder.sheet_number_text = (TextView) convertView.findViewById(R.id.sheet_number);
            holder.sheet_reveive_time = (TextView) convertView.findViewById(R.id.sheet_receive_time);
            holder.sheet_upload_time = (TextView) convertView.findViewById(R.id.sheet_upload_time);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.sheet_number_text.setText(sheet.number);
        holder.sheet_reveive_time.setText(sheet.receiveTime);
        // Goes through getUploadTime rather than the field, so a placeholder text shows unless the
        // state is Finished.
        holder.sheet_upload_time.setText(sheet.getUploadTime());
        // NotRead and Finished each get their own icon; every other state, such as
        // ReadButNotFinished, falls to the pending icon. A null state throws in a string switch.
        switch (sheet.state){
            case "NotRead":
                holder.sheet_state_icon.setImageResource(R.drawable.sheet_state_notread);
                break;
            case "Finished":
                holder.sheet_state_icon.setImageResource(R.drawable.sheet_state_finished);
                break;
            default:
                holder.sheet_state_icon.setImageResource(R.drawable.sheet_state_pending);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView sheet_state_icon;
        public TextView sheet_number_text;
        public TextView sheet_reveive_time;
        public TextView sheet_upload_time;
    }
}
