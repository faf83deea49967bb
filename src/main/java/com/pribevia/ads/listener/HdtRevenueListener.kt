/*
 * Single-method callback that receives each ad revenue event as AdRevenueData.
 */
package com.pribevia.ads.listener

import com.pribevia.ads.model.AdRevenueData

/** Ad revenue events. */
fun interface HdtRevenueListener {
    fun onRevenue(data: AdRevenueData)
}
