package com.pribevia.ads.model

/**
 * How HDT handles pre-loading
 * */
enum class PreloadPriority {
    /**
     * Declared from highest to lowest, so HIGH has ordinal 0.
     */
    HIGH, NORMAL, LOW
}
