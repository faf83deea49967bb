package com.pribevia.ads.compat;

import com.pribevia.ads.contract.HdtRewardedAdContract;
import com.pribevia.ads.model.HdtRewardedAd;

/**
 * Compatible rewarded ad handle.
 *
 * Mirror of ApInterstitialAd for rewarded ads: all state lives in an
 * underlying {@link HdtRewardedAd}.
 */
public class ApRewardAd {

    /**
     * Holds all rewarded state, and getHandle exposes this same object, so changes made through
     * either one are seen by both.
     */
    private final HdtRewardedAd handle;

    public ApRewardAd() {
        this(new HdtRewardedAd());
    }

    public ApRewardAd(StatusAd status) {
        // A null status throws NullPointerException. A name missing from AdStatus throws
        // IllegalArgumentException.
        this(new HdtRewardedAd(status.toAdStatus()));
    }

    public ApRewardAd(HdtRewardedAd handle) {
        this.handle = handle;
    }

    public ApRewardAd(HdtRewardedAdContract rewardedAd) {
        this(new HdtRewardedAd(rewardedAd));
    }

    public HdtRewardedAd getHandle() {
        return handle;
    }

    public HdtRewardedAdContract getRewardedAd() {
        return handle.getRewardedAd();
    }

    public void setRewardedAd(HdtRewardedAdContract rewardedAd) {
        handle.setRewardedAd(rewardedAd);
    }

    /** Legacy alias of setRewardedAd(). */
    @Deprecated
    public void setAdmobReward(HdtRewardedAdContract rewardedAd) {
        setRewardedAd(rewardedAd);
    }

    public StatusAd getStatus() {
        // Throws IllegalArgumentException if the model status name is not declared in StatusAd.
        return StatusAd.from(handle.getStatus());
    }

    public void setStatus(StatusAd status) {
        handle.setStatus(status.toAdStatus());
    }

    public boolean isReady() {
        return handle.isReady();
    }

    /** Legacy alias — delegates to isReady(). */
    @Deprecated
    public boolean isLoaded() {
        return isReady();
    }

    /** Reward interstitial mode is not supported; always false. */
    public boolean isRewardInterstitial() {
        // Fixed value that ignores the handle, so no stored ad can change it.
        return false;
    }

    public void clean() {
        handle.clean();
    }
}
