/*
 * Plans transit routes between a start and a destination taken from intent extras, and lists them.
 * When the extras carry destination coordinates, the request goes out at once and the field is
 * locked. Otherwise the user picks a destination from place suggestions near the start, and the
 * pick sends the request. planRoutes sends a Volley GET built from the route_planner_url resource.
 * The JSON reply is mapped by Gson onto ApiResponse and handled by onResponse, while failures go
 * to onError. Each of the two swaps which of the route list and the message text is visible.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarenor.transitworld.main.model.place.Place;
import com.drarenor.transitworld.main.transit.ResponseCallback;
import com.drarenor.transitworld.newyork.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import api.response.ApiResponse;

public class RoutePlannerActivity extends AppCompatActivity implements ResponseCallback {

    /**
     * Created in onCreate and shared by the route requests and the place autocomplete adapter.
     */
    private RequestQueue requestQueue;
    private LatLng startLatLng;
    /**
     * Null until a destination is known, either from the extras or from a picked suggestion.
     */
    private LatLng destinationLatLng;
    private ListView routeListView;
    private TextView messageText;

    /**
     * The extras carry coordinates as strings, empty when unknown; then this gives null.
     */
    private static LatLng toLatLng(String lat, String lng) {
        // Missing extras give null strings, and TextUtils.isEmpty treats null as empty, so they
        // also yield null here.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) return null;
        // Text that is not a number makes parseDouble throw NumberFormatException.
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    private void planRoutes() {
        AnalyticsEvents.logCalculateRoutes();
        // Leaving now: timeSelected 0 is a departure time, not an arrival time.
        String url = AppUtils.buildRouteUrl(getString(R.string.route_planner_url), startLatLng, destinationLatLng, new Date(), 0);
        // The request body is null. Volley calls both listeners on the main thread, so the
        // handlers can touch views.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The JSONObject is turned back into text so that Gson can map it onto
                        // ApiResponse.
                        RoutePlannerActivity.this.onResponse(new Gson().fromJson(response.toString(), ApiResponse.class));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
        // Each call queues a new request, so picking another suggestion sends another one.
        requestQueue.add(request);
    }

    @Override
    public void onResponse(ApiResponse response) {
        // The server's times are local, like the time sent in the request.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // A sample of the current time, formatted by the user's 12/24-hour setting, is passed to
        // AppUtils.getTimeFormat to get the format for the rows.
        SimpleDateFormat timeFormat = AppUtils.getTimeFormat(DateFormat.getTimeFormat(this).format(new Date()));
        ArrayList<String> rows = new ArrayList<>();
        for (ApiResponse.Route route : response.getRoutes()) {
            try {
                // The route_item string takes three arguments: the duration in seconds formatted
                // by AppUtils, then the departure and arrival clock times.
                rows.add(getString(R.string.route_item, AppUtils.formatDuration(route.getDuration()),
                        timeFormat.format(isoFormat.parse(route.getDeparture())), timeFormat.format(isoFormat.parse(route.getArrival()))));
            } catch (ParseException e) {
                // A route whose times don't match the ISO pattern is left out, and the other rows
                // are still shown.
                e.printStackTrace();
            }
        }
        // A new adapter replaces the previous list, so the latest reply is the one shown.
        routeListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        messageText.setVisibility(View.GONE);
        routeListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(VolleyError error) {
        AppUtils.logMessage("RoutePlanner", "Failed to get routes: " + error);
        routeListView.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planner);

        ActionBar ab = getSupportActionBar();
        // The action bar is hidden because the layout has its own back button.
        if (ab != null) ab.hide();

        requestQueue = Volley.newRequestQueue(this);
        Bundle extras = getIntent().getExtras();
        // A missing key gives null from getString, which toLatLng turns into a null LatLng.
        startLatLng = toLatLng(extras.getString("startPlaceLat"), extras.getString("startPlaceLng"));
        destinationLatLng = toLatLng(extras.getString("destinationPlaceLat"), extras.getString("destinationPlaceLng"));
        routeListView = findViewById(R.id.routeListView);
        messageText = findViewById(R.id.messageText);
        TextView startText = findViewById(R.id.startText);
        startText.setText(extras.getString("startPlaceName"));
        final AutoCompleteTextView destinationText = findViewById(R.id.destinationText);
        destinationText.setText(extras.getString("destinationPlaceName"));

        if (destinationLatLng == null) {
            // No destination yet: suggestions near the start, as in the set-home dialog.
            final PlaceAutoCompleteAdapter adapter = new PlaceAutoCompleteAdapter(this, R.layout.custom_autocomplete_item, startLatLng, requestQueue);
            // Suggestions appear only after four characters have been typed.
            destinationText.setThreshold(4);
            destinationText.setAdapter(adapter);
            destinationText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden so the route list below is visible.
                    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    Place place = adapter.getItem(position);
                    if (place != null) {
                        // Without filtering, so picking doesn't ask for suggestions again.
                        destinationText.setText(place.getName(), false);
                        // This must be set before planRoutes, which builds the URL from it.
                        destinationLatLng = place.getLatLng();
                        planRoutes();
                    }
                }
            });
        } else {
            // A destination from the extras is fixed, so the field can't be edited.
            destinationText.setEnabled(false);
            planRoutes();
        }

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
