/*
 * Pairs each proration mode with an integer code visible only inside this module.
 */
package com.pribevia.ads.iap

enum class ProrationMode(internal val value: Int) {
    WITH_TIME_PRORATION(1),
    CHARGE_PRORATED_PRICE(2),
    WITHOUT_PRORATION(3),
    CHARGE_FULL_PRICE(5),
    DEFERRED(6)
}
