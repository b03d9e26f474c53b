/*
 * Shows tariff plans as single text rows. ArrayAdapter fills each row from the item's toString,
 * which returns the display name.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.drarenor.transitworld.main.data.model.TariffPlanItem;

import java.util.ArrayList;

/** A row per tariff plan with its name. */
class TariffPlanListAdapter extends ArrayAdapter<TariffPlanItem> {

    TariffPlanListAdapter(Context context, ArrayList<TariffPlanItem> plans) {
        super(context, android.R.layout.simple_list_item_1, plans);
    }
}
