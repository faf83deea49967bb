/*
 * Keeps one premium flag in private shared preferences; reads default to false until setPremium
 * stores a value.
 */
package com.pribevia.ads.iap

import android.content.Context

object AppBillingHelper {
    private const val PREFS = "hdt_billing"
    private const val KEY_PREMIUM = "is_premium"
    fun isPremium(context: Context): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREMIUM, false)
    }
    fun setPremium(context: Context, value: Boolean) {
        // apply saves the edit asynchronously, so the call does not block.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREMIUM, value).apply()
    }
}
