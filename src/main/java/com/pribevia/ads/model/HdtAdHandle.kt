/*
 * Base ad holder whose status starts at AD_INIT; ready means AD_LOADED by default.
 */
package com.pribevia.ads.model

abstract class HdtAdHandle() {
    var status: AdStatus = AdStatus.AD_INIT
    open fun isReady(): Boolean = status == AdStatus.AD_LOADED
    open fun clean() {}
}
