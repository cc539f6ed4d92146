// Stand-in for Google Play services' Api (the type of LocationServices.API): a host program (the Play services app), which no device here has.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
