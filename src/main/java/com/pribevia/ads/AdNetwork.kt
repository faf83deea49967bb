/*
 * Lists the ad networks the framework knows, with a flag for which report impression revenue and a
 * case-insensitive lookup by name.
 */
package com.pribevia.ads

enum class AdNetwork {
    ADMOB,
    FACEBOOK,
    APPLOVIN,
    MINTEGRAL,
    PANGLE,
    UNITY,
    GOOGLE_PLAY;

    /** Only [ADMOB] and [GOOGLE_PLAY] report impression-level revenue. */
    val reportsImpressionRevenue: Boolean get() = this == ADMOB || this == GOOGLE_PLAY

    companion object {
        /**
         * Compares entry names ignoring case, so "admob" gives ADMOB, while unknown or empty text
         * gives null.
         */
        fun fromString(value: String): AdNetwork? =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
