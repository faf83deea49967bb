package com.pribevia.ads.revenue

import com.pribevia.ads.model.AdRevenueData

/**
 * Hook to forward per-impression ad revenue to a third party.
 */
interface RevenueReporter {
    /** Receives the revenue data of a paid-ad impression. */
    fun onRevenue(data: AdRevenueData)
}
