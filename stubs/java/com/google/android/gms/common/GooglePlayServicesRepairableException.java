// Stands in for Play services' exception of that name (Play services need the Play services app, which no
// machine here has).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
