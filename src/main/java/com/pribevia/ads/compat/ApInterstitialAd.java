package com.pribevia.ads.compat;

import com.pribevia.ads.contract.HdtInterstitialAdContract;
import com.pribevia.ads.model.HdtInterstitialAd;

/**
 * Compatible interstitial ad handle.
 *
 * Delegates all state to an underlying {@link HdtInterstitialAd}, converting
 * between {@link StatusAd} and the model status.
 */
public class ApInterstitialAd {

    /**
     * All status and ad state lives here, and getHandle returns this same object, so changes made
     * through either one are seen by both.
     */
    private final HdtInterstitialAd handle;

    /** Default constructor with INIT status. */
    public ApInterstitialAd() {
        this(new HdtInterstitialAd());
    }

    /** Constructor with explicit status. */
    public ApInterstitialAd(StatusAd status) {
        // A null status throws NullPointerException here. A name missing from AdStatus throws
        // IllegalArgumentException.
        this(new HdtInterstitialAd(status.toAdStatus()));
    }

    public ApInterstitialAd(HdtInterstitialAd handle) {
        this.handle = handle;
    }

    public ApInterstitialAd(HdtInterstitialAdContract interstitialAd) {
        this(new HdtInterstitialAd(interstitialAd));
    }

    public HdtInterstitialAd getHandle() {
        return handle;
    }

    /** Returns the interstitial ad stored in this handle. */
    public HdtInterstitialAdContract getInterstitialAd() {
        return handle.getInterstitialAd();
    }

    public void setInterstitialAd(HdtInterstitialAdContract interstitialAd) {
        handle.setInterstitialAd(interstitialAd);
    }

    public StatusAd getStatus() {
        // Throws IllegalArgumentException if the model status has a name that StatusAd does not
        // declare.
        return StatusAd.from(handle.getStatus());
    }

    public void setStatus(StatusAd status) {
        // A null status throws NullPointerException before the handle is touched.
        handle.setStatus(status.toAdStatus());
    }

    public boolean isReady() {
        return handle.isReady();
    }

    /** Legacy alias of isReady(). */
    @Deprecated
    public boolean isLoaded() {
        return isReady();
    }

    /** Clears the underlying handle. */
    public void clean() {
        handle.clean();
    }
}
