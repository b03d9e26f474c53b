/*
 * Reads the rows of transit_plans.csv and lists their first column. A tapped row's second-column
 * URL is downloaded into the app's files folder, named after the URL's last path segment. When the
 * download finishes, TransitMapViewerActivity opens with displayName, fileName and isFromAssets
 * false. A failed download shows a toast instead. The start, completion and failure of each
 * download are logged through AnalyticsEvents.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.AnalyticsEvents;
import com.drarenor.transitworld.newyork.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import datasource.TransitDataLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the maps of assets/transit_plans.csv (displayName,url); a tapped map is downloaded into the
 * files folder under the URL's last path segment, then shown by TransitMapViewerActivity.
 */
public class TransitMapCatalogActivity extends AppCompatActivity {

    /**
     * The manager runs one download thread, so taps queue their downloads one after another.
     */
    private final ThinDownloadManager downloadManager = new ThinDownloadManager(1);

    private void downloadMap(final String displayName, final String url) {
        // A URL ending in /maps/subway.pdf gives subway.pdf. Two URLs with the same last segment
        // write to the same file.
        final String fileName = Uri.parse(url).getLastPathSegment();
        AnalyticsEvents.logDownloadNetworkMapStart(displayName, url);
        DownloadRequest request = new DownloadRequest(Uri.parse(url))
                .setDestinationURI(Uri.parse(new File(getFilesDir(), fileName).getAbsolutePath()))
                .setStatusListener(new DownloadStatusListenerV1() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                AnalyticsEvents.logDownloadNetworkMapCompleted(displayName, url);
                Bundle args = new Bundle();
                args.putString("displayName", displayName);
                args.putString("fileName", fileName);
                // False marks the map as a downloaded file rather than an asset.
                args.putBoolean("isFromAssets", false);
                Intent i = new Intent(TransitMapCatalogActivity.this, TransitMapViewerActivity.class);
                i.putExtras(args);
                startActivity(i);
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                AnalyticsEvents.logDownloadNetworkMapFailed(displayName, url, errorMessage);
                Toast.makeText(TransitMapCatalogActivity.this, R.string.map_download_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            }
        });
        downloadManager.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_catalog);
        setTitle(R.string.view_catalog);

        // Each row is a string array: column 0 is the display name and column 1 the URL.
        final ArrayList<String[]> maps = TransitDataLoader.readCsv(this, "transit_plans.csv");
        ArrayList<String> names = new ArrayList<>();
        for (String[] map : maps) names.add(map[0]);
        ListView listView = findViewById(R.id.catalogListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes maps because the names were added in the same order.
                downloadMap(maps.get(i)[0], maps.get(i)[1]);
            }
        });
    }
}
