// Stand-in for Google Play services' location LocationListener: a host program (the Play services app), which no device here has.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
