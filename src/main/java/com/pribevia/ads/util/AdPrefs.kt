/*
 * Keeps the ad revenue counters, the last interstitial time and a daily revenue log in one private
 * SharedPreferences file, opened through prefs() on every call. Each add or increment method reads
 * the stored value, adds to it, writes the sum back with apply() and returns the sum, so callers
 * get the new value without reading again. A stored zero or false means the value has not been set
 * yet. The ROAS bucket is the only stored value with a reset; the flags are only ever set to true.
 */
package com.pribevia.ads.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Small [SharedPreferences] wrapper for the ad revenue counters, the last
 * interstitial impression time and the daily revenue log flags.
 */
internal object AdPrefs {

    private const val FILE = "hdt_ad_prefs"

    // Revenue accumulation
    private const val KEY_INSTALL_TIME = "install_time"
    private const val KEY_TOTAL_REVENUE_MICROS = "total_revenue_micros"
    private const val KEY_ROAS_BUCKET_MICROS = "roas_bucket_micros"
    private const val KEY_PUSHED_3_DAY = "pushed_revenue_3_day"
    private const val KEY_PUSHED_7_DAY = "pushed_revenue_7_day"

    // Last interstitial impression
    private const val KEY_LAST_INTERSTITIAL_AT = "last_interstitial_impression_at"

    // Daily revenue log
    private const val KEY_DAILY_FIRST_DAY = "daily_first_impression_day"
    /**
     * SharedPreferences cannot store a Double, so the bits go in a Long; the default 0L decodes to
     * 0.0.
     */
    private const val KEY_DAILY_DAY1_REVENUE = "daily_day1_revenue_bits" // Double.toRawBits()
    private const val KEY_DAILY_DAY2_IMPRESSIONS = "daily_day2_impressions"
    private const val KEY_DAILY_LOGGED = "daily_revenue_logged"

    /**
     * The application context keeps a short-lived context such as an Activity from being held.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    // region Install time / revenue accumulation

    fun markInstallTimeOnce(context: Context, now: Long = System.currentTimeMillis()): Long {
        val p = prefs(context)
        // A stored 0 means not yet marked. The first call wins: if it stores 1000, a later call
        // with now = 5000 still returns 1000.
        val existing = p.getLong(KEY_INSTALL_TIME, 0L)
        if (existing > 0L) return existing
        p.edit().putLong(KEY_INSTALL_TIME, now).apply()
        return now
    }

    /**
     * Returns 0 until markInstallTimeOnce has run.
     */
    fun installTime(context: Context): Long = prefs(context).getLong(KEY_INSTALL_TIME, 0L)

    /** Adds [micros] to the rolling total. Returns the new total. */
    fun addRevenueMicros(context: Context, micros: Long): Long {
        val p = prefs(context)
        // For example, a stored 1500 plus micros 250 writes and returns 1750; a negative micros
        // lowers the total.
        val total = p.getLong(KEY_TOTAL_REVENUE_MICROS, 0L) + micros
        // apply() updates the in-memory value at once, so a read right after sees the new total.
        p.edit().putLong(KEY_TOTAL_REVENUE_MICROS, total).apply()
        return total
    }

    fun totalRevenueMicros(context: Context): Long = prefs(context).getLong(KEY_TOTAL_REVENUE_MICROS, 0L)

    /** Adds [micros] to the ROAS bucket. Returns the new bucket value. */
    fun addRoasBucketMicros(context: Context, micros: Long): Long {
        val p = prefs(context)
        // Kept apart from the total: resetRoasBucket sets this one to 0 while the total keeps
        // growing.
        val bucket = p.getLong(KEY_ROAS_BUCKET_MICROS, 0L) + micros
        p.edit().putLong(KEY_ROAS_BUCKET_MICROS, bucket).apply()
        return bucket
    }

    fun resetRoasBucket(context: Context) = prefs(context).edit().putLong(KEY_ROAS_BUCKET_MICROS, 0L).apply()

    /**
     * Both pushed flags default to false, and nothing here sets them back.
     */
    fun isPushed3Day(context: Context): Boolean = prefs(context).getBoolean(KEY_PUSHED_3_DAY, false)
    fun setPushed3Day(context: Context) = prefs(context).edit().putBoolean(KEY_PUSHED_3_DAY, true).apply()

    fun isPushed7Day(context: Context): Boolean = prefs(context).getBoolean(KEY_PUSHED_7_DAY, false)
    fun setPushed7Day(context: Context) = prefs(context).edit().putBoolean(KEY_PUSHED_7_DAY, true).apply()

    // endregion

    // region Interstitial last-impression time

    fun lastInterstitialImpressionAt(context: Context): Long =
        prefs(context).getLong(KEY_LAST_INTERSTITIAL_AT, 0L)

    fun setLastInterstitialImpressionAt(context: Context, now: Long = System.currentTimeMillis()) =
        prefs(context).edit().putLong(KEY_LAST_INTERSTITIAL_AT, now).apply()

    // endregion

    // region Daily revenue log

    fun firstImpressionDay(context: Context): Long = prefs(context).getLong(KEY_DAILY_FIRST_DAY, 0L)
    /**
     * The value is stored exactly as passed in.
     */
    fun setFirstImpressionDay(context: Context, dayMillis: Long) =
        prefs(context).edit().putLong(KEY_DAILY_FIRST_DAY, dayMillis).apply()

    fun day1Revenue(context: Context): Double =
        Double.fromBits(prefs(context).getLong(KEY_DAILY_DAY1_REVENUE, 0L))

    fun addDay1Revenue(context: Context, revenueUsd: Double): Double {
        val p = prefs(context)
        // For example, a stored 0.5 plus 0.25 writes the bits of 0.75 and returns 0.75.
        val total = Double.fromBits(p.getLong(KEY_DAILY_DAY1_REVENUE, 0L)) + revenueUsd
        p.edit().putLong(KEY_DAILY_DAY1_REVENUE, total.toRawBits()).apply()
        return total
    }

    fun incrementDay2Impressions(context: Context): Int {
        val p = prefs(context)
        // The first call stores and returns 1.
        val count = p.getInt(KEY_DAILY_DAY2_IMPRESSIONS, 0) + 1
        p.edit().putInt(KEY_DAILY_DAY2_IMPRESSIONS, count).apply()
        return count
    }

    /**
     * Once set, nothing here clears this flag.
     */
    fun isDailyRevenueLogged(context: Context): Boolean = prefs(context).getBoolean(KEY_DAILY_LOGGED, false)
    fun setDailyRevenueLogged(context: Context) = prefs(context).edit().putBoolean(KEY_DAILY_LOGGED, true).apply()

    // endregion

}
