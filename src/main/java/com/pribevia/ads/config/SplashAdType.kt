package com.pribevia.ads.config

/** The kind of ad a [SplashAdStep] targets. */
enum class SplashAdType {
    /** Full-screen interstitial. */
    INTERSTITIAL,

    /** App-open ad. */
    APP_OPEN,

    /** Native ad — rendered by the host. */
    NATIVE,

    /** Banner ad — rendered by the host. */
    BANNER,

    /**
     * This semicolon ends the entry list; it is required because members follow.
     */
    ;

    /** `true` for types Splash inflates/shows itself inside its own view. */
    val isHostRendered: Boolean get() = this == NATIVE || this == BANNER
}
