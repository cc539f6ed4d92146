// Stand-in for Google Play services' ConnectionResult: a host program (the Play services app), which no device here has.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
