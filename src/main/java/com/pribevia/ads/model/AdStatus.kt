/*
 * Lists the lifecycle states an ad handle can hold, starting from AD_INIT.
 */
package com.pribevia.ads.model

enum class AdStatus {
    AD_INIT,
    AD_LOADING,
    AD_LOADED,
    AD_LOAD_FAIL,
    AD_RENDER_SUCCESS,
    AD_SHOWED,
    AD_CLOSED
}
