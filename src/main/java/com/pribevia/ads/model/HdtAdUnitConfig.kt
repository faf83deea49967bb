/*
 * Pairs an ad unit id with an enabled flag that defaults to true.
 */
package com.pribevia.ads.model

data class HdtAdUnitConfig(
    val adUnitId: String,
    val enabled: Boolean = true
)
