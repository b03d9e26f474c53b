// Stands in for Play services' BitmapDescriptor (Play services need the Play services app, which no machine
// here has). The plain map view draws no marker icons, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
