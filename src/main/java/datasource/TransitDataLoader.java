package datasource;

import android.content.Context;

import com.drarenor.transitworld.main.data.model.TariffPlanItem;
import com.drarenor.transitworld.main.data.model.TransitMapItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the lists shipped in the assets: a header row, then one CSV row an item. No field holds a
 * comma, so rows are split plainly; empty fields stay as empty strings.
 */
public class TransitDataLoader {

    public static ArrayList<String[]> readCsv(Context context, String assetName) {
        ArrayList<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
            String line = reader.readLine(); // the header row
            while ((line = reader.readLine()) != null) {
                rows.add(line.split(",", -1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rows;
    }

    // transit_maps.csv: displayName,subtitle,agencyUrl,fileName,fileType,webUrl,thumbnailPath
    public static ArrayList<TransitMapItem> loadTransitMaps(Context context) {
        ArrayList<TransitMapItem> items = new ArrayList<>();
        for (String[] r : readCsv(context, "transit_maps.csv")) {
            items.add(new TransitMapItem(r[0], r[1], r[2], r[3], r[4], r[5], r[6]));
        }
        return items;
    }

    // tariff_plans.csv: displayName,agencyUrl,fileName,fileType
    public static ArrayList<TariffPlanItem> loadTariffPlans(Context context) {
        ArrayList<TariffPlanItem> items = new ArrayList<>();
        for (String[] r : readCsv(context, "tariff_plans.csv")) {
            items.add(new TariffPlanItem(r[0], r[1], r[2], r[3]));
        }
        return items;
    }
}
