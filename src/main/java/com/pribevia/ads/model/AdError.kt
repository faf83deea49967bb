/*
 * Represents an ad failure by code, message and optional network; the shared constants carry
 * negative codes and no network.
 */
package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

data class AdError(
    val code: Int,
    val message: String,
    val network: AdNetwork? = null
    ) {
    companion object {
        val NOT_LOADED = AdError(-1, "Ad not loaded")
        val ALREADY_SHOWING = AdError(-2, "Ad is already showing")
        val EXPIRED = AdError(-3, "Ad has expired")
        val TIMEOUT = AdError(-4, "Ad load timed out")
        val NO_FILL = AdError(-5, "No ad fill — all waterfall units exhausted")
        val DUPLICATE_SHOW = AdError(-6, "Duplicate show prevented")

        /**
         * Builds an error that names the reporting network, unlike the shared constants.
         */
        fun network(code: Int, message: String, network: AdNetwork) =
            AdError(code, message, network)
    }
}
