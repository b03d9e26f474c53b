/*
 * Lists the departures of one station in a list view. Each row shows the line symbol in its
 * colours, the direction, an optional platform, the departure time and the schedule date. getView
 * reloads the departures field from the station before binding each row, and getCount and getItem
 * read that same field. When the scheduled time string differs from the departure time string, the
 * scheduled time is also shown, struck through.
 */
package com.drarenor.transitworld.main.transit;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

import java.util.List;

/**
 * @description ListAdapter for selected station departure items
 */

public class DepartureListAdapter extends BaseAdapter {

    private Context context;
    private List<Departure> departures;
    private LayoutInflater inflater;
    private Station station;

    public DepartureListAdapter(Context context, Station station) {
        this.context = context;
        this.station = station;
        // Takes the station's own departure list object, not a copy.
        this.departures = station.departures;
        // The inflater is fetched once from the context's system service and reused for every row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return departures.size();
    }

    @Override
    public Object getItem(int position) {
        return departures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rereads the field from the station, so this row uses whatever list object the station
        // holds now.
        departures = station.departures;
        View listElement = view;
        if (listElement == null) {
            listElement = inflater.inflate(R.layout.pt_list_item, parent, false);
        }

        TextView depSymbol = listElement.findViewById(R.id.symbol);
        TextView depDirection = listElement.findViewById(R.id.ptDirection);
        TextView depPlatform = listElement.findViewById(R.id.ptPlatform);
        TextView depTime = listElement.findViewById(R.id.departureTime);
        TextView scheduleTime = listElement.findViewById(R.id.scheduleTime);
        TextView scheduleDate = listElement.findViewById(R.id.scheduleDate);

        Departure dep = departures.get(position);

        depSymbol.setText(dep.symbol);
        depSymbol.setTextColor(dep.textColor);
        depSymbol.setBackgroundColor(dep.backgroundColor);
        depDirection.setText(Html.fromHtml(dep.direction));
        // A null platform hides the field. Otherwise the platform is passed as the argument to the
        // departures_platform format string. Visibility is set in both branches because a reused
        // row may carry the other state.
        if (dep.platform == null) depPlatform.setVisibility(View.GONE);
        else {
            depPlatform.setVisibility(View.VISIBLE);
            depPlatform.setText(String.format(context.getResources().getString(R.string.departures_platform),dep.platform));
        }

        depTime.setText(dep.getDepartureTime());
        scheduleDate.setText(dep.getScheduleDate());
        // When the two time strings are equal, only the departure time shows. When they differ,
        // both show and the scheduled one is struck through.
        if (dep.getScheduleTime().equals(dep.getDepartureTime())) {
            scheduleTime.setVisibility(View.GONE);
        } else {
            scheduleTime.setVisibility(View.VISIBLE);
            scheduleTime.setText(dep.getScheduleTime());
            // The strike flag is OR-ed onto the existing paint flags, so any other flags already
            // set on the view are kept.
            scheduleTime.setPaintFlags(scheduleTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return listElement;
    }

}
