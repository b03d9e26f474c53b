/*
 * Feeds the main station list. Each row shows a station name, a real-time marker and, for each
 * line key in station.departuresByKey, a block of upcoming departures with relative times. Tapping
 * a row logs an analytics event and opens a dialog built by showDepartures with the station's full
 * departure list, its address (looked up through the geocoder when blank), walking distance and
 * real-time status. Context, inflater and geocoder are static fields written by the constructor,
 * so the static showDepartures uses whatever the latest adapter stored and needs one to have been
 * built. HomeActivity.isBusy is set while the dialog shows and cleared when it closes.
 */
package com.drarenor.transitworld.main.transit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Geocoder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.common.collect.Multimap;
import com.drarenor.transitworld.main.AnalyticsEvents;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.nearby.AddressLookup;
import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * @description ListAdapter for selection station items
 */
public class StationsAdapter extends BaseAdapter {

    /**
     * Static, so the last constructed adapter's context is shared by every instance and by
     * showDepartures. showDepartures casts it to Activity.
     */
    private static Context context;
    private ArrayList<Station> stations;
    private static LayoutInflater inflater;
    /**
     * Geocoder passed to the address lookup in showDepartures.
     */
    private static Geocoder geocoder;

    public StationsAdapter(Context context) {
        StationsAdapter.context = context;
        geocoder = new Geocoder(context, Locale.getDefault());
        // Starts empty, so getCount is 0 until setStations supplies data.
        stations = new ArrayList<>();
        inflater = (LayoutInflater) StationsAdapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Appends one line block to parent. The symbol and its colours come from the first departure
     * in the collection, and each departure becomes a time row, with the last one lacking its
     * separator. isLast hides the block's own separator. Any exception, for example values[0] on
     * an empty collection, is caught and logged, and the method stops there.
     */
    private void addDeparturesLine(ViewGroup parent, Collection<Departure> departures, boolean isLast) {
        try {
            View view;
            TextView stationSymbol;
            View lineSeparator;
            view = inflater.inflate(R.layout.dep_line_linear_layout, null);
            lineSeparator = view.findViewById(R.id.lineSeparator);
            stationSymbol = view.findViewById(R.id.symbol);
            Departure[] values = departures.toArray(new Departure[] {});
            Departure dep = values[0];
            stationSymbol.setText(dep.symbol);
            stationSymbol.setTextColor(dep.textColor);
            stationSymbol.setBackgroundColor(dep.backgroundColor);
            LinearLayout depTimeContainer = view.findViewById(R.id.depTimeContainer);
            // The container is cleared, and rows are then appended in the collection's iteration
            // order.
            depTimeContainer.removeAllViews();
            for (int i = 0; i < departures.size(); i++) {
                dep = values[i];
                // With three departures, i runs 0 to 2, and only i == 2 passes isLast as true.
                addDepartureRow(depTimeContainer, dep, i == departures.size() - 1);
            }
            parent.addView(view);
            if (isLast) lineSeparator.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }
    /**
     * Appends one departure row with the direction rendered from HTML, a relative time counted
     * from dep.time, and the platform shown through the departures_platform format or hidden when
     * null. isLast hides the row separator.
     */
    private void addDepartureRow(ViewGroup parent, Departure dep, boolean isLast) {
        View view;
        TextView ptDirection;
        TextView ptPlatform;
        View depSep;
        RelativeTimeTextView departureTime;
        view = inflater.inflate(R.layout.dep_time_linear_layout, null);
        ptDirection = view.findViewById(R.id.ptDirection);
        departureTime = view.findViewById(R.id.departureTime);
        ptPlatform = view.findViewById(R.id.ptPlatform);
        depSep = view.findViewById(R.id.depSeparator);
        ptDirection.setText(Html.fromHtml(dep.direction));
        // With no time, setReferenceTime is not called and the view keeps whatever it holds by
        // default.
        if (dep.time != null) {
            departureTime.setReferenceTime(dep.time.getTime());
        }
        if (dep.platform == null) ptPlatform.setVisibility(View.GONE);
        else {
            ptPlatform.setVisibility(View.VISIBLE);
            ptPlatform.setText(String.format(
                    context.getResources().getString(R.string.departures_platform), dep.platform));
        }
        parent.addView(view);
        if (isLast) depSep.setVisibility(View.GONE);
    }

    /**
     * Builds and shows a title-less dialog for one station. It reads the static context, inflater
     * and geocoder, so a constructor must have run first. The no-data message stays visible only
     * when the station has no departures.
     */
    public static void showDepartures(Station thisStation) {
        DepartureListAdapter adapter = new DepartureListAdapter(context, thisStation);
        View depListDialog = inflater.inflate(R.layout.departure_list_dialog, null);
        TextView stationName = depListDialog.findViewById(R.id.station_name);
        final TextView stationAddress = depListDialog.findViewById(R.id.stationAddress);
        TextView walkDistance = depListDialog.findViewById(R.id.walkDistance);
        ImageView closeButton = depListDialog.findViewById(R.id.closeButton);
        ImageView realTimeStatus = depListDialog.findViewById(R.id.realTimeStatus);
        TextView noDataMessage = depListDialog.findViewById(R.id.noDataMessage);
        if (thisStation.departures.size() > 0) noDataMessage.setVisibility(View.GONE);
        stationName.setText(thisStation.name);
        stationAddress.setText(thisStation.address);

        // A blank address starts an asynchronous lookup from the coordinates. The callback writes
        // the result into the station and into the label, which first showed the blank value.
        if (thisStation.address.isEmpty()) {
            AddressLookup.LookupTask addressLookupTask = new AddressLookup.LookupTask(geocoder,
                    thisStation.latitude, thisStation.longitude, new AddressLookup.AddressCallback() {
                @Override
                public void onAddress(String address) {
                    thisStation.address = address;
                    stationAddress.setText(address);
                }
            });
            addressLookupTask.execute();
        }

        walkDistance.setText(thisStation.getDistance());
        if (thisStation.hasRealTime) realTimeStatus.setVisibility(View.VISIBLE);
        else realTimeStatus.setVisibility(View.GONE);
        ListView depList = depListDialog.findViewById(R.id.depList);
        depList.setAdapter(adapter);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(depListDialog);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // cancel() also runs the cancel listener below, so isBusy ends up false either
                // way.
                HomeActivity.isBusy = false;
            }
        });
        // Also catches cancels that do not come through the close button, such as the back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HomeActivity.isBusy = false;
            }
        });
        // On a finishing activity the dialog is not shown and isBusy is left unchanged.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
            HomeActivity.isBusy = true;
        }
    }

    /**
     * Replaces the whole list and redraws. A non-empty list hides HomeActivity's data message, but
     * an empty list does not show it again.
     */
    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
        if (stations.size()>0) HomeActivity.dataMessageText.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View listElement = view;
        if (listElement == null) {
            listElement = inflater.inflate(R.layout.station_list_item_with_next_deps, parent, false);
        }
        final Station station = stations.get(position);

        TextView name = listElement.findViewById(R.id.station_name);
        ImageView realTimeStatus = listElement.findViewById(R.id.realTimeStatus);
        LinearLayout containerLinearLayout = listElement.findViewById(R.id.depLineContainer);

        name.setText(station.name);

        // Each bind sets a fresh listener that captures this position and station, so a recycled
        // row opens the station it now shows.
        listElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logViewStationDepartures(position, "DepartureList");
                showDepartures(station.copy());
            }
        });

        if (station.hasRealTime) realTimeStatus.setVisibility(View.VISIBLE);
        else realTimeStatus.setVisibility(View.GONE);

        Multimap depDetails = station.departuresByKey;
        try {
            // The container is emptied first because a recycled row still holds the line blocks of
            // its previous station. Any exception in this loop is swallowed, which can leave the
            // blocks partly built.
            containerLinearLayout.removeAllViews();
            // Walks the line keys in the multimap's key order. Only the block for the last key
            // gets isLast, which hides its separator.
            for (int i = 0; i < depDetails.keySet().size(); i++) {
                String depLine = depDetails.asMap().keySet().toArray()[i].toString();
                @SuppressWarnings("unchecked")
                Collection<Departure> departures = (Collection<Departure>) depDetails.asMap().get(depLine);
                if (departures.size() > 0) {
                    addDeparturesLine(containerLinearLayout, departures, i == depDetails.keySet().size() - 1);
                }
            }
        } catch (Exception e) {

        }

        return listElement;
    }
}
