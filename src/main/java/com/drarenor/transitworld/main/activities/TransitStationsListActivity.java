/*
 * Lists the stops that TransitDataHelper.nearbyStops returns from HomeActivity.departuresDb around
 * the "lat"/"lng" extras, in a filterable StationFilterAdapter. TransitDeparturesListActivity uses
 * two static helpers from here. filterOnTextChange ties a text field to an adapter's filter, and
 * returnStation sends a chosen station back to the caller and closes the calling activity.
 * departuresDb must be loaded before this activity starts.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.gtfs.TransitDataHelper;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

/**
 * Every station of the offline timetable, nearest to the given "lat"/"lng" first, filtered by
 * name; a tapped station is returned to the caller.
 */
public class TransitStationsListActivity extends AppCompatActivity {

    /**
     * Returns the station as "lat", "lon" and "address", as HomeActivity.onActivityResult reads it.
     */
    static void returnStation(AppCompatActivity activity, Station station) {
        // The result is set with RESULT_OK, and then the activity is finished so the caller
        // receives it.
        Intent result = new Intent();
        result.putExtra("lat", station.latitude);
        result.putExtra("lon", station.longitude);
        result.putExtra("address", station.name);
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    /**
     * Filters the adapter with each change of the text field.
     */
    static void filterOnTextChange(EditText filterText, final Filterable adapter) {
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android filters run asynchronously, so each keystroke queues a new filter pass.
                // Empty text is passed on like any other text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_stations_list);
        Bundle extras = getIntent().getExtras();
        // The extras' doubles are narrowed to float. A missing key gives 0.0 from getDouble.
        StationFilterAdapter adapter = new StationFilterAdapter(this, TransitDataHelper.nearbyStops(HomeActivity.departuresDb,
                (float) extras.getDouble("lat"), (float) extras.getDouble("lng")));
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        filterOnTextChange(findViewById(R.id.filterText), adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row holds a Station, so the tapped item is returned as is.
                returnStation(TransitStationsListActivity.this, (Station) parent.getItemAtPosition(position));
            }
        });
    }
}
