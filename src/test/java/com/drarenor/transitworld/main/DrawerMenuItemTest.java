/*
 * Checks the drawer menu order: the free menu has ten entries led by Go premium, and the premium
 * menu is the same list without that first entry.
 */
package com.drarenor.transitworld.main;

import static com.drarenor.transitworld.main.DrawerMenuItem.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class DrawerMenuItemTest {

    @Test
    public void freeMenuLeadsWithGoPremiumWhichThePremiumMenuDrops() {
        assertEquals(Arrays.asList(MENU_GO_PREMIUM, MENU_STATIONS, MENU_DEPARTURES, MENU_TRANSIT_MAPS, MENU_TARIFF,
                MENU_CLEAR_HISTORY, MENU_FEEDBACK, MENU_EXPLORE_MORE, MENU_RATE_US, MENU_ABOUT), getCityMenus(false));
        assertEquals(getCityMenus(false).subList(1, 10), getCityMenus(true));
    }
}
