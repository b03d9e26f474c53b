/*
 * Supplies autocomplete suggestions for places near a fixed location. The adapter's Filter passes
 * each typed constraint to queryPlaces, which issues a Volley GET to the URL built by
 * AppUtils.buildAutocompleteUrl. The Filter itself returns empty results; the response listener
 * replaces placeList and calls notifyDataSetChanged, and getCount, getItem and getView all read
 * that field. Each new query cancels this adapter's pending requests, so a still-pending earlier
 * query never delivers.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.drarenor.transitworld.main.model.place.Place;
import com.drarenor.transitworld.main.model.place.PlacesResponse;
import com.drarenor.transitworld.newyork.R;

import org.json.JSONObject;

import java.util.List;

public class PlaceAutoCompleteAdapter extends ArrayAdapter<Place> implements Filterable {
    /**
     * Base URL from a string resource. buildAutocompleteUrl appends "lat=" directly, so the URL
     * must already end with a query separator.
     */
    private String url;
    /**
     * Null until the first successful response; errors leave it unchanged.
     */
    private List<Place> placeList;
    /**
     * Fixed at construction; every query uses this point for lat, lon and the key.
     */
    private LatLng location;
    private RequestQueue requestQueue;

    public PlaceAutoCompleteAdapter(Context context, int resource, LatLng location, RequestQueue requestQueue) {
        super(context, resource);
        url = context.getString(R.string.aws_place_url);
        this.location = location;
        this.requestQueue = requestQueue;
    }

    /**
     * Queues the request, cancelling any earlier one still pending, and always returns null; the
     * response replaces placeList on the main thread.
     */
    private List<Place> queryPlaces(CharSequence query) {
        Log.i("ExamplePlaceAutocomplete", "Starting autocomplete query for: " + query);

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, AppUtils.buildAutocompleteUrl(url, query, location), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logMessage("getPlaces", response.toString());
                        // Volley delivers responses on the main thread, so this assignment and the
                        // notify run on the UI thread even though the request was queued from the
                        // filter's worker thread.
                        placeList = new Gson().fromJson(response.toString(), PlacesResponse.class).getPlaces();
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logMessage("getPlaces", "Failed to get result from server: " + error);
                // The previous placeList is kept; invalidation only tells the attached view to
                // redraw.
                notifyDataSetInvalidated();
            }
        });
        // 5000 ms timeout, no retries and no backoff, so a slow server goes straight to the error
        // listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0F));
        // Cancelling by tag before adding leaves at most one of this adapter's requests pending.
        requestQueue.cancelAll(this);
        getRequest.setTag(this);
        requestQueue.add(getRequest);
        return null;
    }

    @Override
    public Place getItem(int position) {
        // position is not checked beyond the list being non-empty, so an index past the end
        // throws.
        return placeList != null && placeList.size() > 0 ? placeList.get(position) : null;
    }

    @Override
    public int getCount() {
        return placeList != null ? placeList.size() : 0;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread. Its results and publishResults are
        // both empty, so the list changes only through the Volley listener.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and keeps the old list.
                if (constraint != null) {
                    queryPlaces(constraint);
                }
                return filterResults;
            }

        };

    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.custom_autocomplete_item, parent, false);
        }

        Place place = getItem(position);
        // A null place leaves a recycled row showing its earlier text.
        if (place != null) {
            TextView title = convertView.findViewById(R.id.autoCompleteItem);
            title.setText(place.getName());

            TextView address = convertView.findViewById(R.id.autoCompleteAddress);
            address.setText(place.getAddress());

            TextView distance = convertView.findViewById(R.id.distanceText);
            distance.setText(place.getDistance());
        }

        return convertView;
    }
}
