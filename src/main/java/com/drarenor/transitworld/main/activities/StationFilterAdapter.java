/*
 * Lists stations in a list view and narrows them to those whose name contains typed text. The full
 * list sits in allStations and the shown one in stations. performFiltering builds a subset from
 * the full list, and publishResults puts it into stations and redraws, so getCount, getItem and
 * getView follow the last filter. Each inflated row keeps its text views in a ViewHolder stored as
 * the row's tag.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.location.Geocoder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.Locale;

class StationFilterAdapter extends BaseAdapter implements Filterable{

    /**
     * Rows currently shown. Each publishResults call replaces this list with either the full list
     * or a filtered one.
     */
    ArrayList<Station> stations;

    /**
     * Unfiltered list that every search scans. It starts as the same list object the constructor
     * receives.
     */
    private ArrayList<Station> allStations;

    StationFilterAdapter(Context context, ArrayList<Station> stations) {
        this.stations = stations;
        allStations = stations;

        new Geocoder(context, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                stations = (ArrayList<Station>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Station> filteredArrList = new ArrayList<>();

                if (allStations == null) {
                    allStations = new ArrayList<>(stations); // saves the original list
                }
                // We implement here the filter logic
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = allStations;
                    // An empty or null query hands back the full list object itself, which
                    // restores every station.
                    results.count = allStations.size();
                }
                else {
                    // We perform filtering operation
                    for (int i = 0; i < allStations.size(); i++) {
                        // Only the station name is matched, ignoring case. The query "park" keeps
                        // a station named "Park Place" because "park place" contains it.
                        if (allStations.get(i).name.toLowerCase().contains(constraint.toString().toLowerCase()))
                            filteredArrList.add(allStations.get(i));
                    }

                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }

    @Override
    public Object getItem(int position) {
            return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    /**
     * No row is recycled, so no row is reused for another station; one type whatever the count.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Station station = stations.get(position);

        // A new row is inflated and its views are looked up once. The holder is then stored as the
        // row's tag, so a reused row needs no findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.transit_station_list_item, parent, false);

            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.title);
            TextView subTitle = convertView.findViewById(R.id.subTitle);
            holder.route = convertView.findViewById(R.id.routeInfo);
            holder.distance = convertView.findViewById(R.id.distance);

            convertView.setTag(holder);

        } else {
            // Expects the ViewHolder that was attached as the tag when this adapter inflated the
            // row.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(station.name);
        // Route info is parsed as HTML, so any markup in it is shown as styled text rather than as
        // literal tags.
        holder.route.setText(Html.fromHtml(station.getRouteInfo()));
        holder.distance.setText(station.getDistance());
        return convertView;
    }

    /**
     * Keeps a row's name, route and distance views so they are looked up only once for each
     * inflated row.
     */
    static class ViewHolder {
        TextView name, route, distance;
    }
}
