/*
 * Shows a fixed list of stops in a list view, one row per station with its name and its route info
 * rendered from HTML. getView builds each row from the list given to the constructor, and the
 * adapter neither filters nor replaces that list.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.location.Geocoder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.Locale;

class StopsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so each call reads whatever the caller's list holds at that
     * moment.
     */
    private ArrayList<Station> stops;

    StopsAdapter(Context context, ArrayList<Station> stops) {
        this.stops = stops;
        new Geocoder(context, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return stops.size();
    }
    @Override
    public Object getItem(int position) {
        return stops.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    /**
     * No row is recycled, so no row is reused for another station.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * One type whatever the row count, as the list view asks for at least one.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Station station = stops.get(position);

        final View result;

        // The row layout is inflated only when no view is passed in. Otherwise the given view's
        // title and route fields are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            result = inflater.inflate(R.layout.transit_departure_stops_list_item, parent, false);

        } else {
            result = convertView;
        }

        TextView name = result.findViewById(R.id.title);
        TextView subTitle = result.findViewById(R.id.subTitle);
        TextView route = result.findViewById(R.id.routeInfo);

        name.setText(station.name);
        // Route info is rendered from HTML markup rather than shown as plain text.
        route.setText(Html.fromHtml(station.getRouteInfo()));

        return result;
    }
}
