/*
 * Uses one ListView for two levels: the lines of HomeActivity.departuresDb in a filterable
 * DepartureFilterAdapter, and one line's stops in a StopsAdapter. The type of the current adapter
 * is the only state that tells the levels apart. The click handler branches on the item type, and
 * onBackPressed branches on the adapter type. A tapped stop is handed back through
 * TransitStationsListActivity.returnStation. departuresDb must be loaded before this activity
 * starts.
 */
package com.drarenor.transitworld.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.gtfs.StopEntry;
import com.drarenor.transitworld.main.gtfs.TransitDataHelper;
import com.drarenor.transitworld.main.offline.TransitDeparture;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable's lines, filtered by text; a tapped line shows its stops in route order, and a
 * tapped stop is returned to the caller. Back from the stops shows the lines again.
 */
public class TransitDeparturesListActivity extends AppCompatActivity {

    private ListView listView;
    private EditText filterText;
    /**
     * Kept so that back can restore the lines with the filter as it was typed.
     */
    private DepartureFilterAdapter linesAdapter;

    private void showStops(TransitDeparture line) {
        ArrayList<Station> stops = new ArrayList<>();
        // One station per group of same-named stops, with the lines of its first stop.
        for (List<StopEntry> group : HomeActivity.departuresDb.getRoute(line.getId()).getStopGroups()) {
            // The first stop of each group stands for the whole group.
            StopEntry stop = group.get(0);
            // The index and distance become text by concatenation with "", and the fourth field is
            // left empty.
            stops.add(Station.createWithRoutes("" + stop.getIndex(), stop.getName(), "" + stop.getDistance(), "",
                    stop.getLat(), stop.getLon(), stop.getRouteNames(), stop.getRouteColors()));
        }
        // The filter applies only to the lines, so it is hidden while stops are shown.
        filterText.setVisibility(View.GONE);
        listView.setAdapter(new StopsAdapter(this, stops));
    }

    @Override
    public void onBackPressed() {
        if (listView.getAdapter() instanceof StopsAdapter) {
            filterText.setVisibility(View.VISIBLE);
            listView.setAdapter(linesAdapter);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_departures_list);
        linesAdapter = new DepartureFilterAdapter(TransitDataHelper.toRouteInfos(HomeActivity.departuresDb));
        listView = findViewById(R.id.listView);
        filterText = findViewById(R.id.filterText);
        listView.setAdapter(linesAdapter);
        TransitStationsListActivity.filterOnTextChange(filterText, linesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A line drills down to its stops, and any other item is treated as a Station to
                // return.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof TransitDeparture) {
                    showStops((TransitDeparture) item);
                } else {
                    TransitStationsListActivity.returnStation(TransitDeparturesListActivity.this, (Station) item);
                }
            }
        });
    }
}
