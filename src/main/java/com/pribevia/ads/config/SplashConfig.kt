/*
 * Holds splash settings as lambdas, so steps, gating and timings are re-read on each invocation.
 */
package com.pribevia.ads.config

data class SplashConfig(
    val steps: () -> List<SplashAdStep>,
    val key: String = "splash",
    val canShowAds: () -> Boolean = { true },
    val totalTimeoutMs: () -> Long = { 45_000L },
    val firstStepDelayMs: () -> Long = { 0L },
    val minSplashDurationMs: () -> Long = { 0L },
)
