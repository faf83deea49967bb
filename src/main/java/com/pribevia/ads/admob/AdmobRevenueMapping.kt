package com.pribevia.ads.admob

import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.PrecisionType
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.RevenuePrecision

/**
 * Any precision type other than these three becomes UNKNOWN.
 */
internal fun PrecisionType.toRevenuePrecision(): RevenuePrecision = when (this) {
    PrecisionType.ESTIMATED          -> RevenuePrecision.ESTIMATED
    PrecisionType.PUBLISHER_PROVIDED -> RevenuePrecision.PUBLISHER_PROVIDED
    PrecisionType.PRECISE            -> RevenuePrecision.PRECISE
    else                             -> RevenuePrecision.UNKNOWN
}

/**
 * Builds the payload reported from onAdPaid. valueMicros is in millionths of the currency unit, so
 * 1500000 means 1.5. mediationAdapter is null when ad or its responseInfo is null.
 */
internal fun adRevenueData(
    adValue: AdValue,
    adUnitId: String,
    adType: AdType,
    ad: Ad?
): AdRevenueData = AdRevenueData(
    network = AdNetwork.ADMOB,
    adUnitId = adUnitId,
    adType = adType,
    placementKey = adUnitId,
    revenueMicros = adValue.valueMicros,
    currency = adValue.currencyCode,
    precision = adValue.precisionType.toRevenuePrecision(),
    mediationAdapter = ad?.responseInfo?.adapterClassName
)
