// Stand-in for AppLovin MAX's MaxAd: one served ad and the revenue it paid.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    String getPlacement();

    MaxAdFormat getFormat();
}
