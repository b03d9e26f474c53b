package com.drarenor.transitworld.main.model;

import java.util.ArrayList;

/**
 * Saved items with home first and work right after it (index 0 when there is no home).
 */
public class SavedItemList extends ArrayList<SavedItem> {

    private boolean isAt(int index, PlaceType type) {
        return size() > index && get(index).getType() == 0 && get(index).getPlace().getPlaceType() == type;
    }

    /**
     * With replace, an existing home is overwritten; otherwise the item is put in front of it.
     */
    public void setHome(SavedItem item, boolean replace) {
        if (replace && isAt(0, PlaceType.HOME)) {
            set(0, item);
        } else {
            add(0, item);
        }
    }

    public void setWork(SavedItem item, boolean replace) {
        int index = isAt(0, PlaceType.HOME) ? 1 : 0;
        if (replace && isAt(index, PlaceType.WORK)) {
            set(index, item);
        } else {
            add(index, item);
        }
    }
}
