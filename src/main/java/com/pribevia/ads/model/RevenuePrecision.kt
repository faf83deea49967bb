/*
 * Enumerates four levels of how exact a reported revenue value is.
 */
package com.pribevia.ads.model

enum class RevenuePrecision {
    ESTIMATED,
    PUBLISHER_PROVIDED,
    PRECISE,
    UNKNOWN
}
