/*
 * Lists transit maps with one row per TransitMapItem, showing its display name, subtitle and a
 * thumbnail loaded from the app's assets. Rows are recycled through convertView.
 */
package com.drarenor.transitworld.main;

import a.h.a.t;
import a.h.a.x;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.main.data.model.TransitMapItem;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;

class TransitMapAdapter extends BaseAdapter {
		
private Context context;


/**
 * Held by reference from the constructor; getCount and getView read it directly.
 */
private ArrayList<TransitMapItem> items;
	
	TransitMapAdapter(Context context, ArrayList<TransitMapItem> mapItems) {
		this.context = context;
		this.items = mapItems;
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
		// Every row has id 0, so callers must work by position.
		return 0;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TransitMapItem currentItem = items.get(position);
		
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the row's XML layout params
			// without adding it to the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transit_activity_map_list_item, parent, false);
		}

		ImageView thumbnail = convertView.findViewById(R.id.map_thumbnail);
        TextView title = convertView.findViewById(R.id.title);
        TextView subtitle = convertView.findViewById(R.id.subTitle);
        
		title.setText(currentItem.displayName);
		subtitle.setText(currentItem.subtitle);

        // The thumbnail URI points into the assets folder via thumbnailPath. The request object x
        // is then given the tariff drawable and the preview width and height dimension resources,
        // and its last call receives the thumbnail view.
        x request = t.q(context).l("file:///android_asset/" + currentItem.thumbnailPath);
        request.c(R.drawable.tariff);
        request.h(R.dimen.preview_width, R.dimen.preview_height);
        request.a();
        request.e(thumbnail);

		return convertView;
	}

}
