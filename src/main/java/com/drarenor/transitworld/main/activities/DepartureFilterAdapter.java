/*
 * Feeds a list view with transit departures and lets typed text narrow them. The full list stays
 * in allDepartures, while departures holds the rows on screen. Android runs performFiltering off
 * the main thread to build a subset from the full list, and publishResults then swaps that subset
 * into departures and redraws. getCount, getItem and getView all read departures, so they follow
 * the last published filter.
 */
package com.drarenor.transitworld.main.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.main.offline.TransitDeparture;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;

class DepartureFilterAdapter extends BaseAdapter implements Filterable{

    /**
     * Rows currently shown. Each published filter result replaces it, so it may hold the full list
     * or a filtered copy.
     */
    ArrayList<TransitDeparture> departures;

    /**
     * Unfiltered list that every search scans. The constructor stores the same list object here as
     * in departures.
     */
    private ArrayList<TransitDeparture> allDepartures;

    DepartureFilterAdapter(ArrayList<TransitDeparture> departures) {
        this.departures = departures;
        allDepartures = departures;
    }

    @Override
    public int getCount() {
        return departures.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                departures = (ArrayList<TransitDeparture>) results.values; // has the filtered values
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<TransitDeparture> filteredArrList = new ArrayList<>();

                if (allDepartures == null) {
                    allDepartures = new ArrayList<>(departures); // saves the original list
                }

                // We implement here the filter logic
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = allDepartures;
                    // An empty or null query publishes the full list object itself, not a copy, so
                    // every departure shows again.
                    results.count = allDepartures.size();
                }
                else {
                    // We perform filtering operation
                    for (int i = 0; i < allDepartures.size(); i++) {
                        // Match text is line, a space, destination, then route type with no
                        // separator, e.g. "A Far RockawaySubway"; a search can match across the
                        // destination-type boundary.
                        String str = allDepartures.get(i).getName() + " " + allDepartures.get(i).getDir()
                                + allDepartures.get(i).getType();
                        // Case-insensitive substring test. The query "FAR" lowercases to "far",
                        // which is found in "a far rockawaysubway", so that departure is kept.
                        if (str.toLowerCase().contains(constraint.toString().toLowerCase()))
                            filteredArrList.add(allDepartures.get(i));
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
            return departures.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransitDeparture departure = departures.get(position);

        final View result;

        // A recycled row is reused as it is. Every field is overwritten below, so no text, colour
        // or icon from an earlier departure remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            result = inflater.inflate(R.layout.transit_departures_list_item, parent, false);
        } else {
            result = convertView;
        }

        ImageView departureIcon = result.findViewById(R.id.dep_icon);
        TextView destination = result.findViewById(R.id.title);
        TextView depLine = result.findViewById(R.id.subTitle);
        TextView depTime = result.findViewById(R.id.routeInfo);

        departureIcon.setImageResource(departure.getIconResource());
        // The destination goes in the title in the departure's own colour, and the line name and
        // route type fill the two smaller fields.
        destination.setText(departure.getDir());
        destination.setTextColor(departure.getColorValue());
        depLine.setText(departure.getName());
        depTime.setText(departure.getType());

        return result;
    }
}
