// Stands in for Play services' ConnectionResult (Play services need the Play services app, which no machine here has).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
