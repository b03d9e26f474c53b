/*
 * The adapter keeps the caller's list by reference, so changes the caller makes appear after
 * notifyDataSetChanged. Rows are inflated once and then reused through convertView.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;

/**
 * Backs the navigation drawer list. Each row shows the title string and icon of a DrawerMenuItem.
 */
class DrawerAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor's argument, which is held by
     * reference, not copied.
     */
    ArrayList<DrawerMenuItem> items = new ArrayList<DrawerMenuItem>();
    Context context;

    public DrawerAdapter(Context context, ArrayList<DrawerMenuItem> navDrawerItems) {
        this.context = context;
        this.items = navDrawerItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart and callers must work by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.drawer_item, null);
        }

        TextView title = convertView.findViewById(R.id.title);
        ImageView icon = convertView.findViewById(R.id.icon);
        // mTitle is a string resource id that setText(int) resolves. mSubtitle is not shown in the
        // row.
        title.setText(items.get(position).mTitle);
        icon.setImageResource(items.get(position).mIcon);

        return convertView;
    }

}
