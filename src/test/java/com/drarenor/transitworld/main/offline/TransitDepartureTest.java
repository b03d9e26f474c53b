/*
 * Checks how TransitDeparture turns its signed byte type code into a type name and a drawable.
 */
package com.drarenor.transitworld.main.offline;

import static org.junit.Assert.assertEquals;

import com.drarenor.transitworld.newyork.R;

import org.junit.Test;

public class TransitDepartureTest {

    @Test
    public void typeBandsRunUpToTheNextBoundAndPickTheirIcon() {
        // Each row holds a code, its name and its icon. Codes at the edges of a band, such as 2
        // and 8 both Tram while 1 is Subway and 9 Railway, show each band runs from its lower
        // bound up to the next one; -56 shows negative codes fall in Subway.
        Object[][] bands = {{-56, "Subway", R.drawable.ic_subway}, {1, "Subway", R.drawable.ic_subway},
                {2, "Tram", R.drawable.ic_tram}, {8, "Tram", R.drawable.ic_tram}, {9, "Railway", R.drawable.ic_underground},
                {18, "Suburban", R.drawable.ic_subway}, {28, "Urban", R.drawable.ic_underground}, {34, "Ferry", R.drawable.ic_ferry},
                {57, "Bus", R.drawable.ic_bus}, {85, "Funicular", R.drawable.ic_funicular}, {99, "Taxi", R.drawable.ic_taxi},
                {111, "Taxi", R.drawable.ic_taxi}, {112, "Flight", R.drawable.ic_flight}};
        for (Object[] band : bands) {
            // Unboxes to int, then narrows to byte; every code here lies in the byte range.
            TransitDeparture departure = new TransitDeparture(0, (byte) (int) (Integer) band[0], "", "", "", "");
            assertEquals("type " + band[0], band[1], departure.getType());
            assertEquals("icon " + band[0], band[2], departure.getIconResource());
        }
    }
}
