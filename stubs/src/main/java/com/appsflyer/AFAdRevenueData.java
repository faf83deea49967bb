// Stand-in for the AppsFlyer SDK: an ad revenue record for AppsFlyerLib.logAdRevenue.
package com.appsflyer;

/**
 * Unlike the AppsFlyer class, this stub offers no getters.
 */
public final class AFAdRevenueData {
    final String monetizationNetwork;
    final MediationNetwork mediationNetwork;
    final String currencyIso4217Code;
    final double revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork,
                           String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }
}
