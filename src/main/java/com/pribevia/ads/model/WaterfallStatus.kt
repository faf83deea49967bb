/*
 * Lists four states a waterfall can report: loading, success, failed, exhausted.
 */
package com.pribevia.ads.model

enum class WaterfallStatus {
    LOADING,
    SUCCESS,
    FAILED,
    EXHAUSTED
}
