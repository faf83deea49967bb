/*
 * Reports whether the active network claims internet capability. A missing ConnectivityManager, no
 * active network or no capabilities all give false.
 */
package com.pribevia.ads.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal object NetworkUtil {

    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = cm?.activeNetwork
        val caps: NetworkCapabilities? = if (cm != null && network != null)
            cm.getNetworkCapabilities(network) else null
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }
}
