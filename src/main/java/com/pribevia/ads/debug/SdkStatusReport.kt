/*
 * Holds the five values AdsDebugger.sdkStatus gathers and renders them as a boxed text block,
 * which dumpToString places first in the debug report.
 */
package com.pribevia.ads.debug

import com.pribevia.ads.AdNetwork

/**
 * Structured snapshot of the current SDK state returned by [AdsDebugger.sdkStatus].
 */
public data class SdkStatusReport(
    val initialized: Boolean,
    val debug: Boolean,
    val registeredNetworks: Set<AdNetwork>,
    val revenueReporterAttached: Boolean,
    val logEntriesCount: Int,
) {
    /**
     * Replaces the data-class default; every line ends in a newline, so dumpToString's appendLine
     * leaves a blank line after this block.
     */
    override fun toString(): String = buildString {
        appendLine("═══════════════════════════════════════")
        appendLine("  HdtAds SDK Status")
        appendLine("═══════════════════════════════════════")
        appendLine("  initialized          : $initialized")
        appendLine("  debug                : $debug")
        // The set prints in collection form, such as an empty set showing as [].
        appendLine("  registered networks  : $registeredNetworks")
        appendLine("  revenue reporter     : $revenueReporterAttached")
        appendLine("  log entries (buffer) : $logEntriesCount")
        appendLine("═══════════════════════════════════════")
    }
}
