/*
 * Callback that receives the response code once billing initialization finishes.
 */
package com.pribevia.ads.iap

interface BillingListener {
    fun onInitBillingFinished(responseCode: Int)
}
