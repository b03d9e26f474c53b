/*
 * Enumerates the drawer entries, each carrying a title string resource, a fixed English subtitle
 * and an icon drawable, and builds the ordered menu lists from them. getCityMenus picks the free
 * list, or for premium users the same list minus its first entry.
 */
package com.drarenor.transitworld.main;

import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;

public enum DrawerMenuItem {
    MENU_GO_PREMIUM(R.string.go_premium, "No Ads", R.drawable.anasolute_premium),
    MENU_STATIONS(R.string.transit_stations,"Search and view stops", R.drawable.map_station_marker),
    MENU_DEPARTURES(R.string.title_activity_departures_list,"Departure lines", R.drawable.train_icon),
    MENU_TRANSIT_MAPS(R.string.transit_maps,"Transit maps around the world", R.drawable.download_map_icon),
    MENU_TARIFF(R.string.tariff_info,"Know how much to pay", R.drawable.tariff),
    MENU_CLEAR_HISTORY(R.string.clear_history, "Clear History", R.drawable.delete_history),
    MENU_FEEDBACK(R.string.feedback, "We're listening!", R.drawable.feedback_icon),
    MENU_EXPLORE_MORE(R.string.explore, "More from developer", R.drawable.store_icon),
    MENU_PRIVACY(R.string.privacy, "Privacy policy", R.drawable.ic_privacy),
    MENU_RATE_US(R.string.rate_us, "Rate us on store!", R.drawable.rate_us_icon),
    MENU_ABOUT(R.string.about, "Get to know about us", R.drawable.about_icon);

    /**
     * Returns a new list on each call, in display order, and leaves out MENU_PRIVACY.
     * MENU_GO_PREMIUM must stay first because getProCityMenus drops index 0.
     */
    private static ArrayList<DrawerMenuItem> getFreeCityMenus() {
        ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
        menuItems.add(MENU_GO_PREMIUM);
        menuItems.add(MENU_STATIONS);
        menuItems.add(MENU_DEPARTURES);
        menuItems.add(MENU_TRANSIT_MAPS);
        menuItems.add(MENU_TARIFF);
        menuItems.add(MENU_CLEAR_HISTORY);
        menuItems.add(MENU_FEEDBACK);
        menuItems.add(MENU_EXPLORE_MORE);
        menuItems.add(MENU_RATE_US);
        menuItems.add(MENU_ABOUT);

        return menuItems;
    }

    public static ArrayList<DrawerMenuItem> getCityMenus(boolean isPremium) {
         return isPremium ? getProCityMenus() : getFreeCityMenus();
    }

    private static ArrayList<DrawerMenuItem> getProCityMenus() {
        // Removing from this fresh list leaves other callers' lists untouched. It works only
        // because MENU_GO_PREMIUM sits at index 0.
        ArrayList<DrawerMenuItem> menuItems = getFreeCityMenus();
        menuItems.remove(0); //remove the premium menu coz user is already a premium
        return menuItems;
    }

    private static ArrayList<DrawerMenuItem> getWorldMenus() {
        ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
        menuItems.add(MENU_TRANSIT_MAPS);
        menuItems.add(MENU_CLEAR_HISTORY);

        return menuItems;
    }

    /**
     * These fields are package-private; DrawerAdapter reads mTitle and mIcon directly.
     */
    int mIcon;
    String mSubtitle;
    int mTitle;

    DrawerMenuItem(int title,String subtitle ,int icon) {
        this.mIcon = icon;
        this.mSubtitle = subtitle;
        this.mTitle = title;
    }
}
