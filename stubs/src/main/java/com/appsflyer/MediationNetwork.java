// Stand-in for the AppsFlyer SDK: the mediation networks named in AFAdRevenueData.
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB,
    DIRECT_MONETIZATION_NETWORK
}
