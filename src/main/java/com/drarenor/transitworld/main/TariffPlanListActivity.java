/*
 * Lists tariff plans loaded by TransitDataLoader in onCreate, through TariffPlanListAdapter. A tap
 * routes the plan by its fields. An empty fileName opens agencyUrl in GenericWebViewActivity.
 * fileType "pdf" copies the asset into the cache dir and passes that path to the c_2 builder.
 * Anything else opens TransitMapViewerActivity with the plan's fields as extras. Back, from the
 * screen button or the system, returns to HomeActivity when this activity is the task root.
 */
package com.drarenor.transitworld.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pdfviewer.c_2;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.main.data.model.TariffPlanItem;
import com.drarenor.transitworld.newyork.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import datasource.TransitDataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TariffPlanListActivity extends AppCompatActivity {

    /**
     * Set once in onCreate before the adapter is built; the click handler reads the tapped
     * position from this same list.
     */
    private ArrayList<TariffPlanItem> tariffPlans;

    private void openAssetPdf(TariffPlanItem item) {

        // Copy PDF from assets to internal storage
        String fileName = item.fileName;
        // fileName serves as both the asset name and the cache file name. The first tap copies the
        // asset, and later taps find the file and reuse it without copying.
        File file = new File(getCacheDir(), fileName);
        if (!file.exists()) {
            try (InputStream is = getAssets().open(fileName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                // Copies in 1024-byte chunks until read() returns -1. Writing only `read` bytes
                // keeps leftover bytes from the previous chunk out of a short last chunk.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // The failure is printed and the partial file dropped, so a later tap copies again;
                // execution still falls through to showing the PDF.
                e.printStackTrace();
                file.delete();
            }
        }

        // Reached whether or not the copy succeeded, so the path may point to a missing file.
        showPdf(item, file.getAbsolutePath());
    }

    private void showPdf(TariffPlanItem item, String filePath) {
        c_2.c_3 activityInstance = c_2.a(TariffPlanListActivity.this);
        activityInstance.b(filePath);  // Set the PDF path
        activityInstance.a(item.displayName);  // Set the title of the PDF
        activityInstance.c(item.agencyUrl);  // Set the URL
        activityInstance.e(true);
        activityInstance.d();
    }

    /**
     * The viewer gets the plan's name, agency URL and asset file name, with isFromAssets set to
     * true.
     */
    public void openMapViewer(TariffPlanItem item) {

        Bundle args = new Bundle();
        args.putString("displayName", item.displayName);
        args.putString("agencyUrl", item.agencyUrl);
        args.putString("fileName", item.fileName);
        args.putBoolean("isFromAssets", true);

        Intent i = new Intent(TariffPlanListActivity.this, TransitMapViewerActivity.class);
        i.putExtras(args);
        startActivity(i);
    }

    /**
     * The URL is passed unchanged under "url", with no check for empty or missing scheme.
     */
    public void openWebPage(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        Intent i = new Intent(TariffPlanListActivity.this, GenericWebViewActivity.class);
        i.putExtras(args);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // When nothing is below this activity in the task, back starts HomeActivity and finishes.
        // The user lands on the home screen instead of leaving the task.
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
        tariffPlans = TransitDataLoader.loadTariffPlans(this);
        setContentView(R.layout.activity_tariff_plan_list);

        ActionBar ab = getSupportActionBar();
        // The action bar is hidden because the layout supplies its own back button.
        if(ab != null) ab.hide();

        ImageView backButton = findViewById(R.id.backButton);
        // Initialize the ListView
        ListView listView = findViewById(R.id.planListView);
        TariffPlanListAdapter tariffListAdapter = new TariffPlanListAdapter(TariffPlanListActivity.this, this.tariffPlans);
        listView.setAdapter(tariffListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Order matters: an empty fileName wins over fileType. A plan with fileType "pdf"
                // but no file name opens the web page. fileType is compared only when fileName is
                // non-empty.
                if (tariffPlans.get(i).fileName.isEmpty()) {
                    openWebPage(tariffPlans.get(i).agencyUrl);
                } else if (tariffPlans.get(i).fileType.equals("pdf")) {
                    openAssetPdf(tariffPlans.get(i));
                }
                else {
                    openMapViewer(tariffPlans.get(i));
                }
            }
        });

        // Handle back key
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the task-root check also applies to the
                // on-screen button.
                onBackPressed();
            }
        });
    }
}
