/*
 * Shows one transit map image chosen by the intent extras. It reads either from the bundled assets
 * or from the app's files folder, decodes the stream into a bitmap and logs the view for
 * analytics.
 */
package com.drarenor.transitworld.widgets;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.AnalyticsEvents;
import com.drarenor.transitworld.newyork.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a map image: the asset fileName, or, when isFromAssets is false, the file of that name in
 * the files folder (downloaded by the catalog).
 */
public class TransitMapViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_viewer);

        Bundle extras = getIntent().getExtras();
        String displayName = extras.getString("displayName");
        String fileName = extras.getString("fileName");
        // The display name from the extras becomes the screen title.
        setTitle(displayName);
        ((TextView) findViewById(R.id.agencyUrl)).setText(extras.getString("agencyUrl"));
        ImageView mapImage = findViewById(R.id.mapImage);
        try {
            // isFromAssets picks the source: an asset of that name, or the file of that name in
            // getFilesDir().
            InputStream in = extras.getBoolean("isFromAssets") ? getAssets().open(fileName) : new FileInputStream(new File(getFilesDir(), fileName));
            // decodeStream returns null for data it cannot decode, which leaves the image view
            // empty.
            mapImage.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            // On a read failure the image stays empty, but the analytics event below is still
            // logged.
            e.printStackTrace();
        }
        AnalyticsEvents.logViewOfflineMap(displayName);
    }
}
