/*
 * Receives the outcome of loading one ad: the loaded ad or an error message.
 */
package com.pribevia.ads.engine

internal interface WaterfallCallback<T> {
    fun onLoaded(ad: T)

    fun onFailed(error: String)
}
