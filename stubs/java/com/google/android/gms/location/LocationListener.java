// Stands in for Play services' LocationListener (Play services need the Play services app, which no machine here has).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
