/*
 * Lists transit maps loaded by TransitDataLoader, through TransitMapAdapter. The catalog button is
 * shown only when the asset root holds "transit_plans.csv". A tap checks fileType "pdf" first: the
 * asset is copied into the cache dir and shown with the c_2 builder. An empty fileName opens
 * webUrl or agencyUrl in an external browser. Otherwise TransitMapViewerActivity starts with
 * request code 1234. Any exception thrown while handling a tap is caught and dropped, so a failing
 * tap does nothing. Back returns to HomeActivity when this is the task root.
 */
package com.drarenor.transitworld.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pdfviewer.c_2;
import com.drarenor.transitworld.main.activities.TransitMapCatalogActivity;
import com.drarenor.transitworld.main.data.model.TransitMapItem;
import com.drarenor.transitworld.newyork.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import datasource.TransitDataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class TransitMapListActivity extends AppCompatActivity {

    private void showPdf(TransitMapItem item, String filePath) {
        c_2.c_3 activityInstance = c_2.a(TransitMapListActivity.this);
        activityInstance.b(filePath);  // Set the PDF path
        activityInstance.a(item.displayName);  // Set the title of the PDF
        activityInstance.c(item.agencyUrl);  // Set the URL
        activityInstance.e(true);
        activityInstance.d();
    }

    private void openAssetPdf(TransitMapItem item) {

        // Copy PDF from assets to internal storage
        String fileName = item.fileName;
        // The cache file is named after the asset. Once it exists, later taps skip the copy and
        // reuse it.
        File file = new File(getCacheDir(), fileName);
        if (!file.exists()) {
            try (InputStream is = getAssets().open(fileName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                // read() returns -1 at end of stream. Only the `read` bytes of each chunk are
                // written, so a short final chunk adds no stale bytes.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // A failed copy is printed and its partial file dropped, so the next tap copies
                // again; the path is still passed to the viewer.
                e.printStackTrace();
                file.delete();
            }
        }

        showPdf(item, file.getAbsolutePath());
    }

    public void openMapViewer(TransitMapItem item) {

        Bundle args = new Bundle();
        args.putString("displayName", item.displayName);
        args.putString("agencyUrl", item.agencyUrl);
        args.putString("fileName", item.fileName);
        args.putBoolean("isFromAssets", true);

        Intent i = new Intent(TransitMapListActivity.this, TransitMapViewerActivity.class);
        i.putExtras(args);
        // Request code 1234 is not checked anywhere; onActivityResult only calls super, so nothing
        // here acts on the result.
        startActivityForResult(i,1234);
    }

    // Prefers the web URL, falls back to the agency URL
    public void openMapUrl(TransitMapItem item) {
        String urlStr = "";
        if (item.webUrl != null && !item.webUrl.isEmpty()) {
            urlStr = item.webUrl;
        } else if (item.agencyUrl != null && !item.agencyUrl.isEmpty()) {
            urlStr = item.agencyUrl;
        }
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
            urlStr = "https://" + urlStr;
        // If no app handles ACTION_VIEW for the URI, startActivity throws
        // ActivityNotFoundException. The item-click handler catches it, so that tap is lost.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        startActivity(browserIntent);
    }

    public void openCatalog() {
        Intent in = new Intent(this, TransitMapCatalogActivity.class);
        startActivity(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_list);

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.hide();

        ((a.f.h) null).b(this, ((a.f.h) null).a(this));
        // final so the anonymous click listener below can capture the list.
        final ArrayList<TransitMapItem> items = TransitDataLoader.loadTransitMaps(TransitMapListActivity.this);
        ImageView backButton = findViewById(R.id.backButton);
        Button viewCatalogButton = findViewById(R.id.viewCatalogButton);
        try {
            // list("") returns the entries at the asset root. The button is only ever set to
            // VISIBLE here, so when the file is missing or listing throws, the layout's initial
            // visibility stays.
            String[] allAssets = getResources().getAssets().list("");
            if (Arrays.asList(allAssets).contains("transit_plans.csv")) {
                viewCatalogButton.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Initialize the ListView
        ListView listView = findViewById(R.id.mapListView);
        TransitMapAdapter mapListAdapter = new TransitMapAdapter(TransitMapListActivity.this, items);
        listView.setAdapter(mapListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the tariff list, fileType is tested before the empty-name check. A "pdf"
                // item with no file name goes to openAssetPdf. A null fileType throws
                // NullPointerException, and the empty catch absorbs it.
                try {
                    TransitMapItem mapItem = items.get(i);
                    String fileName = mapItem.fileName;

                    if (mapItem.fileType.equals("pdf")) {
                        openAssetPdf(mapItem);
                    } else if (fileName.isEmpty()) {
                        openMapUrl(items.get(i));
                    } else {
                        openMapViewer(items.get(i));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Handle back key
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewCatalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatalog();
            }
        });
    }

    /**
     * onDestroy and onResume only forward to super and add no behavior of their own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
