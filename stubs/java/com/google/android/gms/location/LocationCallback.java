// Stands in for Play services' LocationCallback (Play services need the Play services app, which no machine here has).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
